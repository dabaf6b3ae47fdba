package unnamed;

import org.apache.http.nio.reactor.SessionRequest;
import org.apache.http.nio.reactor.SessionRequestCallback;
import org.apache.log4j.Logger;

/**
 * Reports auth connections that failed or timed out to the handler attached to the request.
 * Cancellation and completion do nothing here.
 */
public class AsyncAuthCallback implements SessionRequestCallback {

	final UserState owner;
	
	private static final Logger logger = Logger.getLogger(AsyncAuthCallback.class);
	
	public AsyncAuthCallback(UserState owner) {
		this.owner = owner;
	}
	
	@Override
	public void cancelled(SessionRequest request) {
		
	}

	@Override
	public void completed(SessionRequest request) {
	}

	@Override
	public void failed(SessionRequest request) {
		// A null or non-RequestContext attachment throws here. The exception is swallowed, so the
		// request is still cancelled below.
		try {
			RequestContext context = (RequestContext)request.getAttachment();
			ResponseParser handler = context.getHandler();
			if (handler != null) {
				final String url = context.getUri();
				final AuthFailedTask task = new AuthFailedTask(this, handler);
				ExecutorHolder.getInstance().getExecutor().execute(task);
				LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "AsyncAuthUrl catched failed error: "+(request.getException() == null ? "" : request.getException())+" -- "+url, 2));
			}
		} catch (Exception ex) {
			//Ignore
		}
		// Runs on every path, including after a swallowed exception.
		request.cancel();
	}

	@Override
	public void timeout(SessionRequest request) {
		// Same flow as failed, but schedules AuthTimeoutTask instead.
		try {
			RequestContext context = (RequestContext)request.getAttachment();
			ResponseParser handler = context.getHandler();
			if (handler != null) {
				final String url = context.getUri();
				final AuthTimeoutTask task = new AuthTimeoutTask(this, handler);
				ExecutorHolder.getInstance().getExecutor().execute(task);
				LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "AsyncAuthUrl catched connection timeout error: "+(request.getException() == null ? "" : request.getException())+" -- "+url, 2));
			}
		} catch (Exception ex) {
			//Ignore
		}
		request.cancel();
	}

}
