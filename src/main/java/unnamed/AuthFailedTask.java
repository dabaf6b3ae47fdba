package unnamed;

/**
 * Marks the state of a failed connect as level 3, then notifies the parser.
 */
final class AuthFailedTask implements Runnable {
	private final AsyncAuthCallback callback;

	private final ResponseParser handler;

	AuthFailedTask(AsyncAuthCallback callback, ResponseParser handler) {
		this.callback = callback;
		this.handler = handler;
	}

	@Override
	public final void run() {
		callback.owner.setLevel(3);
		handler.handleResponse(callback.owner);
	}
}
