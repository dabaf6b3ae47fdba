/*
 * Sends an HTTP request to the callback registered for its normalized path, but only when that
 * callback is an HttpCommandHandler, and returns whether it did.
 */
package unnamed;

import org.jboss.netty.handler.codec.http.HttpRequest;

public final class HttpCommandRouter extends HandlerBase {

	public HttpCommandRouter() {
	}

	@Override
	public final boolean handleMessage(ClientSession sess, Object msg) {
		boolean processed = false;
		final HttpRequest req = (HttpRequest) msg;
		final String uri = req.getUri();

		final String qp = HttpUtil.normalizePath(uri);
		final ResponseCallback callback = getRouter().findCallback(qp);

		if ((callback != null) && (callback instanceof HttpCommandHandler)) {
			callback.handle(sess, msg);
			processed = true;
		}

		return processed;
	}
}
