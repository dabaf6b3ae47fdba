package unnamed;

import org.jboss.netty.channel.ChannelHandlerContext;

/**
 * Wraps each Netty channel in an HttpConnection as its ClientSession.
 */
public final class NettySessionFactory extends ChannelEventHandler {

	public NettySessionFactory(AbstractContext context) {
		super(context);
		
	}

	@Override
	protected final ClientSession createSession(ChannelHandlerContext ctx) {

		return new HttpConnection(ctx.getChannel());
	}

}
