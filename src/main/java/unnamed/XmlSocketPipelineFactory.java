package unnamed;

import java.util.concurrent.ExecutorService;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.frame.DelimiterBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.Delimiters;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.stream.ChunkedWriteHandler;

public final class XmlSocketPipelineFactory implements ChannelPipelineFactory {
	
	private final ExecutorService executor;
	
	private final ChannelUpstreamHandler handler;
	
	public XmlSocketPipelineFactory(ExecutorService executor, ChannelUpstreamHandler handler) {
		this.executor = executor;
		this.handler = handler;
	}
	
    @Override
	public final ChannelPipeline getPipeline() {
    	final ChannelPipeline pipeline = Channels.pipeline();
    	// Frames end at a NUL byte. A frame longer than 102400 bytes (100 KiB) is refused by the
    	// decoder before reaching XmlSocketDecoder.
    	pipeline.addLast("framedecoder", new DelimiterBasedFrameDecoder(102400, Delimiters.nulDelimiter()));
    	pipeline.addLast("xmlsocketdecoder", new XmlSocketDecoder());
    	pipeline.addLast("chunkedWriter", new ChunkedWriteHandler());
    	// Without an executor the handler runs on the I/O thread.
    	if (executor != null) {
    		pipeline.addLast("executor", new ExecutionHandler(executor));
    	}
    	// The same handler instance goes into every channel's pipeline, so it must be usable by
    	// many channels at once.
    	pipeline.addLast("handler", handler);
    	return pipeline;
    }
}
