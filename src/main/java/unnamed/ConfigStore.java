package unnamed;

/**
 * The global configuration tree of etc/wmserver.xml, read once and kept; the file itself is read
 * and written by DbConfigManager. save writes the tree and makes it the kept one.
 */
public class ConfigStore {

	private static final DbConfigManager files = new DbConfigManager();

	private static Message root = null;

	/**
	 * With cache set, the kept tree is returned when there is one; otherwise the file is read
	 * again. Null when the file cannot be read.
	 */
	public final Message load(boolean cache) {
		// load and save lock the same class monitor, so a load waits while a save writes.
		synchronized (ConfigStore.class) {
			if (!cache || root == null) {
				// A failed read stores null, so the next cached load reads the file again.
				root = files.getGlobalConfig();
			}
			return root;
		}
	}

	/**
	 * Returns false when the file could not be written.
	 */
	public static boolean save(Message config) {
		synchronized (ConfigStore.class) {
			boolean saved = files.updateGlobalConfig(config);
			if (saved) {
				// The tree is kept only when the write succeeded.
				root = config;
			}
			return saved;
		}
	}

	/** save, as the start-up code names it. */
	public static boolean apply(Message config) {
		return save(config);
	}
}
