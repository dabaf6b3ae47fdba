package com.alsara.core.flashmedia.transport;

import unnamed.AbstractEventListener;
import unnamed.ClientSession;
import unnamed.Message;

/**
 * Listener for internal communication with the host process.
 */
public final class FmtInitHandler extends AbstractEventListener {

    private FlashMediaTransport transport;

    public FmtInitHandler(FlashMediaTransport transport) {
        super();
        this.transport = transport;
    }

    /**
     * When host process is closed, we should exit.
     */
    @Override
    public final void onSessionClosed(ClientSession session) {
        // Losing the host connection ends this process with exit status 1; the transport never
        // keeps running alone.
        session.close();

        System.exit(1);
    }

    /**
     * On the fmtinit handshake message, marks the transport initialized and starts the watchdog.
     */
    @Override
    public final void onMessageReceived(ClientSession session, Object message) {
        Message wrapper = (Message) message;

        // Only a message named fmtinit counts; other messages are ignored, and a repeated fmtinit
        // calls startWatchdog again.
        if (wrapper.getMessageName().equals("fmtinit")) {
            this.transport.setInitialized(true);

            this.transport.startWatchdog();
        }
    }

    /**
     * Exits on any connection error.
     */
    @Override
    public final void onExceptionCaught(ClientSession session) {
        // Connection errors are treated like a closed host: exit with status 1.
        session.close();

        System.exit(1);
    }

    /**
     * Sends the fmtinit handshake message.
     */
    @Override
    public final void onSessionOpened(ClientSession session) {
        // Sends the fmtinit message once the session opens, so the host can answer with its own
        // fmtinit.
        session.getAttribute(new Message("fmtinit"), false);
    }

}
