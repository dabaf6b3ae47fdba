package unnamed;

import org.jboss.netty.handler.codec.http.HttpRequest;

public final class FileServiceDispatcher extends HandlerBase {
	
	@Override
	public final boolean handleMessage(ClientSession client, Object message) {
		boolean handled = false;
		final HttpRequest request = (HttpRequest)message;
		String path = HttpUtil.normalizePath(request.getUri());
		// Falls back to the fileservice handler when the path's handler is not a
		// FileServiceHandler. Anything else is left unhandled and returns false.
		ResponseCallback handler = this.getRouter().findCallback(path);
		if (!(handler instanceof FileServiceHandler)) {
			handler = this.getRouter().findCallback("fileservice");
		}
		
		if (handler instanceof FileServiceHandler) {
		} else
			handler = null;
		if (handler != null) {
			handler.handle(client, message);
			handled = true;
		}
		return handled;
	}
}
