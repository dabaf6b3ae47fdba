/*
 * Handles an HTTP admin request that broadcasts an announcement to a chat group. It reads the
 * group, username and msg query parameters and looks the group up through the protocol handler. It
 * then checks the API password and access before broadcasting. The reply is an empty HTML body on
 * success, forbidden when either check fails, and not found when the group is unknown or the
 * message is empty.
 */
package unnamed;

import java.util.List;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public final class AdminMessageHandler extends ClientApiPasswordAuthFilter {
	private static final AdminMessageHandler instance = new AdminMessageHandler();
	
	
	public static AdminMessageHandler getInstance(){
		return instance;
	}
	
	@Override
	public final void handle(ClientSession session, Object message) {
		HttpConnection context = (HttpConnection) session;
		HttpRequest request = (HttpRequest) message;
		QueryStringDecoder decoder = HttpUtil.decodeQuery(request);
		DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1,
				HttpResponseStatus.OK);
		
		String uid = "admin";
		String message_body = "";
		String group = this.getGroupParam(decoder);
		
		if ((decoder.getParameters().get("username") == null) == false) {
			// Only the first value of a repeated parameter is used, and a blank username falls
			// back to admin.
			uid = ((String) ((List) decoder.getParameters().get("username")).get(0)).toString().trim();
			if (uid.length() == 0)
				uid = "admin";
		}
		if ((decoder.getParameters().get("msg") == null) == false)
			message_body = ((String) ((List) decoder.getParameters().get("msg")).get(0)).toString().trim();
		
		ChatGroup registry = com.alsara.jchat.ServerBootstrap2.getProtocolHandler().getGroup(group);
		// A msg made only of spaces trims to empty and is answered like an unknown group, with not
		// found.
		if (registry != null && message_body.length() > 0) {

			// The password is checked first, so accepts is not called when the password fails.
			if (this.checkApiPassword(decoder,registry) && this.accepts(context,registry)) {

				AnnouncementHandler.broadcastAnnouncement(registry, uid, message_body);
				this.sendHtml(context,response, BUFFER_ZERO.duplicate());
			} else {
				this.sendForbidden(context,response);
			}

		} else {
			this.sendNotFound(context,response);
		}
	}
}
