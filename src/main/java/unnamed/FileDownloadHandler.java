package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.DefaultFileRegion;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;
import org.jboss.netty.handler.ssl.SslHandler;
import org.jboss.netty.handler.stream.ChunkedFile;

/**
 * Serves stored files either as downloads or, with pv=1, as resized JPEG previews.
 */
public abstract class FileDownloadHandler extends FileStoreHandler {

	private static final Logger logger3 = Logger.getLogger(FileDownloadHandler.class);
	
	protected String filePath;
	
	public FileDownloadHandler(String filePath) {
		// Runs before the path is kept, so the data directory exists before any request.
		ensureDataDir(filePath);
		this.filePath = filePath;
	}

	@Override
	public final void handle(ClientSession session, Object message) {
		final HttpConnection context = (HttpConnection)session;
		final HttpRequest request = (HttpRequest)message;
		final QueryStringDecoder query = HttpUtil.decodeQuery(request);
		try {
			// Refusals from the query, the parameter check or path resolution all answer 403.
			if (!this.handleQuery(query)) {
				HttpUtil.sendStatus(context, HttpResponseStatus.FORBIDDEN);
				return;
			}
			
			if (!checkParameters(query)) {
				HttpUtil.sendStatus(context, HttpResponseStatus.FORBIDDEN);
				return;
			}
			
			final String filePath = this.resolvePath(query);
			if (filePath == null) {
				HttpUtil.sendStatus(context, HttpResponseStatus.FORBIDDEN);
				return;
			}
			
			final File file = new File(filePath);

			// Hidden files answer 404 like missing ones. Directories and other non-files get 403.
			if (file.isHidden() || !file.exists()) {
				HttpUtil.sendStatus(context, HttpResponseStatus.NOT_FOUND);
				return;
			}

			if (!file.isFile()) {
				HttpUtil.sendStatus(context, HttpResponseStatus.FORBIDDEN);
				return;
			}
			
			String isThumb = null;
			if (query.getParameters().get("pv") != null) { 
				isThumb = query.getParameters().get("pv").get(0).toString();
			}
			
			// pv=1 asks for a preview. w and h default to 200 and q to 0.5. Any exception in this
			// block, such as a non-numeric w, falls back to sending the original file.
			if (isThumb != null && isThumb.equalsIgnoreCase("1")) {
				try {
					int width = 200;
					int height = 200;
					float quality = 0.5f;
				
					if (query.getParameters().get("w") != null) { 
						width = Integer.parseInt(query.getParameters().get("w").get(0).toString());
					}
					if (query.getParameters().get("h") != null) { 
						height = Integer.parseInt(query.getParameters().get("h").get(0).toString());
					}
					if (query.getParameters().get("q") != null) { 
						quality = Float.parseFloat(query.getParameters().get("q").get(0).toString());
					}
					
					final HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
					
					final BufferedImage bufferedImage = ImageIO.read(file);
					final ChannelBuffer buffer = this.store.resizeImage(width, height, quality, bufferedImage);
					// Content-Length is the size of the resized buffer, not of the file.
					final long fileLength = buffer.readableBytes();

					HttpUtil.setKeepAliveHeader(request, response);
					HttpUtil.setCacheHeaders(response, file);
					response.setHeader("Content-Type", "image/jpeg");
					response.setHeader("Content-Length", String.valueOf(fileLength));
					context.send(response, false);
					context.send(buffer, false);
				} catch (Exception ex) {
					// The fallback sends the whole file with a type taken from the file.
					final RandomAccessFile raf = HttpUtil.openRandomAccess(file);
					if (raf == null) {
						HttpUtil.sendStatus(context, HttpResponseStatus.NOT_FOUND);
						return;
					}
					final long fileLength = raf.length();
					
					final HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
					
					HttpHeaders.setContentLength(response, fileLength);
					HttpUtil.setKeepAliveHeader(request, response);
					HttpUtil.setContentTypeFromFile(response, file);
					HttpUtil.setCacheHeaders(response, file);
					context.send(response, false);
					sendFile(context, raf, fileLength);
				}
			} else {
				final RandomAccessFile raf = HttpUtil.openRandomAccess(file);
				if (raf == null) {
					HttpUtil.sendStatus(context, HttpResponseStatus.NOT_FOUND);
					return;
				}
				final long fileLength = raf.length();
				
				final HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
				
				// A missing user agent counts as not Firefox.
				String userAgent = request.getHeader("user-agent");
				userAgent = userAgent == null ? "" : userAgent.toLowerCase();
				String fileName = "";
				// nfn overrides the download name. A blank value falls back to the file's own
				// name.
				if (query.getParameters().get("nfn") != null) { 
					fileName = query.getParameters().get("nfn").get(0).toString().trim();
				}
				if (fileName.length() == 0) {
					fileName = file.getName();
				}
				// Encoded with + turned into %20, e.g. "my file.txt" becomes "my%20file.txt".
				fileName = URLEncoder.encode(fileName, "utf-8");
				fileName = fileName.replaceAll("\\+", "%20");
				// Firefox gets filename*, while other agents get filename plus extra
				// Cache-Control.
				if (userAgent.indexOf("firefox") != -1) {
					response.setHeader("Content-Disposition", "attachment;filename*="+fileName);
					response.setHeader("Pragma", "public");
				} else {
					response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
					response.setHeader("Pragma", "public");
					response.setHeader("Content-Disposition", "attachment;filename="+fileName);
				}
				response.setHeader("Content-Type", "application/octet-stream");
				response.setHeader("Content-Transfer-Encoding", "binary");
				
				// The length is the full file, matching sendFile, which always starts at offset 0.
				HttpHeaders.setContentLength(response, fileLength);
				
				context.send(response, false);

				sendFile(context, raf, fileLength);
			}
		} catch (Exception ex) {
			// Headers may already be out when this runs, so the connection is closed rather than
			// answered.
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger3), "Download failed:"+ex, 2));
			context.close();
		}
	}
	
	protected abstract String resolvePath(QueryStringDecoder query);
	
	protected abstract boolean checkParameters(QueryStringDecoder query);
	
	/**
	 * Sends bytes 0 to fileLength of raf after the headers have been sent.
	 */
	private void sendFile(HttpConnection context, RandomAccessFile raf, long fileLength) throws IOException {
		// Zero-copy file regions cannot pass through SSL, so chunk the file instead
		if (context.getChannel().getPipeline().get(SslHandler.class) != null) {
			// Sent in 8192-byte pieces, e.g. a 20000-byte file goes as 3 chunks.
			context.send(new ChunkedFile(raf, 0, fileLength, 8192), false);
		} else {
			final DefaultFileRegion region = new DefaultFileRegion(raf.getChannel(), 0, fileLength);
			ChannelFuture writeFuture = context.send(region, false);
			// The listener is attached to the write future, so it runs once the region write
			// finishes.
			writeFuture.addListener(new FileRegionCloser(this, region));
		}
	}
}
