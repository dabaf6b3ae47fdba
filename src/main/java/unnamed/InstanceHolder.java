package unnamed;

/**
 * Static holder class for the application context singleton.
 * <p>
 * Implements the Holder pattern for lazy initialization of the
 * AppContext singleton. Provides thread-safe singleton instantiation
 * without requiring explicit synchronization.
 * </p>
 */
final class InstanceHolder {
	/**
	 * The singleton instance of AppContext.
	 */
	static final AppContext instance = new AppContext();

	/**
	 * Private so the holder is never instantiated. The instance is created when the JVM first
	 * initializes this class.
	 */
	private InstanceHolder() {}
}
