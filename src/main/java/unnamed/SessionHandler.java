/*
 * Adapts MINA session events to a SessionEventListener. sessionCreated stores a SessionState under
 * attribute "c". Exception, message-received, closed and opened events look it up and forward it
 * with the event data. Sent and idle events are not forwarded, and a session without "c" forwards
 * nothing.
 */
package unnamed;

import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class SessionHandler implements IoHandler {
	
	private final SessionEventListener listener;

	public SessionHandler(SessionEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		
		// Only the session reaches the listener; the cause itself is not passed on.
		ClientSession client = sessionOf(session);
		if (client != null)
			listener.onExceptionCaught(client);
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {

		ClientSession client = sessionOf(session);
		if (client != null)
			listener.onMessageReceived(client, message);
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {

		// The lookup result is unused, and no listener callback is made.
		sessionOf(session);
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {

		ClientSession client = sessionOf(session);
		if (client != null) {
			
			listener.onSessionClosed(client);
		}		
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		
		// sessionOf casts this object to ClientSession for every later event.
		session.setAttribute("c", new SessionState(session));		
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		
		sessionOf(session);
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		
		ClientSession client = sessionOf(session);
		if (client != null)
			listener.onSessionOpened(client);
	}
	
	private static ClientSession sessionOf(IoSession s) {
		
		// Null when the attribute is absent, which makes the forwarding methods skip the listener.
		return (ClientSession) s.getAttribute("c");
	}

}
