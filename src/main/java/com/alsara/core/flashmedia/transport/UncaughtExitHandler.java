/*
 * Ends the process with status 1 on any uncaught exception, printing only the failing thread to
 * standard error.
 */
package com.alsara.core.flashmedia.transport;

final class UncaughtExitHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        // exit on any uncaught exception
        System.err.println(t);
        System.exit(1);
    }

}
