/*
 * Collects an upload request's file name, redirect target and body into a TaskOutcome. When
 * anything fails, it returns the exception in the outcome instead.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.List;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public final class UploadRequestHandler implements RequestHandler{

	private static final Charset latin1 = Charset.forName(("ISO-8859-1"));
	
	@Override
	public final TaskOutcome handle(HttpRequest request, QueryStringDecoder decoder) {
		try{// 参数收集
			// Falls back to default.jpg when fn is missing or empty; only the first value of each
			// parameter is used.
			String filename = "default" + ".jpg";
			String tmp_fn = "";
			if ((decoder.getParameters().get("fn") == null) == false)
				tmp_fn = ((String)((List)decoder.getParameters().get("fn")).get(0)).toString();
			if (tmp_fn.length() > 0)
				filename = tmp_fn;
			String callback = "";
			if ((decoder.getParameters().get("redirect") == null) == false)
				callback =  ((String)((List)decoder.getParameters().get("redirect")).get(0)).toString();
			
			StringBuffer body = new StringBuffer();
				
			ChannelBuffer content = request.getContent();
			// ISO-8859-1 maps each byte to exactly one char, so the body string keeps every raw
			// byte value, e.g. byte 0xFF becomes char U+00FF.
			body.append(latin1.decode(content.toByteBuffer()).toString());
			return new TaskOutcome(filename, body.toString(), callback, null);
		}catch(Exception e){
			return new TaskOutcome(null, null, null, e);
		}
	}
}
