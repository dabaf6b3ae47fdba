package unnamed;

/**
 * Process-wide singleton built eagerly when the class loads.
 */
public final class ChatWindowPingHandler extends AbstractPingHandler {

	private static final ChatWindowPingHandler instance = new ChatWindowPingHandler(
			new InitSessionRouter());

	public static ChatWindowPingHandler getInstance() {
		return instance;
	}

	/**
	 * Private, so the eagerly built instance is the only one.
	 */
	private ChatWindowPingHandler(MessageValidator v) {
		super(v);
	}
}
