package unnamed;

public final class ChatWindowFilterWordsRequestHandler extends AbstractFilterWordsHandler {
	
	private static final ChatWindowFilterWordsRequestHandler INSTANCE = new ChatWindowFilterWordsRequestHandler(new InitSessionRouter());
	
	public static ChatWindowFilterWordsRequestHandler getInstance() {
		return INSTANCE;
	}

    private ChatWindowFilterWordsRequestHandler(MessageValidator parms) {
		super(parms);
	}

	@Override
	protected final String getTagName() {
		// CRQFLTWD is the tag this subclass supplies; the rest is in AbstractFilterWordsHandler.
		return "CRQFLTWD";
	}

}
