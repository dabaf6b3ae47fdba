/*
 * Response callback that only logs at level 2 the sender's remote address and the message with a
 * service-not-found note, sending no reply.
 */
package unnamed;

import org.apache.log4j.Logger;

public class ServiceNotFoundHandler implements ResponseCallback {

	private static final Logger LOG = Logger.getLogger(ServiceNotFoundHandler.class);

	@Override
	public final void handle(ClientSession session, Object message) {
		
		LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(LOG), "Error message processing from :" + session.getRemoteAddress() + " ,service not found -- " + message, 2));
	}
}
