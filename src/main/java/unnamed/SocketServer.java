package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.executor.OrderedThreadPoolExecutor;
import org.apache.mina.filter.logging.LogLevel;
import org.apache.mina.transport.socket.nio.NioProcessor;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.mina.util.DefaultExceptionMonitor;
import org.apache.mina.util.ExceptionMonitor;

public class SocketServer extends 
		AbstractServerConfig implements ServerSettingsSource {
	
	private IoHandler handler;
	
	private InetSocketAddress address;
	
	private IoAcceptor acceptor;
	
	private ExecutorService executor;
	
	private ExceptionMonitor exceptionMonitor;
	
	private boolean ready = false;
	
	private LogLevel logLevel = LogLevel.WARN;
	
	public final void setHandler2(IoHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public final void start() throws IOException {
		// This local shadows the field of the same name. Only this local decides the cleanup in
		// the finally block.
		boolean ready = false;
		try {
			// Runs before anything is created, so a failed check leaves the acceptor untouched.
			this.checkBind();
			if (this.exceptionMonitor == null) {
				this.exceptionMonitor = new DefaultExceptionMonitor();
			}
			// An acceptor supplied through setAcceptor is used as is, and none of the socket
			// options below are applied to it.
			if (this.acceptor == null) {
				NioSocketAcceptor socketAcceptor;
				// A thread count of zero gives a single NIO processor whose threads come from
				// DaemonExecutor. Any other count sizes the processor pool directly.
				if (this.getThreadCount() == 0) {
					NioProcessor processor = new NioProcessor(
							new DaemonExecutor(this));
					socketAcceptor = new NioSocketAcceptor(processor);
				} else {
					socketAcceptor = new NioSocketAcceptor(this.getThreadCount());
				}
				socketAcceptor.setReuseAddress(true);
				socketAcceptor.getSessionConfig().setReuseAddress(true);
				// -1 turns SO_LINGER off, so close returns at once.
				socketAcceptor.getSessionConfig().setSoLinger(-1);
				socketAcceptor.setBacklog(100);
				this.acceptor = socketAcceptor;
			}
			DefaultIoFilterChainBuilder chain = this.acceptor.getFilterChain();
			// The ordered pool is added only once, and only when both the thread count and the
			// backlog are positive. Its maximum size is the backlog, and idle threads end after
			// 300 seconds.
			if (this.executor == null && this.getThreadCount() > 0 
					&& this.getBacklog() > 0) {
				this.executor = new OrderedThreadPoolExecutor( 
						0, this.getBacklog(), 300, TimeUnit.SECONDS, 
						new ContextThreadFactory());
				chain.addLast("threadPool", new ExecutorFilter(executor));
			}
			this.acceptor.setHandler(this.handler);
			// The host "*" means every local interface.
			this.address = new InetSocketAddress(
					this.getHost().equals("*") ? "0.0.0.0" : this.getHost(), 
							this.getPort());
			this.acceptor.bind(this.address);
			// The exception monitor is installed globally only after bind succeeds.
			ExceptionMonitor.setInstance(this.exceptionMonitor);
			ready = true;
		} finally {
			// If any step failed, the acceptor is disposed and cleared, with the pool added to its
			// chain, so the next start builds new ones. This includes an acceptor that was supplied
			// from outside.
			if (!ready && acceptor != null) {
				acceptor.dispose();
				acceptor = null;
				executor = null;
			}
		}
	}
	
	public final void setAcceptor(IoAcceptor acceptor) {
		this.acceptor = acceptor;
	}
	
	public final void setExceptionMonitor(ExceptionMonitor exceptionMonitor) {
		this.exceptionMonitor = exceptionMonitor;
	}
}
