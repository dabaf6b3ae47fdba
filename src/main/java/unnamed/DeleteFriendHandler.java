/*
 * Handles an HTTP API request that removes a friend, or moves one to another friend group, for a
 * member of a chat group. The group comes from the query, then the API password and the
 * connection's access are checked, and failures get a forbidden reply. The handler reads the
 * parameters, finds the member's session and updates one contact in that member's contact list. It
 * then notifies through MainWindowDeleteFriendHandler and replies with BUFFER_ZERO on success or
 * BUFFER_ONE on failure. An unknown group gets a not-found reply.
 */
package unnamed;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

import com.alsara.jchat.ServerBootstrap2;

public final class DeleteFriendHandler extends ClientApiPasswordAuthFilter {
	
	/**
	 * Every caller gets this one shared instance, so handle keeps all per-request data in locals.
	 */
	private static final DeleteFriendHandler INSTANCE = new DeleteFriendHandler();
	
	public static DeleteFriendHandler getInstance(){
		
		return INSTANCE;
	}

	@Override
	public final void handle(ClientSession client, Object in) {

		HttpConnection ctx = (HttpConnection) client;
		HttpRequest req = (HttpRequest) in;
		
		QueryStringDecoder qstd = HttpUtil.decodeQuery(req);
		
		DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1,
				HttpResponseStatus.OK);

		String group = getGroupParam(qstd);
		
		ChatGroup server = ServerBootstrap2.getProtocolHandler().getGroup(group);
		
		if (server != null) {

			if (!checkApiPassword(qstd, server) || !accepts(ctx, server)) {

				sendForbidden(ctx, response);
				return;
			}

			String username = "";
			// The two user names are trimmed and lowercased, so " Bob" and "bob" name the same
			// member. The friend group name is only trimmed, so its case is kept.
			if (qstd.getParameters().get("username") != null)
				username = qstd.getParameters().get("username")
						.get(0).toString().trim().toLowerCase();

			String friendusername = "";
			if (qstd.getParameters().get("friendusername") != null)
				friendusername = qstd.getParameters()
						.get("friendusername").get(0).toString().trim()
						.toLowerCase();

			String friendgroupname = "general";
			if (qstd.getParameters().get("friendgroupname") != null)
				friendgroupname = qstd.getParameters()
						.get("friendgroupname").get(0).toString().trim();

			int action = 0;
			if (qstd.getParameters().get("action") != null)
				action = Integer.parseInt(qstd.getParameters()
						.get("action").get(0).toString());

			UserSession session = null;
			Friend contact = null;

			if ((session = server.findMember(username)) != null) {

				// Action 0 moves the contact into friendgroupname. Any other value, such as 1 or
				// -1, calls markContact with false instead.
				if (action == 0)
					contact = RosterSync.moveContact(
							session.getContacts(), friendgroupname, friendusername);
				else
					contact = RosterSync.markContact(
							session.getContacts(), friendusername, false);

				if (contact != null) {

					// Status 0 is set on the contact before sendActionMessage is called with the
					// same action and names.
					contact.setStatus(0);
					MainWindowDeleteFriendHandler.getInstance().sendActionMessage(server, session, action, friendgroupname,
							friendusername, 0);
					// A duplicate shares the shared buffer's content but has its own read index,
					// so sending it does not use up the constant for later requests.
					sendHtml(ctx, response, BUFFER_ZERO.duplicate());
				} else {

					sendHtml(ctx, response, BUFFER_ONE.duplicate());
				}

			} else {

				sendHtml(ctx, response, BUFFER_ONE.duplicate());
			}

		} else
			sendNotFound(ctx, response);

	}

}
