package unnamed;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A conversation between two users: the chat windows each side has open on it, and for each side
 * whether delivery to it is suspended (a block between the two).
 */
public final class ChatPair {

	private final KeyValueEntry first;

	private final KeyValueEntry second;

	/** lower-cased user name → that user's windows */
	private final ConcurrentHashMap entries = new ConcurrentHashMap();

	/** lower-cased names of the sides nothing is delivered to */
	private final ConcurrentHashMap suspended = new ConcurrentHashMap();

	public ChatPair(final KeyValueEntry first, final KeyValueEntry second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * The same key for either order of the two sides.
	 */
	public static String keyOf(final KeyValueEntry a, final KeyValueEntry b) {
		// Each side's key comes from its key and level, so one user at two levels gives two
		// distinct pairs.
		final String ka = ChatGroup.buildKey(a.getKey(), a.getLevel());
		final String kb = ChatGroup.buildKey(b.getKey(), b.getLevel());
		// The order does not matter: built keys "a" and "b" give "a|b" whichever side comes first.
		return ka.compareTo(kb) <= 0 ? ka + "|" + kb : kb + "|" + ka;
	}

	public final String key() {
		return keyOf(first, second);
	}

	public final KeyValueEntry first() {
		return first;
	}

	public final KeyValueEntry second() {
		return second;
	}

	/**
	 * The side that is not the named user.
	 */
	public final KeyValueEntry selectPeer(final String name) {
		// The match ignores case; a name matching neither side yields first.
		return first.getKey().equalsIgnoreCase(name) ? second : first;
	}

	public final NamedRegistry getEntry(final String name) {
		// Lookups use the lower-cased name, as put stores it.
		return (NamedRegistry) entries.get(name.toLowerCase());
	}

	public final void put(final String name, final String sessionKey, final PendingRequestContext ctx) {
		// putIfAbsent returns null when the new registry was inserted, so it is read back; either
		// way the one in the map is used.
		NamedRegistry registry = (NamedRegistry) entries.putIfAbsent(name.toLowerCase(), new NamedRegistry(name));
		if (registry == null) {
			registry = (NamedRegistry) entries.get(name.toLowerCase());
		}
		registry.register(sessionKey, ctx);
	}

	public final Iterator entryIterator() {
		return entries.values().iterator();
	}

	public final void clearEntries() {
		entries.clear();
	}

	/**
	 * Stops (or restarts) delivery to the named side.
	 */
	public final void suspend(final String name, final boolean flag) {
		if (flag) {
			suspended.put(name.toLowerCase(), Boolean.TRUE);
		} else {
			suspended.remove(name.toLowerCase());
		}
	}

	/**
	 * Clears every suspension at once, making the pair active again.
	 */
	public final void resumeAll() {
		suspended.clear();
	}

	/**
	 * True while no side is suspended.
	 */
	public final boolean isActive() {
		// A suspension under any name makes the pair inactive.
		return suspended.isEmpty();
	}

	/**
	 * Sends to the windows of the named user (mode 0) or of the other side (mode 1); with
	 * checkSuspended a suspended side gets nothing.
	 */
	public final void sendToSide(final Message msg, final int mode, final String name, final boolean checkSuspended) {
		// Any mode other than 0 sends to the other side.
		final String to = mode == 0 ? name : selectPeer(name).getKey();
		if (checkSuspended && suspended.containsKey(to.toLowerCase())) {
			return;
		}
		final NamedRegistry registry = getEntry(to);
		// A side with no registered windows gets nothing.
		if (registry == null) {
			return;
		}
		for (Iterator it = registry.valuesIterator(); it.hasNext();) {
			final PendingRequestContext ctx = (PendingRequestContext) it.next();
			// Null contexts are skipped.
			if (ctx != null) {
				ctx.trySend(msg);
			}
		}
	}
}
