package unnamed;

public final class ChatWindowLanguageHandler extends LanguageLookupHandler {
	
	private static final ChatWindowLanguageHandler INSTANCE = new ChatWindowLanguageHandler(new InitSessionRouter());
	
	public static ChatWindowLanguageHandler getInstance() {
		return INSTANCE;
	}
	
	private ChatWindowLanguageHandler(MessageValidator validator) {
		super(validator);
	}
}
