/*
 * Holds one mutable flag, false until setEnabled(true) is called.
 */
package unnamed;

public class ToggleState {

	private boolean enabled = false;
	
	public final boolean isEnabled() {
	    return enabled;
	}
	
	public final void setEnabled(boolean enabled) {
	    this.enabled = enabled;
	}

}
