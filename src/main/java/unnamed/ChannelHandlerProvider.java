/*
 * Channel event handler whose sessions are ChannelMessageWriter objects wrapping the Netty channel
 * of each context; all event handling comes from ChannelEventHandler.
 */
package unnamed;

import org.jboss.netty.channel.ChannelHandlerContext;

public final class ChannelHandlerProvider extends ChannelEventHandler {
	public ChannelHandlerProvider(final SocketEventHandler handler) {
		super(handler);
	}

	@Override
	protected final ClientSession createSession(final ChannelHandlerContext e) {
		return new ChannelMessageWriter(e.getChannel());
	}
}
