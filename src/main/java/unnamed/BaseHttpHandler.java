package unnamed;

import com.alsara.jchat.ServerBootstrap2;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public abstract class BaseHttpHandler 
		implements ResponseCallback {
	
	/**
	 * Shared one-character response bodies. Each send passes the same buffer instance.
	 */
	protected static final ChannelBuffer BUFFER_ZERO = 
			ChannelBuffers.wrappedBuffer("0".getBytes());
	
	protected static final ChannelBuffer BUFFER_ONE = 
			ChannelBuffers.wrappedBuffer("1".getBytes());
	
	protected static final ChannelBuffer BUFFER_TWO = 
			ChannelBuffers.wrappedBuffer("2".getBytes());
	
	protected static void sendNotFound(HttpConnection context, 
			HttpResponse res) {
		res.setStatus(HttpResponseStatus.NOT_FOUND);
    	// The true flag is passed to every send in this class.
    	context.send(res, true);
	}
	
	protected static void sendForbidden(HttpConnection context, 
			HttpResponse res) {
		res.setStatus(HttpResponseStatus.FORBIDDEN);
    	context.send(res, true);
	}
	
	protected static void sendHtml(HttpConnection context, 
			HttpResponse res, ChannelBuffer msg) {
		res.setHeader("Content-Type", "text/html");
     	res.setStatus(HttpResponseStatus.OK);
        res.setContent(msg);
        context.send(res, true);
	}
	
	/**
	 * Returns "default" unless a group parameter is present and the configured user level is 2 or
	 * 3. Only the first value is used, trimmed.
	 */
	protected static String getGroupParam(QueryStringDecoder decoder) {
		String gpId = "default";
		if (decoder.getParameters().get("group") != null 
				&& (ServerBootstrap2.getServerStatus().getConfig().getUserLevel() 
						== 2 
				|| ServerBootstrap2.getServerStatus().getConfig().getUserLevel() 
						== 3 )) {
			gpId = decoder.getParameters().get("group").get(0).toString().trim();
		}
		return gpId;
	}
}
