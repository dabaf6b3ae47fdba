package unnamed;

import java.net.InetSocketAddress;

import org.apache.log4j.Logger;

public abstract class BaseSocketServer extends AbstractServerConfig {
	
	/** The internet address the server listens at */
	protected InetSocketAddress address;
	
	static {
		// Creates the logger only; the result is not stored.
		Logger.getLogger(BaseSocketServer.class);
	}
	
	public final InetSocketAddress getAddress() {
		return address;
	}
}
