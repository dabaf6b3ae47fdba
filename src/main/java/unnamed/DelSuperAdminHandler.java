package unnamed;

import java.util.List;

import com.alsara.jchat.ServerBootstrap2;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * Removes a super admin over HTTP: the first user of host/super-admin whose name matches ignoring
 * case is dropped from etc/wmserver.xml, then from memory. Answers BUFFER_ZERO on success and
 * BUFFER_ONE on any failure.
 */
public final class DelSuperAdminHandler extends ApiPasswordFilter {

	@Override
	public final void handle(final ClientSession connection, final Object message) {
		HttpConnection context = (HttpConnection) connection;
		HttpRequest request = (HttpRequest) message;
		QueryStringDecoder decoder = HttpUtil.decodeQuery(request);
		DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);

		try{
			if (this.checkApiPassword(decoder, null) && this.accepts(context, null)){
				// A missing username parameter throws, which answers BUFFER_ONE through the catch.
				String username = decoder.getParameters().get("username").get(0).toString().trim();
				// An unknown name is rejected before the configuration is loaded.
				if (!ServerBootstrap2.isSuperAdmin(username)){
					this.sendHtml(context, response, BUFFER_ONE.duplicate());
					return;
				}
				Message xmlAll = ServerBootstrap2.getConfigLoader().load(true);
				Message xmlAdmins = xmlAll.findChild("host").findChild("super-admin");
				// Only the first name matching ignoring case is removed. The break also stops
				// iterating a list that has just changed.
				for (Message xmlAdmin : (List<Message>) xmlAdmins.getChildren()){
					if (xmlAdmin.getParam("name").getContent().equalsIgnoreCase(username)){
						xmlAdmins.removeChild(xmlAdmin);
						break;
					}
				}
				if (ConfigStore.save(xmlAll)){
					// The in-memory admin is dropped only after the file is written.
					ServerBootstrap2.removeSuperAdmin(username);
					this.sendHtml(context, response, BUFFER_ZERO.duplicate());
				}else{
					this.sendHtml(context, response, BUFFER_ONE.duplicate());
				}
			}else{
				this.sendHtml(context, response, BUFFER_ONE.duplicate());
			}
		}catch(Exception ex){
			this.sendHtml(context, response, BUFFER_ONE.duplicate());
		}
	}

}
