package unnamed;

/**
 * Marks the state of a timed-out connect as level 13, then notifies the parser.
 */
final class AuthTimeoutTask extends AuthFailedTask {
	AuthTimeoutTask(AsyncAuthCallback callback, ResponseParser handler) {
		super(callback, handler, 13);
	}
}
