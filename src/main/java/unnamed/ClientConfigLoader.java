package unnamed;

import com.alsara.jchat.metadata.ResourceLoader;

import org.apache.log4j.Logger;

/**
 * Maps config element names to short codes for the client and keeps the last encoded config
 * cached.
 */
public class ClientConfigLoader extends NameTranslator {

	private static final Logger logger = Logger.getLogger(ClientConfigLoader.class);
	
	private Message cachedConfig = null;
	
	private String skin = "default";
	
	private String language = "*";
	
	public ClientConfigLoader(PermissionChecker handler) {
		super(handler);
		
		super.getIgnoredNames().add("ad");
		super.getIgnoredNames().add("profileUrl");
		super.getIgnoredNames().add("facebookBarApplication");
		super.getIgnoredNames().add("webBarButton");
		
		super.getSingleValueKeys().add("item");
		
		super.getBooleanKeys().add("item");
		super.getBooleanKeys().add("expendStyleType");
		super.getBooleanKeys().add("popStyleType");
		super.getBooleanKeys().add("type");
		super.getBooleanKeys().add("seq");
	}

	@Override
	protected final void initialize() {
		// Codes in this map and the primary map are all distinct as written, e.g. seq becomes b9
		// and item becomes b7. Changing a code changes what getConfig and getTemplate return.
		super.getSecondaryNames().put("src", "b5");
		super.getSecondaryNames().put("iconSrc", "b6");
		super.getSecondaryNames().put("duration", "b8");
		super.getSecondaryNames().put("seq", "b9");
		super.getSecondaryNames().put("type", "c0");
		super.getSecondaryNames().put("msg", "c1");
		super.getSecondaryNames().put("href", "c2");
		super.getSecondaryNames().put("value", "c3");
		super.getSecondaryNames().put("enable", "c5");
		super.getSecondaryNames().put("menuTipName", "c6");
		super.getSecondaryNames().put("name", "c7");
		super.getSecondaryNames().put("width", "c8");
		super.getSecondaryNames().put("height", "c9");
		super.getSecondaryNames().put("mask", "d1");
		super.getSecondaryNames().put("expendStyleType", "d3");
		super.getSecondaryNames().put("popStyleType", "d4");
		super.getSecondaryNames().put("embedUrl", "d6");
		super.getSecondaryNames().put("enableEditProfile", "d9");
		super.getSecondaryNames().put("enableProfileInPopupMenu", "e0");
		super.getSecondaryNames().put("url", "f2");
		super.getSecondaryNames().put("id", "f3");
		super.getSecondaryNames().put("showButtonName", "f4");
		
		// Top-level element codes. CONFIG is b4, the element EditClientConfigHandler attaches as a
		// template.
		super.getPrimaryNames().put("language", "a0");
		super.getPrimaryNames().put("skin", "a1");
		super.getPrimaryNames().put("logo", "a2");
		super.getPrimaryNames().put("groupSegMSG", "a3");
		super.getPrimaryNames().put("group", "a4");
		super.getPrimaryNames().put("forceLogin", "a5");
		super.getPrimaryNames().put("enableGuestLogin", "a6");
		super.getPrimaryNames().put("displayMemberList", "a7");
		super.getPrimaryNames().put("displayHelp", "a8");
		super.getPrimaryNames().put("displayAbout", "a9");
		super.getPrimaryNames().put("displayBottomLogo", "b0");
		super.getPrimaryNames().put("displayCancel", "b1");
		super.getPrimaryNames().put("displayRegister", "b2");
		super.getPrimaryNames().put("ad", "b3");
		super.getPrimaryNames().put("CONFIG", "b4");
		super.getPrimaryNames().put("item", "b7");
		super.getPrimaryNames().put("facebookBarApplication", "c4");
		super.getPrimaryNames().put("profileUrl", "d2");
		super.getPrimaryNames().put("codeShared", "d5");
		super.getPrimaryNames().put("defaultSelectGuest", "d7");
		super.getPrimaryNames().put("profile", "d8");
		super.getPrimaryNames().put("displayLogout", "e1");
		super.getPrimaryNames().put("displayAddButton", "e2");
		super.getPrimaryNames().put("webBarButton", "e3");
		super.getPrimaryNames().put("facebookLike", "e4");
		super.getPrimaryNames().put("facebookFanPage", "e5");
		super.getPrimaryNames().put("twitter", "e6");
		super.getPrimaryNames().put("googlePlusOne", "e7");
		super.getPrimaryNames().put("youtube", "e8");
		super.getPrimaryNames().put("share", "e9");
		super.getPrimaryNames().put("scrollToTop", "f0");
		super.getPrimaryNames().put("translatePage", "f1");
	}

	/**
	 * Stores a clone rather than the caller's message. Update is tried first and add only if
	 * update fails; the result is true if either one succeeds.
	 */
	public final boolean saveConfig(Message config) {
		boolean validated = false;
		Message temp = config.clone();
		if (getCache().updateClientConfiguration(temp) || getCache().addClientConfiguration(temp)) {
			validated = true;
		}
		return validated;
	}

	/**
	 * Fills entries missing from the stored config with those of the bundled default. Writes back
	 * only when mergeMissing reports a change.
	 */
	public final Message loadConfig() {
		Message config = getCache().getClientConfiguration();
		
		boolean updated = false;
		if (this.mergeMissing(ResourceLoader.loadClientConfig(), config, false)) {
			updated = true;
		}
		if (updated) {
			this.saveConfig(config);
		}
		// Refreshed on every load, so getSkin and getDefaultLanguage reflect the last loaded
		// config. Before any load they return default and *.
		this.skin = config.findChild("skin").getParam("value").getContent();
		this.language = config.findChild("language").getParam("value").getContent();
		
		return config;
	}

	/**
	 * With useCache, returns the cached encoded config if one exists. Otherwise it reloads,
	 * encodes and replaces the cache, even when useCache is false. Returns null and logs when
	 * loading throws.
	 */
	public final Message getConfig(boolean useCache) {
		Message config = null;
		if (useCache) {
			config = this.cachedConfig;
		}
		try {
			if (config == null) {
				config = loadConfig();
				if (config != null) {
					config = super.encodeNames(config);
					this.cachedConfig = config;
				}
			}
		} catch (Exception ex) {
			config = null;
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), "load client configuration error: "+ex, 2));
		}
		
		return config;
	}

	/**
	 * Passing null makes the next getConfig reload from the store.
	 */
	public final void setCachedConfig(Message cachedConfig) {
		this.cachedConfig = cachedConfig;
	}

	/**
	 * The named element of the bundled client configuration, in codes like the client's edits.
	 */
	public final Message getTemplate(String name) {
		return super.encodeNames(ResourceLoader.loadClientConfig().findChild(name));
	}

	public final String getSkin() {
		return this.skin;
	}

	public final String getDefaultLanguage() {
		return this.language;
	}

}
