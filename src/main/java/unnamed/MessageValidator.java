package unnamed;

import org.apache.log4j.Logger;

/**
 * Resolves the connection a message came on to the session it belongs to; null when there is none
 * (the connection is then closed).
 */
public abstract class MessageValidator {

	protected static final Logger LOG = Logger.getLogger(MessageValidator.class);

	public abstract AbstractSession resolveUser(final ClientSession channel, final Message msg);

	/**
	 * The session key of the connection: the id it was given when accepted (ConnectionInitializer
	 * setId, read back by getName); an HTTP request may name its session with "sid", which is taken
	 * out of the message so that no handler passes it on.
	 */
	protected final String sessionIdOf(final ClientSession channel, final Message msg) {
		if (channel instanceof HttpConnection && msg.getParam("sid") != null) {
			// removeParam takes "sid" out of the message, so handlers later reading msg never see
			// it.
			return msg.removeParam("sid").getContent();
		}
		// Any other connection, or an HTTP request without "sid", is keyed by the connection's own
		// name.
		return channel.getName();
	}

	/**
	 * Accepts the session when the message comes from the address the session was opened from.
	 */
	protected AbstractSession checkUser(final AbstractSession visitor, final Message item, final ClientSession clientSocket) {
		if (visitor == null) {
			// The connection is closed before null is returned, so callers only need to stop.
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), new StringBuilder("error message, no session, connection closed: ").append(clientSocket).toString(), 3));
			clientSocket.close();
			return null;
		}

		String ip;
		try {
			ip = clientSocket.getLocalAddress().getHostAddress();
		} catch (final Exception e) {
			ip = "";
		}
		// A session whose description differs from ip gets its connection closed and null
		// returned.
		if (!ip.equals(visitor.getDescription())) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), new StringBuilder("error message, not from the same ip, connection closed: ").append(clientSocket).toString(), 0));
			clientSocket.close();
			return null;
		}
		return visitor;
	}
}
