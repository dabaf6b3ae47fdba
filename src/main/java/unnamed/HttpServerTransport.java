/*
 * Netty HTTP server whose pipeline is built by HttpPipelineFactory with the configured maximum
 * body size. At startup it only logs a warning, and keeps going, when no IO handler is set.
 */
package unnamed;

import java.io.File;

public final class HttpServerTransport extends AbstractNettyServer {
	/**
	 * Defaults to 2 MiB and is replaced by the constructor's value.
	 */
	private int maxBodySize = 2 * 1024 * 1024;

	static {
		new StringBuilder("..").append(File.separator).append("client").toString();
		new AddressFilterList();
	}

	@Override
	protected final void onBootstrapReady() {
		bootstrap.setPipelineFactory(new HttpPipelineFactory(getEventExecutor(), getHandler(), maxBodySize));
	}

	public HttpServerTransport(final String host, final int port, final int threadCount, final int backlog, final int maxBodySize) {
		setHost(host);
		setPort(port);
		setThreadCount(threadCount);
		setBacklog(backlog);

		this.maxBodySize = maxBodySize;
	}

	@Override
	protected final void onStarting() {
		if(getHandler() == null) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "No Http Transport IO Handler associated", 1));
		}
	}
}
