/*
 * Runnable that adds a user session to a chat group under the login handler's user name, then
 * reconnects that session with the login callback and key. The member is added before the
 * reconnect begins.
 */
package unnamed;

final class DeferredUpdateTask implements Runnable {
	private LoginHandler context;
	private final ChatGroup manager;
	private final UserSession channel;
	private final LoginResultCallback message;
	private final String key;

	DeferredUpdateTask(final LoginHandler context, final ChatGroup manager, final UserSession channel, final LoginResultCallback message, final String key) {
		this.context = context;
		this.manager = manager;
		this.channel = channel;
		this.message = message;
		this.key = key;
	}

	@Override
	public final void run() {
		manager.addMember(context.userName, channel);

		channel.reconnect(message, key);
	}
}
