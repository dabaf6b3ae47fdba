package unnamed;

import java.net.InetAddress;
import java.net.SocketAddress;

public interface ClientSession {
	
	/**
	 * When create is set, a missing attribute may be created, depending on the implementation.
	 */
	public Object getAttribute(Object key, boolean create);
    
    public void setAttribute(Object key, Object value);
    
    public String getId();

	public void close();
	
	public boolean isOpen();
	
	public SocketAddress getRemoteAddress();

	public InetAddress getLocalAddress();	
	
	public String getName();
	
	public void setId(String id);
	
	public void setName(String name);
	
	public boolean isConnected();
	
	public void setSecure(boolean secure);
}
