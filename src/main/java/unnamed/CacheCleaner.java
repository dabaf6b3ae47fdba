/*
 * Deletes stale data for one chat group, and does nothing if the value from getTodayMillis has not
 * changed since the last pass. Each pass deletes group logs and message logs older than their
 * configured ages through the store router. It drops message loggers and short-name entries whose
 * member is gone, then deletes offline messages: type 1 after a week and type 0 after thirty days.
 */
package unnamed;

import java.util.Iterator;

public final class CacheCleaner {
	
	private ChatGroup server;
	/**
	 * Zero means no pass has run yet, so the first call always does the work.
	 */
	private long lastCleanupTime = 0;
	
	
	public CacheCleaner(ChatGroup server) {
		this.server = server;
	}




	/**
	 * Clean timed out cache.
	 * 
	 * */
	public final void cleanup() {

		long now = server.getDateFormatter().getTodayMillis();

		if (lastCleanupTime != now || lastCleanupTime == 0) {
			
			this.lastCleanupTime = now;
			
			// The cutoff is the current time minus the configured age. For example, now = 1000000
			// and an age of 400000 deletes group logs whose last activity is before 600000.
			long sincelast = now - server.getGroupLogConfig().getTime();
			
			final TimedValue timedValue = new TimedValue();
			timedValue.setLastActivity(sincelast);
			server.getStoreRouter().deleteGroupLogs(timedValue);
			
			sincelast = now - server.getMessageLogConfig().getTime();
			
			final TimestampHolder holder = new TimestampHolder();
			holder.setTime(sincelast);
			server.getStoreRouter().deleteMessageLogs(holder);
			
			// clean the message loggers of users who left
			String userName;
			LoggerRegistry logger;
			
			for (final Iterator eh = server.getMessageLoggerNames(); eh.hasNext();) {

				userName = (String) eh.next();

				if (server.getMember(userName) == null) {

					if((logger=server.removeMessageLoggers(userName))!=null)
						logger.clearAppenders();
				}
			}

			// clean destroyed short names cache
			String userLogin;
			for (Iterator sn = server.getShortNameKeys(); sn.hasNext();) {

				userLogin = (String) sn.next();

				// Keys must contain a comma, because the user name is the part before the last
				// comma. For example, "alice,web" is checked as "alice".
				userName = userLogin.substring(0, userLogin.lastIndexOf(","));

				if (server.getMember(userName) == null) {
					
					server.removeShortName(userLogin);
				}
			}
			
			final OfflineMessageFilter event = new OfflineMessageFilter();
			// The same flag value and different types select two sets of offline messages with
			// separate cutoffs.
			event.setFlag(false);
			event.setType(1);
			// one week
			event.setTime(now - 604800000L);
			server.getStoreRouter().deleteOfflineMessages(event);
			
			final OfflineMessageFilter event2 = new OfflineMessageFilter();
			event2.setFlag(false);
			event2.setType(0);
			// thirty days
			event2.setTime(now - 2592000000L);
			server.getStoreRouter().deleteOfflineMessages(event2);		
		}
	}
}
