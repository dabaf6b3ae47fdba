package unnamed;

import java.util.HashMap;
import java.util.Iterator;

/**
 * RFCIF: reloads the profiles of the user's friends (or of friend "n") and sends them back.
 */
public final class RefreshFriendInfoHandler extends AbstractCommandHandler {

	private static final RefreshFriendInfoHandler INSTANCE = new RefreshFriendInfoHandler(new MainWindowValidator());

	public static RefreshFriendInfoHandler getInstance() {
		return INSTANCE;
	}

	private RefreshFriendInfoHandler(MessageValidator validator) {
		super(validator);
	}

	@Override
	public final void handle(ClientSession connection, Object packet) {
		Message recv = (Message) packet;
		AbstractSession session = validator.resolveUser(connection, recv);
		if (session == null) {
			return;
		}
		if (!session.isFinished()) {
			SessionActions.processConnection(connection);
			return;
		}
		UserSession user = session.getHandler();
		ChatGroup server = user.getServer();
		// Without a server, no reply is sent.
		if (server == null) {
			return;
		}

		String name = "";
		if (recv.getParam("n") != null) {
			// The name is trimmed. Empty or missing means every friend; a given name is matched
			// case-insensitively.
			name = recv.getParam("n").getContent().trim();
		}

		// temporary strangers have no stored profile; an online friend is answered from the live
		// profile, which loading the stored one into would overwrite
		HashMap friends = new HashMap();
		Message ack = recv.clone();
		FriendFolder[] groups = user.getContacts().getFolders();
		for (int i = 0; i < groups.length; i++) {
			Friend[] list = groups[i].getFriends();
			for (int j = 0; j < list.length; j++) {
				Friend friend = list[j];
				if (!(friend instanceof TemporaryFriend)
						&& (name.length() == 0 || name.equalsIgnoreCase(friend.getUsername()))) {
					// An online friend is looked up by both name and group index.
					UserSession online = server.getMemberWithMode(friend.getUsername(), friend.getGroupIndex());
					if (online != null) {
						ack.addChild(profile(friend, online.getStatus()));
					} else {
						// Keyed by lower-cased name, so a friend listed in several folders is
						// loaded and answered once.
						friends.put(friend.getUsername().toLowerCase(), friend);
					}
				}
			}
		}
		// Stored profiles of all offline friends are loaded in one call.
		server.getStoreRouter().loadFriendProfiles(friends);

		// Offline friends follow all online ones in the reply, in HashMap order rather than folder
		// order.
		for (Iterator it = friends.values().iterator(); it.hasNext();) {
			Friend friend = (Friend) it.next();
			ack.addChild(profile(friend, friend.getProfile()));
		}
		session.trySend(ack);
	}

	private static Message profile(Friend friend, UserProfile2 profile) {
		Message u = new Message("u");
		u.putParam("n", friend.getUsername());
		u.putParam("cstmn", friend.getCustomName());
		profile.writeProfile(u, false);
		return u;
	}
}
