package unnamed;

public final class CommandRegistry extends LinkedHandlerChain {

	private static final CommandRegistry INSTANCE = new CommandRegistry();
	
	public static CommandRegistry first() {
		return INSTANCE;
	}

    private CommandRegistry() {
        append(new ChainedHandler(new DefaultConfig(), new ClientConnectionHandler()));
        append(new SendMessageHandler2(new DefaultConfig()));
        append(new ContactRefreshHandler());
    }

}
