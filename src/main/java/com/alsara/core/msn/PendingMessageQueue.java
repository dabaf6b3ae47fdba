package com.alsara.core.msn;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import unnamed.DelayLoggerTask;
import unnamed.LogWrapper;
import unnamed.LoggerExecutor;

/**
 * Holds messages per contact until that contact joins a switchboard session, then flushes them
 * through that session.
 */
public class PendingMessageQueue extends MsnListenerAdapter {
    private static final Logger logger = Logger.getLogger(PendingMessageQueue.class);

    /**
     * Maps a PassportID to a Vector of message strings; an entry exists only while that contact
     * has at least one queued message.
     */
    private final ConcurrentHashMap pending;

    public PendingMessageQueue() {
        pending = new ConcurrentHashMap();
    }

    /**
     * Called when a contact joins a session.
     * <p>
     * If the pending message queue contains data from this contact, it is sent immediately.
     * 
     */
    @Override
    public void onContactJoinedSession(SwitchboardServer sw, MsnContact contact) {
        String passportID = contact.getPassportID();
        Vector vector = (Vector)pending.get(passportID);
        if (vector != null) {
            try {
                Iterator it = vector.iterator();
                while (it.hasNext()) {
                    try {
                        // Each queued string is sent as a new InstantMessage; one message that
                        // fails to encode is logged and skipped, and the rest are still sent.
                        sw.sendInstantMessage(new InstantMessage((String) it.next()));
                    } catch (UnsupportedEncodingException e) {
                        LoggerExecutor.getInstance().execute(
                                new DelayLoggerTask(new LogWrapper(logger), e, 2));
                    }
                }
            } finally {
                // The queue is cleared even if sending throws, so messages are never retried on a
                // later join.
                clearPending(passportID);
            }
        }
    }

    /**
     * Tests if a contact is holding some messages in the queue.
     * 
     * @param passportID the contact's PassportID
     * 
     * @return true if the contact has queued messages
     */
    public final boolean hasPending(String passportID) {
        return pending.containsKey(passportID);
    }

    /**
     * Queues a message to the passed target PassportID.
     * 
     * @param target the contact's PassportID
     * @param message the message to queue
     * 
     * @see PendingMessageQueue
     */
    public final void queueMessage(String target, String message) {
        // The check and the add are two separate steps, so two callers queuing for a new target at
        // once may each put a fresh Vector, and the later put wins.
        if (pending.containsKey(target)) {
            ((Vector)pending.get(target)).add(message);
        } else {
            Vector vector = new Vector();
            vector.add(message);
            pending.put(target, vector);
        }
    }

    /**
     * Clears the pending message queue of the passed contact.
     * 
     * @param passportID the contact's PassportID
     * 
     * @see PendingMessageQueue
     */
    public final void clearPending(String passportID) {
        pending.remove(passportID);
    }
}
