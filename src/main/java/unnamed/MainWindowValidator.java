package unnamed;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Validator of the main (buddy list) window: the session is the user's main connection.
 */
public final class MainWindowValidator extends MessageValidator {

	@Override
	public final AbstractSession resolveUser(final ClientSession channel, final Message msg) {
		// Looks the session up in the process-wide ServerBootstrap2 registry, not in the group's;
		// checkUser then closes the connection on no match.
		return checkUser(ServerBootstrap2.getConnectionRegistry().getConnection(sessionIdOf(channel, msg)), msg, channel);
	}
}
