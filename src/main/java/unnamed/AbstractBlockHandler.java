package unnamed;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Blocks (act 0) or unblocks a user for the sender and answers BLK to all the sender's main
 * connections; the block list is saved at log out.
 */
public abstract class AbstractBlockHandler extends AbstractCommandHandler {

	protected AbstractBlockHandler(MessageValidator validator) {
		super(validator);
	}

	@Override
	public final void handle(ClientSession connection, Object packet) {
		Message msg = (Message) packet;
		AbstractSession session = validator.resolveUser(connection, msg);
		if (session == null) {
			return;
		}
		if (!session.isFinished()) {
			SessionActions.processConnection(connection);
			return;
		}
		UserSession member = session.getHandler();
		ChatGroup server = member.getServer();
		if (server == null) {
			return;
		}

		// "fn" must be present; a missing one throws NullPointerException.
		String friendName = msg.getParam("fn").getContent().trim();
		int action = 0;
		if (msg.getParam("act") != null) {
			action = Integer.parseInt(msg.getParam("act").getContent());
		}
		// An absent or unparsable "toulv" falls back to the protocol handler's status code.
		int toulv = ServerBootstrap2.getProtocolHandler().getStatusCode();
		if (msg.getParam("toulv") != null) {
			try {
				toulv = Integer.parseInt(msg.getParam("toulv").getContent());
			} catch (Exception e) {
				toulv = ServerBootstrap2.getProtocolHandler().getStatusCode();
			}
		}

		BanListEntry friend;
		if (action == 0) {
			// a guest's blocks, and blocks of users not in the roster, are never saved
			boolean isStranger = false;
			if (member.isDomainEmpty()) {
				isStranger = true;
			} else {
				Friend friendContact = RosterSync.findContact(member.getContacts(), friendName, toulv);
				// A TemporaryFriend in group index 1 counts as not in the roster.
				if ((friendContact == null) || ((friendContact instanceof TemporaryFriend) && (friendContact.getGroupIndex() == 1))) {
					isStranger = true;
				}
			}
			friend = ServerBootstrap2.getBlockListOperations().block(member.getBlockList(), friendName, isStranger);
		} else {
			// a saved block is marked for deletion at log out; others are dropped at once
			friend = ServerBootstrap2.getBlockListOperations().unblock(member.getBlockList(), friendName, false);
		}

		Message blk = new Message("BLK");
		blk.putParam("fn", friendName);
		blk.putParam("act", String.valueOf(action));
		blk.putParam("toulv", String.valueOf(toulv));
		// "r" is 0 when the operation returned an entry, and 1 otherwise. The answer is sent in
		// both cases, but status is updated only on success.
		blk.putParam("r", String.valueOf(friend != null ? 0 : 1));
		member.populateXml(blk);

		if (friend != null) {
			notifyBlock(action, server, member, friendName, toulv);
		}
	}

	/**
	 * A blocked user sees the blocker offline; an unblocked one sees the current status again.
	 */
	public static void notifyBlock(int action, ChatGroup server, UserSession user, String friend, int level) {
		StatusUpdateHandler.getInstance().updateStatusFor(server, user, action == 0 ? 1 : user.getState(), friend, false);
	}
}
