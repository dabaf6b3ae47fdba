package unnamed;

import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;

/**
 * The ClientSession of a MINA session; getAttribute(message, close) writes the message, closing
 * the session once the write completes when close is set.
 */
public final class SessionState extends MinaSession {

	public SessionState(IoSession session) {
		super(session);
	}

	@Override
	public final Object getAttribute(Object message, boolean close) {
		// The write is asynchronous; the returned WriteFuture completes later.
		WriteFuture future = getSession().write(message);

		if (close) {
			// Closing from the listener waits for the write, so the message goes out before the
			// session closes.
			future.addListener(IoFutureListener.CLOSE);
		}

		return future;
	}
}
