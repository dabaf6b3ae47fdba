/*
 * Changes a super-admin's password over HTTP. Once the API password check and the accepts check
 * pass with no group, it digests the new password. It writes the digest into the matching
 * super-admin entry of the loaded host configuration, sets md5 to On and saves the whole
 * configuration. The in-memory credential is updated only after a successful save. Every failure,
 * including any exception such as one from a missing parameter, answers BUFFER_ONE; success
 * answers BUFFER_ZERO.
 */
package unnamed;

import java.util.List;

import com.alsara.jchat.ServerBootstrap2;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public final class EditSuperAdminHandler extends ApiPasswordFilter {

	@Override
	public final void handle(final ClientSession connection, final Object message) {
		HttpConnection context = (HttpConnection) connection;
		HttpRequest request = (HttpRequest) message;
		QueryStringDecoder decoder = HttpUtil.decodeQuery(request);
		DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
		
		try{
			if (this.checkApiPassword(decoder, null) && this.accepts(context, null)){
				// parsing the request parameters.
				String username = decoder.getParameters().get("username").get(0).toString().trim();
				String password = decoder.getParameters().get("password").get(0).toString();
				Credential credential = ServerBootstrap2.getSuperAdmin(username);
				if (credential == null){
					this.sendHtml(context, response, BUFFER_ONE.duplicate());
					return;
				}
				
				password = ServerBootstrap2.passwordHasher.digest(password);
				Message xmlAll = ServerBootstrap2.getConfigLoader().load(true);
				Message xmlHost = xmlAll.findChild("host");
				Message xmlAdmins = xmlHost.findChild("super-admin");
				// Names match ignoring case and only the first match is changed; if none matches,
				// the configuration is still saved unchanged and the credential is still updated.
				for (Message xmlAdmin : (List<Message>) xmlAdmins.getChildren()){
					if (xmlAdmin.getParam("name").getContent().equalsIgnoreCase(username)){
						xmlAdmin.putParam("passwd", password);
						xmlAdmin.putParam("md5", "On");
						break;
					}
				}
				boolean success = ConfigStore.save(xmlAll);
				if (success){
					credential.setSecret(password);
					credential.enableIgnoreCase(true);
					this.sendHtml(context, response, BUFFER_ZERO.duplicate());
					return;
				}else{
					this.sendHtml(context, response, BUFFER_ONE.duplicate());
					return;
				}
			}else{
				this.sendHtml(context, response, BUFFER_ONE.duplicate());
				return;
			}
		}catch(Exception ex){
			this.sendHtml(context, response, BUFFER_ONE.duplicate());
			return;
		}
	}
	
}
