/*
 * Keeps ban-list entries in a MultiKeyIndex that is never changed once published. Each write
 * copies the current index into a new one, edits the copy and swaps it in with compareAndSet,
 * retrying if another thread swapped first. Reads go straight to whichever index is current, so
 * they take no lock and see one whole version.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

public final class AtomicSnapshotSet {
	private AtomicReference state = new AtomicReference();

	public AtomicSnapshotSet() {
		state.set(new MultiKeyIndex());
	}

	public final BanListEntry find(final BanListKey key) {
		return ((MultiKeyIndex)state.get()).find(key);
	}

	public final Collection values() {
		return ((MultiKeyIndex)state.get()).allValues();
	}

	public final boolean contains(final BanListKey key) {
		return ((MultiKeyIndex)state.get()).contains(key);
	}

	public final void clear() {
		MultiKeyIndex snapshot = null;
		MultiKeyIndex cloned = null;

		while(true) {
			snapshot = (MultiKeyIndex)state.get();
			cloned = new MultiKeyIndex();
			cloned.merge(snapshot);
			cloned.clear();

			// A failed swap means another writer published in between, so the loop rebuilds the
			// copy from that newer index and its change is kept.
			if(state.compareAndSet(snapshot, cloned)) break;
		}
	}

	public final BanListEntry remove(final BanListKey key) {
		MultiKeyIndex cloned = null;
		MultiKeyIndex snapshot = null;
		BanListEntry result = null;

		while(true) {
			snapshot = (MultiKeyIndex)state.get();
			cloned = new MultiKeyIndex();
			cloned.merge(snapshot);

			result = cloned.remove(key);

			if(state.compareAndSet(snapshot, cloned)) break;
		}

		return result;
	}

	public final boolean add(final BanListKey key, final BanListEntry value) {
		MultiKeyIndex cloned = null;
		MultiKeyIndex snapshot = null;
		boolean isAdded = false;

		while(true) {
			snapshot = (MultiKeyIndex)state.get();
			cloned = new MultiKeyIndex();
			cloned.merge(snapshot);

			isAdded = cloned.add(key, value);

			if(state.compareAndSet(snapshot, cloned)) break;
		}

		return isAdded;
	}

	public final ArrayList collectExpired(final long currentTime) {
		final ArrayList sessionList = new ArrayList();
		MultiKeyIndex cloned = null;
		MultiKeyIndex snapshot = null;

		while(true) {
			// Emptied on each pass so that a retried loop does not report the same entries twice.
			sessionList.clear();
			snapshot = (MultiKeyIndex)state.get();
			cloned = new MultiKeyIndex();
			cloned.merge(snapshot);

			final BanListEntry[] values = (BanListEntry[])cloned.allValues().toArray(new BanListEntry[0]);

			for(int i = 0; i < values.length; i++) {
				final BanListEntry item = values[i];

				// A lastActiveTime of zero or less means the entry never expires.
				if(item.getLastActiveTime() <= 0L) continue;

				// An entry expires once the time since creation reaches lastActiveTime. For
				// example, an entry created at 1000 with 500 is collected at 1500, since 500 >=
				// 500.
				if(currentTime - item.getCreateTime() >= item.getLastActiveTime()) {
					// Status 1 entries are dropped from the copy by their channel, while any other
					// status stays in the index and is marked 3. Both kinds are returned.
					if(item.getStatus() == 1) {
						cloned.remove(item.getChannel());
					}else {
						item.setStatus(3);
					}

					sessionList.add(item);
				}
			}

			if(state.compareAndSet(snapshot, cloned)) break;
		}

		return sessionList;
	}
}
