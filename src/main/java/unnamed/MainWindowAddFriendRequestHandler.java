package unnamed;

/**
 * Main-window add-friend requests, answered through the MessageBroadcaster singleton.
 */
public final class MainWindowAddFriendRequestHandler extends MessageHandlerBase {

	private static final MainWindowAddFriendRequestHandler instance = new MainWindowAddFriendRequestHandler(new MainWindowValidator());

	public static MainWindowAddFriendRequestHandler getInstance() {
		return instance;
	}

	private MainWindowAddFriendRequestHandler(MessageValidator validator) {
		super(validator);
	}

	@Override
	protected final AbstractAddFriendReplyHandler getSenderService() {
		return MessageBroadcaster.getInstance();
	}
}
