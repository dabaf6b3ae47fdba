package unnamed;

public final class ChatAddFriendReplyHandler extends AbstractAddFriendReplyHandler {

	private static final ChatAddFriendReplyHandler instance = new ChatAddFriendReplyHandler(new InitSessionRouter());

	public static ChatAddFriendReplyHandler getInstance() {
		return instance;
	}

	private ChatAddFriendReplyHandler(MessageValidator paramValidator) {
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
