package unnamed;

import org.jboss.netty.handler.codec.http.HttpRequest;

public final class HttpRequestDispatcher extends HandlerBase {
	
	@Override
	public final boolean handleMessage(ClientSession client, Object message) {
		boolean result = false;
		HttpRequest request = (HttpRequest) message;
		String uri = request.getUri();
		String requestUri = HttpUtil.normalizePath(uri);
		ResponseCallback callback = this.getRouter().findCallback(requestUri);
		if (callback != null && callback instanceof BaseHttpHandler) {
			callback.handle(client, message);
			result = true;
		}
		return result;
	}
}
