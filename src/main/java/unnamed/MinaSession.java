/*
 * Adapts an Apache MINA IoSession to the AbstractClientConnection interface. Every method forwards
 * to the wrapped session, which is fixed at construction.
 */
package unnamed;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.apache.mina.core.session.IoSession;

public abstract class MinaSession extends AbstractClientConnection {

    private IoSession session;

    public MinaSession(IoSession session) {
        super();
        this.session = session;
    }

    public final IoSession getSession() {
        return session;
    }

    @Override
    public final void close() {
        // Passing true closes the session at once, without waiting for queued writes to flush.
        session.close(true);
    }

    @Override
    public final boolean isOpen() {
        // Returns true while the session is still connected.
        return session.isConnected();
    }

    @Override
    public final SocketAddress getRemoteAddress() {
        return session.getRemoteAddress();
    }

    @Override
    public final InetAddress getLocalAddress() {
        return ((InetSocketAddress) session.getRemoteAddress()).getAddress();
    }

    @Override
    public final void setAttribute(Object key, Object value) {
        // Stores the pair on the MINA session, so it lives as long as that session.
        session.setAttribute(key, value);
    }

    @Override
    public final String getId() {
        // MINA's numeric session id, rendered as a decimal string.
        return String.valueOf(session.getId());
    }

    @Override
    public String toString() {
        return session.toString();
    }
}
