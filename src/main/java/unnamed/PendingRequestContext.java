/*
 * Session for one chat window, tied to the user's MainConnection and to the ChatPair conversation
 * it shows. process tears the window down: it leaves the main connection and unregisters from the
 * pair. When this user has no windows left in the pair, it either dissolves the whole pair or
 * tells the other side, then deletes type-2 offline messages between the two users. It may also
 * process the main connection, and it always clears its own state at the end.
 */
package unnamed;

import java.util.Iterator;

public final class PendingRequestContext extends AbstractSession {

	/**
	 * Null until setSession is called; process removes this window's key from it.
	 */
	private MainConnection session;
	private ChatPair room = null;

	public PendingRequestContext(String skey, int type, ChatGroup server) {
		super(skey, type, server);
	}
	
	public final MainConnection getSession() {
		return session;
	}
	
    public final void setSession(MainConnection session) {
		this.session = session;
	}

	public final ChatPair getRoom() {
		return room;
	}
	
	public final void setRoom(ChatPair room) {
		this.room = room;
	}

	/**
	 * True when the window is a conversation with the user the message names ("u").
	 */
	public final boolean matches(Message message) {
		return room != null && message.getParam("u") != null
				&& room.selectPeer(this.getHandler().getName()).getKey().equalsIgnoreCase(message.getParam("u").getContent());
	}

	/** the window's user (getHandler) */
	public final UserSession getUser() {
		return getHandler();
	}

	/** the window's group (getContext) */
	public final ChatGroup getGroup() {
		return getContext();
	}

    @Override
    public final void process() {
        if (session != null) {
            session.removeSession(this.getSessionKey());
        }
        if (room != null) {
            // The pair keeps one registry per user, and the pair-level cleanup runs only when this
            // user's registry becomes empty.
            NamedRegistry pile = room.getEntry(this.getHandler().getName());
            if (pile != null) {
                pile.unregister(this.getSessionKey());
                if (pile.size() == 0) { //check global pairsize
                    // The pair counts as emptied only if every other registry in it is also empty.
                    boolean emptied = true;
                    Iterator iterator = room.entryIterator();
                    while (iterator.hasNext()) {
                        NamedRegistry pair = (NamedRegistry)iterator.next();
                        if (!pair.equals(pile)) {
                            if (pair.size() > 0) {
                                emptied = false;
                                break;
                            }
                        }
                    }
                    if (emptied) {
                        ChatGroup server = this.getHandler().getServer();
                        // Both directions of the member-list link are removed; then the pair
                        // leaves the group, its registries are cleared and resumeAll is called on
                        // it.
                        server.removeFromMemberList(room.first().getKey(), room.second().getKey());
                        server.removeFromMemberList(room.second().getKey(), room.first().getKey());
                        //reference removal
                        this.getContext().removePair(room.key());
                        iterator = room.entryIterator();
                        while (iterator.hasNext()) {
                            NamedRegistry r = (NamedRegistry)iterator.next();
                            r.clear();
                        }
                        room.clearEntries();
                        room.resumeAll();
                    }
                    else {
                        // Some other registry still holds windows, so CLSWD goes to side 1 of the
                        // pair instead of dissolving it.
                        Message command = new Message("CLSWD");
                        room.sendToSide(command, 1, this.getHandler().getName(),
                                          true);
                    }

                    KeyValueEntry peerEntry = room.selectPeer(this.
                            getHandler().getName());
                    // Runs in both branches, with the pair's other entry as peer and that entry's
                    // level as fromLevel.
                    OfflineMessageFilter event = new OfflineMessageFilter();
                    event.setType(2);
                    event.setPeer(peerEntry.getKey());
                    event.setFromLevel(peerEntry.getLevel());
                    event.setSender(this.getHandler().getName());
                    this.getHandler().getUserLevel();
                    ChatWindowDeleteOfflineMessageHandler.deleteOfflineMessages(this.getContext(),
                            event);
                }
            }
        }
        // For a window of type 0 whose main connection is no longer open, the main session is
        // processed as well.
        if (this.getType() == 0 && session != null && !session.getConnection().
            isOpen()) {
            session.process();
        }
        // The references are cleared last because the cleanup above still uses them; a repeated
        // call then skips the pair and main-connection work.
        this.setFinished(false);
        session = null;
        room = null;
    }

}
