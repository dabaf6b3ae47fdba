package unnamed;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

import com.alsara.jchat.ServerBootstrap2;

/**
 * startgroup.api: starts a stored group that is not running. Server-admin API: 403 unless the
 * server API password and address checks pass; then 1 when the group already runs or fails to
 * start, 2 when no such group is stored, 0 when started.
 */
public final class StartGroupApiHandler extends ApiPasswordFilter {

	private static final StartGroupApiHandler INSTANCE = new StartGroupApiHandler();

	public static StartGroupApiHandler getInstance() {
		return INSTANCE;
	}

	@Override
	public final void handle(ClientSession conn, Object obj) {
		HttpConnection ctx = (HttpConnection) conn;
		QueryStringDecoder queryStringDecoder = HttpUtil.decodeQuery((HttpRequest) obj);
		DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);

		// No group is passed, so only the server-wide password and address checks apply. They run
		// before any group is looked at.
		if (!checkApiPassword(queryStringDecoder, null) || !accepts(ctx, null)) {
			sendForbidden(ctx, response);
			return;
		}
		String groupName = getGroupParam(queryStringDecoder);
		// A group that already runs answers 1, the same code as a failed start.
		if (ServerBootstrap2.getProtocolHandler().getGroup(groupName) != null) {
			// Each send uses a duplicate, so the shared buffer's position is not moved by the
			// write.
			sendHtml(ctx, response, BUFFER_ONE.duplicate());
			return;
		}
		try {
			// The stored group from the server database, not the set of running groups.
			ChatGroup group = ServerBootstrap2.getServerRegistry().getGroup(groupName);
			if (group == null) {
				sendHtml(ctx, response, BUFFER_TWO.duplicate());
			} else if (ServerBootstrap2.getProtocolHandler().startGroup(group)) {
				sendHtml(ctx, response, BUFFER_ZERO.duplicate());
			} else {
				sendHtml(ctx, response, BUFFER_ONE.duplicate());
			}
		} catch (Throwable ex) {
			// Any Throwable, errors included, is answered as 1 rather than escaping the handler.
			sendHtml(ctx, response, BUFFER_ONE.duplicate());
		}
	}
}
