package unnamed;

public final class ChatWindowClientConfigHandler extends ClientConfigRequestHandler {
	/**
	 * Eager single instance built with an InitSessionRouter validator.
	 */
	private static final ChatWindowClientConfigHandler INSTANCE = new ChatWindowClientConfigHandler(new InitSessionRouter());

	public static ChatWindowClientConfigHandler getInstance() {
		return INSTANCE;
	}

	private ChatWindowClientConfigHandler(MessageValidator config) {
		super(config);
	}
}
