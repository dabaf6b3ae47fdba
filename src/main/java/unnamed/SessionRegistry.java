package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The licensed domains a group's clients may be embedded in: "localhost" plus the licence's
 * comma-separated domain list. A list of "*" alone allows every domain; otherwise the page domain
 * must be localhost or contain one of the licence's entries. finish() is called once the entries
 * are added.
 */
public final class SessionRegistry {

	/**
	 * Order matters: finish expects "localhost" at index 0 and the licence's entry at index 1.
	 * Entries are trimmed and lower-cased on add.
	 */
	private final CopyOnWriteArrayList domains = new CopyOnWriteArrayList();

	private volatile boolean allowAll = false;

	/**
	 * Also resets allowAll, so finish must run again after the new entries are added.
	 */
	public final void clear() {
		this.domains.clear();
		this.allowAll = false;
	}

	public final void add(String domain) {
		// A null domain throws NullPointerException here.
		this.domains.add(domain.trim().toLowerCase());
	}

	public final void finish() {
		// "localhost", then the licence's list: every domain only when that list is "*" alone
		this.allowAll = this.domains.size() == 2 && "*".equals(this.domains.get(1));
	}

	public final boolean isAllowed(String domain) {
		if (this.allowAll) {
			return true;
		}
		// Lower-cased to match the entries; a null domain throws unless allowAll is set. Any page
		// domain containing an entry anywhere in its text matches.
		String page = domain.toLowerCase();
		for (Object entry : this.domains) {
			String allowed = (String) entry;
			// "localhost" only as itself (the rule of DomainCheckedApplication.appConnect)
			if (allowed.length() > 0 && (allowed.equals("localhost") ? page.equals(allowed) : page.indexOf(allowed) != -1)) {
				return true;
			}
		}
		return false;
	}

	// finish, under the names the start-up code uses.

	public final void refresh() {
		finish();
	}

	public final void reset() {
		finish();
	}
}
