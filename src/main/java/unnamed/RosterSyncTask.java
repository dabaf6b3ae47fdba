package unnamed;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Handles a roster reply by reconciling the session's existing contacts with the received friend
 * map, then adding map entries the local list lacks.
 */
public final class RosterSyncTask extends AsyncAuthUrlParser {

	public RosterSyncTask(ChatGroup controller, UserSession sess,
			AbstractSession oSession, String apiKey) {
		super(controller, sess, null, apiKey);
	}

	@Override
	public final void handleResponse(UserState rst) {
		// A null reply or any level other than 0 leaves the roster untouched.
		if (rst == null || rst.getLevel() != 0) {
			return;
		}

		final RosterPacket rp = (RosterPacket) rst;
		final UserSession user = getUser();
		final Roster contacts = getUser().getContacts();
		final HashMap<String, Friend> friendMap = rp.getRoster();

		final Roster registry = contacts;
		final HashMap<String, Friend> map = friendMap;
		final UserSession usr = user;

		final FriendFolder[] ph = registry.getFolders();

		for (int i = 0; i < ph.length; i++) {
			final FriendFolder proto = ph[i];
			Friend contact, statusContact;
			final Friend[] cc = proto.getFriends();

			for (int j = 0; j < cc.length; j++) {
				statusContact = cc[j];

				// Only contacts whose status is 0 are reconciled; all others are skipped.
				if (statusContact.getStatus() != 0) {
					continue;
				}

				contact = null;
				int mark = 0;
				// Map keys are looked up in lower case, so the map is expected to be keyed by
				// lower-cased usernames.
				final Friend friend = (Friend) map.get(statusContact.getUsername()
						.toLowerCase());

				if (friend == null) {
					// not in the received map
					contact = RosterSync.markContact(registry,
							statusContact.getUsername(), true);

					if (contact != null) {
						contact.setStatus(0);
						// Mark 1 is sent for a contact marked because it was absent from the map;
						// a moved contact sends mark 0.
						mark = 1;
					}
				} else {
					// A move happens only when the received entry's folder name is "stranger" and the
					// local one is not, compared case-insensitively.
					if (friend.getFolderName().equalsIgnoreCase("stranger")
							&& !statusContact.getFolderName().equalsIgnoreCase(
									"stranger")) {
						contact = RosterSync.moveContact(registry,
								proto.getName(), statusContact.getUsername());

						if (contact != null) {
							contact.setStatus(0);
							mark = 0;
						}
					}
				}

				if (contact != null) {
					final MainWindowDeleteFriendHandler dh = MainWindowDeleteFriendHandler.getInstance();
					dh.sendActionMessage(usr.getServer(), usr, mark, proto.getName(),
							statusContact.getUsername(), 0);
				}
			}
		}

		// if contact not found in our list, add it
		FriendFolder ph1;
		Friend c1, contact;

		// Second pass: the received friend's folder name is used as the folder name for the lookup.
		for (Iterator it = friendMap.values().iterator(); it.hasNext();) {
			final Friend c2 = (Friend) it.next();
			ph1 = contacts.getFolder(c2.getFolderName());

			if (ph1 == null) {
				continue; // invalid folder
			}

			c1 = ph1.getFriend(c2.getUsername());

			// A new contact is delivered when none exists, when the existing one is a
			// TemporaryFriend, or when its folder name differs.
			if (c1 == null
					|| c1 instanceof TemporaryFriend
					|| !c1.getFolderName().equalsIgnoreCase(c2.getFolderName())) {
				contact = MessageBroadcaster.deliverMessage(usr.getServer(), usr,
						null, c2.getFolderName(), c2.getUsername(), c2
								.getProfile().getNickname(),
						0, false);

				if (contact != null) {
					contact.setStatus(0);
				}
			}
		}
	}
}
