/*
 * Holds an on/off flag and a thread-safe map of LowerCaseString values keyed by lowercased name,
 * so lookups ignore case; registering a name again replaces its value.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class PredefinedFriendList {
	private boolean enabled = false;
	private ConcurrentHashMap entries = new ConcurrentHashMap();

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(final boolean value) {
		this.enabled = value;
	}

	public final void register(final String name, final LowerCaseString value) {
		entries.put(name.toLowerCase(), value);
	}

	public final void clear() {
		entries.clear();
	}

	public final Iterator values() {
		return entries.values().iterator();
	}

	public final boolean containsName(final String name) {
		return entries.containsKey(name.toLowerCase());
	}
}
