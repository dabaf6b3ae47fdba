/*
 * Extracts an uploaded file from a multipart HTTP body into a TaskOutcome of file name, content
 * text and redirect target. The body is decoded as ISO-8859-1, which maps each byte to one
 * character, then split on CRLF and scanned line by line. The query parameters fn and redirect can
 * then replace the name and supply the redirect. Any exception becomes a TaskOutcome that carries
 * only that exception.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.List;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

public final class MultipartUploadParser implements RequestHandler {

	private static final Charset CHARSET = Charset.forName("ISO-8859-1");
	
	@Override
	public final TaskOutcome handle(HttpRequest request, QueryStringDecoder queryStringDecoder) {
		try {
	        final StringBuffer buffer = new StringBuffer();
	        String fileName = "";
	        String boundary = "";
	        final ChannelBuffer content = request.getContent();
	        final String dt = CHARSET.decode(content.toByteBuffer()).toString();
	        final String lines[] = dt.split("\r\n");
	        for (int i = 0, n = lines.length; i < n; i++) {
	            if (i == 0) {
	                // The first line is taken as the boundary; later lines starting with it end a
	                // part's content.
	                boundary = lines[i];
	            }
	            String line = lines[i];
	            int index = line.indexOf("filename=\"");
	            if (index != -1) {
	                // The name runs from after filename=" to one character before the end of the
	                // line, so filename="a.txt" yields a.txt. Its ISO-8859-1 characters are then
	                // re-read as UTF-8 bytes, and the raw text is kept if that fails.
	                String fname = line.substring(index + 10, line.length() - 1);
	                try {
	                    fileName = new String(fname.getBytes("ISO-8859-1"), "utf-8");
	                }
	                catch (Exception ex) {
	                    fileName = fname;
	                }
	            }
	            if (line.startsWith("Content-Type:")) {
	                // Skips the Content-Type line and the line after it. Content lines from every
	                // part that has a Content-Type line are appended to the same buffer.
	                i += 2;
	                while (i < n) {
	                    line = lines[i];
	                    if (line.startsWith(boundary)) {
	                        break;
	                    }
	                    buffer.append(line);
	                    i++;
	                    // the CRLF before the closing boundary belongs to the multipart framing
	                    if (i < n && !lines[i].startsWith(boundary)) {
	                        buffer.append("\r\n");
	                    }
	                }
	            }
	        }
	        String fn = "";
	        if (queryStringDecoder.getParameters().get("fn") != null) {
	            fn = ((String) ((List) queryStringDecoder.getParameters().get("fn")).get(0)).toString();
	        }
	        // A non-empty fn query value replaces the name found in the body.
	        if (fn.length() > 0) {
	            fileName = fn;
	        }
	        String redir = "";
	        if (queryStringDecoder.getParameters().get("redirect") !=
	            null) {
	        	redir = ((String) ((List) queryStringDecoder.getParameters().get("redirect")).get(0)).toString();
	        }
	        return new TaskOutcome(fileName, buffer.toString(), redir, null);
		}
		catch (Exception e) {
			return new TaskOutcome(null, null, null, e);
		}
	}

}
