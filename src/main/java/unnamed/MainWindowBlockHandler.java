package unnamed;

/**
 * Block requests from the main window, served by one shared instance.
 */
public final class MainWindowBlockHandler extends AbstractBlockHandler {
	private static final MainWindowBlockHandler instance;

	static {
		// Created once when the class loads, with MainWindowValidator as its router.
		instance = new MainWindowBlockHandler(new MainWindowValidator());
	}

	/**
	 * Returns the instance
	 *
	 * @return the instance
	 */
	public static MainWindowBlockHandler getInstance() {
		return instance;
	}

	/**
	 * @param handler the message router
	 */
	private MainWindowBlockHandler(final MessageValidator handler) {
		super(handler);
	}
}
