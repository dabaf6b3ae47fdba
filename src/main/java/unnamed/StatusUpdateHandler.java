package unnamed;

import com.alsara.jchat.ServerBootstrap2;

/**
 * UCST: a user's status (st) changes. Also pushes a user's presence to the members who have the
 * user in their buddy list (at login, log out, status and profile changes); a member the user
 * blocked sees the user offline (st 1).
 */
public final class StatusUpdateHandler extends AbstractCommandHandler {

	private static final StatusUpdateHandler instance = new StatusUpdateHandler(new MainWindowValidator());

	public static StatusUpdateHandler getInstance() {
		return instance;
	}

	private StatusUpdateHandler(final MessageValidator validator) {
		super(validator);
	}

	@Override
	public final void handle(final ClientSession connection, final Object message) {
		final Message msg = (Message) message;
		final AbstractSession session = validator.resolveUser(connection, msg);
		if (session == null) {
			return;
		}
		// A session that has not finished logging in is torn down instead of updated.
		if (!session.isFinished()) {
			SessionActions.processConnection(connection);
			return;
		}
		final UserSession user = session.getHandler();
		int st = user.getState();
		try {
			// A missing or non-numeric "st" keeps the current status rather than failing.
			st = Integer.parseInt(msg.getParam("st").getContent());
		} catch (final Exception e) {
			// keeps the current status
		}
		updateStatus(user, st, true);
		// The request copy is handed to the user after the status goes out.
		user.populateXml(msg.clone());
	}

	/**
	 * Sets the status and tells every online member holding the user in the buddy list, and the
	 * user's open conversations.
	 */
	public final void updateStatus(final UserSession user, final int st, final boolean toWindows) {
		user.setState(st);
		final UserSession[] members = user.getServer().getMembers();
		for (int i = 0; i < members.length; i++) {
			final UserSession member = members[i];
			// Only members other than the user, who hold the user in their contacts, are told.
			if (member != user && RosterSync.findContact(member.getContacts(), user.getName(), user.getUserLevel()) != null) {
				member.writeEntries(buildStatus(user, st, member.getName()));
			}
		}
		if (toWindows) {
			// null viewer: the user's own windows always see the real status, never the blocked
			// value.
			user.writeToXml(buildStatus(user, st, null), true);
		}
	}

	/**
	 * Tells only the given member.
	 */
	public final void updateStatus(final UserSession user, final int st, final UserSession peer, final boolean toWindows) {
		// toWindows is not used here; the user's own windows are not told.
		peer.writeEntries(buildStatus(user, st, peer.getName()));
	}

	/**
	 * Tells only the named member of the group, if online.
	 */
	public final void updateStatusFor(final ChatGroup group, final UserSession user, final int st, final String friend,
			final boolean toWindows) {
		final UserSession peer = group.getMember(friend);
		if (peer != null) {
			peer.writeEntries(buildStatus(user, st, friend));
		}
	}

	/**
	 * Example: user st 3 and viewer blocked gives st "1"; any other viewer gets "3".
	 */
	private static Message buildStatus(final UserSession user, final int st, final String viewer) {
		final Message u = user.toXmlElement();
		u.putParam("st", String.valueOf(st));
		if (viewer != null && ServerBootstrap2.getBlockListOperations().isBlocked(user.getBlockList(), viewer)) {
			// Overwrites the real status for a blocked viewer.
			u.putParam("st", "1");
		}
		final Message msg = new Message("UCST");
		msg.addChild(u);
		return msg;
	}
}
