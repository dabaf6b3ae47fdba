/*
 * Bridges Netty 3 channel events to a SocketEventHandler. channelConnected builds a ClientSession
 * through the subclass hook and stores it as the handler-context attachment, and each later event
 * reads that attachment back and passes the session to one delegate callback. When no session is
 * attached, received messages and write completions are ignored, while exception, disconnect and
 * idle events close the channel instead.
 */
package unnamed;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;

public abstract class ChannelEventHandler extends IdleStateAwareChannelHandler {
  private SocketEventHandler _delegate;

  public ChannelEventHandler(SocketEventHandler delegate) {
    _delegate = delegate;
  }

  public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
    ClientSession session = getSession(ctx);

    if (session != null) {
      _delegate.onMessage(session, e.getMessage());
    }
  }

  public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
    ClientSession session = createSession(ctx);

    // bind to the same context
    ctx.setAttachment(session);

    if (session != null) {
      _delegate.onIdle(session);
    }
  }

  public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
    ClientSession session = getSession(ctx);

    if (session != null) {
      _delegate.onError(session, e.getCause());

    } else {
      e.getChannel().close();
    }
  }

  public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
    ClientSession session = getSession(ctx);

    if (session != null) {
      _delegate.onConnect(session);

    } else {
      e.getChannel().close();
    }
  }

  public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) {
    getSession(ctx);
  }

  public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e) {
    ClientSession session = getSession(ctx);

    if (session != null) {
      _delegate.onDisconnect(session);

    } else {
      e.getChannel().close();
    }
  }

  /**
   * Returns null until channelConnected has attached a session to this context.
   */
  private static ClientSession getSession(ChannelHandlerContext ctx) {
    return (ClientSession) ctx.getAttachment();
  }

  /**
   * The session built here is what every later event on the channel receives.
   */
  protected abstract ClientSession createSession(ChannelHandlerContext ctx);
}
