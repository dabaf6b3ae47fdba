package unnamed;

/**
 * Marks the state of a timed-out connect as level 13, then notifies the parser.
 */
final class AuthTimeoutTask implements Runnable {
	private final AsyncAuthCallback callback;

	private final ResponseParser handler;

	AuthTimeoutTask(AsyncAuthCallback callback, ResponseParser handler) {
		this.callback = callback;
		this.handler = handler;
	}

	@Override
	public final void run() {
		callback.owner.setLevel(13);
		handler.handleResponse(callback.owner);
	}
}
