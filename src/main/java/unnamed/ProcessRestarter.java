/*
 * Runs an external command and drains its stderr and stdout on two StreamGobbler threads so the
 * process cannot block on full pipes. It waits for the process to exit, pauses 10 seconds, logs,
 * then asks the owner ChatServer to start the media server again.
 */
package unnamed;

final class ProcessRestarter implements Runnable {

	private ChatServer owner;
	private final String command;
	
	ProcessRestarter(ChatServer owner, String command) {
		this.owner = owner;
		this.command = command;
	}
	
	@Override
	public final void run() {
		try {
			Process p = Runtime.getRuntime().exec(command);
			StreamGobbler error = new StreamGobbler(p.getErrorStream(), "ERROR");
			error.start();
			StreamGobbler output = new StreamGobbler(p.getInputStream(), "STDOUT");
			output.start();
			p.waitFor();
			p.destroy();
			Thread.sleep(10000L);
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(ChatServer.log),
                    "Restarting Acme chat server sub process", 2));
			owner.startFlashMediaServer();
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(ChatServer.log),
                    "Starting Acme chat server sub process error:" + e, 2));
		}
	}
}
