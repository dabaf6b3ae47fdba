package unnamed;

public final class ChatWindowAddFriendReplyHandler extends AbstractAddFriendReplyHandler {

	/**
	 * Eager single instance with an InitSessionRouter validator; the private constructor keeps it
	 * the only one.
	 */
	private static final ChatWindowAddFriendReplyHandler instance = new ChatWindowAddFriendReplyHandler(new InitSessionRouter());

	public static ChatWindowAddFriendReplyHandler getInstance() {
		return instance;
	}

	private ChatWindowAddFriendReplyHandler(MessageValidator paramValidator) {
		super(paramValidator);
	}

	/**
	 * Command name this handler is registered under.
	 */
	@Override
	protected final String getCommandName() {
		return "CRPAF";
	}
}
