package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps a message name (or a normalised HTTP path) to the callback registered for it; the chat
 * server fills it once at startup and every transport looks messages up here.
 */
public final class MessageRouter {

	/**
	 * A concurrent map, so registration and lookup may happen on different threads; null names or
	 * callbacks are rejected by put with NullPointerException.
	 */
	private final ConcurrentHashMap callbacks = new ConcurrentHashMap();

	/**
	 * A later registration under the same name replaces the earlier one.
	 */
	public final void register(String name, ResponseCallback callback) {
		callbacks.put(name, callback);
	}

	/**
	 * Returns null when nothing is registered under the name.
	 */
	public final ResponseCallback findCallback(String name) {
		// Checked first because ConcurrentHashMap.get throws on a null key.
		if (name == null) {
			return null;
		}
		return (ResponseCallback) callbacks.get(name);
	}
}
