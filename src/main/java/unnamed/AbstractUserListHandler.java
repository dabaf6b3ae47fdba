package unnamed;

import java.util.ArrayList;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Pages the group's online members ("rpp" per page, default 50; page "pn", default 0) for a request
 * that passed the query API checks; subclasses write the page.
 */
public abstract class AbstractUserListHandler extends ApiPasswordAuthFilter {

	protected abstract void writeUserList(HttpConnection context, HttpResponse response,
			Pagination pagination, ArrayList members);

	@Override
	public final void handle(ClientSession session, Object message) {
		HttpConnection context = (HttpConnection) session;
		QueryStringDecoder decoder = HttpUtil.decodeQuery((HttpRequest) message);
		DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
		// An unknown group answers not-found before any password check.
		ChatGroup group = ServerBootstrap2.getProtocolHandler().getGroup(getGroupParam(decoder));
		if (group == null) {
			sendNotFound(context, response);
			return;
		}
		// The password is checked first; the address check runs only if it passes.
		if (!checkApiPassword(decoder, group) || !accepts(context, group)) {
			sendForbidden(context, response);
			return;
		}
		int rpp = 50;
		int pn = 0;
		// These values reach Pagination unchecked. A non-numeric one throws NumberFormatException,
		// which is not caught here.
		if (decoder.getParameters().get("rpp") != null) {
			rpp = Integer.parseInt(decoder.getParameters().get("rpp").get(0).toString().trim());
		}
		if (decoder.getParameters().get("pn") != null) {
			pn = Integer.parseInt(decoder.getParameters().get("pn").get(0).toString().trim());
		}
		ArrayList members = group.getSortedMembers(true);
		writeUserList(context, response, new Pagination(members.size(), rpp, pn), members);
	}
}
