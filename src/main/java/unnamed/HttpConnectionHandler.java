/*
 * Routes HTTP connection events. An incoming message is stored on the HttpConnection as its
 * current request, or the request is cleared when the message is not an HttpRequest. The message
 * is then handed to the configured protocol. Connects, errors and unnamed disconnects go to
 * SessionActions.processConnection; idle events are ignored.
 */
package unnamed;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.jboss.netty.handler.codec.http.HttpRequest;

public class HttpConnectionHandler extends AbstractContext {

	private static final Logger logger = Logger
			.getLogger(HttpConnectionHandler.class);

	@Override
	public final void onMessage(final ClientSession session, final Object message) {
		// 具体协议不为空
		if (this.getProtocol() != null) {
			
			// The session is cast to HttpConnection unconditionally. Clearing the request for
			// other message types means the protocol never sees a request left over from an
			// earlier message.
			if (message instanceof HttpRequest) {
				((HttpConnection) session).setRequest((HttpRequest) message);
			} else {
	
				((HttpConnection) session).setRequest(null);
				
			}
			

			this.getProtocol().handle(session, message);// 消息交具体协议的类处理
		}

	}

	@Override
	public final void onError(final ClientSession session, final Throwable cause) {
		// IOExceptions are logged only when AppConstants.logLevel is not 3 and always go to
		// processConnection; other errors are always logged and go to processConnection only
		// while the channel is still connected (isOpen returns connected).
		if (cause instanceof IOException) {
			if (AppConstants.logLevel != 3) {
				LoggerExecutor
						.getInstance()
						.execute(
								new DelayLoggerTask(new LogWrapper(logger), "Http Connection exception caught ["
												+ session.getRemoteAddress()
												+ "] -- " + cause, 2));
			}
			SessionActions.processConnection(session);
		} else {
			LoggerExecutor
					.getInstance()
					.execute(
							new DelayLoggerTask(new LogWrapper(logger), "Http Connection exception caught ["
											+ session.getRemoteAddress()
											+ "] -- " + cause, 2));
			if (session.isOpen())
				SessionActions.processConnection(session);
		}
	}

	@Override
	public final void onConnect(final ClientSession session) {
		SessionActions.processConnection(session);
		
	}

	@Override
	public final void onDisconnect(final ClientSession session) {
		// Only sessions with a null or empty name are passed on at disconnect; named sessions get
		// no action here.
		if(session.getName() == null || session.getName().length() == 0){
			SessionActions.processConnection(session);
		}
		
	}

	@Override
	public final void onIdle(final ClientSession session) {

	}
}
