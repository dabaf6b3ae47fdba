package unnamed;

final class UncaughtExceptionReporter implements Thread.UncaughtExceptionHandler {
    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        // Queued on the shared logger executor rather than logged on this thread.
        LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(NamedThread.LOG), new StringBuilder("Context thread ").append(thread).append(" uncaught exception: ").append(throwable).toString(), 2));
    }
}
