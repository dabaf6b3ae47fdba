/*
 * Handles an HTTP API call that adds a friend to a member of a chat group. The group comes from
 * the query string and must pass both the API password check and the accepts check. The handler
 * then reads the username, friendusername, friendnickname and friendgroupname parameters and
 * passes them to AbstractAddFriendReplyHandler.deliverMessage for that member's session. The reply
 * body is BUFFER_ZERO when a Friend comes back and BUFFER_ONE otherwise. A failed check gives 403
 * and an unknown group gives 404. One shared instance is used, through getInstance.
 */
package unnamed;

import java.util.List;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

import com.alsara.jchat.ServerBootstrap2;

public final class AddFriendHandler extends ClientApiPasswordAuthFilter {
	private static final AddFriendHandler INSTANCE = new AddFriendHandler();

	public static AddFriendHandler getInstance() {
		return INSTANCE;
	}

	@Override
	public final void handle(ClientSession clientSession, Object msg) {
		HttpConnection httpContext = (HttpConnection) clientSession;
		HttpRequest request = (HttpRequest) msg;

		QueryStringDecoder queryStringDecoder = HttpUtil.decodeQuery(request);
		DefaultHttpResponse defaultHttpResponse = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);

		ChatGroup chatGroup = ServerBootstrap2.getProtocolHandler().getGroup(this.getGroupParam(queryStringDecoder));

		if (chatGroup != null) {
			// The check short-circuits, so accepts is not evaluated when the password check fails.
			if (this.checkApiPassword(queryStringDecoder, chatGroup) && this.accepts(httpContext, chatGroup)) {
				String username = "";

				// Only the first value of each parameter is used. Usernames are trimmed and
				// lower-cased so that member lookups ignore case; the nickname keeps its case.
				if (queryStringDecoder.getParameters().get("username") != null) {
					username = ((String) ((List) queryStringDecoder.getParameters().get("username")).get(0)).toString()
							.trim().toLowerCase();
				}

				String friendUsername = "";

				if (queryStringDecoder.getParameters().get("friendusername") != null) {
					friendUsername = ((String) ((List) queryStringDecoder.getParameters().get("friendusername")).get(0))
							.toString().trim().toLowerCase();
				}

				String friendNickname = "";

				if (queryStringDecoder.getParameters().get("friendnickname") != null) {
					friendNickname = ((String) ((List) queryStringDecoder.getParameters().get("friendnickname")).get(0))
							.toString().trim();
				}

				// With no nickname, the friend's normalized username is used instead. For example,
				// friendusername=" Bob " yields the nickname "bob".
				if (friendNickname.length() == 0) {
					friendNickname = friendUsername;
				}

				// Friends go into the "general" folder unless friendgroupname is given.
				String friendGroupName = "general";

				if (queryStringDecoder.getParameters().get("friendgroupname") != null) {
					friendGroupName = ((String) ((List) queryStringDecoder.getParameters().get("friendgroupname"))
							.get(0)).toString().trim();
				}

				Friend friend = null;
				// A missing username looks up the member "". When no member matches, friend stays
				// null and the reply is BUFFER_ONE.
				UserSession userSession = chatGroup.getMember(username);

				if (userSession != null) {
					friend = AbstractAddFriendReplyHandler.deliverMessage(userSession.getServer(), userSession, null, friendGroupName,
							friendUsername, friendNickname, 0, false);
				}

				if (friend != null) {
					// The returned friend's status is reset to 0 before replying.
					friend.setStatus(0);

					// duplicate() gives this reply its own read position on the shared constant
					// buffer, so sending does not use up the buffer for later requests.
					this.sendHtml(httpContext, defaultHttpResponse, ClientApiPasswordAuthFilter.BUFFER_ZERO.duplicate());
				} else {
					this.sendHtml(httpContext, defaultHttpResponse, ClientApiPasswordAuthFilter.BUFFER_ONE.duplicate());
				}
			} else {
				this.sendForbidden(httpContext, defaultHttpResponse);
			}
		} else {
			this.sendNotFound(httpContext, defaultHttpResponse);
		}
	}
}
