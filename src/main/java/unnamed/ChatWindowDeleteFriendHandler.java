package unnamed;

public final class ChatWindowDeleteFriendHandler extends AbstractDeleteFriendHandler {
	/**
	 * Single instance, created with an InitSessionRouter.
	 */
	private static final ChatWindowDeleteFriendHandler INSTANCE = new ChatWindowDeleteFriendHandler(new InitSessionRouter());
	
	private ChatWindowDeleteFriendHandler(final MessageValidator config) {
		super(config);
	}

	public static ChatWindowDeleteFriendHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * CDF is the type code this subclass supplies; all other behaviour is in
	 * AbstractDeleteFriendHandler.
	 */
	@Override
	protected final String getMessageType() {
		// Type code for this component.
		return "CDF";
	}
}
