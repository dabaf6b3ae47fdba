/*
 * Answers an HTTP request that checks a chat group's API password and license state. handle finds
 * the group named in the query and sends BUFFER_TWO when no such group exists. It sends a
 * forbidden response when the password check or accepts fails. Otherwise it sends BUFFER_ZERO
 * after installing a freshly built GroupLicense whose limit is not -1, or BUFFER_ONE in every
 * remaining case.
 */
package unnamed;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

import com.alsara.jchat.ServerBootstrap2;

public final class HttpRequestHandler extends ClientApiPasswordAuthFilter {

    private static final HttpRequestHandler INSTANCE = new HttpRequestHandler();
    
    public static HttpRequestHandler getInstance() {
        return INSTANCE;
    }

	@Override
	public final void handle(ClientSession conn, Object obj) {
		HttpConnection ctx = (HttpConnection) conn;

		HttpRequest request = (HttpRequest)obj;
		QueryStringDecoder queryStringDecoder = HttpUtil.decodeQuery(request);

		DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
	    
	    String groupName = getGroupParam(queryStringDecoder);
	    
	    ChatGroup server = ServerBootstrap2.getProtocolHandler().getGroup(groupName);
	    if (server != null) {
	        if (checkApiPassword(queryStringDecoder, server)) {
	            if (this.accepts(ctx, server)) {
	                // Only a group whose current settings are already a GroupLicense gets a new
	                // one built from the group, and that license's limit decides whether it
	                // replaces the settings.
	                if (server.getSettings() instanceof GroupLicense) {
	                    GroupLicense lcs = new GroupLicense(server);
	                    int count = lcs.getLimit();
	                    if (count != -1) {
	                        server.setSettings(lcs);
	                        // Each reply sends a duplicate, which shares the content but has its
	                        // own indexes, so the shared buffer's position is not used up by one
	                        // send.
	                        sendHtml(ctx, response, BUFFER_ZERO.duplicate());
	                        return;
	                    }
	                }
	                sendHtml(ctx, response, BUFFER_ONE.duplicate());
	                return;
	            }
	        }
	        
	        sendForbidden(ctx, response);
	        return;
	    }
	    
	    sendHtml(ctx, response, BUFFER_TWO.duplicate());
	}

}
