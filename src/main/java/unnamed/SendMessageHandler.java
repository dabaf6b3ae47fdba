package unnamed;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alsara.jchat.ServerBootstrap2;

/**
 * TalkMsg: delivers a chat line to the peer's open conversation windows; without a window it is
 * queued for the online peer (with a PM notice) or kept for the offline peer, who gets it as an
 * offline message. The group's filter words in the line passed on are replaced. The line is logged
 * when message logs are on.
 */
public final class SendMessageHandler extends AbstractCommandHandler {

	private static final SendMessageHandler instance = new SendMessageHandler(new InitSessionRouter());

	public static SendMessageHandler getInstance() {
		return instance;
	}

	private SendMessageHandler(final MessageValidator router) {
		super(router);
	}

	@Override
	public final void handle(ClientSession connection, Object message) {
		Message msg = (Message) message;
		AbstractSession session = validator.resolveUser(connection, msg);
		if (session == null) {
			return;
		}
		if (!session.isFinished()) {
			SessionActions.processConnection(connection);
			return;
		}
		PendingRequestContext context = (PendingRequestContext) session;
		UserSession user = context.getHandler();
		ChatGroup server = user.getServer();
		ChatPair room = context.getRoom();
		if (server == null || room == null) {
			return;
		}

		KeyValueEntry peer = room.selectPeer(user.getName());
		Message out = msg.clone();
		// The sender name comes from the session, not from the client's message.
		out.putParam("u", user.getName());
		String text = out.getContent();
		// quoteReplacement keeps '$' and '\' in the filter text literal, so "$1" is not read as a
		// group reference.
		String replacement = Matcher.quoteReplacement(server.getWordFilter().getPattern());
		for (Iterator it = server.getWordFilter().iterateBlocked(); it.hasNext();) {
			// Patterns apply in turn, so each sees the text already changed by the earlier ones.
			text = ((Pattern) it.next()).matcher(text).replaceAll(replacement);
		}
		out.setContent(text);

		// Looked up once and used both for queueing and for the log entry.
		UserSession target = server.getMemberWithMode(peer.getKey(), peer.getLevel());
		NamedRegistry windows = room.getEntry(peer.getKey());
		if (windows != null && windows.size() > 0) {
			// With a window open, the line goes only to the windows; nothing is queued or kept.
			room.sendToSide(out, 0, peer.getKey(), true);
		} else {
			StreamInfo streamInfo = new StreamInfo(0L, server.getGroupId(), System.currentTimeMillis(), user.getName(),
					user.getUserLevel(), peer.getKey(), peer.getLevel(), 1, out);
			if (target != null) {
				// a blocked sender's line is dropped
				if (!ServerBootstrap2.getBlockListOperations().isBlocked(target.getBlockList(), user.getName())) {
					target.addPendingMessage(ChatGroup.buildKey(user.getName(), user.getUserLevel()), streamInfo);
					server.storePrivateMessage(user, target);
				}
			} else {
				// The offline peer's line is kept under the peer's name through the sender's user.
				user.addRecentMessage(peer.getKey(), streamInfo);
			}
		}

		// Logging runs on every delivery path, including when the peer blocks the sender.
		if (server.getMessageLogConfig().isEnabled()) {
			// the file logs go where the conversation window's "url" points (ChatMessageHandler)
			String from = ChatGroup.buildKey(user.getName(), user.getUserLevel());
			String to = ChatGroup.buildKey(peer.getKey(), peer.getLevel());
			// The log records the original text from msg, before the word filter.
			MessageLogEntry log = new MessageLogEntry(server.getGroupId(), server.getGroupName(),
					System.currentTimeMillis(), msg.getContent(), server.getDateFormatter(), user.getName(),
					user.getStatus().getNickname(), user.getIpAddresses(), user.getUserLevel(), peer.getKey(),
					target != null ? target.getStatus().getNickname() : peer.getValue(),
					target != null ? target.getIpAddresses() : "", peer.getLevel());
			server.getStoreRouter().addMessageLog(from, to, log);
		}
	}
}
