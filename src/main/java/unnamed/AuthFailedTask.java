package unnamed;

/**
 * Marks the state of a failed connect as level 3 (AuthTimeoutTask: a timed-out one as 13), then
 * notifies the parser.
 */
class AuthFailedTask implements Runnable {
	private final AsyncAuthCallback callback;

	private final ResponseParser handler;

	private final int level;

	/**
	 * A plain failure uses level 3.
	 */
	AuthFailedTask(AsyncAuthCallback callback, ResponseParser handler) {
		this(callback, handler, 3);
	}

	AuthFailedTask(AsyncAuthCallback callback, ResponseParser handler, int level) {
		this.callback = callback;
		this.handler = handler;
		this.level = level;
	}

	@Override
	public final void run() {
		// The level is set before the parser is notified, so handleResponse sees it.
		callback.owner.setLevel(level);
		handler.handleResponse(callback.owner);
	}
}
