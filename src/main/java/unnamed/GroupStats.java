/*
 * Keeps a group's statistics: refreshStats fills its StatCounters by tallying connections,
 * registerGroup stores those counters through the group's store router, and writeStats copies them
 * onto a message as attributes.
 */
package unnamed;

public final class GroupStats {
	public static void refreshStats(ChatGroup group) {
		StatCounters lastStat = group.getClientStats();
		int errorCount = 0;
		int sessionCount = 0;
		int byteCount = 0;
		int retryCount = 0;
		int timeoutCount = 0;
		MainConnection m0;
		MainConnection[] connList = group.getConnectionRegistry().getAllConnections();
		// Each connection type 0 to 4 adds one to a different counter and other types are ignored,
		// e.g. types 2, 2, 4 give sessionCount 2 and errorCount 1.
		for (int i = 0; i < connList.length; i++) {
			m0 = connList[i];
			switch (m0.getType()) {
			case 0:
				timeoutCount++;
				break;
			case 1:
				byteCount++;
				break;
			case 2:
				sessionCount++;
				break;
			case 3:
				retryCount++;
				break;
			case 4:
				errorCount++;
				break;

			}
		}
		// Request and peak counts come from the group's member and pair counts rather than the
		// loop.
		lastStat.setRequestCount(group.getMemberCount());
		lastStat.setErrorCount(errorCount);
		lastStat.setSessionCount(sessionCount);
		lastStat.setByteCount(byteCount);
		lastStat.setRetryCount(retryCount);
		lastStat.setTimeoutCount(timeoutCount);
		lastStat.setPeakCount(group.getPairCount());
	}

	public static void registerGroup(ChatGroup group) {
		GroupStoreRouter events = group.getStoreRouter();
		StatCounters lastStat = group.getClientStats();
		// The group's row is updated; it is inserted only when there is none to update yet.
		if (!events.updateClientStat(lastStat)) {
			events.addClientStat(lastStat);
		}
	}

	/**
	 * Each counter is written as a decimal string under a short attribute name; the same element
	 * is returned for chaining.
	 */
	public static Message writeStats(Message xmlElement, StatCounters lastStat) {
		xmlElement.putParam("ln", String.valueOf(lastStat.getRequestCount()));
		xmlElement.putParam("apn", String.valueOf(lastStat.getErrorCount()));
		xmlElement.putParam("exefln", String.valueOf(lastStat.getSessionCount()));
		xmlElement.putParam("wfln", String.valueOf(lastStat.getByteCount()));
		xmlElement.putParam("fbswcbn", String.valueOf(lastStat.getRetryCount()));
		xmlElement.putParam("wivtn", String.valueOf(lastStat.getTimeoutCount()));
		xmlElement.putParam("cwdn", String.valueOf(lastStat.getPeakCount()));
		return xmlElement;
	}

}
