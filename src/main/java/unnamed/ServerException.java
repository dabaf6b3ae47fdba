package unnamed;

/**
 * Carries no message or cause, so the thrown type alone signals the condition.
 */
@SuppressWarnings("serial")
public final class ServerException extends Exception {
	
	/**
     * Creates a new ServerException.
     */
	protected ServerException() {
    }
}
