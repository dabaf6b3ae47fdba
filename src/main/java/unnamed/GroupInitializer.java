/*
 * Starts every group in the server registry when the server starts, logging each group's failure
 * without stopping the loop, and warns on the log and console when there are none. initStorage
 * gives a group its date formatter from the time-zone element of its config, adding the server
 * default when the element is missing.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class GroupInitializer extends GroupManager {
	@Override
	public final void startServer() {

		// init every group

		CopyOnWriteArrayList<ChatGroup> groups = ServerBootstrap2.getServerRegistry().getGroupList();
		ChatGroup ag = null;
		// Counted before the loop; the CopyOnWriteArrayList iterator walks a snapshot, so groups
		// added meanwhile are neither started nor counted.
		int size = groups.size();

		for (Iterator<ChatGroup> i = groups.iterator(); i.hasNext();) {

			try {
				ag = i.next();
				this.startGroup(ag);
			} catch (Exception e) {
				
				// Logged at level 3 with the name of the group whose start failed.
				LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "Init group -- " + ag.getGroupName() + " error: " + e, 3));
			}
		}

		if (size == 0) {
			String message = "Warning: you haven't define a group, please create a group to launch the 123 web messenger";
			
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), message, 0));
			System.out.println(message);
		}

		if (AppConstants.logLevel != 3) {
			
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "Init group count : " + size, 3));
		}
	}

	@Override
	public final void initStorage(ChatGroup group, Message rootElement) {
		Message timeZoneElement;
		DateFormatter settings = null;
		if ((timeZoneElement = rootElement.findChild("time-zone")) == null) {
			// A missing element is added to the config with the server default and uses the
			// server's zone id.
			timeZoneElement = new Message("time-zone");
			timeZoneElement.setContent(String.valueOf(ServerBootstrap2.timeZoneConfig));
			rootElement.addChild(timeZoneElement);
			settings = new DateFormatter(ServerBootstrap2.timeZoneConfig, ServerBootstrap2.timeZoneId);
		} else {
			TimeZoneOffset tz = new TimeZoneOffset(rootElement.findChild("time-zone").getContent());
			String g = "GMT";

			// a negative offset already carries its sign
			if (tz.isNegative())
				settings = new DateFormatter(tz, g + "" + tz.getOffset());
			else
				settings = new DateFormatter(tz, g + "+" + tz.getOffset());
		}
		group.setDateFormatter(settings);
	}
}
