package unnamed;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Access to an HTTP API: on or off, its password ("apipwd") and the addresses it may be called
 * from ("*" for any).
 */
public final class RemoteAccessControl {

	/**
	 * Volatile, so a change from configuration is seen by the threads that call accepts.
	 */
	private volatile boolean enabled = false;

	private volatile String apiPassword = "";

	/**
	 * Copy-on-write, so the list can change while accepts reads it.
	 */
	private final CopyOnWriteArrayList allowedHosts = new CopyOnWriteArrayList();

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final String getApiPassword() {
		return this.apiPassword;
	}

	public final void setPassword(String password) {
		this.apiPassword = password;
	}

	public final CopyOnWriteArrayList getAllowedHosts() {
		return this.allowedHosts;
	}

	/**
	 * True when the API is on and the caller's address (or "*") is in the list.
	 */
	public final boolean accepts(ClientSession session) {
		if (!this.enabled) {
			return false;
		}
		// Checked first, so "*" admits even a caller with no IP address.
		if (this.allowedHosts.contains("*")) {
			return true;
		}
		SocketAddress remote = session.getRemoteAddress();
		if (!(remote instanceof InetSocketAddress) || ((InetSocketAddress) remote).getAddress() == null) {
			return false;
		}
		return this.allowedHosts.contains(((InetSocketAddress) remote).getAddress().getHostAddress());
	}

	/** getAllowedHosts, as ServerBootstrap2 names it. */
	public final CopyOnWriteArrayList getAllowList() {
		return this.allowedHosts;
	}
}
