package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class ChannelLocator extends GroupInitializer {

	@Override
	protected final void onInit(ChatGroup context) {

	}

	@Override
	protected final void onAttach(ChatGroup context) {

	}

	@Override
	protected final String buildFilePath(ChatGroup context, Message msg) {
		String ret = super.buildFilePath(context, msg);
		return ret + AppConstants.FILE_SEPARATOR + context.getGroupName();
	}

	@Override
	protected final String buildUrlPath(ChatGroup context, Message msg) {
		String ret = super.buildUrlPath(context, msg);
		return ret + "/" + context.getGroupName();
	}

	@Override
	public final ChatGroup findChannel(String name) {
		ChatGroup context = null;
		try {
			if (name.length() > 0) {
				name = name.toLowerCase();
				context = super.findChannel(name);
				if (context == null) {
					synchronized (name) {
						if (ServerBootstrap2.getPluginRegistry().hasPlugin(name, true)) {
							context = ServerBootstrap2.getPluginRegistry().getPlugin(name);
							if (!this.init(context)) {
								context = null;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			context = null;
		}

		return context;
	}

	@Override
	public final void onRelease(ChatGroup context) {

	}

	@Override
	public final int getPriority() {
		return 1;
	}
}
