package unnamed;

public final class GroupKeyPair extends ListenerHolder {
	private final ChatGroup group;
	private final String key;
	
	public GroupKeyPair(final ChatGroup group, final String key) {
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
