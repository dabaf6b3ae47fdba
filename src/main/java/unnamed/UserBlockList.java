/*
 * Pairs a chat group with a string key; both are fixed at construction.
 */
package unnamed;

public final class UserBlockList extends ListenerHolder {
	private final ChatGroup group;
	private final String key;
	
	public UserBlockList(final ChatGroup group, final String key) {
		this.group = group;
		this.key = key;
	}
	
	public final ChatGroup getGroup() {
		return group;
	}
	
	public final String getKey() {
		return key;
	}
}
