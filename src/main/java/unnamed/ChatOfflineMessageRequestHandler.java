package unnamed;

public final class ChatOfflineMessageRequestHandler extends ListRequestHandler {

	/**
	 * Single instance, created with an InitSessionRouter.
	 */
	private static final ChatOfflineMessageRequestHandler INSTANCE = new ChatOfflineMessageRequestHandler(new InitSessionRouter());

	private ChatOfflineMessageRequestHandler(final MessageValidator router) {
		super(router);
	}

	public static ChatOfflineMessageRequestHandler getInstance() {
		return INSTANCE;
	}
}
