package unnamed;

public final class ServerMonitorTask extends Task {
	
	public ServerMonitorTask() {
		// Runs every 60 seconds, given in milliseconds.
		super("ServerMonitorTask", 60 * 1000L); 
	}

	@Override
	public final void execute() {
		// enumerate may fill fewer slots than activeCount reported. The remaining entries stay
		// null, and the null check below skips them.
		Thread[] threads = new Thread[Thread.activeCount()];
		Thread.enumerate(threads);
		LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), 
				"Active thread count:"+threads.length, 3));
		Thread thread = null;
		// Threads in the WAITING state are left out to keep the log short.
		for (Thread t : threads) {
			thread = t;
			if (thread != null && thread.getState() != Thread.State.WAITING) {
				LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), 
						thread.getName() + " thread state: " + thread.getState(), 3));
			}
		}
		
		Runtime runtime = Runtime.getRuntime();
		long totalMemory = runtime.totalMemory();
		long freeMemory = runtime.freeMemory();
		long maxMemory = runtime.maxMemory();
		LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), 
				new StringBuilder("Total mem: ").append(totalMemory)
						.append(" ---- Free mem: ")
						.append(freeMemory)
						.append(" ---- Max mem: ")
						.append(maxMemory)
						.append(" ---- Used mem: ")
						.append((totalMemory - freeMemory))
						.toString(), 3));
	}
}
