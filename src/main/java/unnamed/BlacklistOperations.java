package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The group ban list: entries are kept in memory (ChatGroup.getBanList) and in the
 * group_ban_list table. Result codes: 0 success, 1 already banned, 2 error, 3 not in the ban list.
 */
public final class BlacklistOperations extends ClientInfoUtil {

	/**
	 * Loads the stored ban list of the checker's group into memory.
	 */
	public final void register(final GroupBanList holder) {
		// Each stored entry is indexed under the key that toBanListKey builds from it.
		final ArrayList list = holder.getSession().getStoreRouter().getBanList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			final BanListEntry entry = (BanListEntry) iter.next();
			holder.putListener(toBanListKey(entry), entry);
		}
	}

	public static boolean isBlacklisted(final GroupBanList holder, final BanListKey range) {
		return holder.getListeners().contains(range);
	}

	/**
	 * A ban entry from a B or UB request: un (user name), nk (nick name), ip (address, "*" parts
	 * allowed), pspt (computer id), dr (duration in ms, 0 = for ever), rs (reason); the operator and
	 * its address are recorded with it.
	 */
	public static BanListEntry buildClientInfo(final Message msg, final String operator, final String operatorIp) {
		final BanListEntry entry = new BanListEntry();
		// paramOf turns a missing parameter into "", so the lower-casing never sees null.
		entry.setUsername(paramOf(msg, "un").toLowerCase());
		entry.setEmail(paramOf(msg, "nk"));
		entry.setUserIp(paramOf(msg, "ip"));
		entry.setSessionId(paramOf(msg, "pspt"));
		entry.setCreateTime(System.currentTimeMillis());
		final String duration = paramOf(msg, "dr");
		// An empty "dr" means 0 (for ever); a non-numeric one throws NumberFormatException to the
		// caller.
		entry.setLastActiveTime(duration.length() > 0 ? Long.parseLong(duration) : 0L);
		entry.setNickname(paramOf(msg, "rs"));
		entry.setRole(operator);
		entry.setToken(operatorIp);
		return entry;
	}

	private static String paramOf(final Message msg, final String name) {
		// Never returns null: an absent parameter gives "", and a present one comes back trimmed.
		return msg.getParam(name) == null ? "" : msg.getParam(name).getContent().trim();
	}

	public static int clearAll(final GroupBanList holder) {
		// Memory is cleared even when the table delete fails; the result is then 2.
		holder.clearListeners();
		return holder.getSession().getStoreRouter().deleteAllBanUsers() ? 0 : 2;
	}

	public static int removeEntry(final GroupBanList holder, final BanListKey range) {
		// When nothing is held under the key, the result is 3 and the table is not touched.
		final BanListEntry entry = holder.removeListener(range);
		if (entry == null) {
			return 3;
		}
		return holder.getSession().getStoreRouter().deleteBanUser(entry) ? 0 : 2;
	}

	/**
	 * Drops the entries whose duration has run out, from memory and from the table.
	 */
	public static void removeExpired(final GroupBanList holder) {
		// The time is read once, so every entry is judged against the same moment.
		final ArrayList expired = holder.getListeners().collectExpired(System.currentTimeMillis());
		for (Iterator iter = expired.iterator(); iter.hasNext();) {
			final BanListEntry entry = (BanListEntry) iter.next();
			// The entry leaves memory whatever the table delete reports.
			holder.removeListener(entry.getChannel());
			holder.getSession().getStoreRouter().deleteBanUser(entry);
		}
	}
}
