/*
 * Holds one mutable long time value, which starts at zero, with a getter and a setter.
 */
package unnamed;

public final class TimestampHolder {
    private long startTime = 0;
    private long time = 0;

    public final long getTime() {
        return time;
    }

    public final void setTime(long time) {
        this.time = time;
    }
}
