package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class ChannelLocator extends GroupInitializer {

	@Override
	public final void onBeforeStart(ChatGroup context) {

	}

	@Override
	public final void initDefaults(ChatGroup context) {

	}

	@Override
	protected final String getExportPath(ChatGroup context, Message msg) {
		String ret = super.getExportPath(context, msg);
		return ret + AppConstants.FILE_SEPARATOR + context.getGroupName();
	}

	@Override
	protected final String getServerUrl(ChatGroup context, Message msg) {
		String ret = super.getServerUrl(context, msg);
		return ret + "/" + context.getGroupName();
	}

	@Override
	public final ChatGroup getGroup(String name) {
		// An empty or null name, or any failure while loading, yields null; failures are logged
		// first.
		ChatGroup context = null;
		try {
			if (name.length() > 0) {
				// Names are lowercased so differently cased requests reach the same group.
				name = name.toLowerCase();
				context = super.getGroup(name);
				if (context == null) {
					// Locking on the interned name lets concurrent callers for one group start it
					// only once. The second lookup inside the lock finds a group another thread
					// just started.
					synchronized (name.intern()) {
						if ((context = super.getGroup(name)) == null && ServerBootstrap2.getServerRegistry().hasGroup(name, true)) {
							context = ServerBootstrap2.getServerRegistry().getPlugin(name);
							// A group that fails to start is not returned.
							if (!this.startGroup(context)) {
								context = null;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "get group -- " + name + " error: " + ex, 2));
			context = null;
		}

		return context;
	}

	@Override
	public final void createDesktopPackage(ChatGroup context) {

	}

	@Override
	public final int getStatusCode() {
		return 1;
	}
}
