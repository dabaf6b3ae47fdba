package unnamed;

public final class ChatBlockHandler extends AbstractBlockHandler {
	private static final ChatBlockHandler instance = new ChatBlockHandler(new InitSessionRouter());

	public static ChatBlockHandler getInstance() {
		return instance;
	}

	private ChatBlockHandler(final MessageValidator handler) {
		super(handler);
	}
}
