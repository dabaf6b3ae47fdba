package unnamed;

/**
 * Sends add-friend replies under the command "RPAF".
 */
public final class MessageBroadcaster extends AbstractAddFriendReplyHandler {

	private static final MessageBroadcaster instance = new MessageBroadcaster(new MainWindowValidator());

	public static MessageBroadcaster getInstance() {
		return instance;
	}

	private MessageBroadcaster(MessageValidator paramValidator) {
		super(paramValidator);
	}

	/**
	 * Sends a friend notice to the peer, or queues it for an offline peer (sendOrQueue).
	 */
	public final void broadcast(Message recv, ChatGroup server, AbstractSession session, String peerName, String gn,
			String fromName, int requestType, boolean forRoster) {
		// All arguments pass to sendOrQueue unchanged.
		sendOrQueue(recv, server, session, peerName, gn, fromName, requestType, forRoster);
	}

	/**
	 * Command name this handler is registered under.
	 */
	@Override
	protected final String getCommandName() {
		return "RPAF";
	}
}
