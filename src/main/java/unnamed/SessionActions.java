package unnamed;

import com.alsara.jchat.ServerBootstrap2;

/**
 * The reasons a connection is refused or closed, each sent as a "d" element (ConnectionInitializer
 * reads a "d" child of the request as a refusal set beforehand), and the teardown of a connection.
 */
public final class SessionActions {

	/** no or unknown group */
	public static final Message noGroupCode = code(1);
	/** a connection limit is reached */
	public static final Message connectionLimitCode = code(2);
	/** client version or domain attribute refused */
	public static final Message clientRefusedCode = code(3);
	/** wrong site key */
	public static final Message wrongSiteKeyCode = code(4);
	/** domain not allowed */
	public static final Message domainRefusedCode = code(5);
	/** connect type not enabled */
	public static final Message connectTypeDisabledCode = code(6);
	/** address or computer banned */
	public static final Message bannedCode = code(7);
	/** logged in again elsewhere */
	public static final Message loggedInElsewhereCode = code(8);
	/** account deleted */
	public static final Message accountDeletedCode = code(9);

	private SessionActions() {
	}

	/**
	 * The codes are shared static instances, so changing one changes every later refusal.
	 */
	private static Message code(final int code) {
		return new Message("d").putParam("c", String.valueOf(code));
	}

	public static void processConnection(final ClientSession conn) {
		processConnection(conn, true);
	}

	/**
	 * Tears down the session opened on the connection (main or chat window), sending the action
	 * set on it, and closes the connection when asked.
	 */
	public static void processConnection(final ClientSession conn, final boolean close) {
		if (conn == null) {
			return;
		}
		// Dropped from ConnectionLimiter.activeGroups first, whether or not a session is found.
		ConnectionLimiter.activeGroups.remove(conn);
		Message action = null;
		final String key = conn.getName();
		if (key != null) {
			AbstractSession session = ServerBootstrap2.getConnectionRegistry().getConnection(key);
			if (session == null) {
				// Not a main connection: the chat-window registry is tried, and unregister removes
				// the entry there.
				session = ServerBootstrap2.getChatWindowRegistry().unregister(key);
			}
			// A session under the same name on another connection (the name logged in again) is
			// left running. Only this connection is handled.
			if (session != null && session.getConnection() == conn) {
				action = session.getAction();
				session.process();
			}
		}
		try {
			if (action != null) {
				// The action is written, and with close the connection closes once the write
				// completes.
				conn.getAttribute(action, close);
			} else if (close) {
				conn.close();
			}
		} catch (final Exception e) {
			// Any failure while sending still closes the connection, even when close was false.
			conn.close();
		}
	}

	/**
	 * Closes every connection of the user.
	 */
	public static void processGroup(final UserSession user) {
		final MainConnection[] conns = user.getConnections();
		for (int i = 0; i < conns.length; i++) {
			processConnection(conns[i].getConnection(), true);
		}
	}
}
