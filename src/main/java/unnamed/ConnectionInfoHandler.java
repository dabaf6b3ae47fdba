/*
 * Answers a connection-info command with a processed copy of the message, adding the server
 * uptime. A single shared instance serves all sessions. Each session is accepted once: the entry
 * that ConnectionEventHandler.onIdle put in ConnectionLimiter.activeGroups is removed here, and a
 * session without one is logged and closed.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

/**
 * connection info handler.
 * 
 */
public class ConnectionInfoHandler implements ResponseCallback {
	private final Logger log = Logger.getLogger(ConnectionInfoHandler.class);

	private static final ConnectionInfoHandler instance = new ConnectionInfoHandler();

	public static ConnectionInfoHandler getInstance() {
		return instance;
	}

	@Override
	public final void handle(ClientSession paramClientSession, Object message) {
		// remove both tests for the entry and consumes it, so a second command from the same
		// session closes it.
		if (ConnectionLimiter.activeGroups.remove(paramClientSession) == null) {
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(
							new LogWrapper(log),
							(new StringBuilder("Error connection Info command -- "))
									.append(paramClientSession).toString(), 0));
			paramClientSession.close();
			return;
		}
		Message message2 = (Message) message;
		// Processing works on a clone, not on the received message.
		Message message3 = message2.clone();
		Message message4 = ServerBootstrap2.getServerStatus().process(message3,
				ServerBootstrap2.getServerStatus().getConfig());

		// server uptime in milliseconds
		message4.putParam("ut", String.valueOf(System.currentTimeMillis()
				- ServerBootstrap2.startTime));
		
		paramClientSession.getAttribute(message4, true);
	}
}
