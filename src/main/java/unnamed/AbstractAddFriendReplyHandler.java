/*
 * Handles a client's reply to a friend request and spreads the resulting contact changes. handle
 * checks the sender's session, the group and an EventRules permission, then branches on the
 * numeric r parameter. If r is 0, it runs sendOrQueue once for the target user and once for the
 * replying user. Any other value forwards a copy of the reply to the target if that user is
 * online. sendOrQueue calls the static deliverMessage when the user has a live session, and
 * otherwise passes a RosterUpdateTask to the store router's loadFriendList. sendNotification
 * builds its command under the name a subclass returns from getCommandName.
 */
package unnamed;

public abstract class AbstractAddFriendReplyHandler extends AbstractCommandHandler {

	protected AbstractAddFriendReplyHandler(MessageValidator parms) {
		super(parms);
	}

	@Override
	public final void handle(ClientSession conn, Object obj) {
        Message recv = (Message) obj;
        AbstractSession session = validator.resolveUser(conn, recv);
        if (session == null) {
            return;
        }
        // An unfinished session is passed to SessionActions.processConnection and the command goes
        // no further.
        if (!session.isFinished()) {
            SessionActions.processConnection(conn);
            return;
        }
        ChatGroup server = session.getHandler().getServer();
        if (server == null) {
            return;
        }
        // r must be a decimal integer, otherwise Integer.parseInt throws NumberFormatException out
        // of handle.
        int ret = Integer.parseInt(recv.getParam("r").getContent());
        String to = recv.getParam("to").getContent();
        // The group name falls back to "general" when gn is absent or only whitespace; for example
        // a gn of "  Team " becomes "Team".
        String gn = "general";
        if (recv.getParam("gn") != null) {
            String gn2 = recv.getParam("gn").getContent().trim();
            if (gn2.length() > 0) {
                gn = gn2;
            }
        }
        // The permission check uses type 0, with the target as peer and the replier as sender; a
        // refusal ends handling without any reply to the client.
        OfflineMessageFilter event = new OfflineMessageFilter();
        event.setPeer(to);
        event.setSender(session.getHandler().getName());
        event.setType(0);

        boolean allowed = EventRules.isPermitted(server, event);
        if (!allowed) {
            return;
        }
        switch (ret) {
        case 0:

            // The first call passes no session, so the target is looked up by name; the second
            // passes the replier's own session, with the target as the from-name and the fixed
            // group "general".
            sendOrQueue(recv, server, null, to, gn, session.getHandler().getName(), 0, false);
            sendOrQueue(recv, server, session, session.getHandler().getName(), "general", to, 0, false);

            break;
        default:
            // A non-zero reply is only relayed to an online target; if the target has no member
            // session the reply is dropped.
            UserSession handler = server.getMember(to);
            if (handler != null) {
                Message clone = recv.clone();
                handler.writeEntries(clone);
            }
        }
    }

	/**
	 * When a session is given, its handler is used and peerName matters only for the friend-list
	 * load; a null handler with forRoster true does nothing at all.
	 */
	public final void sendOrQueue(Message recv, ChatGroup server, AbstractSession session, String peerName, String gn, String fromName, int requestType, boolean forRoster) {
        UserSession handler = null;
        if (session != null) {
            handler = session.getHandler();
        }
        else {
            handler = server.getMember(peerName);
        }
        if (handler != null) {
            deliverMessage(server, handler, session, gn, fromName, fromName,
                    requestType, forRoster);
        }
        else if (!forRoster) {
            final Roster contacts = new Roster(server, peerName);
            // The task receives the null handler, the original message and the new Roster, so the
            // store router gets every value this call had.
            server.getStoreRouter().loadFriendList(peerName, new RosterUpdateTask(this, server, handler, session, peerName, "", false, recv, contacts, gn, fromName));
        }
    }

	public final void sendNotification(UserSession peer, String gn, String peerName, String senderName, int ret) {
	        // The r parameter is added only to the clone; that same clone is written to the peer
	        // and, when a ChatPair exists for the peer and peerName, also sent through that pair.
	        Message command = new Message(getCommandName());
	        command.putParam("gn", gn);
	        command.putParam("from", peerName);
	        command.putParam("to", senderName);
	        Message notificationCommand = command.clone();
	        notificationCommand.putParam("r", String.valueOf(ret));
	        peer.writeEntries(notificationCommand);

	        // The pair key is made from the peer's name, nickname and level, with peerName used as
	        // both key and nickname at level 0.
	        String key = ChatPair.keyOf(new KeyValueEntry(peer.getName(), peer.getStatus().getNickname(),
	        		peer.getUserLevel()), new KeyValueEntry(peerName, peerName, 0));
	        ChatPair room = peer.getServer().getPair(key);
	        if (room != null) {
	            room.sendToSide(notificationCommand, 0, peer.getName(), true);
	        }
	    }

	protected abstract String getCommandName();
	
	/**
	 * Returns null and sends nothing when RosterSync.findOrAddContact gives no contact; otherwise
	 * the contact's profile nickname is overwritten with msgId before anything is sent.
	 */
	public static Friend deliverMessage(final ChatGroup server, UserSession peer, AbstractSession peerSession, String name, String gn, String msgId, int ulv, boolean isRoster) {
		final Roster contacts = peer.getContacts();
        Friend friend = RosterSync.findOrAddContact(contacts, name, gn, ulv, isRoster);

        if (friend == null) {
            return null;
        }
        friend.getProfile().setNickname(msgId);
        // If the contact's status is 0, its member session is looked up with ulv as the mode and,
        // if found, pushes a status update to the peer. Any other status sends an NF message that
        // holds the contact's folder frame with the contact frame inside it.
        if (friend.getStatus() == 0) {
            final UserSession from = server.getMemberWithMode(friend.getUsername(), ulv);
            if (from != null) {
                StatusUpdateHandler.getInstance().updateStatus(from, from.getState(), peer, true);
            }
        }
        else {
            Message command = new Message("NF");
            Message group = RosterSync.createGroupFrame(friend.getFolderName());
            Message friendElem = RosterSync.buildContactFrame(server, peer, peerSession, friend);
            group.addChild(friendElem);
            command.addChild(group);
            peer.writeEntries(command);
        }
        return friend;
    }

}
