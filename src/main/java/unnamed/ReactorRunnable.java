package unnamed;

import org.apache.http.nio.reactor.ConnectingIOReactor;
import org.apache.http.nio.reactor.IOEventDispatch;

/**
 * Runs an I/O reactor until it stops. Any exception is logged and ends the thread.
 */
final class ReactorRunnable implements Runnable {

	private final ConnectingIOReactor reactor;
	private final IOEventDispatch dispatch;

	ReactorRunnable(ConnectingIOReactor reactor, 
			final IOEventDispatch dispatch) {
		this.reactor = reactor;
		this.dispatch = dispatch;
	}

	@Override
	public final void run() {
		try {
			this.reactor.execute(this.dispatch);
		} catch (Exception e) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(
					new LogWrapper(AsyncAuthUrlClient.LOG), 
					"init reactor run thread catched error: "+e, 2));
		}
	}
}
