/*
 * Starts a Netty NIO server from the settings supplied by AbstractServerConfig. start checks the
 * binding, runs the onStarting hook, builds the boss and worker pools and an optional ordered
 * event pool, creates the bootstrap, runs onBootstrapReady, sets socket options and binds. start
 * is final, so subclasses change startup only through the two hooks. The bootstrap field is
 * already set when onBootstrapReady runs, so a subclass can configure it there before the options
 * are applied and bind is called.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.ChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.execution.MemoryAwareThreadPoolExecutor;
import org.jboss.netty.handler.execution.OrderedMemoryAwareThreadPoolExecutor;

public abstract class AbstractNettyServer extends AbstractServerConfig {

	private ChannelUpstreamHandler handler;
	/**
	 * Null until start has run; then it holds the address start bound to.
	 */
	private InetSocketAddress address;
	protected ServerBootstrap bootstrap;
	/**
	 * Created on the first start that sees a positive backlog and kept across later starts; stays
	 * null when getBacklog is zero or less.
	 */
	private ExecutorService eventExecutor;

	public AbstractNettyServer() {
	}

	public final InetSocketAddress getAddress() {
		return address;
	}

	public final void setHandler(ChannelUpstreamHandler handler) {
		this.handler = handler;
	}

	public final ChannelUpstreamHandler getHandler() {
		return this.handler;
	}

	@Override
	public final void start() {
		checkBind();
		onStarting();

		final ExecutorService bossE = Executors.newCachedThreadPool();
		// getThreadCount sizes this pool and is also passed below as the NIO worker count. The two
		// zeros remove the per-channel and total memory limits, and idle threads end after 300
		// seconds.
		final MemoryAwareThreadPoolExecutor workerE = new MemoryAwareThreadPoolExecutor(
				getThreadCount(), 0, 0, 300, TimeUnit.SECONDS,
				new ContextThreadFactory("worker thread "));

		// The backlog value is used as the core size of an ordered executor, which keeps the
		// events of one channel in order.
		if ((eventExecutor == null) && (getBacklog() > 0)) {
			this.eventExecutor = new OrderedMemoryAwareThreadPoolExecutor(
					getBacklog(), 0, 0, 300, TimeUnit.SECONDS,
					new ContextThreadFactory("event thread "));
		}

		this.bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
				bossE, workerE, getThreadCount()));
		onBootstrapReady();
		this.bootstrap.setOption("reuseAddress", true);
		this.bootstrap.setOption("child.reuseAddress", true);
		this.bootstrap.setOption("writeBufferHighWaterMark", 64 * 1024);
		this.bootstrap.setOption("writeBufferLowWaterMark", 32 * 1024);
		this.bootstrap.setOption("child.tcpNoDelay", true);
		this.bootstrap.setOption("child.sendBufferSize", 64 * 1024);
		this.bootstrap.setOption("child.receiveBufferSize", 64 * 1024);

		// Bind and start to accept incoming connections.
		this.address = new InetSocketAddress((getHost().equals("*")) ? "0.0.0.0"
				: getHost(), getPort());
		this.bootstrap.bind(address);
	}

	protected void onBootstrapReady() {
	} // default do nothing (hook method)

	protected void onStarting() {
	} // default do nothing (hook method)

	public final ExecutorService getEventExecutor() {
		return eventExecutor;
	}
}
