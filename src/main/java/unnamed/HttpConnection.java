package unnamed;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.handler.codec.http.DefaultHttpChunk;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpChunk;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.websocketx.TextWebSocketFrame;

/**
 * The session of one HTTP channel. Messages go out as text frames once the channel is upgraded to
 * a WebSocket, otherwise as the chunks of one long-lived comet response.
 */
public final class HttpConnection extends NettyConnection {

	/**
	 * Null while the channel carries WebSocket frames; finish then writes nothing.
	 */
	private HttpRequest request;
	private boolean handled;
	/**
	 * True once the comet response headers are written for the current request.
	 */
	private boolean responseOpen;
	/**
	 * True once anything was written since the last request, so finish stays silent.
	 */
	private boolean answered;

	public HttpConnection(Channel channel) {
		super(channel);
	}

	/**
	 * A new request starts a new response; null is set for WebSocket frames.
	 */
	public final synchronized void setRequest(HttpRequest request) {
		this.request = request;
		if (request != null) {
			this.responseOpen = false;
			this.answered = false;
		}
	}

	/**
	 * Set once the channel is taken over by the WebSocket handler.
	 */
	public final void setHandled(boolean handled) {
		this.handled = handled;
	}

	/**
	 * Writes a response, response part, frame or buffer; with close set the channel closes once
	 * it is written.
	 */
	public final synchronized ChannelFuture send(Object message, boolean close) {
		answered = true;
		ChannelFuture future = getChannel().write(message);
		if (close) {
			future.addListener(ChannelFutureListener.CLOSE);
		}
		return future;
	}

	/**
	 * Writes a chat message: a text frame on a WebSocket, else one chunk of the comet response,
	 * opening the response on the first message.
	 */
	@Override
	public final synchronized Object getAttribute(Object message, boolean close) {
		// On a WebSocket any message goes as its toString text; on comet it must be a Message.
		if (handled) {
			return send(new TextWebSocketFrame(message.toString()), close);
		}
		// Headers go once per request; setRequest clears this so the next poll opens a fresh
		// response.
		if (!responseOpen) {
			HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
			HttpUtil.setNoCacheHeaders(response);
			send(response, false);
			responseOpen = true;
		}
		ChannelBuffer buffer = ((Message) message).duplicateUnzipChannelBuffer();
		ChannelFuture future = send(new DefaultHttpChunk(buffer), false);
		// With close, the last chunk ends the response and the channel closes after it is written.
		if (close) {
			future = send(HttpChunk.LAST_CHUNK, true);
		}
		return future;
	}

	/**
	 * Ends a comet request that wrote nothing with an empty 200.
	 */
	public final synchronized void finish() {
		// Nothing is written when output already went out, the channel is a WebSocket, or no
		// request is set.
		if (answered || handled || request == null) {
			return;
		}
		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
		HttpHeaders.setContentLength(response, 0);
		HttpUtil.setKeepAliveHeader(request, response);
		// The channel closes after this response unless the request asked for keep-alive.
		send(response, !HttpHeaders.isKeepAlive(request));
	}
}
