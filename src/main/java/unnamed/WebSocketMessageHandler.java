/*
 * Decodes the text of a websocket frame as XML into a Message, looks up a callback by the message
 * name and runs it. It returns true only when a callback was found; non-text frames and unknown
 * names return false.
 */
package unnamed;

import java.nio.charset.Charset;

import org.apache.log4j.Logger;
import org.jboss.netty.handler.codec.http.websocketx.TextWebSocketFrame;

/**
 * Handles text frames received over a websocket.
 */
public class WebSocketMessageHandler extends HandlerBase {
	
	private static final Logger logger = Logger.getLogger(WebSocketMessageHandler.class);
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	@Override
	public final boolean handleMessage(ClientSession session, Object message) {
	    boolean handled = false;
	    if (message instanceof TextWebSocketFrame) {
	        TextWebSocketFrame frame = (TextWebSocketFrame)message;
	        String request = frame.getText();
	        // The frame text is encoded as UTF-8 bytes and passed to the shared XmlDecoder, which
	        // drops comments.
	        Message decoded = AppContext.getInstance().getXmlDecoder().decode(request.getBytes(UTF_8));
	        // Logging of the decoded message is skipped when logLevel is 3.
	        if (AppConstants.logLevel != 3) {
	            LoggerExecutor.getInstance()
	            .execute(new DelayLoggerTask(new LogWrapper(logger),
	                    "Http websocket message received from [ip:" + session.getRemoteAddress()
	                    + "] -- " + decoded, 3));
	        }
	        String eventType = decoded.getMessageName();
	        ResponseCallback handler = getRouter().findCallback(eventType);
	        if (handler != null) {
	            // For DCInit and Init the session is put in activeGroups with a fresh timeout task
	            // before the handler runs. Only DCInit also asks the limiter; when it refuses, the
	            // connection-limit child is added to the message so the callback sees it.
	            if (eventType.equals("DCInit")) {
	                ConnectionLimiter.activeGroups.put(
                            session, new ConnectionTimeoutTask(session));
	                if (!ConnectionLimiter.canAcceptConnection(session)) {
	                    decoded.addChild(SessionActions.connectionLimitCode);
	                }
                } else if (eventType.equals("Init")) {
                    ConnectionLimiter.activeGroups.put(
                            session, new ConnectionTimeoutTask(session));
                }
	            handler.handle(session, decoded);
	            handled = true;
	        }
	    }
        return handled;
	}
}
