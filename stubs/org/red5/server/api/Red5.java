/*
 * Stand-in for the Red5 0.6 server API (org.red5.server.*), which this project is written against and
 * which no Maven Central artifact serves at that version. Plain code with only the members the project
 * calls; Red5 itself is not rebuilt.
 */
package org.red5.server.api;

/** The connection whose call the current thread is serving. */
public final class Red5 {

	private static final ThreadLocal<IConnection> connectionLocal = new ThreadLocal<IConnection>();

	private Red5() {
	}

	public static IConnection getConnectionLocal() {
		return connectionLocal.get();
	}

	public static void setConnectionLocal(IConnection connection) {
		connectionLocal.set(connection);
	}
}
