/*
 * Holds three mutable flags, all false after construction, with no synchronization.
 */
package unnamed;

public final class SessionFlags {
	
	private boolean secure;
	private boolean active;
	private boolean loggedIn;
	
	public SessionFlags() {
		super();
		
		this.secure = false;
		this.active = false;
		this.loggedIn = false;
	}
	
	public final boolean isSecure() {
		return secure;
	}
	
	public final void setSecure(boolean secure) {
		this.secure = secure;
	}
	
	public final boolean isActive() {
		return active;
	}
	
	public final void setActive(boolean active) {
		this.active = active;
	}
	
	public final boolean isLoggedIn() {
		return loggedIn;
	}
	
	public final void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

}
