package unnamed;

public final class ChatWindowBlockHandler extends AbstractBlockHandler {
	/**
	 * Eager single instance built with an InitSessionRouter validator.
	 */
	private static final ChatWindowBlockHandler instance = new ChatWindowBlockHandler(new InitSessionRouter());

	public static ChatWindowBlockHandler getInstance() {
		return instance;
	}

	private ChatWindowBlockHandler(final MessageValidator handler) {
		super(handler);
	}
}
