/*
 * Handles a client's request to open a private chat with another user. It resolves the requesting
 * context, works out the target's level, creates or reuses the ChatPair for the two users, and
 * replies with a clone of the request. The clone is enriched with the a flag, target details, the
 * log URL, pending history and stats. When the target already has a stream in the pair, each user
 * is added to the other's members in the group and the target is sent an ACPTIVT notice.
 * Otherwise, if neither side blocks the other, a private message is stored after the reply is
 * handed over.
 */
package unnamed;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ChatMessageHandler extends BaseStatsReporter {

	public ChatMessageHandler() {
		super(new InitSessionRouter());
	}

	@Override
	public final void handle(ClientSession sess, Object context) {
		// The context must be a Message; any other object fails the cast.
		final Message msg = (Message) context;
		final PendingRequestContext ic = (PendingRequestContext) getRouter()
				.resolveUser(sess, msg);

		// A null context from resolveUser ends handling with no reply.
		if (ic == null) {
			return;
		}

		final ChatGroup controller = ic.getUser().getServer();

		if (controller == null) {
			return;
		}

		boolean storePrivate = false;
		final Message full = msg.clone();
		// inkn, the display name used for the target, falls back to the trimmed target id when no
		// inkn parameter is sent.
		String inkn, targetId = msg.getParam("i").getContent().trim();
		inkn = targetId;

		if (msg.getParam("inkn") != null) {
			inkn = msg.getParam("inkn").getContent();
		}

		int toulv = resolveLevel(msg, ic, targetId);
		UserSession target = ic.getGroup().getMemberWithMode(targetId, toulv);
		Friend friend = RosterSync.findContact(ic.getUser().getContacts(),
				targetId, toulv);

		// When the target is not among the sender's contacts, deliverMessage is called for it with
		// the folder name "stranger".
		if (friend == null) {
			MessageBroadcaster.deliverMessage(ic.getGroup(), ic.getUser(), ic
					.getSession(), "stranger", targetId, targetId, toulv, true);
		}

		ChatPair room = ic.getGroup().getOrCreatePair(
				new KeyValueEntry(ic.getUser().getName(), ic.getUser()
						.getStatus().getNickname(), ic.getUser().getUserLevel()),
				new KeyValueEntry(targetId, inkn, toulv));

		// If the sender has blocked the target, the sender's side of the pair is suspended.
		if (com.alsara.jchat.ServerBootstrap2.getBlockListOperations().isBlocked(
				ic.getUser().getBlockList(), targetId)) {
			room.suspend(ic.getUser().getName(), true);
		}

		// Searches the sender's side for an existing context of this same session. If one is
		// found, it is marked logged-in-elsewhere and its connection is processed, and then the
		// pair is looked up again with the same keys.
		NamedRegistry streams = room.getEntry(ic.getUser().getName());

		if (streams != null) {
			PendingRequestContext omc = null;

			for (Iterator<PendingRequestContext> it = streams.valuesIterator(); it
					.hasNext();) {
				PendingRequestContext ompc = (PendingRequestContext) it.next();

				if (ompc.getSession().equals(ic.getSession())) {
					omc = ompc;
					break;
				}
			}

			if (omc != null) {
				omc.setAction(SessionActions.loggedInElsewhereCode);
				SessionActions.processConnection(omc.getConnection(), true);
				room = ic.getGroup().getOrCreatePair(
						new KeyValueEntry(ic.getUser().getName(), ic.getUser()
								.getStatus().getNickname(), ic.getUser()
								.getUserLevel()),
						new KeyValueEntry(targetId, inkn, toulv));
			}
		}

		// The new context is registered under the sender's name and session key, and the context
		// keeps a reference to the pair.
		room.put(ic.getUser().getName(), ic.getSessionKey(), ic);
		ic.setRoom(room);
		streams = room.getEntry(targetId);
		UserSession toUser = null;

		// The first stream on the target's side supplies toUser. Any failure while reading it is
		// treated as the target having no stream.
		if ((streams != null) && (streams.size() > 0)) {
			try {
				toUser = ((PendingRequestContext) streams.valuesIterator().next())
						.getUser();
			} catch (Exception e) {
				toUser = null;
			}
		}

		// a is 1 when the target already has a stream in the pair and 0 otherwise.
		if (toUser != null) {
			full.putParam("a", String.valueOf(1));
			toUser.fillXml(full);
			final Message xms = new Message("ACPTIVT");
			final Message cm = ic.getUser().toXmlElement();
			xms.addChild(cm);
			ic.getGroup().addMember(targetId, ic.getUser().getName());
			ic.getGroup().addMember(ic.getUser().getName(), targetId);
			ic.getRoom().sendToSide(xms, 0, toUser.getName(), true);
			final Message ix = new Message("iu");
			toUser.fillXml(ix);
			full.addChild(ix);
		} else {
			full.putParam("a", String.valueOf(0));

			// storePrivate is set only when the target is a group member with that level, has not
			// blocked the sender, and is not blocked by the sender. If the target blocks the
			// sender, the target's side is suspended instead.
			if (target != null) {
				if (com.alsara.jchat.ServerBootstrap2.getBlockListOperations().isBlocked(
						target.getBlockList(), ic.getUser().getName())) {
					room.suspend(target.getName(), true);
				} else {
					if (!com.alsara.jchat.ServerBootstrap2.getBlockListOperations().isBlocked(
							ic.getUser().getBlockList(), target.getName())) {
						storePrivate = true;
					}
				}
			}
		}

		if (ic.getGroup().getMessageLogConfig().isEnabled()) {
			boolean hh = true;
			String fnm;
			StringBuffer buf = new StringBuffer();
			buf.append(ic.getGroup().getMessageLogConfig().getLogPrefix());

			if ((ic.getGroup().getMessageLogConfig().getMode() == 2)
					|| (ic.getGroup().getMessageLogConfig().getMode() == 1)) {
				String ix = ic.getGroup().getShortName(
						ChatGroup.buildKey(ic.getUser().getName(), ic.getUser()
								.getUserLevel()));
				String ixInkn = ic.getGroup().getShortName(
						ChatGroup.buildKey(targetId, toulv));
				String bnm = (ic.getGroup().getMessageLogConfig().getMode() == 2) ? ".html"
						: ".log";
				buf.append("/").append(ix);
				buf.append("/").append(ixInkn);
				buf.append(bnm);
				fnm = ic.getGroup().getMessageLogConfig().getBasePath()
						+ AppConstants.FILE_SEPARATOR + ix + AppConstants.FILE_SEPARATOR
						+ ixInkn + bnm;
				File flog = new File(fnm);

				try {
					hh = flog.exists();
				} catch (Exception e) {
					hh = false;
				}
			} else {
				if (ic.getGroup().getMessageLogConfig().getBasePath().length() == 0) {
					hh = false;
				}
			}

			full.putParam("url", buf.toString());
			full.putParam("esmlf", (hh) ? "1" : "0");
		}

		// Puts the trimmed target id back into the reply.
		full.putParam("i", targetId);
		appendHistory(ic, targetId, toulv, full);
		fillStatsParams(ic, full);
		// The enriched reply is handed to the sender's connection before any private message is
		// stored.
		ic.getConnection().getAttribute(full, false);

		if (storePrivate) {
			final ChatGroup cnt = ic.getGroup();
			cnt.storePrivateMessage(ic.getUser(), target);
		}
	}

	/**
	 * Takes the level from the toulv parameter and falls back to the protocol handler's default
	 * when that parameter fails to parse. Without the parameter, it uses the level of the group
	 * member with that id, or the default if there is none. Example: toulv "x" gives the default.
	 */
	private static int resolveLevel(Message msg, PendingRequestContext ic,
			String targetId) {
		int toulv = com.alsara.jchat.ServerBootstrap2.getProtocolHandler()
				.getDefaultLevel();

		if (msg.getParam("toulv") != null) {
			try {
				toulv = Integer.parseInt(msg.getParam("toulv").getContent());
			} catch (Exception e) {
				toulv = com.alsara.jchat.ServerBootstrap2.getProtocolHandler()
						.getDefaultLevel();
			}
		} else {
			UserSession target = ic.getGroup().getMember(targetId);

			if (target != null) {
				toulv = target.getUserLevel();
			}
		}

		return toulv;
	}

	/**
	 * When the sender has a pending queue under the target's key, every queued item the session
	 * can receive is added to an HMSG child and its state is set to 2. An event of type 1 for the
	 * target and level is then dispatched. HMSG is attached even if no item qualifies; without a
	 * queue, nothing is added.
	 */
	private static void appendHistory(PendingRequestContext ic,
			final String targetId, final int toulv, final Message full) {
		String history = ChatGroup.buildKey(targetId, toulv);
		final ListenerRegistry reply = ic.getUser().getPendingMessageQueue(history);

		if (reply != null) {
			final Message hMsg = new Message("HMSG");
			final CopyOnWriteArrayList abQueue = reply.getListeners();

			for (Iterator<StreamInfo> it = abQueue.iterator(); it.hasNext();) {
				StreamInfo mi = it.next();

				if (ic.getSession().canReceive(mi)) {
					Message oXml = mi.getOwner();
					hMsg.addChild(oXml);
					mi.setState(2);
				}
			}

			full.addChild(hMsg);
			final OfflineMessageFilter event = new OfflineMessageFilter();
			event.setEventType(1);
			event.setGroupId(targetId);
			event.setLevel(toulv);
			event.setSender(ic.getUser().getName());
			ic.getUser().getUserLevel();
			ChatWindowDeleteOfflineMessageHandler.dispatchEvent(ic.getGroup(), event);
		}
	}
}
