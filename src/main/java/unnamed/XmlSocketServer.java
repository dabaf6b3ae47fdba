/*
 * Netty server for XML sockets, configured from host, port, thread count and backlog. When the
 * bootstrap is ready it installs a pipeline factory built from the event executor and the handler.
 */
package unnamed;

public final class XmlSocketServer extends AbstractNettyServer {
	
	public XmlSocketServer(String host, int port, int threadCount, int backlog) {
	    setHost(host);
	    setPort(port);
	    setThreadCount(threadCount);
	    setBacklog(backlog);
	}

    @Override
    protected final void onBootstrapReady() {
        bootstrap.setPipelineFactory(new XmlSocketPipelineFactory(getEventExecutor(), getHandler()));
    }

    @Override
    protected final void onStarting() {
        // A missing handler is only logged; nothing is thrown here.
        if (getHandler() == null) {
            LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger),
                    "No Xml Socket Transport IO Handler associated", 1));
        }
    }
}
