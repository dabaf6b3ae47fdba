package unnamed;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

import com.alsara.jchat.ServerBootstrap2;

/**
 * stopgroup.api: stops a running group. 2 when the group is not running; server-admin API, 403
 * unless the server API password and address checks pass; 0 when stopped, 1 on failure.
 */
public final class StopGroupApiHandler extends ApiPasswordFilter {

	private static final StopGroupApiHandler INSTANCE = new StopGroupApiHandler();

	public static StopGroupApiHandler getInstance() {
		return INSTANCE;
	}

	@Override
	public final void handle(ClientSession conn, Object obj) {
		HttpConnection ctx = (HttpConnection) conn;
		QueryStringDecoder queryStringDecoder = HttpUtil.decodeQuery((HttpRequest) obj);
		DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);

		// Looked up first: an unknown name answers 2 before any password check, so that answer
		// needs no credentials.
		ChatGroup group = ServerBootstrap2.getProtocolHandler().getGroup(getGroupParam(queryStringDecoder));
		if (group == null) {
			sendHtml(ctx, response, BUFFER_TWO.duplicate());
			return;
		}
		// Unlike startgroup, the running group is passed to both checks.
		if (!checkApiPassword(queryStringDecoder, group) || !accepts(ctx, group)) {
			sendForbidden(ctx, response);
			return;
		}
		try {
			// Stops the group; any exception answers 1 instead of 0.
			ServerBootstrap2.getProtocolHandler().removeGroup(group);
			sendHtml(ctx, response, BUFFER_ZERO.duplicate());
		} catch (Exception ex) {
			// Duplicates keep the shared buffers' positions unchanged.
			sendHtml(ctx, response, BUFFER_ONE.duplicate());
		}
	}
}
