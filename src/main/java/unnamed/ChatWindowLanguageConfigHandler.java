package unnamed;

public final class ChatWindowLanguageConfigHandler extends LanguageLookupHandler {
	
	/**
	 * Eager single instance built with an InitSessionRouter validator.
	 */
	private static final ChatWindowLanguageConfigHandler INSTANCE = new ChatWindowLanguageConfigHandler(new InitSessionRouter());
	
	public static ChatWindowLanguageConfigHandler getInstance() {
		return INSTANCE;
	}
	
	private ChatWindowLanguageConfigHandler(MessageValidator validator) {
		super(validator);
	}
}
