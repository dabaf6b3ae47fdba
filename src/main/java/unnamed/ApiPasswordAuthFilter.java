package unnamed;

import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * Base of the group "query" APIs (read-only data: online users, client statistics): the request
 * must carry the group's data-api query-allow-access-from password in "apipwd" and come from one
 * of its addresses.
 */
public abstract class ApiPasswordAuthFilter extends BaseHttpHandler {

	/**
	 * group must not be null here; AbstractUserListHandler returns not-found before calling this.
	 */
	protected boolean accepts(HttpConnection context, ChatGroup group) {
		return group.getQueryApiAccess().accepts(context);
	}

	protected boolean checkApiPassword(QueryStringDecoder decoder, ChatGroup group) {
		return ClientApiPasswordAuthFilter.matchApiPassword(decoder, group.getQueryApiAccess().getApiPassword());
	}
}
