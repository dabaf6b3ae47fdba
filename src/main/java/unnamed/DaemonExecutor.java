/*
 * Starts each task on its own new thread marked daemon, so these threads cannot keep the JVM
 * running.
 */
package unnamed;

import java.util.concurrent.Executor;

final class DaemonExecutor implements Executor {
	
	DaemonExecutor(SocketServer server) {}
	
	@Override
	public final void execute(Runnable task) {
		Thread t;
		(t = new Thread(task)).setDaemon(true);
		t.start();
	}
}
