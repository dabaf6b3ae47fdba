package unnamed;

public final class BuddyListHandler extends MessageHandlerBase {

	/**
	 * Shared singleton; sending is delegated to the MessageBroadcaster instance returned below.
	 */
	private static final BuddyListHandler INSTANCE = new BuddyListHandler(new MainWindowValidator());

	public static BuddyListHandler getInstance() {
		return INSTANCE;
	}

	private BuddyListHandler(final MessageValidator handler) {
		super(handler);
	}

	@Override
	protected final AbstractAddFriendReplyHandler getSenderService() {
		return MessageBroadcaster.getInstance();
	}

}
