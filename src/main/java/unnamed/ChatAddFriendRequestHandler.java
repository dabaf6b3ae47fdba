package unnamed;

public final class ChatAddFriendRequestHandler extends MessageHandlerBase {

	private static final ChatAddFriendRequestHandler instance = new ChatAddFriendRequestHandler(new InitSessionRouter());

	public static ChatAddFriendRequestHandler getInstance() {
		return instance;
	}

	private ChatAddFriendRequestHandler(MessageValidator validator) {
		super(validator);
	}

	@Override
	protected final AbstractAddFriendReplyHandler getSenderService() {
		return ChatAddFriendReplyHandler.getInstance();
	}
}
