/*
 * Supplies a MINA codec that encodes outgoing messages with MessageEncoder and decodes incoming
 * frames with FrameDecoder. One encoder and one decoder are built per factory and returned for
 * every session, so all sessions share them.
 */
package unnamed;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * 产生 Message Encoder 和 Decoder
 */
public final class JChatCodecFactory implements ProtocolCodecFactory {
	
	private final MessageEncoder encoder;

	private final FrameDecoder decoder;
	
	/**
	 * The default constructor
	 */
	public JChatCodecFactory() {
		super();
		encoder = new MessageEncoder();
		decoder = new FrameDecoder();
	}

	@Override
	public final ProtocolEncoder getEncoder(IoSession session) {
		return encoder;
	}

	@Override
	public final ProtocolDecoder getDecoder(IoSession session) {
		return decoder;
	}
}
