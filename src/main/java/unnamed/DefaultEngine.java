package unnamed;

public final class DefaultEngine extends AbstractActionHandler {
	private static final DefaultEngine instance;

	static {
		// Created once when the class loads, with DefaultConfig as its router.
		instance = new DefaultEngine(new DefaultConfig());
	}

	/**
	 * Returns the instance
	 *
	 * @return the instance
	 */
	public static DefaultEngine getInstance() {
		return instance;
	}

	/**
	 * @param handler the message router
	 */
	private DefaultEngine(final MessageValidator handler) {
		super(handler);
	}
}
