/*
 * Holds seven integer statistics: request, error, session, byte, retry, timeout and peak counts.
 * Each is backed by an AtomicInteger, so a value set on one thread is seen by others. Only get and
 * set are offered, with no increment, so callers do any read-add-write themselves. All counters
 * start at 0.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public final class StatCounters {
  private AtomicInteger requestCount = new AtomicInteger(0);
  private AtomicInteger errorCount = new AtomicInteger(0);
  private AtomicInteger sessionCount = new AtomicInteger(0);
  private AtomicInteger byteCount = new AtomicInteger(0);
  private AtomicInteger retryCount = new AtomicInteger(0);
  private AtomicInteger timeoutCount = new AtomicInteger(0);
  /**
   * Nothing here tracks a maximum on its own; peakCount holds whatever value was last set.
   */
  private AtomicInteger peakCount = new AtomicInteger(0);

  public final int getErrorCount() {
    return errorCount.get();
  }

  public final void setErrorCount(int val) {
    errorCount.set(val);
  }

  public final int getRequestCount() {
    return requestCount.get();
  }

  public final void setRequestCount(int val) {
    requestCount.set(val);
  }

  public final int getSessionCount() {
    return sessionCount.get();
  }

  public final void setSessionCount(int val) {
    sessionCount.set(val);
  }

  public final int getByteCount() {
    return byteCount.get();
  }

  public final void setByteCount(int val) {
    byteCount.set(val);
  }

  public final int getRetryCount() {
    return retryCount.get();
  }

  public final void setRetryCount(int val) {
    retryCount.set(val);
  }

  public final int getTimeoutCount() {
    return timeoutCount.get();
  }

  public final void setTimeoutCount(int val) {
    timeoutCount.set(val);
  }

  public final int getPeakCount() {
    return peakCount.get();
  }

  public final void setPeakCount(int val) {
    peakCount.set(val);
  }
}
