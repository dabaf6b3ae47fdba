/*
 * Configures an NIO socket acceptor for RTMP when constructed and wires it to a Red5 RTMP handler.
 * The handler is built from a FlashMediaTransport's server, status service, scope and codec
 * factory. The finished acceptor and I/O handler are handed to the SocketServer base through
 * setAcceptor and setHandler2.
 */
package com.alsara.core.flashmedia.transport;

import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.red5.minimal.PlaylistSubscriberStreamFactoryImpl;
import org.red5.minimal.RTMPMinaConnectionFactoryImpl;
import org.red5.server.net.rtmp.RTMPHandler;
import org.red5.server.net.rtmp.RTMPMinaIoHandler;

import unnamed.FatalExceptionMonitor;
import unnamed.SocketServer;

/**
 * Lightweight RTMP acceptor based on Mina.
 */
public final class RtmpMinaAcceptor extends SocketServer {

    public RtmpMinaAcceptor(FlashMediaTransport transport, String host, int port, int threadCount, int backlog) {
        this.setHost(host);
        this.setPort(port);
        this.setThreadCount(threadCount);
        this.setBacklog(backlog);

        // The processor count given to Mina is read back from the threadCount stored just above,
        // so the setters must run first.
        NioSocketAcceptor acceptor = new NioSocketAcceptor(this.getThreadCount());
        acceptor.setReuseAddress(true);
        acceptor.getSessionConfig().setReuseAddress(true);
        acceptor.getSessionConfig().setTcpNoDelay(true);
        acceptor.getSessionConfig().setSoLinger(-1);
        acceptor.setBacklog(100);
        this.setAcceptor(acceptor);

        // prepare red5 environment
        RTMPHandler handler = new RTMPHandler();
        // These transport fields are read once, here, so they must already be populated before the
        // acceptor is constructed.
        handler.setServer(transport.server);
        handler.setStatusObjectService(transport.statusObjectService);

        RTMPMinaIoHandler ioHandler = new RTMPMinaIoHandler(new RTMPMinaConnectionFactoryImpl(
            new PlaylistSubscriberStreamFactoryImpl(transport.scope), transport.scope));
        ioHandler.setHandler(handler);
        ioHandler.setCodecFactory(transport.codecFactory);
        this.setHandler2(ioHandler);

        this.setExceptionMonitor(new FatalExceptionMonitor());
    }

}
