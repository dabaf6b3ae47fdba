package unnamed;

/**
 * The site's auth URL answered with an error status.
 */
public final class AuthException extends Exception {
	/**
	 * Carries only a message; no cause is chained.
	 */
	public AuthException(String message) {
		super(message);
	}
}
