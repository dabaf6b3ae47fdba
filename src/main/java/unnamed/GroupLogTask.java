/*
 * Runs every minute through Task's loop and flushes the message logs and group logs of every chat
 * group known to the protocol handler.
 */
package unnamed;

public final class GroupLogTask extends Task {

	public GroupLogTask() {
		super("LogTask", 60 * 1000); // 1 minute
	}

	@Override
	public final void execute() {
		final GroupManager ctlr = com.alsara.jchat.ServerBootstrap2
				.getProtocolHandler();
		int i = 0;
		final ChatGroup[] controllers = ctlr.getGroups();

		for (final int size = controllers.length; i < size; i++) {
			ChatGroup group = controllers[i];

			// Errors are caught per group, so one failing group does not stop the rest; each error
			// is queued as a delayed log entry.
			try {
				final GroupStoreRouter disp = group.getStoreRouter();

				// flushMessageLogs writes out the buffered message logs, flushGroupLogs the group logs.
				disp.flushMessageLogs();
				disp.flushGroupLogs();
			} catch (Exception e) {
				final StringBuffer buf = new StringBuffer("Group log task error: ");
				buf.append(e);
				final DelayLoggerTask dlt = new DelayLoggerTask(new LogWrapper(
						logger), buf.toString(), 2);
				LoggerExecutor.getInstance().execute(dlt);
			}
		}
	}
}
