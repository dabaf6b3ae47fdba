/*
 * Keeps MainConnection objects in a ConcurrentHashMap keyed by host string. Adding under an
 * existing host replaces the earlier entry, and the three array getters all return the same
 * snapshot of values.
 */
package unnamed;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public final class ConnectionRegistry {
	/**
	 * ConcurrentHashMap rejects null keys and values, so addConnection with a null host or
	 * connection throws NullPointerException.
	 */
	private ConcurrentHashMap connections = new ConcurrentHashMap();

	public final void addConnection(final String host, final MainConnection con) {
		connections.put(host, con);
	}

	public final MainConnection removeConnection(final String host) {
		return (MainConnection) connections.remove(host);
	}

	public final boolean containsConnection(final String host) {
		return connections.containsKey(host);
	}

	public final MainConnection getConnection(final String host) {
		return (MainConnection) connections.get(host);
	}

	public final MainConnection[] getAllConnections() {
		final Collection tmp = connections.values();
		return (MainConnection[]) tmp.toArray(new MainConnection[0]);
	}

	public final MainConnection[] getConnections() {
		return getAllConnections();
	}

	public final MainConnection[] getSessions() {
		return getAllConnections();
	}

	public final void clearConnections() {
		connections.clear();
	}
}
