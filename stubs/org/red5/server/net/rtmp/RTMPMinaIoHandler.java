/*
 * Stand-in for the Red5 0.6 server API (org.red5.server.*), which this project is written against and
 * which no Maven Central artifact serves at that version. Plain code with only the members the project
 * calls; Red5 itself is not rebuilt.
 */
package org.red5.server.net.rtmp;

import java.util.List;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.red5.minimal.RTMPMinaConnectionFactoryImpl;
import org.red5.server.net.rtmp.codec.RTMPMinaCodecFactory;

/**
 * The MINA handler of the RTMP port: installs the codec on each session, answers the handshake,
 * makes the session's connection and passes its commands to the RTMPHandler.
 */
public class RTMPMinaIoHandler extends IoHandlerAdapter {

	private static final String CONNECTION = RTMPMinaIoHandler.class.getName() + ".connection";

	private final RTMPMinaConnectionFactoryImpl connectionFactory;

	private RTMPHandler handler;

	private RTMPMinaCodecFactory codecFactory;

	public RTMPMinaIoHandler(RTMPMinaConnectionFactoryImpl connectionFactory) {
		this.connectionFactory = connectionFactory;
	}

	public void setHandler(RTMPHandler handler) {
		this.handler = handler;
	}

	public void setCodecFactory(RTMPMinaCodecFactory codecFactory) {
		this.codecFactory = codecFactory;
	}

	public void sessionCreated(IoSession session) {
		session.getFilterChain().addFirst("protocolFilter", new ProtocolCodecFilter(codecFactory));
		session.setAttribute(CONNECTION, connectionFactory.createConnection(session));
	}

	public void messageReceived(IoSession session, Object message) {
		if (message instanceof RTMPMinaCodecFactory.Handshake) {
			session.write(((RTMPMinaCodecFactory.Handshake) message).reply());
			return;
		}
		List<Object> reply = handler.invoke((RTMPMinaConnection) session.getAttribute(CONNECTION), (List<Object>) message);
		if (reply != null) {
			session.write(reply);
		}
	}

	public void sessionClosed(IoSession session) {
		handler.connectionClosed((RTMPMinaConnection) session.getAttribute(CONNECTION));
	}

	public void exceptionCaught(IoSession session, Throwable cause) {
		session.close(true);
	}
}
