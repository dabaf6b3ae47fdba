/*
 * Serves files under a root directory for GET requests, optionally only to referers the filter
 * list accepts. The request path is resolved and checked (forbidden, not found, redirect or not
 * modified as needed). A directory is served through its index.html. Listed text types go out
 * gzip-compressed from GzipFileReader when the client accepts gzip. Other files go through
 * sendFile, which sends the headers and then streams the body: in chunks when an SslHandler is in
 * the pipeline, or as a file region otherwise.
 */
package unnamed;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.DefaultFileRegion;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.ssl.SslHandler;
import org.jboss.netty.handler.stream.ChunkedFile;

public final class FileServiceHandler implements ResponseCallback {

	private final String root;
	/**
	 * Null turns referer checking off, and every request passes that step.
	 */
	private AddressFilterList refererChecker;
	/**
	 * These are the MIME types that may be gzipped, matched exactly against HttpUtil.getMimeType
	 * of the file name.
	 */
	private final ArrayList gzipTypes;
	private GzipFileReader gzipCache;

	public FileServiceHandler(String root, AddressFilterList temp) {

		this.gzipTypes = new ArrayList();
		this.gzipCache = new GzipFileReader();
		this.root = root;
		this.refererChecker = temp;
		gzipTypes.add("text/plain");
		gzipTypes.add("text/html");
		gzipTypes.add("text/xml");
		gzipTypes.add("text/css");
		gzipTypes.add("application/x-javascript");
	}

	@Override
	public final void handle(ClientSession client, Object o) {
		
		HttpConnection ctx = (HttpConnection) client;
		HttpRequest request = (HttpRequest) o;

		if (request.getMethod() != HttpMethod.GET) {

			HttpUtil.sendStatus(ctx, HttpResponseStatus.METHOD_NOT_ALLOWED);
			return;
		}

		String referer = request.getHeader("Referer");
		if (refererChecker == null
				|| refererChecker.matches(referer)) {

			String path;
			// A null result from resolvePath means the URI cannot be mapped under root, and the
			// reply is 403.
			if ((path = HttpUtil.resolvePath(root, request.getUri())) == null) {

				HttpUtil.sendStatus(ctx, HttpResponseStatus.FORBIDDEN);
				return;
			}

			File file;

			// Hidden files are answered with 404, the same as missing ones.
			if (!(file = new File(path)).isHidden() && file.exists()) {

				if (file.isDirectory()) {

					// Redirecting /docs to /docs/ lets relative links in the index page resolve
					// against the directory.
					if (!path.endsWith(File.separator)) {

						HttpUtil.sendRedirect(ctx, request.getUri() + "/");
						return;
					}

					file = new File(path + File.separator + "index.html");
				}

				if (!file.isFile()) {

					HttpUtil.sendStatus(ctx, HttpResponseStatus.FORBIDDEN);
					return;
				}

				if (!HttpUtil.isModified(request, file)) {

					HttpUtil.sendNotModified(ctx);
					return;
				} else {

					HttpResponse response = new DefaultHttpResponse(
							HttpVersion.HTTP_1_1, HttpResponseStatus.OK);

					// Support gzip when reading via HTTP
					boolean gzipSupported = gzipTypes.contains(HttpUtil
							.getMimeType(file.getName()))
							&& request.getHeader(HttpHeaders.Names.ACCEPT_ENCODING) != null
							&& request.getHeader(
									HttpHeaders.Names.ACCEPT_ENCODING)
									.contains("gzip");

					if (gzipSupported) {
						try {
							ChannelBuffer cb = gzipCache.readFile(file);
							// Content-Length is the size of the compressed buffer, not of the
							// file.
							HttpHeaders.setContentLength(response,
									cb.readableBytes());
							HttpUtil.setKeepAliveHeader(request, response);
							HttpUtil.setContentTypeFromFile(response, file);
							HttpUtil.setCacheHeaders(response, file);
							response.setHeader(HttpHeaders.Names.CONTENT_ENCODING,
									"gzip");
							response.setContent(cb);
							ctx.send(response, false);
							return;
						} catch (Exception e) {

						}
					}

					sendFile(request, response, ctx, file);
				}
			} else {

				HttpUtil.sendStatus(ctx, HttpResponseStatus.NOT_FOUND);
				return;
			}
		} else {

			HttpUtil.sendStatus(ctx, HttpResponseStatus.FORBIDDEN);
			return;
		}
	}

	private void sendFile(HttpRequest request, HttpResponse response,
			HttpConnection ctx, File file) {

		try {
			final RandomAccessFile raf = HttpUtil.openRandomAccess(file);

			// The headers go out first with the full file length, and the body follows as a
			// separate write.
			long length = raf.length();

			HttpHeaders.setContentLength(response, length);
			HttpUtil.setKeepAliveHeader(request, response);
			HttpUtil.setContentTypeFromFile(response, file);
			HttpUtil.setCacheHeaders(response, file);
			ctx.send(response, false);

			// Write the content.
			ChannelFuture writeFuture;
			// A file region is written as raw bytes from the file channel and would skip SSL
			// encryption, so SSL channels get 8192-byte chunks through the pipeline's
			// ChunkedWriteHandler instead.
			if (ctx.getChannel().getPipeline().get(SslHandler.class) != null) {

				writeFuture = ctx.send(new ChunkedFile(raf, 0, length, 8192),
						false);
			} else {

				final DefaultFileRegion region = new DefaultFileRegion(raf.getChannel(),
						0, length);
				writeFuture = ctx.send(region, false);

				writeFuture.addListener(new FileRegionCloser(this, region));
			}
		} catch (Throwable t) {
			// Checked I/O errors leave handle unwrapped, as unchecked throws.
			throw sneakyThrow(t);
		}
	}

	// Rethrows any throwable unchecked, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
