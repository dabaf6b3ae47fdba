/*
 * Resolves the session for a message on a chat-window connection. The pending context is found by
 * the channel's session id and, for Init messages, bound to the main connection named in "mcsid".
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class InitSessionRouter extends MessageValidator {
	private PendingRequestContext initSession(final PendingRequestContext result, final Message msg, final ClientSession channel) {
		// Any message other than Init goes through the parent's check unchanged.
		if(!msg.getMessageName().equals("Init")) return (PendingRequestContext)super.checkUser(result, msg, channel);

		// A missing pending context returns null without closing the channel.
		if(result == null) return null;

		final String id = msg.getParam("mcsid") == null ? "" : msg.getParam("mcsid").getContent();
		final MainConnection cleanSession = ServerBootstrap2.getConnectionRegistry().getConnection(id);

		// The main connection must exist, be finished and have the same description as the pending
		// context. Otherwise the channel is logged, closed and null is returned.
		if(cleanSession != null && cleanSession.isFinished() && cleanSession.getDescription().equals(result.getDescription())) {
			result.setSession(cleanSession);

			return result;
		}

		LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), new StringBuilder("error message, not from the same ip, connection closed: ").append(channel).toString(), 0));
		channel.close();

		return null;
	}

	@Override
	public final AbstractSession resolveUser(final ClientSession channel, final Message msg) {
		return initSession(ServerBootstrap2.getChatWindowRegistry().lookup(sessionIdOf(channel, msg)), msg, channel);
	}

	@Override
	protected final AbstractSession checkUser(final AbstractSession visitor, final Message item, final ClientSession clientSocket) {
		return initSession((PendingRequestContext)visitor, item, clientSocket);
	}
}
