/*
 * Singleton handler chain that appends, in this order, the connection handler behind a
 * MainWindowValidator, the login request handler and the contact refresh handler.
 */
package unnamed;

public final class DCInitHandlerChain extends LinkedHandlerChain {

	private static final DCInitHandlerChain INSTANCE = new DCInitHandlerChain();
	
	public static DCInitHandlerChain getInstance() {
		return INSTANCE;
	}

    private DCInitHandlerChain() {
        append(new ChainedHandler(new MainWindowValidator(), new ClientConnectionHandler()));
        append(new LoginRequestHandler(new MainWindowValidator()));
        append(new ContactRefreshHandler());
    }

}
