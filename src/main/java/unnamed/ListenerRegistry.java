package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners are held in a copy-on-write list, so iterating getListeners never fails with a
 * concurrent change.
 */
public final class ListenerRegistry {
	
	private CopyOnWriteArrayList listeners;
	
	public ListenerRegistry() {
		this.listeners = new CopyOnWriteArrayList();
	}
	
	public final void addListener(StreamInfo listener) {
		this.listeners.add(listener);
	}
	
	public final boolean removeListener(StreamInfo listener) {
		return this.listeners.remove(listener);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public final CopyOnWriteArrayList getListeners() {
		return listeners;
	}
}
