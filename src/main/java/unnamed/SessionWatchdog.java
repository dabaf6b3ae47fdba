/*
 * Thread that refreshes the current profile held by a LockState once a day and stores the profile
 * when it has changed. It runs while it is not interrupted and the current profile has a positive
 * user level and idle timeout.
 */
package unnamed;

final class SessionWatchdog extends Thread {

	private LockState monitor;

	SessionWatchdog(LockState monitor) {
		this.monitor = monitor;
	}

	@Override
	public final void run() {
		ClientProfile ni = null;
		int code = 0;

		while (!Thread.currentThread().isInterrupted()
				&& (monitor.getCurrent().getUserLevel() > 0)
				&& (monitor.getCurrent().getIdleTimeout() > 0)) {
			try {
				// An interrupt during this sleep restores the interrupt flag, and the loop
				// condition then ends the thread.
				Thread.sleep(24 * 60 * 60 * 1000);
				code = 0;

				try {
					ni = monitor.refresh(monitor.getCurrent());

					if (!ni.equals(monitor.getCurrent())) {
						monitor.update(ni);
					}

					code = monitor.getCurrent().getUserLevel();
				} catch (Exception e) {
					// Failures map to codes: ProcessingException -4, InternalException -3,
					// ServerException -2 and anything else -1. -4 and -3 are stored as the user
					// level; -2 and -1 reset the server status and store -1. Any negative level
					// stops the loop.
					if (e instanceof ProcessingException) {
						code = -4;
					} else if (e instanceof InternalException) {
						code = -3;
					} else if (e instanceof ServerException) {
						code = -2;
					} else {
						code = -1;
					}
				}

				if (code < 0) {
					final ZipFileTemplate dth = new ZipFileTemplate();
					dth.getStatus();

					switch (code) {
					case -4:
					case -3:
						monitor.getCurrent().setUserLevel(code);
						break;
					default:
						final ZipTemplates smp = com.alsara.jchat.ServerBootstrap2
								.getServerStatus();
						smp.reset();
						monitor.getCurrent().setUserLevel(-1);
						break;
					}
				}
			} catch (Exception e) {
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}

				continue;
			}
		}
	}
}
