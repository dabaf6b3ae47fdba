package unnamed;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Waits for the first command of a new connection; ConnectionMonitorTask closes the connection
 * once user-connection-timeout seconds pass without one.
 */
public final class ConnectionTimeoutTask {

	private static final Logger logger = Logger.getLogger(ConnectionTimeoutTask.class);

	private final ClientSession session;
	private final long created;

	public ConnectionTimeoutTask(ClientSession session) {
		this.session = session;
		// The clock starts when the task is built.
		this.created = System.currentTimeMillis();
	}

	public final void checkTimeout(long now) {
		// The timeout is in seconds, e.g. 30 means 30000 ms after creation. Earlier calls return
		// at once.
		if (now - created < ServerBootstrap2.userConnectionTimeout * 1000L) {
			return;
		}
		// Only the task still registered for the session closes it; the first command removes it.
		if (ConnectionLimiter.activeGroups.remove(session, this)) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger),
					"Connection timeout [" + session.getRemoteAddress() + "]", 3));
			SessionActions.processConnection(session);
		}
	}
}
