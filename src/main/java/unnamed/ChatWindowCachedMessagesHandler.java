package unnamed;

public final class ChatWindowCachedMessagesHandler extends ServiceAdapter {
	/**
	 * Eager single instance built with an InitSessionRouter validator.
	 */
	private static final ChatWindowCachedMessagesHandler INSTANCE = new ChatWindowCachedMessagesHandler(new InitSessionRouter());

	public static ChatWindowCachedMessagesHandler getInstance() {
		return INSTANCE;
	}

	private ChatWindowCachedMessagesHandler(MessageValidator config) {
		super(config);
	}
}
