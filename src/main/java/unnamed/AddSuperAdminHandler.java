/*
 * Handles an HTTP request that adds a super-admin account. After the API password check and the
 * access check pass, it reads username and password from the query string and hashes the password.
 * It then appends a user entry under host/super-admin in the loaded global config, saves that
 * config, and only then registers the credential in memory. Every outcome is answered through
 * sendHtml: BUFFER_ZERO for success, and BUFFER_ONE for a refused check, an existing name, a
 * failed save or any exception.
 */
package unnamed;

import java.util.List;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

import com.alsara.jchat.ServerBootstrap2;

public final class AddSuperAdminHandler extends ApiPasswordFilter {

    @Override
    public final void handle(final ClientSession connection, Object object) {
        final HttpConnection context = (HttpConnection) connection;
        final HttpRequest request = (HttpRequest) object;
        final QueryStringDecoder resolver = HttpUtil.decodeQuery(request);
        final DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);

        try {
            // Both checks pass null as their second argument, and either failure ends the request
            // with the failure body.
            if (!checkApiPassword(resolver, null)) {
                sendHtml(context, response, BUFFER_ONE.duplicate());
                return;
            }
            if(!accepts(context, null)){
                sendHtml(context, response, BUFFER_ONE.duplicate());
                return;
            }
            // If the username or password parameter is missing, get returns null and the cast
            // chain throws, which the catch turns into the failure body. Only the name is trimmed;
            // the password keeps any surrounding spaces before hashing.
            String userName = ((String) ((List) resolver.getParameters().get("username")).get(0)).toString().trim();
            String password = ((String) ((List) resolver.getParameters().get("password")).get(0)).toString();
            // A name that is already a super-admin is refused, so the same account is not added
            // twice.
            if(ServerBootstrap2.isSuperAdmin(userName)){

                sendHtml(context, response, BUFFER_ONE.duplicate());
                return;
            }
            String encoded = ServerBootstrap2.passwordHasher.digest(password);
            Message root = ServerBootstrap2.getConfigLoader().load(true);
            Message h = (Message)root.findChild("host").findChild("super-admin");
            Message account = new Message("user");
            account.putParam("name", userName);
            account.putParam("passwd",encoded);
            account.putParam("md5", "On");
            h.addChild(account);
            // The credential is added to ServerBootstrap2 only after the save succeeds, so a
            // failed save does not register the account.
            if(ConfigStore.save(root)){
                Credential user = new Credential(userName, encoded, true);
                ServerBootstrap2.addSuperAdmin(user);
                sendHtml(context, response, BUFFER_ZERO.duplicate());
            }else{
                sendHtml(context, response, BUFFER_ONE.duplicate());
            }
        } catch (Exception ex) {
            sendHtml(context, response, BUFFER_ONE.duplicate());
        }
      return;

    }

}
