package unnamed;

/**
 * Thrown when a listener cannot bind its configured address.
 */
public class ServerStartException extends RuntimeException {

	/**
	 * Unchecked, so it passes through start-up code that declares no exceptions.
	 */
	private static final long serialVersionUID = 1L;

	public ServerStartException(String message) {
		super(message);
	}
}
