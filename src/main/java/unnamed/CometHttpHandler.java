package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.log4j.Logger;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public class CometHttpHandler extends HandlerBase {
    private static final Logger log = Logger.getLogger(CometHttpHandler.class);

    @Override
    public final boolean handleMessage(ClientSession session, Object requestO) {
	boolean handled = false;
	HttpRequest request = (HttpRequest) requestO;
	QueryStringDecoder qs = HttpUtil.decodeQuery(request);
	String uri;
	uri = HttpUtil.normalizePath(request.getUri());
	String protocol = null;

	if (qs.getParameters().get("protocol") != null) {
	    protocol = qs.getParameters().get("protocol").get(0).toString().trim();
	}

	// Only paths starting with "123flashchat_" that carry a non-blank protocol parameter are
	// handled; anything else returns false.
	if (uri.startsWith("123flashchat_") && protocol != null && protocol.length() > 0) {
	    String bundle = protocol;
	    // if GET method, the bundle is only decoded one time
	    if (request.getMethod() == HttpMethod.GET) {
		try {
		    bundle = URLDecoder.decode(protocol, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
		    // a '%' without two hex digits leaves the text as it is
		}
	    } else {
		try {
		    bundle = URLDecoder.decode(protocol, "UTF-8");
		    bundle = URLDecoder.decode(bundle, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
		    // a '%' without two hex digits leaves the text as decoded so far
		}
	    }
	    // Drops the last character of the decoded text; an empty result makes this throw
	    // StringIndexOutOfBoundsException.
	    bundle = bundle.substring(0, bundle.length() - 1);
	    if (!bundle.startsWith("<?xml")) {
		bundle = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + bundle;
	    }
	    byte[] data = null;
	    try {
		data = bundle.getBytes("UTF-8");
	    } catch (UnsupportedEncodingException e) {
		// Falls back to the platform default charset if UTF-8 cannot be used.
		data = bundle.getBytes();
	    }

	    if (AppConstants.logLevel != 3) {
		LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(log),
			new StringBuilder("Http comet message received from [ip:").append(session.getRemoteAddress())
				.append("] -- ").append(bundle).toString(),
			3));
	    }
	    Message msg = null;
	    ResponseCallback callback = null;
	    msg = AppContext.getInstance().getXmlDecoder().decode(data);
	    // A message counts as handled only when it parses and a callback is registered for its
	    // name.
	    if (msg != null && (callback = getRouter().findCallback(msg.getMessageName())) != null) {
		if (msg.getMessageName().equals("DCInit")) {
		    // DCInit and Init both register a timeout task for the session before the callback
		    // runs; a refused DCInit gets SessionActions.connectionLimitCode as an extra child.
		    ConnectionLimiter.activeGroups.put(session, new ConnectionTimeoutTask(session));
		    if (!ConnectionLimiter.canAcceptConnection(session))
			msg.addChild(SessionActions.connectionLimitCode);
		} else if (msg.getMessageName().equals("Init")) {
		    ConnectionLimiter.activeGroups.put(session, new ConnectionTimeoutTask(session));
		}
		callback.handle(session, msg);
		((HttpConnection) session).finish();
		handled = true;
	    }
	}

	return handled;
    }
}
