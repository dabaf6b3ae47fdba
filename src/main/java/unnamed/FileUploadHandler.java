package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;
import org.jboss.netty.util.CharsetUtil;

import com.alsara.jchat.ServerBootstrap2;

/**
 * Stores a file sent to filetransfer.upload under dataDir/group/name, where the download handler
 * reads it. A multipart/form-data body is parsed as a form upload, any other body is the file
 * itself.
 */
public final class FileUploadHandler extends FileStoreHandler implements HttpCommandHandler {

	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	private final String dataDir;
	private final int maxSize;
	private final RequestHandler multipartParser = new MultipartUploadParser();
	private final RequestHandler bodyParser = new UploadRequestHandler();

	/**
	 * @param maxSize the largest body accepted, in KB
	 */
	public FileUploadHandler(String dataDir, int maxSize) {
		// Runs before the fields are set, so a data directory that cannot be used makes
		// construction throw.
		ensureDataDir(dataDir);
		this.dataDir = dataDir;
		this.maxSize = maxSize;
	}

	@Override
	public final void handle(ClientSession session, Object message) {
		final HttpConnection context = (HttpConnection) session;
		final HttpRequest request = (HttpRequest) message;
		final QueryStringDecoder query = HttpUtil.decodeQuery(request);
		try {
			// The query is checked before the size, and both before the body is parsed. The limit
			// is in KB and computed as a long: 2048 gives 2,097,152 bytes.
			if (!handleQuery(query) || request.getContent().readableBytes() > maxSize * 1024L) {
				HttpUtil.sendStatus(context, HttpResponseStatus.FORBIDDEN);
				return;
			}
			final String groupName = param(query, "g");
			// handleQuery has already required this group to exist.
			final ChatGroup group = ServerBootstrap2.getProtocolHandler().getGroup(groupName);

			final String contentType = request.getHeader(HttpHeaders.Names.CONTENT_TYPE);
			final RequestHandler parser = contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")
					? multipartParser : bodyParser;
			final TaskOutcome outcome = parser.handle(request, query);

			// Both names are checked before either reaches a File path, so neither can leave
			// dataDir.
			if (outcome.getError() != null || !isSafeName(groupName) || !isSafeName(outcome.getName())
					|| !group.getPolicy().getFilter().matches(outcome)) {
				HttpUtil.sendStatus(context, HttpResponseStatus.FORBIDDEN);
				return;
			}

			// The result of mkdirs is not checked. If the directory is still missing, the
			// FileOutputStream below throws and the connection is closed.
			final File dir = new File(dataDir, groupName);
			dir.mkdirs();
			// An existing file of the same name is overwritten.
			final FileOutputStream out = new FileOutputStream(new File(dir, outcome.getName()));
			try {
				// ISO-8859-1 turns each char back into one byte, matching the size count in
				// FileExtensionFilter.
				out.write(outcome.getValue().toString().getBytes(LATIN1));
			} finally {
				out.close();
			}

			// A non-empty message is a redirect target. Otherwise the reply is the stored name as
			// plain text.
			if (outcome.getMessage() != null && outcome.getMessage().length() > 0) {
				HttpUtil.sendRedirect(context, outcome.getMessage());
				return;
			}
			final HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
			response.setHeader(HttpHeaders.Names.CONTENT_TYPE, "text/plain; charset=UTF-8");
			response.setContent(ChannelBuffers.copiedBuffer(outcome.getName(), CharsetUtil.UTF_8));
			HttpHeaders.setContentLength(response, response.getContent().readableBytes());
			HttpUtil.setKeepAliveHeader(request, response);
			// The second argument is true when the request is not keep-alive.
			context.send(response, !HttpHeaders.isKeepAlive(request));
		} catch (Exception ex) {
			// Any failure is logged and the connection is closed without a response.
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "Upload failed:" + ex, 2));
			context.close();
		}
	}

	/**
	 * Allows the upload only for an existing group whose file transfer is enabled.
	 */
	@Override
	protected final boolean handleQuery(QueryStringDecoder query) {
		if (!ServerBootstrap2.getServerStatus().getConfig().isBanned()) {
			return false;
		}
		final String groupName = param(query, "g");
		if (groupName == null) {
			return false;
		}
		final ChatGroup group = ServerBootstrap2.getProtocolHandler().getGroup(groupName);
		return group != null && group.getPolicy() != null && group.getPolicy().isEnabled();
	}

	private static String param(QueryStringDecoder query, String name) {
		final List values = (List) query.getParameters().get(name);
		// Only the first value is used, trimmed. A missing parameter gives null.
		return values == null ? null : values.get(0).toString().trim();
	}
}
