package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The licensed domains a group's clients may be embedded in: "localhost" plus the licence's
 * comma-separated domain list. A "*" entry allows every domain; otherwise the page domain must
 * contain one of the entries. finish() is called once the entries are added.
 */
public final class SessionRegistry {

	private final CopyOnWriteArrayList domains = new CopyOnWriteArrayList();

	private volatile boolean allowAll = false;

	public final void clear() {
		this.domains.clear();
		this.allowAll = false;
	}

	public final void add(String domain) {
		this.domains.add(domain.trim().toLowerCase());
	}

	public final void finish() {
		this.allowAll = this.domains.contains("*");
	}

	public final boolean isAllowed(String domain) {
		if (this.allowAll) {
			return true;
		}
		String page = domain.toLowerCase();
		for (Object entry : this.domains) {
			String allowed = (String) entry;
			if (allowed.length() > 0 && page.indexOf(allowed) != -1) {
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
