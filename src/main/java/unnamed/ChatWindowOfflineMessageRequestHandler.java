package unnamed;

public final class ChatWindowOfflineMessageRequestHandler extends ListRequestHandler {

	/**
	 * Single instance, created with an InitSessionRouter.
	 */
	private static final ChatWindowOfflineMessageRequestHandler INSTANCE = new ChatWindowOfflineMessageRequestHandler(new InitSessionRouter());

	/**
	 * Private, so getInstance is the only way to obtain the handler.
	 */
	private ChatWindowOfflineMessageRequestHandler(final MessageValidator router) {
		super(router);
	}

	public static ChatWindowOfflineMessageRequestHandler getInstance() {
		return INSTANCE;
	}
}
