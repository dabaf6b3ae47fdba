/*
 * Base periodic thread that sleeps intervalMillis, calls execute, and repeats until interrupted.
 * Exceptions are queued as delayed log entries and the loop continues.
 */
package unnamed;

import org.apache.log4j.Logger;

public abstract class Task extends Thread {

	protected static final Logger logger = Logger.getLogger(Task.class);
	private long intervalMillis;

	public Task() {
		this("Task", 1 * 60 * 1000); // 1 min
	}

	public Task(String name, long intervalMillis) {
		this.setName(name);
		this.intervalMillis = intervalMillis;
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(intervalMillis);
				execute();
			} catch (Exception e) {
				// Setting the flag again makes the loop condition stop the thread after this error
				// is logged.
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}

				StringBuffer buf = new StringBuffer();
				buf.append(this.getName());
				buf.append(" error: ").append(e);
				DelayLoggerTask dlt = new DelayLoggerTask(new LogWrapper(
						logger), buf.toString(), 2);
				LoggerExecutor.getInstance().execute(dlt);
			}
		}
	}

	public abstract void execute();
}
