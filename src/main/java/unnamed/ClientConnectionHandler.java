package unnamed;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Opens the main-window connection (DCInit), the twin of ChatWindowConnectionHandler.
 */
public final class ClientConnectionHandler extends ConnectionInitializer {

	/**
	 * True refuses the connection: the server-wide limit of connections from one address, counted
	 * before this one is registered.
	 */
	@Override
	protected final boolean isHostAllowed(ChatGroup sgroup, String host) {
		// The group is not consulted; only the host's count decides.
		return ConnectionLimiter.isGroupLimitReached(host);
	}

	@Override
	protected final void onConnectionAccepted(ClientSession conn, String gn,
			String uname, String skey, int ulevel, ChatGroup server) {
		MainConnection session = new MainConnection(skey, ulevel, server);
		session.setDisplayName(gn);
		session.setDescription(uname);
		session.setConnection(conn);
		// Goes to the connection registry, not the chat-window one, so
		// ChatWindowLoginHandler.isLoginAllowed does not find this key.
		ServerBootstrap2.getConnectionRegistry().addConnection(skey, session);
	}
}
