/*
 * Runs the RTMP-over-HTTP endpoint. The constructor only records host, port, thread count and
 * backlog; nothing is created or bound until start is called. start builds a Red5 RTMPT handler
 * and loader from the shared FlashMediaTransport, then assembles an embedded Jetty server that
 * routes the tunnel paths to RTMPTServlet. It then starts Jetty and blocks until Jetty stops.
 */
package com.alsara.core.flashmedia.transport;

import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Handler;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.handler.ContextHandler;
import org.mortbay.jetty.handler.HandlerCollection;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.servlet.ServletHandler;
import org.mortbay.jetty.servlet.ServletHolder;
import org.mortbay.jetty.servlet.ServletMapping;
import org.mortbay.thread.BoundedThreadPool;
import org.red5.server.net.rtmpt.RTMPTHandler;
import org.red5.server.net.rtmpt.RTMPTLoader;
import org.red5.server.net.rtmpt.RTMPTServlet;

import unnamed.AbstractServerConfig;

/**
 * Server for RTMP-Tunneled protocol.
 */
public final class RtmptJettyServer extends AbstractServerConfig {

    private FlashMediaTransport transport;

    public RtmptJettyServer(FlashMediaTransport transport, String host, int port, int threadCount, int backlog) {
        super();

        this.transport = transport;

        this.setHost(host);
        this.setPort(port);
        this.setThreadCount(threadCount);
        this.setBacklog(backlog);
    }

    @Override
    public final void start() {
        RTMPTLoader loader = new RTMPTLoader();

        // The handler shares the transport's codec factory, server and status object service, so
        // those fields must be set before start runs.
        RTMPTHandler handler = new RTMPTHandler();
        handler.setCodecFactory(this.transport.codecFactory);
        handler.setServer(this.transport.server);
        handler.setStatusObjectService(this.transport.statusObjectService);
        loader.setRTMPTHandler(handler);

        loader.setServer(this.transport.server);

        // init jetty server
        Server jettyServer = new Server();
        BoundedThreadPool tpool = new BoundedThreadPool();
        tpool.setName("rtmpt-pool");
        // Daemon pool threads do not by themselves keep the JVM alive.
        tpool.setDaemon(true);
        tpool.setMinThreads(3);
        tpool.setLowThreads(5);
        // The backlog value caps the pool size, so a backlog of 50 allows at most 50 request
        // threads.
        tpool.setMaxThreads(this.getBacklog());
        jettyServer.setThreadPool(tpool);
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setHost(this.getHost().equals("*") ? "0.0.0.0" : this.getHost());
        connector.setPort(this.getPort());
        connector.setMaxIdleTime(30000);
        // The configured thread count sets how many acceptor threads the connector runs.
        connector.setAcceptors(this.getThreadCount());
        connector.setConfidentialPort(8443);
        jettyServer.setConnectors(new Connector[] {connector});

        HandlerCollection handlerCollection = new HandlerCollection();
        jettyServer.setHandler(handlerCollection);

        // server contexts
        ContextHandler servletContext = new ContextHandler();
        servletContext.setContextPath("/");
        ServletHandler servletHandler = new ServletHandler();
        ServletHolder holder = new ServletHolder();
        holder.setName("RTMPTServlet");
        holder.setClassName(RTMPTServlet.class.getName());
        servletHandler.setServlets(new ServletHolder[] {holder});
        ServletMapping mapping = new ServletMapping();
        // All four RTMPT command paths (open, close, send and idle) map by name to the single
        // RTMPTServlet holder, so each mapping's servlet name must match the holder name set
        // above.
        mapping.setPathSpec("/open/*");
        mapping.setServletName("RTMPTServlet");
        ServletMapping mapping1 = new ServletMapping();
        mapping1.setPathSpec("/close/*");
        mapping1.setServletName("RTMPTServlet");
        ServletMapping mapping2 = new ServletMapping();
        mapping2.setPathSpec("/send/*");
        mapping2.setServletName("RTMPTServlet");
        ServletMapping mapping3 = new ServletMapping();
        mapping3.setPathSpec("/idle/*");
        mapping3.setServletName("RTMPTServlet");
        servletHandler.setServletMappings(new ServletMapping[] {mapping, mapping1, mapping2, mapping3});
        servletContext.setHandler(servletHandler);
        handlerCollection.setHandlers(new Handler[] {servletContext});

        // assign server to loader
        loader.setJettyServer(jettyServer);

        // initialize the loader
        loader.init();

        // launch jetty
        try {
            jettyServer.start();

            // join blocks the calling thread until Jetty stops, so start does not return while the
            // server runs. Callers that need to carry on must invoke it on another thread.
            jettyServer.join();
        } catch (Exception e) {
            // A start failure is rethrown unchecked because start declares no checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }

}
