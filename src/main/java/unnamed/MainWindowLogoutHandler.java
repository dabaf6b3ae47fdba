package unnamed;

public final class MainWindowLogoutHandler extends LogoutHandler {
	private static final MainWindowLogoutHandler instance;

	static {
		// Singleton created when the class loads, with MainWindowValidator as its router.
		instance = new MainWindowLogoutHandler(new MainWindowValidator());
	}

	/**
	 * @param handler the message router
	 */
	private MainWindowLogoutHandler(MessageValidator handler) {
		// Private, so getInstance returns the only instance.
		super(handler);
	}

	/**
	 * Returns the instance
	 * @return the instance
	 */
	public static MainWindowLogoutHandler getInstance() {
		return instance;
	}
}
