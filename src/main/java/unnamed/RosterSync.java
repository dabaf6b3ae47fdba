package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Roster helpers: synchronizes the friend groups of a user and builds
 * the contact frames sent to clients.
 */
public final class RosterSync {

	/**
	 * Synchronizes the user's roster.
	 *
	 * @param sender   the session of the user, may be null
	 * @param registry the friend group registry
	 * @param friends  the friends, may be null
	 */
	public static void syncRoster(AbstractSession sender, Roster registry,
	                              HashMap friends) {
		// Lower-cased usernames of every listed friend, used below to tell pending users already
		// in the roster from strangers.
		ArrayList jidList = new ArrayList();

		// Add all friends to their groups
		if (friends != null) {
			Friend friend;

			for (Iterator iter = friends.values().iterator(); iter.hasNext(); ) {
				friend = (Friend) iter.next();
				jidList.add(friend.getUsername().toLowerCase());

				// The friend's folder name is used as the name of its group; friends whose group is
				// not registered are skipped.
				FriendFolder rp = registry.getFolder(friend.getFolderName());

				if (rp != null)
					rp.addFriend(friend);
			}
		}

		if (sender != null) {
			String requester;
			Iterator it = sender.getHandler().pendingKeyIterator();

			while (it.hasNext()) {
				// Pending keys carry a mode suffix, which is stripped so the bare name can be
				// compared with the roster names.
				requester = ChatGroup.stripKeyMode((String) it.next());

				// Pending users that are not in the roster go to the stranger group
				if (!jidList.contains(requester.toLowerCase())) {
					RosterSync.findOrAddContact(registry, "stranger", requester, 0, true);

					MessageBroadcaster.getInstance().broadcast(null, registry.getRoom(), null, requester,
							"stranger", sender.getHandler().getName(), sender.getHandler().getUserLevel(),
							true);
				}
			}
		}

		// With the predefined friends list enabled, an allowed owner gets every non-secure room member as a
		// stranger. Otherwise a non-secure sender gets each filter entry.
		if (registry.getRoom().getPredefinedFriends().isEnabled()) {
			if (registry.getRoom().getPredefinedFriends().containsName(registry.getLabel())) {
				UserSession[] list = registry.getRoom().getMembers();
				UserSession requester;

				for (int i = 0; i < list.length; i++) {
					requester = list[i];

					// The owner's own name is skipped so it is never added to its own stranger
					// group.
					if (!requester.isSecure() && !requester.getName().equalsIgnoreCase(registry.getLabel())) {
						findOrAddContact(registry, "stranger", requester.getName(),
								requester.getUserLevel(), true);
					}
				}
			} else {
				if (sender != null) {
					UserSession requestHandler = sender.getHandler();

					if (requestHandler != null && !requestHandler.isSecure()) {
						Iterator iter = registry.getRoom().getPredefinedFriends().values();

						while (iter.hasNext()) {
							LowerCaseString jid = (LowerCaseString) iter.next();

							MessageBroadcaster.getInstance().broadcast(null, registry.getRoom(), null,
									jid.getValue(), "stranger", requestHandler.getName(), requestHandler
											.getUserLevel(), true);

							RosterSync.findOrAddContact(registry, "stranger", jid.getValue(), 0,
									true);
						}
					}
				}
			}
		}

		// The list is only a local lookup and is emptied before the method returns.
		jidList.clear();
	}

	/**
	 * Saves the registry owner's friend list (updateFriendList).
	 *
	 * @param registry the friend group registry
	 */
	public static void saveRoster(Roster registry) {
		// The owner's label is passed with an empty text field and a false flag.
		RosterSaveCallback event = new RosterSaveCallback(null, null, null, registry.getLabel(), "", false);

		registry.getRoom().getStoreRouter().updateFriendList(registry, event);
	}

	/**
	 * Creates a {@code <g n="registry">} group element.
	 */
	public static Message createGroupFrame(String registry) {
		Message g = new Message("g");
		g.putParam("n", registry);
		return g;
	}

	/**
	 * Builds the {@code <u>} element describing a friend.
	 *
	 * @param registry  the group used to look up the friend's status, or null to skip the status
	 * @param sender    the user session, used when requester is null
	 * @param requester the session
	 * @param friend    the friend to surface
	 * @return the contact frame as a message
	 */
	public static Message buildContactFrame(ChatGroup registry, UserSession sender,
	                                           AbstractSession requester, Friend friend) {
		boolean blocked = false;

		// The block flag is checked against the requester's room first, and against the sender's
		// room only when there is no requester.
		if (requester != null) {
			blocked = com.alsara.jchat.ServerBootstrap2.getBlockListOperations().isBlocked(
					requester.getHandler().getBlockList(), friend.getUsername());
		} else if (sender != null) {
			blocked = com.alsara.jchat.ServerBootstrap2.getBlockListOperations().isBlocked(
					sender.getBlockList(), friend.getUsername());
		}

		Message out = new Message("u");
		out.putParam("n", friend.getUsername());
		out.putParam("cstmn", friend.getCustomName());

		if (requester != null) {
			boolean hasCachedMessage = false;
			UserSession requestUser = requester.getHandler();
			UserSession handler = requester.getHandler();
			MainConnection conn;
			StreamInfo stream;
			ListenerRegistry queue;

			// Any requester that is not a MainConnection is cast to PendingRequestContext; other
			// session types would throw ClassCastException here.
			if (requester instanceof MainConnection)
				conn = (MainConnection) requester;
			else
				conn = ((PendingRequestContext) requester).getSession();

			// <ccmsg> - cached flag
			if (requester.getType() == 3) {
				if ((queue = requestUser.getPendingMessageQueue(ChatGroup.buildKey(friend
						.getUsername(), friend.getGroupIndex()))) != null) {
					for (Iterator iter = queue.getListeners().iterator(); iter.hasNext(); ) {
						stream = (StreamInfo) iter.next();

						if (stream.getState() == 2) {
							conn.addStream(stream);
							hasCachedMessage = true;
						}
					}
				}

				if (hasCachedMessage)
					out.putParam("ccmsg", "1");
			}

			// <oflmsg> - offline message flag
			hasCachedMessage = false;

			if ((queue = handler.getPendingMessageQueue(ChatGroup.buildKey(friend
					.getUsername(), friend.getGroupIndex()))) != null) {
				for (Iterator iter = queue.getListeners().iterator(); iter.hasNext(); ) {
					stream = (StreamInfo) iter.next();

					if (stream.getState() == 1) {
						conn.addStream(stream);
						hasCachedMessage = true;
					}
				}
			}

			if (hasCachedMessage)
				out.putParam("oflmsg", "1");
		}

		// <blk> -- 1 means block
		if (blocked)
			out.putParam("blk", "1");

		if (friend instanceof TemporaryFriend)
			out.putParam("tmp", "1");

		// <st> - Set status value
		if (registry != null) {
			// When the friend has no member, is hidden from the requester, or the lookup throws,
			// the status is set to 1 and the frame is queued on the friend instead.
			try {
				UserSession stranger = registry.getMemberWithMode(friend
						.getUsername(), friend.getGroupIndex());
				if (stranger != null
						&& (requester == null || !com.alsara.jchat.ServerBootstrap2.getBlockListOperations().isBlocked(
							stranger.getBlockList(), requester.getHandler().getName()))) {
					friend.setProfile(stranger.getStatus());
					stranger.fillXml(out);
				} else {
					out.putParam("st", String.valueOf(1));
					friend.getProfile().writeProfile(out, false);
				}
			} catch (Exception e) {
				out.putParam("st", String.valueOf(1));
				friend.getProfile().writeProfile(out, false);
			}
		}
		return out;
	}

	/**
	 * Ensures a friend exists in {@code groupName}, moving it there from
	 * another group or creating it when needed.
	 *
	 * @param registry   the friend group registry
	 * @param groupName  the group name
	 * @param username   the friend's username
	 * @param groupIndex the group index
	 * @param temporary  passed to the created friend; when false a temporary friend is replaced
	 * @return the existing or newly-created friend, or null
	 */
	public static Friend findOrAddContact(Roster registry, String groupName,
	                                 String username, int groupIndex, boolean temporary) {
		Friend existing;

		try {
			// Any exception, including a missing group, makes this method return null.
			FriendFolder rp = registry.getFolder(groupName);

			// If the friend is not in this group, move or create it
			if ((existing = rp.getFriend(username)) == null) {
				Friend newFriend = findContact(registry, username, groupIndex);

				// A stranger entry is never allowed to take a friend away from a named group, so
				// nothing changes in that case.
				if (newFriend != null && (!newFriend.getFolderName().equalsIgnoreCase("stranger") && groupName.equalsIgnoreCase("stranger"))) {
					// the friend already belongs to another group
				} else {
					if (newFriend != null) {
						// remove the friend from its current group
						FriendFolder tmp = registry.getFolder(newFriend.getFolderName());

						tmp.removeFriendByName(username);
					}
					// TemporaryFriend entries are recreated instead of moved. Real friends
					// keep their object, and any status other than 1 becomes 2.
					if (newFriend == null || (newFriend instanceof TemporaryFriend)) {
						existing = FriendFactory.create(rp.getName(), username, groupIndex,
								username, 1, temporary);
					} else {
						existing = newFriend;
						if (existing.getStatus() != 1)
							existing.setStatus(2);
						existing.setFolderName(rp.getName());
						existing.setGroupIndex(groupIndex);
					}
					rp.addFriend(existing);
				}
			} else {
				if (existing instanceof TemporaryFriend) {
					if (temporary == false) {
						// replace the temporary friend
						rp.removeFriend(existing);

						existing = FriendFactory.create(rp.getName(), username,
								groupIndex, username, 1, temporary);
						rp.addFriend(existing);
					}
					existing.setGroupIndex(groupIndex);
				} else {
					// A friend marked with status 3 by markContact is moved into this group again
					// and revived with status 2.
					if (existing.getStatus() == 3) {
						FriendFolder oldC = registry.getFolder(existing
								.getFolderName());
						oldC.removeFriend(existing);

						existing.setStatus(2);
						existing.setFolderName(rp.getName());
						existing.setGroupIndex(groupIndex);
						rp.addFriend(existing);
					}
				}
			}
		} catch (Exception exp) {
			existing = null;
		}
		return existing;
	}

	/**
	 * Finds the friend in any group and either removes it or marks its
	 * status with 3.
	 *
	 * @param handler   the friend group registry
	 * @param username  the friend's username
	 * @param removable true when the friend should be removed
	 * @return the affected friend, or null if not found
	 */
	public static Friend markContact(Roster handler, String username,
	                                    boolean removable) {
		FriendFolder[] registries = handler.getFolders();
		Friend friend = null;

		for (int i = 0; i < registries.length; i++) {
			FriendFolder rp = registries[i];

			if ((friend = rp.getFriend(username)) == null)
				continue;

			// Friends with status 1 are always removed. Others are only marked with 3 unless
			// removal is requested.
			if (removable || friend.getStatus() == 1)
				rp.removeFriendByName(username);
			else
				friend.setStatus(3);

			// Only the first group holding the username is affected.
			break;
		}
		return friend;
	}

	/**
	 * Moves the friend (by username) from {@code registry} to the
	 * "stranger" group.
	 *
	 * @param handler  the friend group registry
	 * @param registry the source group name
	 * @param username the friend's username
	 * @return the moved friend, or null if not found
	 */
	public static Friend moveContact(Roster handler, String registry, String username) {
		FriendFolder rp = handler.getFolder(registry);
		Friend friend = null;
		
		if(rp!=null)
			friend = rp.removeFriendByName(username);
		
		if (friend != null) {
			// This assumes a "stranger" group is always registered; otherwise the call throws
			// NullPointerException after the friend was already removed.
			FriendFolder newRegistry = handler.getFolder("stranger");
			newRegistry.addFriend(friend);
			friend.setFolderName(newRegistry.getName());
			if (friend.getStatus() != 1)
				friend.setStatus(2);
		}
		return friend;
	}
	
	/**
	 * Finds the friend in any group; returns null when its group index
	 * does not match {@code pref}.
	 */
	public static Friend findContact(Roster friendRegistry, String groupId, int pref) {
		Friend friend = null;
		FriendFolder[] registries = friendRegistry.getFolders();
		
		for (int i = 0; i < registries.length; i++) {
			FriendFolder rp = registries[i];
			
			if ((friend = rp.getFriend(groupId)) == null)
				continue;

			// The mode is normalized before comparing, so equivalent modes match. A username found
			// in the wrong mode yields null and stops the search.
			if (friend.getGroupIndex() != ChatGroup.normalizeMode(pref))
				friend = null;

			break;
		}
		return friend;
	}
}
