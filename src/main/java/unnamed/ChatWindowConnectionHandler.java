/*
 * Accepts chat-window connections by building a PendingRequestContext and registering it under its
 * session key. isHostAllowed refuses every host, and onConnectionAccepted stores gn as the display
 * name and uname as the description.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class ChatWindowConnectionHandler extends ConnectionInitializer {

    @Override
    protected final boolean isHostAllowed(ChatGroup sgroup, String host) {
        return false;
    }

	@Override
	protected final void onConnectionAccepted(ClientSession conn, String gn,
			String uname, String skey, int ulevel, ChatGroup server) {
        // ulevel is passed to the context as its type.
        PendingRequestContext session = new PendingRequestContext(skey, ulevel, server);
        session.setDisplayName(gn);
        session.setDescription(uname);
        session.setConnection(conn);
        ServerBootstrap2.getChatWindowRegistry().register(skey, session);
		
	}
}
