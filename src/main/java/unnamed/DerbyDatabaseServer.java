package unnamed;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.derby.drda.NetworkServerControl;

import com.alsara.jchat.ServerBootstrap2;

/**
 * The Derby network server that serves the server database in Derby mode.
 */
public final class DerbyDatabaseServer {
	private String host = "localhost";

	private int port = 1527;

	public final void setHost(String host) {
		this.host = host;
	}

	public final void setPort(int port) {
		this.port = port;
	}

	public final InetSocketAddress getAddress() {
		return new InetSocketAddress(host, port);
	}

	/**
	 * Starts the server and waits until it answers; the databases live under the data path.
	 */
	public final void start() throws Exception {
		// An existing derby.system.home wins. It has to be set before the server starts.
		if (System.getProperty("derby.system.home") == null) {
			System.setProperty("derby.system.home", ServerBootstrap2.dataPath);
		}
		NetworkServerControl server = new NetworkServerControl(InetAddress.getByName(host), port);
		server.start(null);
		// Polls up to 100 times, 100 ms apart, about 10 seconds. The final ping lets its exception
		// escape.
		for (int i = 0; i < 100; i++) {
			try {
				server.ping();
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		server.ping();
	}
}
