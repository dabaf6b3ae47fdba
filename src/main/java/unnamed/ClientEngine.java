package unnamed;

public final class ClientEngine extends LogoutHandler {
	private static final ClientEngine instance;

	static {
		// Singleton created when the class loads, with DefaultConfig as its router.
		instance = new ClientEngine(new DefaultConfig());
	}

	/**
	 * @param handler the message router
	 */
	private ClientEngine(MessageValidator handler) {
		super(handler);
	}

	/**
	 * Returns the instance
	 * @return the instance
	 */
	public static ClientEngine getInstance() {
		return instance;
	}
}
