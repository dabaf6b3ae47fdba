package unnamed;

/**
 * 此类为“级别”在内部的表示方式，所需属性
 */
public class UserState {
    /**
     * Name defaults to empty, and enabled to false, until set.
     */
    private String name = "";
	private int level;
	private boolean enabled = false;
	private int type = 0;

	public final String getName() {
		return name;
	}
	public final void setName(final String name) {
		this.name = name;
	}
	public final int getLevel() {
		return level;
	}
	public final void setLevel(final int level) {
		this.level = level;
	}
	public final boolean isEnabled() {
		return enabled;
	}
	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
	/**
	 * The kind of request the state answers (3: a friend-list request of the external service).
	 */
	public final void setType(final int type) {
		this.type = type;
	}

	

}
