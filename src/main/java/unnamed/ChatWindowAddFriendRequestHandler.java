package unnamed;

public final class ChatWindowAddFriendRequestHandler extends MessageHandlerBase {

	private static final ChatWindowAddFriendRequestHandler instance = new ChatWindowAddFriendRequestHandler(new InitSessionRouter());

	public static ChatWindowAddFriendRequestHandler getInstance() {
		return instance;
	}

	private ChatWindowAddFriendRequestHandler(MessageValidator validator) {
		super(validator);
	}

	@Override
	protected final AbstractAddFriendReplyHandler getSenderService() {
		// Replies go through the single CRPAF reply handler instance.
		return ChatWindowAddFriendReplyHandler.getInstance();
	}
}
