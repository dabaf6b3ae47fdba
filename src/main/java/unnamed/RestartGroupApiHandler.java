package unnamed;

import com.alsara.jchat.ServerBootstrap2;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public final class RestartGroupApiHandler extends ClientApiPasswordAuthFilter {

	private static final RestartGroupApiHandler INSTANCE = new RestartGroupApiHandler();

	public static RestartGroupApiHandler getInstance() {
		return INSTANCE;
	}

	public RestartGroupApiHandler() {
		super();
	}

	@Override
	public final void handle(ClientSession context0, Object msg0) {
		HttpRequest req = (HttpRequest) msg0;
		QueryStringDecoder queryDecoder = HttpUtil.decodeQuery(req);

		HttpConnection ctx = (HttpConnection) context0;
		DefaultHttpResponse res = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);

		// An unknown group gets BUFFER_TWO with status 200. A wrong password or a refused address
		// gets forbidden; the password is checked first.
		String group = this.getGroupParam(queryDecoder);
		ChatGroup context = ServerBootstrap2.getProtocolHandler().getGroup(group);
		if (context != null) {
			if (this.checkApiPassword(queryDecoder, context)) {
				if (this.accepts(ctx, context)) {
					if (RestartGroupHandler.restartGroup(context)) {
						// duplicate gives each response its own indexes over the shared bytes, so
						// sending does not use up the shared buffer.
						this.sendHtml(ctx, res, BUFFER_ZERO.duplicate());
					} else {
						this.sendHtml(ctx, res, BUFFER_ONE.duplicate());
					}
				} else {
					this.sendForbidden(ctx, res);
				}
			} else {
				this.sendForbidden(ctx, res);
			}
		} else {
			this.sendHtml(ctx, res, BUFFER_TWO.duplicate());
		}
	}

}
