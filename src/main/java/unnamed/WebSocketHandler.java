/*
 * Upgrades HTTP connections to websockets and answers their frames. A GET request gets a Netty
 * handshaker matched to the client's websocket version, stored on the connection under
 * "handshaker" and used to finish the handshake. A non-GET request gets 403 and the channel is
 * closed. Later frames use the stored handshaker: close frames go through it, pings get a pong
 * with the same data, text frames are ignored, and any other frame type throws.
 */
package unnamed;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import org.jboss.netty.util.CharsetUtil;

/**
 * A single shared instance handles every session; each connection keeps its own handshaker.
 */
public final class WebSocketHandler implements ResponseCallback {
  // BEGIN Attributes Block
  private static final WebSocketHandler instance = new WebSocketHandler();
  // END

  public static WebSocketHandler getInstance() {
    // Always returns the same shared instance, so the handler keeps no per-connection fields
    // itself.
    return WebSocketHandler.instance;
  }

  //BEGIN Constructors Block

  private WebSocketHandler() {}
  //END

  @Override
  public final void handle(ClientSession session, Object msg) {
    HttpConnection ctx = (HttpConnection)session;
    if(msg instanceof HttpRequest) {
      HttpRequest req = (HttpRequest)msg;
      // Only GET requests may open a websocket
      if(req.getMethod() != HttpMethod.GET) {
        HttpResponse res = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.FORBIDDEN);
        // The status here is always 403, so both checks pass. The body becomes "403 Forbidden"
        // with a matching Content-Length.
        if(res.getStatus().getCode() != 200) {
          res.setContent(ChannelBuffers.copiedBuffer(res.getStatus().toString(), CharsetUtil.UTF_8));
          HttpHeaders.setContentLength(res, res.getContent().readableBytes());
        }
        ChannelFuture f = ctx.send(res, false);
        if(res.getStatus().getCode() != 200) {
          // CLOSE shuts the channel once the write finishes, so the 403 is sent before the
          // connection drops.
          f.addListener(ChannelFutureListener.CLOSE);
        }
      } else {
        WebSocketServerHandshakerFactory wsFactory = new WebSocketServerHandshakerFactory("ws://" + req.getHeader(HttpHeaders.Names.HOST) + "/websocket", null, false);
        WebSocketServerHandshaker handshaker = wsFactory.newHandshaker(req);
        // Null means the client's websocket version is not supported; the factory then writes
        // Netty's version-not-supported reply.
        if(handshaker == null) {
          wsFactory.sendUnsupportedWebSocketVersionResponse(ctx.getChannel());
        } else {
          // Stored before the handshake so a later close frame on this connection can find it.
          ctx.setAttribute("handshaker", handshaker);
          handshaker.handshake(ctx.getChannel(), req);
        }
      }
    } else if(msg instanceof WebSocketFrame) {
      WebSocketFrame frame = (WebSocketFrame)msg;
      if(frame instanceof CloseWebSocketFrame) {
        ((WebSocketServerHandshaker)ctx.get("handshaker")).close(ctx.getChannel(), (CloseWebSocketFrame)frame);
      } else if(frame instanceof PingWebSocketFrame) {
        // The pong carries the same payload as the ping.
        ctx.send(new PongWebSocketFrame(frame.getBinaryData()), false);
      } else if(frame instanceof TextWebSocketFrame) {
        // text frames are accepted and ignored
      } else {
        // For example, a binary frame throws with that frame class's name in the message.
        throw new UnsupportedOperationException(String.format("%s frame types not supported", frame.getClass().getName()));
      }
    }
  }
}
