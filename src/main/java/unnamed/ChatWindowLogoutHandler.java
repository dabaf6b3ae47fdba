package unnamed;

/**
 * Logout (CLGOT) sent from a chat window.
 */
public final class ChatWindowLogoutHandler extends LogoutHandler {

	/**
	 * Singleton logout handler built with an InitSessionRouter validator.
	 */
	private static final ChatWindowLogoutHandler instance = new ChatWindowLogoutHandler(
			new InitSessionRouter());

	/**
	 * Private, so getInstance is the only way to obtain the handler.
	 */
	private ChatWindowLogoutHandler(MessageValidator paramValidator) {
		super(paramValidator);
	}

	public static ChatWindowLogoutHandler getInstance() {
		return instance;
	}
}
