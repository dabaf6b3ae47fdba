/*
 * Reacts to connection lifecycle callbacks. It logs each event through the asynchronous
 * LoggerExecutor, passes messages to the protocol, and hands the connection to
 * SessionActions.processConnection on errors, on onConnect and on onDisconnect from non-local
 * addresses. onIdle instead registers a ConnectionTimeoutTask in ConnectionLimiter.activeGroups,
 * the map that ConnectionInfoHandler later checks. Most log lines are skipped when
 * AppConstants.logLevel is 3.
 */
package unnamed;

import java.io.IOException;

import org.apache.log4j.Logger;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Logs connection events and closes the connection on errors, on close and
 * when a remote connection goes idle.
 */
public class ConnectionEventHandler extends AbstractContext {
	private static final Logger LOG = Logger.getLogger(ConnectionEventHandler.class);

	@Override
	public final void onMessage(ClientSession paramConnection, Object message) {
		
		// The message text is built and queued only when logLevel is not 3, so at that level no
		// string is built per message.
		if (AppConstants.logLevel != 3)
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(new LogWrapper(LOG),
							(new StringBuilder("Message received from [ip:"))
									.append(paramConnection.getRemoteAddress())
									.append("] -- ").append(message).toString(),
							3));
		// When no protocol is set, the message is logged but goes nowhere else.
		if (getProtocol() != null) {
			getProtocol().handle(paramConnection, message);
		}
	}

	@Override
	public final void onError(ClientSession paramConnection, Throwable throwable) {
		// I/O failures always reach processConnection; other throwables are always logged,
		// whatever the log level, and reach it only while the session is still open.
		if (throwable instanceof IOException) {
			if (AppConstants.logLevel != 3)
				LoggerExecutor.getInstance().execute(
						new DelayLoggerTask(
								new LogWrapper(LOG),
								(new StringBuilder(
										"Connection exception caught [")).append(
										paramConnection.getRemoteAddress()).append("] -- ")
										.append(throwable).toString(), 2));
			SessionActions.processConnection(paramConnection);
		} else {
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(
							new LogWrapper(LOG),
							(new StringBuilder(
									"Connection exception caught [")).append(
									paramConnection.getRemoteAddress()).append("] -- ")
									.append(throwable).toString(), 2));
			if (paramConnection.isOpen())
				SessionActions.processConnection(paramConnection);
		}
	}

	@Override
	public final void onConnect(ClientSession paramConnection) {
		if (AppConstants.logLevel != 3)
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(new LogWrapper(LOG),(new StringBuilder("Connection closed [")).append(
							paramConnection.getRemoteAddress()).append("]").toString(), 3));
		SessionActions.processConnection(paramConnection);
	}

	@Override
	public final void onDisconnect(ClientSession paramConnection) {
		String inet;
		try {
			// If the address cannot be read, the method falls back to an empty string instead of
			// leaving the callback.
			inet = paramConnection.getRemoteAddress().toString();
		} catch (Exception e) {
			inet = "";
		}
		// local connections are never closed for idleness
		if (inet.indexOf("127.0.0.1") == -1 && inet.indexOf(ServerBootstrap2.getConnectionSettings().getPrimaryHost()) == -1) {
			LoggerExecutor.getInstance().execute(
					new DelayLoggerTask(new LogWrapper(LOG), (new StringBuilder("Connection idle [")).append(inet)
									.append("]").toString(), 2));
			SessionActions.processConnection(paramConnection);
		}
	}

	@Override
	public final void onIdle(ClientSession paramConnection) {
		LoggerExecutor.getInstance().execute(
				new DelayLoggerTask(new LogWrapper(LOG), (new StringBuilder("Connection opened [")).append(
						paramConnection.getRemoteAddress()).append("]").toString(), 1));
		// Keyed by session; ConnectionInfoHandler removes this entry and closes any session that
		// has none, so this call must come before that command.
		ConnectionLimiter.activeGroups.put(paramConnection,
				new ConnectionTimeoutTask(paramConnection));
	}
}
