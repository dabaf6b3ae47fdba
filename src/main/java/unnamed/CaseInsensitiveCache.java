package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Messages kept under keys that ignore case.
 */
public final class CaseInsensitiveCache {

	private final ConcurrentHashMap entries = new ConcurrentHashMap();

	public final void put(final String key, final Message message) {
		// The key is lower-cased; a null key throws NullPointerException.
		entries.put(key.toLowerCase(), message);
	}
}
