package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends auth-URL requests to the client for their scheme and runs their callbacks off the I/O
 * threads.
 */
public final class ExecutorHolder {
	private static final ExecutorHolder INSTANCE = new ExecutorHolder();

	/**
	 * Cached pool: threads are made on demand and idle ones are reclaimed. Daemon threads never
	 * keep the JVM from exiting.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AuthUrlCallback");
			t.setDaemon(true);
			return t;
		}
	});

	public static ExecutorHolder getInstance() {
		return INSTANCE;
	}

	public final ExecutorService getExecutor() {
		return executor;
	}

	/**
	 * https URLs go to the SSL client, all others to the plain one.
	 */
	public static void submit(String charset, String url, ResponseParser parser, UserState state) {
		// The URL is lowercased first, so "HTTPS:" also matches. A null url throws here.
		if (url.toLowerCase().startsWith("https:")) {
			AsyncAuthUrlClient.getInstance().requestAsync(charset, url, parser, state);
		} else {
			PlainAuthUrlClient.getInstance().fetchUrl(charset, url, parser, state);
		}
	}
}
