package unnamed;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * A parser for the XML message protocol. Messages are terminated by a zero
 * byte; each complete message is parsed into an <code>Message</code> and
 * written to the decoder output.
 */
public class FrameDecoder implements ProtocolDecoder {

    /**
     * Session attribute key, "<class name>.context". The PacketBuffer stored under it keeps a
     * partial frame between decode calls.
     */
    private static final String       CONTEXT_KEY    = new StringBuilder(String.valueOf(FrameDecoder.class.getName())).append(".context").toString();

    /**
     * Decode the input buffer and write the resulting <code>Message</code>
     * objects to the decoder output.
     *
     * @param session  the current session
     * @param in  the input binary data
     * @param out  the decoder output receiving the parsed messages
     */
    public void decode(final IoSession session, final IoBuffer in, final ProtocolDecoderOutput out) {
        PacketBuffer context;
        context = (PacketBuffer)session.getAttribute(CONTEXT_KEY);
        if(context == null) {
            context = new PacketBuffer(this);
            session.setAttribute(CONTEXT_KEY, context);
        }
        // Carries the count stored by the previous call. Any non-zero byte resets it, and it is
        // trimmed off the next frame otherwise.
        int trailingNullBytes = context.getPosition();
        int ipos = in.position();
        int ilimit = in.limit();
        while(in.hasRemaining()) {
            final byte b = in.get();
            boolean canOutput = false;
            switch(b) {
                case 0: // 0x00
                	canOutput = true;
                	break;
                default:
                    trailingNullBytes = 0;
            }
            // On each zero byte, appends the bytes from ipos up to but not including the
            // terminator. It then restores limit and position so scanning resumes after it.
            if(canOutput) {
                final int realpos = in.position();
                in.limit(realpos - 1);
                in.position(ipos);
                context.append(in);
                in.limit(ilimit);
                in.position(realpos);
                final IoBuffer buf = context.getBuffer();
                buf.flip();
                buf.limit(buf.limit() - trailingNullBytes);
                try {
                    Message message = null;
                    final int capacity = buf.limit();
                    // Frames of zero or one byte are dropped, e.g. back-to-back terminators.
                    if (capacity > 1) {
                        byte[] bytes = new byte[capacity];
                        buf.get(bytes);
                        message = AppContext.getInstance().getXmlDecoder().decode(bytes);
                    }
                    if(message != null) {
                        out.write(message);
                    }
                }
                finally {
                    // Cleared in finally so a decoder exception does not leak bytes into the next
                    // frame.
                    buf.clear();
                }
                ipos = realpos;
                trailingNullBytes = 0;
            }
        }
        // Bytes after the last terminator wait in the context for the next call.
        in.position(ipos);
        context.append(in);
        context.setPosition(trailingNullBytes);
    }


    public void finishDecode(final IoSession session, final ProtocolDecoderOutput arg1) {
    }


    /**
     * Cleans internal data
     * @param session  the current session
     */
    public void dispose(final IoSession session) {
        PacketBuffer ctxt = (PacketBuffer)session.getAttribute(CONTEXT_KEY);
        if(ctxt != null)
            session.removeAttribute(CONTEXT_KEY);
    }
}
