package unnamed;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.netty.channel.Channel;

public abstract class NettyConnection extends AbstractClientConnection {
	private ConcurrentHashMap attributes;
	private Channel channel;

	/**
	 * Constructor for NettyConnection.
	 *
	 * @param channel the channel
	 */
	public NettyConnection(Channel channel) {
		attributes = new ConcurrentHashMap();
		this.channel = channel;
	}
	/**
	 * @param key the attribute key
	 * @return Returns the attribute.
	 */
	public final Object get(Object key) {
		return attributes.get(key);
	}

	@Override
	public final String getId() {
		// The id looks like "netty-42" for channel id 42.
		return String.format("%s-%s", "netty", channel.getId());
	}

	@Override
	public final SocketAddress getRemoteAddress() {
		return channel.getRemoteAddress();
	}

	/**
	 * @return the address of the remote peer
	 */
	@Override
	public final InetAddress getLocalAddress() {
		// This returns the remote peer's IP, as noted in the doc comment. It assumes an
		// InetSocketAddress and fails if the channel has no remote address.
		return ((InetSocketAddress) channel.getRemoteAddress()).getAddress();
	}

	/**
	 * @return whether the channel is connected
	 */
	@Override
	public final boolean isOpen() {
		// This returns true while the channel is connected.
		return channel.isConnected();
	}

	/**
	 * @param key   the key identifying the setting to be changed
	 * @param value the new value
	 */
	@Override
	public final void setAttribute(Object key, Object value) {
		attributes.put(key, value);
	}

	/**
	 * @return Returns the channel.
	 */
	public final Channel getChannel() {
		return channel;
	}

	@Override
	public final void close() {
		channel.close();
	}	
}
