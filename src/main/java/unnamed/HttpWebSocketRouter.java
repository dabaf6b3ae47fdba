/*
 * Routes HTTP requests by their normalized path, and non-text WebSocket frames to the websocket
 * callback, invoking the callback only if it is a WebSocketHandler.
 */
package unnamed;

import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketFrame;

public final class HttpWebSocketRouter extends HandlerBase {

	@Override
	public final boolean handleMessage(final ClientSession conn,  final Object message) {
		boolean handled = false;
		ResponseCallback handler = null;
		
		if ((message instanceof HttpRequest)) {
			final HttpRequest request = (HttpRequest)message;
			final String uri = request.getUri();
			final String handlerCode = HttpUtil.normalizePath(uri);
			
			handler = getRouter().findCallback(handlerCode);
		} else if (message instanceof WebSocketFrame) {
			final WebSocketFrame frame = (WebSocketFrame)message;
			if (!(frame instanceof TextWebSocketFrame)) {
				handler = getRouter().findCallback("websocket");
			}
		}
		
		// When the callback is invoked, the connection, cast to HttpConnection, is marked handled;
		// text frames and other messages find no handler here and return false.
		if (handler != null && handler instanceof WebSocketHandler) {
			((HttpConnection)conn).setHandled(true);
			handler.handle(conn, message);
			handled = true;
		}
		
		return handled;
	}

}
