/*
 * Singleton handler chain, built once when the class loads, whose private constructor appends
 * three handlers in this fixed order, with each chained handler getting its own InitSessionRouter.
 */
package unnamed;

public final class InitHandlerChain extends LinkedHandlerChain {
	
	/** The singleton protocol instance */
	private static final InitHandlerChain instance = new InitHandlerChain();

	public static InitHandlerChain getInstance() {
		return instance;
	}
	
	private InitHandlerChain() {
		append(new ChainedHandler(new InitSessionRouter(), new ChatWindowConnectionHandler()));
		append(new LoginRequestHandler(new InitSessionRouter()));
		append(new ChatMessageHandler());
	}
}
