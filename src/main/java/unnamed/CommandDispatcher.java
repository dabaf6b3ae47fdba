package unnamed;

public final class CommandDispatcher extends ServiceBase {
	private static final CommandDispatcher INSTANCE = new CommandDispatcher(new DefaultFactory());

	public static CommandDispatcher getInstance() {
		return INSTANCE;
	}

	private CommandDispatcher(ServiceConfig config) {
		super(config);
	}
}
