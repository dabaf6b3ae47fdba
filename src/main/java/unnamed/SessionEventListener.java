package unnamed;

/**
 * Listener for the events of a MINA client session, as SessionHandler passes them on.
 */
public interface SessionEventListener {

	void handle(ClientSession session, Object message);

	void onSessionOpened(ClientSession session);

	void onMessageReceived(ClientSession session, Object message);

	void onSessionClosed(ClientSession session);

	/**
	 * Only the session is passed, not the exception itself.
	 */
	void onExceptionCaught(ClientSession session);
}
