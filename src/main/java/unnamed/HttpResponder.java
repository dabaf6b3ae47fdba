/*
 * Guards an HTTP admin endpoint. handle builds an HTTP/1.1 200 OK response and passes it to the
 * subclass's fillResponse only when both the API password check on the query and accepts succeed;
 * otherwise it passes it to sendForbidden.
 */
package unnamed;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public abstract class HttpResponder extends AdminAccessFilter {

    @Override
    public final void handle(ClientSession session, Object requestO) {
        // The request must be an HttpRequest and the session an HttpConnection, or these casts
        // throw ClassCastException.
        HttpRequest request = (HttpRequest) requestO;
        HttpConnection context = (HttpConnection) session;
        QueryStringDecoder q = HttpUtil.decodeQuery(request);
        DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1,
                HttpResponseStatus.OK);
        if (checkApiPassword(q, null)) {
            if (accepts(context, null)) {
                fillResponse(context, response);
            } else {
                sendForbidden(context, response);
            }
        } else {
            sendForbidden(context, response);
        }
    }

    /**
     * Called only after both checks have passed.
     */
    protected abstract void fillResponse(HttpConnection context,
                                         HttpResponse response);
}
