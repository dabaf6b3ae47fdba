package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of the elements already sent to clients, by element name and then by locale (or skin).
 * The top-level group holds one group per name; each of those holds the elements by locale.
 */
public final class LanguageGroup {

	private final ConcurrentHashMap groups = new ConcurrentHashMap();

	/**
	 * Written only through putLocalized on the parent group; a top-level group's own map stays
	 * empty.
	 */
	private final ConcurrentHashMap byLocale = new ConcurrentHashMap();

	/** Null when nothing was stored under the name. */
	public final LanguageGroup getGroup(String name) {
		return (LanguageGroup) this.groups.get(name);
	}

	/** Null when nothing was stored for the locale. */
	public final Message getByLocale(String locale) {
		return (Message) this.byLocale.get(locale);
	}

	public final void putLocalized(String name, String locale, Message element) {
		LanguageGroup group = new LanguageGroup();
		// putIfAbsent keeps a single group per name when callers race; the new group is discarded
		// if another was stored first.
		LanguageGroup existing = (LanguageGroup) this.groups.putIfAbsent(name, group);
		(existing == null ? group : existing).byLocale.put(locale, element);
	}

	/**
	 * Drops the element stored for name and locale; with allLocales, every locale of the name.
	 */
	public final void removeLocalized(String name, String locale, boolean allLocales) {
		if (allLocales) {
			// Dropping the name's whole group clears every locale at once; locale is ignored here.
			this.groups.remove(name);
		} else {
			LanguageGroup group = getGroup(name);
			if (group != null) {
				group.byLocale.remove(locale);
			}
		}
	}
}
