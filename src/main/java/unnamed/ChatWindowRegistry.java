/*
 * Maps request ids to pending request contexts in a ConcurrentHashMap, so any thread can register,
 * look up or remove them. Registering an id again replaces the earlier context.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class ChatWindowRegistry {
	private ConcurrentHashMap entries = new ConcurrentHashMap();

	public final void register(final String requestId, final PendingRequestContext attachment) {
		this.entries.put(requestId, attachment);
	}

	public final PendingRequestContext unregister(final String requestId) {
		return (PendingRequestContext)this.entries.remove(requestId);
	}

	public final boolean contains(final String requestId) {
		return this.entries.containsKey(requestId);
	}

	public final PendingRequestContext lookup(final String requestId) {
		return (PendingRequestContext)this.entries.get(requestId);
	}

	public final PendingRequestContext[] getSessions() {
		return getAll();
	}

	public final PendingRequestContext[] getAll() {
		// Copies the current values into a new array, and concurrent changes may or may not appear
		// in it.
		return (PendingRequestContext[])this.entries.values().toArray(new PendingRequestContext[0]);
	}
}
