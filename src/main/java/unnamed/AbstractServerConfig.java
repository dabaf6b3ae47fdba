/*
 * Holds the server's listen settings and checks before startup that the host and port can be
 * bound. The defaults are host "localhost", port 51127, a thread count equal to the available
 * processors and a backlog of 16. checkBind opens a ServerSocket on the configured address and
 * closes it again at once. Any failure is rethrown as a ServerStartException that carries the
 * original message.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.apache.log4j.Logger;

public abstract class AbstractServerConfig implements ServerSettingsSource {
	protected static Logger logger = Logger.getLogger(AbstractServerConfig.class);
	/**
	 * Read once when the class loads. Later changes to the processor count do not affect new
	 * configs.
	 */
	private static final int availableCores = Runtime.getRuntime().availableProcessors();
	private String host = "localhost";
	private int port = 51127;
	private int threadCount;
	private int backlog;

	protected AbstractServerConfig() {
		super();

		this.threadCount = AbstractServerConfig.availableCores;
		this.backlog = 16;
	}

	public final String getHost() {
		return this.host;
	}

	public final void setHost(String host) {
		this.host = host;
	}

	public final int getPort() {
		return this.port;
	}

	public final void setPort(int port) {
		this.port = port;
	}

	public final int getThreadCount() {
		return this.threadCount;
	}

	public final void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public final int getBacklog() {
		return this.backlog;
	}

	public final void setBacklog(int backlog) {
		this.backlog = backlog;
	}

	// Probes whether the configured host and port can be bound.
	public final void checkBind() {
		boolean exceptionThrown = false;
		ServerSocket serverSocket = null;

		String message = null;

		try {
			serverSocket = new ServerSocket(this.port, 100,
					InetAddress.getByName(this.host.equals("*") ? "0.0.0.0" : this.host));
		} catch (Exception e) {
			message = e.getMessage();

			exceptionThrown = true;
		} finally {
			// The probe socket is closed on success too, so the port is free again for the real
			// server.
			if (serverSocket != null) {
				try {
					serverSocket.close();
				} catch (IOException e) {
				}
			}
		}

		// The exception is thrown only after the finally block, so the socket is already closed.
		if (exceptionThrown) {
			throw new ServerStartException(message);
		}
	}
}
