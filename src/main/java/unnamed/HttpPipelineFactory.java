/*
 * Builds the Netty pipeline for each HTTP channel. The decoder turns bytes into requests, and the
 * aggregator joins chunked bodies up to maxContentLength before later handlers see them. The
 * encoder and the chunked writer handle outgoing responses and streamed files. When an executor is
 * given, an execution handler moves later handlers off the I/O thread, followed by the idle
 * handler and the supplied final handler.
 */
package unnamed;

import java.util.concurrent.ExecutorService;

import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.http.HttpChunkAggregator;
import org.jboss.netty.handler.codec.http.HttpRequestDecoder;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.stream.ChunkedWriteHandler;
import org.jboss.netty.handler.timeout.IdleStateHandler;
import org.jboss.netty.util.HashedWheelTimer;

public final class HttpPipelineFactory implements ChannelPipelineFactory {

	private final ExecutorService executor;
	private final ChannelUpstreamHandler handler;
	private final int maxContentLength;
	/**
	 * Created once in the constructor and added to every pipeline, so all channels share one idle
	 * handler and its timer.
	 */
	private final ChannelHandler idleHandler;

	/**
	 * An HTTP pipeline factory.
	 * 
	 * 
	 * @param executor
	 *            an executor for the execution handler, may be null
	 * @param handler
	 *            a last handler
	 * @param maxContentLength
	 *            a maximum content length
	 */
	public HttpPipelineFactory(ExecutorService executor,
			ChannelUpstreamHandler handler, int maxContentLength) {		
		this.executor = executor;
		this.handler = handler;
		this.maxContentLength = maxContentLength;
		// Reader idle after 90 seconds, writer idle after 60 seconds, and 0 turns the all-idle
		// check off. The timer's thread comes from ContextThreadFactory.
		this.idleHandler = new IdleStateHandler(new HashedWheelTimer(
				new ContextThreadFactory()), 90, 60, 0);
	}

	public final ChannelPipeline getPipeline() {
		ChannelPipeline pl = Channels.pipeline();

		// {Decoder}
		pl.addLast("decoder", new HttpRequestDecoder());

		// {Aggregetor}
		pl.addLast("aggregator", new HttpChunkAggregator(maxContentLength));

		// {Encoder}
		pl.addLast("encoder", new HttpResponseEncoder());

		// {Chunked writer}
		pl.addLast("chunkedWriter", new ChunkedWriteHandler());

		// {Execution handler}
		if (executor != null)
			pl.addLast("executor", new ExecutionHandler(executor));

		// {Idle handler}
		if (idleHandler != null)
			pl.addLast("idlehandler", idleHandler);

		// {Final handler}
		pl.addLast("handler", handler);

		return pl;
	}

}
