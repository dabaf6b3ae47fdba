package unnamed;

public abstract class ListenerHolder {
    
	private AtomicSnapshotSet listeners;
	
	public ListenerHolder() {
		listeners = new AtomicSnapshotSet();
	}
	
	public final boolean putListener(VersionRange key, UserSession2 listener) {
		return listeners.add(key, listener);
	}
	
	public final UserSession2 removeListener(VersionRange key) {
		return (UserSession2)listeners.remove(key);
	}
	
	public final UserSession2 findListener(VersionRange key) {
		return (UserSession2)listeners.find(key);
	}
	
	public final AtomicSnapshotSet getListeners() {
		return listeners;
	}
	
	public final void clearListeners() {
		listeners.clear();
	}
}
