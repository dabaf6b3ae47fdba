package unnamed;

/**
 * Process-wide singleton built eagerly when the class loads.
 */
public final class SharedCache extends AbstractPingHandler {

	private static final SharedCache instance = new SharedCache(
			new InitSessionRouter());

	public static SharedCache getInstance() {
		return instance;
	}

	private SharedCache(MessageValidator v) {
		super(v);
	}
}
