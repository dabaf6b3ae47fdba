package unnamed;

import com.alsara.jchat.metadata.ResourceLoader;

import org.apache.log4j.Logger;

public class ServerConfigLoader extends NameTranslator {
	
	private static final Logger log = Logger.getLogger(ServerConfigLoader.class); 
	
	private Message cachedConfig = null;
	
	public ServerConfigLoader(PermissionChecker context) {
		super(context);
	}
	
	/**
	 * Works on a copy, so the caller's element is never changed. Tries an update first and falls
	 * back to an insert. Returns false only when both fail.
	 */
	public final boolean saveConfig(Message config) {
		Message temp = config.clone();
		if (getCache().updateServerConfiguration(temp) 
				|| this.getCache().addServerConfiguration(temp)) {
			return true;
		}
		return false;
	} 
	
	/**
	 * With cache set, a cached config skips the remote read. A null read is never cached. Any
	 * exception is logged and gives null.
	 */
	public final Message loadConfig(boolean cache) {
		Message config = null;
		if (cache) {
			config = this.cachedConfig;
		}
		if (config == null) {
			try {
				config = getCache().getServerConfiguration();
				// When merging in the bundled server config changes the config, the result is
				// written back.
				if (this.mergeConfig(ResourceLoader.loadServerConfig(), config, false)) {
					this.saveConfig(config);
				}
				if (config != null) {
					this.cachedConfig = config;
				}
			} catch(Exception e) {
				config = null;
				LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(log), 
						"load server configuration error: "+e, 2));
			}
		}
		return config;
	}

	public final void setCachedConfig(Message cachedConfig) {
		this.cachedConfig = cachedConfig;
	}

	// The callers reach the three operations under other names as well.

	public final Message load(boolean cache) {
		return loadConfig(cache);
	}

	public final Message getConfig(boolean cache) {
		return loadConfig(cache);
	}

	public final Message toMessage(boolean cache) {
		return loadConfig(cache);
	}

	public final boolean save(Message config) {
		return saveConfig(config);
	}

	public final boolean update(Message config) {
		return saveConfig(config);
	}

	public final void setConfig(Message config) {
		setCachedConfig(config);
	}
}
