/*
 * Builds a MINA NIO socket connector whose filter chain first passes data through the JChat codec
 * and then hands events to an ordered thread pool before they reach the given handler. Each call
 * to connect opens one connection and returns the pending ConnectFuture without waiting for it.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.executor.OrderedThreadPoolExecutor;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public final class ClientConnector {
	
	private IoConnector connector;
	
	public ClientConnector(IoHandler handler) {
		int connectTimeout = 5;
		IoFilter codecFilter = new ProtocolCodecFilter(new JChatCodecFactory());
		
		NioSocketConnector connector = new NioSocketConnector(connectTimeout);
		DefaultIoFilterChainBuilder chain = connector.getFilterChain();
		chain.addLast("codec", codecFilter);
		Executor threadPool = null;
		ThreadFactory threadFactory = new ContextThreadFactory();
		int maximumPoolSize = 5;
		// With core size 0, at most 5 threads and a 300-second keep-alive, threads are made on
		// demand and idle ones end after five minutes; the ordered executor keeps the events of
		// one session in order.
		threadPool = new OrderedThreadPoolExecutor(0, maximumPoolSize, 300, TimeUnit.SECONDS, threadFactory);

		chain.addLast("threadPool", new ExecutorFilter(threadPool));

		connector.setHandler(handler);
		this.connector = connector;
	}
	
	public final ConnectFuture connect(final String host, final int port) {
		return connector.connect(new InetSocketAddress(host, port));
	}

	
}
