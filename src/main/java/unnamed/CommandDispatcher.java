package unnamed;

public final class CommandDispatcher extends ClientConfigRequestHandler {
	private static final CommandDispatcher INSTANCE = new CommandDispatcher(new InitSessionRouter());

	public static CommandDispatcher getInstance() {
		return INSTANCE;
	}

	private CommandDispatcher(MessageValidator config) {
		super(config);
	}
}
