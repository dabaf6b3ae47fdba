/*
 * Polls a FlashMediaTransport every two seconds until its stopped flag is set. It ends the process
 * with status 1 once the transport's lastHeartbeat is more than ten seconds old.
 */
package com.alsara.core.flashmedia.transport;

final class KeepAliveWatchdog implements Runnable {

    private FlashMediaTransport transport;

    KeepAliveWatchdog(FlashMediaTransport transport) {
        super();

        this.transport = transport;
    }

    @Override
    public final void run() {
        while (!this.transport.stopped) {
            try {
                // Zero means not yet seeded, so the first pass stores the current time instead of
                // comparing against it.
                if (this.transport.lastHeartbeat == 0) {
                    this.transport.lastHeartbeat = System.currentTimeMillis();
                }
                else {
                    if ((System.currentTimeMillis() - this.transport.lastHeartbeat) > 1000 * 10) {
                        System.exit(1);
                    }
                }

                Thread.sleep(2000);
            }
            catch (Exception ignore) {
                System.exit(1);
            }
        }
    }

}
