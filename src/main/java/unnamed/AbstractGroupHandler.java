/*
 * Answers HTTP requests aimed at one chat group. The query names the group; an unknown name gets
 * not found, a failed API password check or a rejected connection gets forbidden, and anything
 * else refreshes the group's statistics and reaches the subclass. handle is final, so the lookup
 * and the access checks always run first.
 */
package unnamed;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

import com.alsara.jchat.ServerBootstrap2;

/**
 * abstract group handler. process request if connection valid and has
 * permission.
 */
public abstract class AbstractGroupHandler extends ApiPasswordAuthFilter {

	/**
	 * Runs only after both checks pass; httpResponse arrives as HTTP/1.1 200 OK with nothing else
	 * set, ready for the subclass to fill in.
	 */
	protected abstract void processRequest(HttpConnection context, HttpResponse httpResponse,
			ChatGroup chatGroup);

	@Override
	public final void handle(ClientSession session, Object response) {
		HttpConnection httpContext = (HttpConnection) session;
		HttpRequest httpRequest = (HttpRequest) response;
		QueryStringDecoder queryStringDecoder = HttpUtil.decodeQuery(httpRequest);
		DefaultHttpResponse httpResponse = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
		String groupName = getGroupParam(queryStringDecoder);
		ChatGroup chatGroup;
		// An unknown group name gets not found instead of a denial.
		if ((chatGroup = ServerBootstrap2.getProtocolHandler().getGroup(groupName)) != null) {
			// The password check runs first; accepts is reached only when the password passes.
			if (!checkApiPassword(queryStringDecoder, chatGroup) || !accepts(httpContext, chatGroup)) {
				sendForbidden(httpContext, httpResponse);
			} else {
				GroupStats.refreshStats(chatGroup);
				processRequest(httpContext, httpResponse,chatGroup);
			}
		} else {
			sendNotFound(httpContext, httpResponse);
		}
	}
}
