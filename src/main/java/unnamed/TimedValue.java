/*
 * Holds a mutable last-activity timestamp, starting at 0, with a getter and setter.
 */
package unnamed;

public final class TimedValue {

    private long creationTime=0;

	private long lastActivity=0;

    public final long getLastActivity() {
        return lastActivity;
    }

    public final void setLastActivity(long lastActivity) {
        this.lastActivity = lastActivity;
    }

}
