package unnamed;

public final class ChatDeleteFriendHandler extends AbstractDeleteFriendHandler {
	/**
	 * Single instance, created with an InitSessionRouter.
	 */
	private static final ChatDeleteFriendHandler INSTANCE = new ChatDeleteFriendHandler(new InitSessionRouter());
	
	private ChatDeleteFriendHandler(final MessageValidator config) {
		super(config);
	}

	public static ChatDeleteFriendHandler getInstance() {
		return INSTANCE;
	}

	@Override
	protected final String getMessageType() {
		// Type code for this component.
		return "CDF";
	}
}
