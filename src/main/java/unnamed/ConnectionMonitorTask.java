/*
 * Periodic task that checks every ConnectionTimeoutTask held in ConnectionLimiter.activeGroups
 * against one shared current time.
 */
package unnamed;

public final class ConnectionMonitorTask extends Task {
	public ConnectionMonitorTask() {
		super("MonitorConnectionTask",
				20000L);
	}

	@Override
	public final void execute() {
		
		// Copying to an array first means groups added or removed during the loop do not affect
		// this pass.
		final ConnectionTimeoutTask[] tasks = (ConnectionTimeoutTask[]) ConnectionLimiter
				.activeGroups.values().toArray(new ConnectionTimeoutTask[0]);
		final long current = System.currentTimeMillis();
		for (final ConnectionTimeoutTask t : tasks) {
			t.checkTimeout(current);
		}
	}
}
