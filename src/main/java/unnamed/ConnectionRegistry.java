package unnamed;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Connections keyed by host; adding a host again replaces the previous connection.
 */
public final class ConnectionRegistry {
	private ConcurrentHashMap connections = new ConcurrentHashMap();

	public final void addConnection(final String host, final Connection2 con) {
		connections.put(host, con);
	}

	public final Connection2 removeConnection(final String host) {
		return (Connection2) connections.remove(host);
	}

	public final boolean containsConnection(final String host) {
		return connections.containsKey(host);
	}

	public final Connection2 getConnection(final String host) {
		return (Connection2) connections.get(host);
	}

	/**
	 * Returns a snapshot array; later changes to the registry do not affect it.
	 */
	public final Connection2[] getAllConnections() {
		final Collection tmp = connections.values();
		return (Connection2[]) tmp.toArray(new Connection2[0]);
	}

	public final Connection2[] getConnections() {
		return getAllConnections();
	}

	public final Connection2[] getSessions() {
		return getAllConnections();
	}

	public final void clearConnections() {
		connections.clear();
	}
}
