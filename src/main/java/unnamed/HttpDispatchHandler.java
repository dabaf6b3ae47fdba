/*
 * Routes HTTP requests to a file-download callback registered for the request path.
 */
package unnamed;

import org.jboss.netty.handler.codec.http.HttpRequest;

public final class HttpDispatchHandler extends HandlerBase {
	public HttpDispatchHandler() {
	}

	@Override
	public final boolean handleMessage(final ClientSession session, final Object message) {
		boolean handled = false;
		final HttpRequest req = (HttpRequest)message;
		final String path = HttpUtil.normalizePath(req.getUri());
		final ResponseCallback callback = getRouter().findCallback(path);

		// A path with no callback, or whose callback is not a FileDownloadHandler, returns false
		// and is not handled here.
		if(callback != null && callback instanceof FileDownloadHandler) {
			callback.handle(session, message);

			handled = true;
		}

		return handled;
	}
}
