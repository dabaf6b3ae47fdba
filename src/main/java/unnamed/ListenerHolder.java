/*
 * Wraps one AtomicSnapshotSet per holder and exposes add, remove, find and clear by BanListKey.
 * Remove and find cast stored values back to BanListEntry, and getListeners hands out the live set
 * itself.
 */
package unnamed;

public abstract class ListenerHolder {
    
	private AtomicSnapshotSet listeners;
	
	public ListenerHolder() {
		listeners = new AtomicSnapshotSet();
	}
	
	public final boolean putListener(BanListKey key, BanListEntry listener) {
		return listeners.add(key, listener);
	}
	
	public final BanListEntry removeListener(BanListKey key) {
		return (BanListEntry)listeners.remove(key);
	}
	
	public final BanListEntry findListener(BanListKey key) {
		return (BanListEntry)listeners.find(key);
	}
	
	public final AtomicSnapshotSet getListeners() {
		return listeners;
	}
	
	public final void clearListeners() {
		listeners.clear();
	}
}
