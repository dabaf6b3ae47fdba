package unnamed;

public abstract class AbstractPingHandler extends AbstractCommandHandler {

	protected AbstractPingHandler(final MessageValidator handler) {
		super(handler);
	}

	@Override
	public final void handle(ClientSession context0, Object msg0) {
		Message msg = (Message) msg0;
		AbstractSession handle = this.validator.resolveUser(context0, msg);
		// Unlike the other handlers, no finished session is needed: any resolved connection
		// refreshes its last active time.
		if (handle == null) return;

		// reset current user's last active time
		handle.setLastActive(System.currentTimeMillis());
		// The log task is queued only when logLevel is not 3.
		if (AppConstants.logLevel != 3) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(
					new LogWrapper(this.log), "client ping the server :"
					+ handle.getConnection().getRemoteAddress(),
					3));
		}
	}
}
