package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Indexes each entry by name, by label, and by address range, and each key is used only when it
 * is set: non-null, or with both bounds above zero.
 */
public final class MultiKeyIndex {
    private HashMap byName = new HashMap();

    private HashMap byLabel = new HashMap();

    private TreeMap byRange = new TreeMap();

    /**
     * Returns each session once: byName entries first, then byLabel, then byRange, with duplicates
     * dropped through a linear contains check.
     */
    public final Collection allValues() {
	ArrayList result = new ArrayList();

	Iterator iter = byName.values().iterator();// try to first iterate byName
						 // elements
	BanListEntry e;
	while (iter.hasNext()) {
	    e = (BanListEntry) iter.next();
	    result.add(e);
	}

	// then, fill all un-visited byLabel elements
	BanListEntry e2;
	iter = byLabel.values().iterator();
	while (iter.hasNext()) {
	    e2 = (BanListEntry) iter.next();
	    if (!result.contains(e2))
		result.add(e2);
	}

	// finally, fill all un-visited byRange elements
	iter = byRange.values().iterator();
	while (iter.hasNext()) {
	    e2 = (BanListEntry) iter.next();
	    if (!result.contains(e2))
		result.add(e2);
	}

	return result;
    }

    public final BanListEntry remove(BanListKey key) {
	BanListEntry exchange = null;
	BanListKey v = null;
	// Removes the stored key from every map it belongs to, using the session's own channel rather
	// than the key that was passed in.
	if ((exchange = find(key)) != null) {
	    if ((v = exchange.getChannel()).getName() != null) {
		byName.remove(v.getName());
	    }
	    if (v.getLabel() != null) {
		byLabel.remove(v.getLabel());
	    }
	    if (v.getMinAddress() > 0.0 && v.getMaxAddress() > 0.0) {
		byRange.remove(v);
	    }
	}
	return exchange;
    }

    public final BanListEntry find(BanListKey key) {
	BanListEntry result = null;

	// Lookup order is name, then label, then range; the first hit wins.
	if (key.getName() != null) {
	    result = (BanListEntry) byName.get(key.getName());
	}

	if (result == null && key.getLabel() != null) {
	    result = (BanListEntry) byLabel.get(key.getLabel());
	}

	if (result == null && key.getMinAddress() > 0.0 && key.getMaxAddress() > 0.0) {
	    result = (BanListEntry) byRange.get(key);
	}

	return result;
    }

    public final boolean add(BanListKey key, BanListEntry value) {
	boolean coincidence = false;

	// A name or label that is already in use always rejects the add; no replacement is tried.
	if (!(coincidence = containsName(key) || containsLabel(key))) {
	    // Displacement is tried only when the new range overlaps an existing one, has a positive
	    // minimum, and is not a single address.
	    if ((coincidence = containsRange(key)) && key.getMinAddress() > 0.0
		    && key.getMinAddress() != key.getMaxAddress()) {
		ArrayList changed = new ArrayList();
		boolean blocked = false;
		while (coincidence) {
		    BanListEntry e;
		    e = (BanListEntry) byRange.get(key);
		    // can not replace old one if its range is not a single
		    // address
		    if (e != null && e.getChannel().getMinAddress() == e.getChannel().getMaxAddress()) {
			changed.add(remove(e.getChannel()));
			coincidence = containsRange(key);
		    } else {
			blocked = true;
			break;
		    }
		}
		// an overlapping entry can not be replaced:
		// put back the removed ones and add nothing.
		if (blocked) {
		    // Puts the displaced entries back unchanged and marks the add as rejected.
		    for (Iterator iter = changed.iterator(); iter.hasNext();) {
			add((BanListEntry) iter.next());
		    }
		    coincidence = true;
		}
		changed.clear();
	    }
	}

	if (!coincidence) {
	    if (key.getName() != null) {
		byName.put(key.getName(), value);
	    }
	    if (key.getLabel() != null) {
		byLabel.put(key.getLabel(), value);
	    }
	    if (key.getMinAddress() > 0.0 && key.getMaxAddress() > 0.0) {
		byRange.put(key, value);
	    }
	    // On success the value's channel is set to the key, which keeps remove able to find every
	    // map entry later.
	    value.setChannel(key);
	}

	return !coincidence;
    }

    /**
     * Re-inserts an entry under its own channel and skips all conflict checks.
     */
    private void add(BanListEntry endpoint) {
	BanListKey key = endpoint.getChannel();

	if (key.getName() != null) {
	    byName.put(key.getName(), endpoint);
	}
	if (key.getLabel() != null) {
	    byLabel.put(key.getLabel(), endpoint);
	}
	if (key.getMinAddress() > 0.0 && key.getMaxAddress() > 0.0) {
	    byRange.put(key, endpoint);
	}
    }

    public final boolean contains(BanListKey key) {
	if (containsName(key)) {
	    return true;
	}
	if (containsLabel(key)) {
	    return true;
	}
	if (containsRange(key)) {
	    return true;
	}
	return false;
    }

    private boolean containsName(BanListKey key) {
	if (key.getName() != null) {
	    return byName.containsKey(key.getName());
	}
	return false;
    }

    private boolean containsLabel(BanListKey key) {
	if (key.getLabel() != null) {
	    return byLabel.containsKey(key.getLabel());
	}
	return false;
    }

    private boolean containsRange(BanListKey key) {
	if (key.getMinAddress() > 0.0 && key.getMaxAddress() > 0.0) {
	    return byRange.containsKey(key);
	}
	return false;
    }

    /**
     * Copies all three maps, so entries from incoming overwrite same keys here without any overlap
     * handling.
     */
    public final void merge(MultiKeyIndex incoming) {
	byName.putAll(incoming.byName);
	byLabel.putAll(incoming.byLabel);
	byRange.putAll(incoming.byRange);
    }

    public final void clear() {
	byName.clear();
	byLabel.clear();
	byRange.clear();
    }
}
