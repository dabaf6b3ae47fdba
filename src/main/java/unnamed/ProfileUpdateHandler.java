package unnamed;

import com.alsara.jchat.ServerBootstrap2;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public final class ProfileUpdateHandler extends ClientApiPasswordAuthFilter {

	private static final ProfileUpdateHandler INSTANCE = new ProfileUpdateHandler();

	public static ProfileUpdateHandler getInstance() {
		return INSTANCE;
	}

	public ProfileUpdateHandler() {
		super();
	}

	/**
	 * Updates a member's profile from query parameters. An unknown group gives not found, a bad
	 * API password or a refused connection gives forbidden, and an unknown user gives the
	 * BUFFER_ONE page.
	 */
	@Override
	public final void handle(ClientSession context0, Object msg0) {
		HttpRequest req = (HttpRequest) msg0;
		QueryStringDecoder queryDecoder = HttpUtil.decodeQuery(req);

		HttpConnection ctx = (HttpConnection) context0;
		DefaultHttpResponse res = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);

		String group = this.getGroupParam(queryDecoder);

		ChatGroup context = ServerBootstrap2.getProtocolHandler().getGroup(group);
		if (context != null) {

			if (this.checkApiPassword(queryDecoder, context)) {
				if (this.accepts(ctx, context)) {

					String username = "";
					// Only the first value of each parameter is used; absent parameters leave the
					// field unchanged.
					if (queryDecoder.getParameters().get("username") != null) {
						username = queryDecoder.getParameters().get("username").get(0).toString().trim().toLowerCase();
					}

					UserSession robot = context.findMember(username);
					if (robot == null) {
						this.sendHtml(ctx, res, BUFFER_ONE.duplicate());
						return;
					}

					if (queryDecoder.getParameters().get("newpassword") != null) {
						String newpassword = queryDecoder.getParameters().get("newpassword").get(0).toString().trim();
						// A blank new password is ignored, while an empty email or location still
						// overwrites the stored value.
						if (newpassword.length() > 0) {
							robot.setDomain(newpassword);
						}
					}

					if (queryDecoder.getParameters().get("email") != null) {
						String email = queryDecoder.getParameters().get("email").get(0).toString().trim();
						robot.getStatus().setEmail(email);
					}

					if (queryDecoder.getParameters().get("location") != null) {
						String location = queryDecoder.getParameters().get("location").get(0).toString().trim();
						robot.getStatus().setLocation(location);
					}

					if (queryDecoder.getParameters().get("birth") != null) {
						// Non-numeric birth or gender values throw NumberFormatException after
						// earlier fields have already been set.
						long birth = Long.parseLong(queryDecoder.getParameters().get("birth").get(0).toString());
						robot.getStatus().setBytesTransferred(birth);
					}

					if (queryDecoder.getParameters().get("gender") != null) {
						int gender = Integer.parseInt(queryDecoder.getParameters().get("gender").get(0).toString());
						robot.getStatus().setGender(gender);
					}

					if (queryDecoder.getParameters().get("avatar") != null) {
						// Avatar and personal message are stored untrimmed.
						String avatar = queryDecoder.getParameters().get("avatar").get(0).toString();
						robot.getStatus().setAvatar(avatar);
					}

					if (queryDecoder.getParameters().get("personalmessage") != null) {
						String personalmessage = queryDecoder.getParameters().get("personalmessage").get(0).toString();
						robot.getStatus().setPersonalMessage(personalmessage);
					}

					// The update goes out through writeContacts, then a clone carrying r=0 goes to
					// populateXml.
					Message request = EditUserHandler.buildEupRequest(username, robot.getStatus());

					robot.writeContacts(request);

					Message response = request.clone();
					response.putParam("r", String.valueOf(0));
					robot.populateXml(response);

					this.sendHtml(ctx, res, BUFFER_ZERO.duplicate());
				} else {
					this.sendForbidden(ctx, res);
				}
			} else {
				this.sendForbidden(ctx, res);
			}

		} else {
			this.sendNotFound(ctx, res);
		}

	}

}
