/*
 * Describes a stream with fixed start and end times, name, priority, type, mode and owner message.
 * Only the state can change, held in an AtomicInteger. The constructor lowercases the name and
 * stream type and passes priority and mode through ChatGroup.normalizeMode.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public class StreamInfo {
  private final long startTime;
  private final long endTime;
  private final String name;
  private final int priority;
  private final String type;
  private final int mode;
  private AtomicInteger state = new AtomicInteger();
  private final Message owner;

  /**
   * name and streamType must be non-null because toLowerCase is called on them. The type field is
   * taken from streamType.
   */
  public StreamInfo(long startTime, String type, long endTime, String name, int priority, String streamType, int mode, int state, Message owner) {
    this.startTime = startTime;
    this.endTime = endTime;
    // toLowerCase uses the default locale, so the stored name is lowercase in that locale.
    this.name = name.toLowerCase();
    this.priority = ChatGroup.normalizeMode(priority);
    this.type = streamType.toLowerCase();
    this.mode = ChatGroup.normalizeMode(mode);
    this.state.set(state);
    this.owner = owner;
  }

  public final long getStartTime() {
    return this.startTime;
  }

  public final long getEndTime() {
    return this.endTime;
  }

  public final String getName() {
    return this.name;
  }

  public final String getType() {
    return this.type;
  }

  public final void setState(int val) {
    this.state.set(val);
  }

  public final int getState() {
    return this.state.get();
  }

  public final int getPriority() {
    return this.priority;
  }

  public final int getMode() {
    return this.mode;
  }

  public final Message getOwner() {
    return this.owner;
  }
}
