package unnamed;

/**
 * Singleton chain; handlers are appended in the constructor, so their order here is the order of
 * the chain.
 */
public final class DefaultHandlerRegistry extends LinkedHandlerChain {
	
	/** The singleton protocol instance */
	private static final DefaultHandlerRegistry instance = new DefaultHandlerRegistry();

	public static DefaultHandlerRegistry first() {
		return instance;
	}
	
	private DefaultHandlerRegistry() {
		append(new ChainedHandler(new InitSessionRouter(), new ChatRelayHandler()));
		append(new SendMessageHandler2(new InitSessionRouter()));
		append(new ChatMessageHandler());
	}
}
