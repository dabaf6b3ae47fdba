/*
 * Manages one user's block list, a UserBlockList keyed by BanListKey values that are built from a
 * BanListEntry holding only the blocked name. Each entry has a status number and may be a
 * NoopHandler, which block and unblock treat differently depending on useNoop. Every method
 * swallows exceptions: isBlocked then returns false, and block and unblock return null.
 */
package unnamed;

/**
 * A user's block list: entries by the blocked user's name, kept in the user's UserBlockList.
 */
public final class BlockListOperations extends ClientInfoUtil {

	/**
	 * Any entry whose status is not 3 counts as blocked; no entry, or status 3, gives false.
	 */
	public final boolean isBlocked(UserBlockList keyPair, String name) {
		
		boolean flag = false;
		try {
			BanListEntry usersession = new BanListEntry();
			usersession.setUsername(name);
			// A probe entry with only the username set is enough to build the lookup key.
			usersession = keyPair.findListener(toBanListKey(usersession));
			if (usersession != null)
				flag = usersession.getStatus() != 3;
		} catch (Exception exception) {
			flag = false;
		}
		return flag;
	}

	public final BanListEntry block(UserBlockList keyPair, String s,
			boolean useNoop) {
		BanListEntry s1 = null;
		try {
			BanListEntry usersession = new BanListEntry();
			usersession.setUsername(s);
			BanListKey versionRange = toBanListKey(usersession);
			// An existing entry is kept: status 1 stays as it is, and any other status is reset to
			// 0.
			if ((usersession = keyPair.findListener(versionRange)) != null) {
				boolean flag = usersession instanceof NoopHandler;
				// A NoopHandler found while useNoop is false is removed, so a plain BanListEntry
				// replaces it below.
				if (flag && !useNoop) {
					keyPair.removeListener(versionRange);
					usersession = null;
				} else if (usersession.getStatus() != 1)
					usersession.setStatus(0);
			}
			// New entries start at status 1 with the current time, and their role comes from the
			// list's key.
			if (usersession == null) {
				 boolean flag = useNoop;
					String name = s;
					UserBlockList groupKeyPair = keyPair;

					BanListEntry usersession1;
					(usersession1 = flag ? new NoopHandler()
							: new BanListEntry()).setRole(groupKeyPair.getKey());

					usersession1.setUsername(name);
					usersession1.setCreateTime(System.currentTimeMillis());
					usersession1.setStatus(1);

					usersession = usersession1;
					
					keyPair.putListener(versionRange, usersession);
			}
			s1 = usersession;
		} catch (Exception exception) {
			s1 = null;
		}
		return s1;
	}

	public final BanListEntry unblock(UserBlockList keyPair, String s,
			boolean useNoop) {
		BanListEntry s1 = null;
		try {
			BanListEntry usersession = new BanListEntry();
			usersession.setUsername(s);
			BanListKey versionRange = toBanListKey(usersession);
			// Removes the entry outright when it has status 1, is a NoopHandler, or useNoop is
			// set; otherwise it is kept with status 3, which isBlocked reads as not blocked.
			// Returns the entry found, or null when there was none.
			if ((usersession = keyPair.findListener(versionRange)) == null) {
			} else if (usersession.getStatus() == 1
					|| (usersession instanceof NoopHandler) || useNoop) {
				keyPair.removeListener(versionRange);
			} else {
				usersession.setStatus(3);
			}
			s1 = usersession;
		} catch (Exception exception) {
			s1 = null;
		}
		return s1;
	}
}
