/*
 * Shared thread pool that runs log tasks off the caller's thread. Its queue is unbounded, so once
 * five threads are busy, further tasks wait in the queue instead of adding threads.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class LoggerExecutor {
	private static final LoggerExecutor INSTANCE = new LoggerExecutor();

	private final ExecutorService executor = new ThreadPoolExecutor(5, 50, 300L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new ContextThreadFactory("logger thread"));

	public static LoggerExecutor getInstance() {
		return INSTANCE;
	}

	LoggerExecutor() {
	}

	public final void execute(final Runnable task) {
		executor.execute(task);
	}
}
