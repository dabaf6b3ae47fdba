package unnamed;

/**
 * Start-up step "Loading connection policy". The code names no policy file: the Flash
 * socket-policy reply is built from the connection settings by PolicyFileRequestHandler, so there
 * is nothing to read here.
 */
public final class ConnectionPolicyLoader {

	/**
	 * Takes no settings and reads nothing.
	 */
	public ConnectionPolicyLoader() {
	}
}
