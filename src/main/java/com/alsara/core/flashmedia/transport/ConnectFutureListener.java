/*
 * Reacts to the end of a Mina connect attempt for one FlashMediaTransport. A failed connection
 * ends the process with status 1, and a successful one hands the transport to
 * FlashMediaTransport.startServers.
 */
package com.alsara.core.flashmedia.transport;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFuture;
import org.apache.mina.core.future.IoFutureListener;

final class ConnectFutureListener implements IoFutureListener {

    private FlashMediaTransport transport;

    ConnectFutureListener(FlashMediaTransport transport) {
        this.transport = transport;
    }

    @Override
    public final void operationComplete(IoFuture future) {
        if (!((ConnectFuture) future).isConnected()) {
            System.exit(1);
            return;
        }

        // connected, start red5 servers
        FlashMediaTransport.startServers(this.transport);
    }

}
