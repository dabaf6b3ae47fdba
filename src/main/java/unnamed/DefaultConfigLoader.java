package unnamed;

import com.alsara.jchat.ServerBootstrap2;

import java.io.File;
import java.io.IOException;

/**
 * Implementation of ServerConfigManager that loads configuration
 * from XML files in a specific directory structure (default/skin/lang).
 * Responsible for managing server, client, color, and language configurations.
 */
public final class DefaultConfigLoader extends ServerConfigManager {
	/**
	 * Builds the path of an entry below the given directory and makes sure
	 * that it does not lead outside of that directory.
	 */
	private static String childPath(final String baseDir, final String name) throws IOException {
		// The joined string is returned as built, not in its canonical form, so callers see the
		// same layout as the other config paths.
		final String path = baseDir + String.valueOf(AppConstants.FILE_SEPARATOR) + name;
		// Canonical form resolves ".." and symbolic links, so a name such as "../other" that ends
		// up outside baseDir is caught here.
		final File base = new File(baseDir).getCanonicalFile();
		final File target = new File(path).getCanonicalFile();
		// Path.startsWith compares whole name elements, so a sibling like "skin2" does not count
		// as lying inside "skin".
		if (!target.toPath().startsWith(base.toPath())) {
			// Every caller catches this along with other exceptions, logs it, and returns null or
			// false.
			throw new IOException("configuration path outside of " + baseDir + ": " + name);
		}
		return path;
	}

	/**
	 * Retrieves server configuration from the default/server.xml file.
	 * @return Message object containing server configuration or null if loading fails.
	 */
	@Override
	public final Message getServerConfig() {
		// Stays null when loading throws, so callers must handle a null result.
		Message config = null;
		try {
			// The file name is fixed and takes no caller input, so it needs no childPath check.
			String configPath = getRootDir() + ServerBootstrap2.groupsFilePath + String.valueOf(AppConstants.FILE_SEPARATOR) + "default" + String.valueOf(AppConstants.FILE_SEPARATOR) + "server.xml";
			config = loadXmlConfig(configPath);
		} catch (Exception e) {
			final String message = "get server configuration error: " + String.valueOf(e);
			// Errors are logged through the logger executor and never rethrown.
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), message, 2));
		}
		return config;
	}
	
	/**
	 * Updates server configuration in the default/server.xml file.
	 * @param config The new server configuration message.
	 * @return true if update successful, false otherwise.
	 */
	@Override
	public final boolean updateServerConfig(final Message config) {
		// Stays false when saving throws.
		boolean result = false;
		try {
			String configPath = getRootDir() + ServerBootstrap2.groupsFilePath + String.valueOf(AppConstants.FILE_SEPARATOR) + "default" + String.valueOf(AppConstants.FILE_SEPARATOR) + "server.xml";
			result = saveXmlConfig(config, configPath);
		} catch (Exception e) {
			final String message = "update server configuration error: " + String.valueOf(e);
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), message, 2));
		}
		return result;
	}

	/**
	 * Retrieves client configuration from the default/client.xml file.
	 * @return Message object containing client configuration or null if loading fails.
	 */
	@Override
	public final Message getClientConfig() {
		Message config = null;
		try {
			String configPath = getRootDir() + ServerBootstrap2.groupsFilePath + String.valueOf(AppConstants.FILE_SEPARATOR)+ "default" + String.valueOf(AppConstants.FILE_SEPARATOR) + "client.xml";
			config = loadXmlConfig(configPath);
		} catch (Exception e) {
			final String message = "get client configuration error: " + String.valueOf(e);
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), message, 2));
		}
		return config;
	}

	/**
	 * Retrieves color configuration for a specific theme.
	 * @param theme The name of the color theme.
	 * @return Message object containing color configuration or null if loading fails.
	 */
	@Override
	public final Message getColorConfig(final String theme) {
		Message config = null;
		try {
			String skinDir = getRootDir() + ServerBootstrap2.groupsFilePath + String.valueOf(AppConstants.FILE_SEPARATOR) + "default" + String.valueOf(AppConstants.FILE_SEPARATOR) + "skin";
			// The theme may hold separators, so the resolved location is checked instead of the
			// raw name. A null theme becomes the literal directory name "null".
			String configPath = childPath(skinDir, theme + String.valueOf(AppConstants.FILE_SEPARATOR) + "color.xml");
			config = loadXmlConfig(configPath);
		} catch (Exception e) {
			final String message = "get color configuration error: " + String.valueOf(e);
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), message, 2));
		}
		return config;
	}

	/**
	 * Retrieves language configuration for a specific language.
	 * @param language The language code.
	 * @return Message object containing language configuration or null if loading fails.
	 */
	@Override
	public final Message getLanguageConfig(final String language) {
		Message config = null;
		try {
			String langDir = getRootDir() + ServerBootstrap2.groupsFilePath + String.valueOf(AppConstants.FILE_SEPARATOR) + "default" + String.valueOf(AppConstants.FILE_SEPARATOR) + "lang";
			// The language sits between a fixed prefix and suffix: "en" gives "language_en.xml".
			String configPath = childPath(langDir, "language_" + language + ".xml");
			config = loadXmlConfig(configPath);
		} catch (Exception e) {
			final String message = "get language configuration error: " + String.valueOf(e);
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), message, 2));
		}
		return config;
	}

	/**
	 * Updates client configuration.
	 * @param config The new client configuration message.
	 * @return true if update successful, false otherwise.
	 */
	@Override
	public final boolean updateClientConfig(final Message config) {
		boolean result = false;
		try {
			String configPath = getRootDir() + ServerBootstrap2.groupsFilePath + String.valueOf(AppConstants.FILE_SEPARATOR) + "default" + String.valueOf(AppConstants.FILE_SEPARATOR) + "client.xml";
			result = saveXmlConfig(config, configPath);
		} catch (Exception e) {
			final String message = "update client configuration error: " + String.valueOf(e);
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), message, 2));
		}
		return result;
	}

	/**
	 * Updates color configuration for a specific theme.
	 * @param theme The theme name.
	 * @param config The new color configuration.
	 * @return true if update successful, false otherwise.
	 */
	@Override
	public final boolean updateColorConfig(final String theme, final Message config) {
		boolean result = false;
		try {
			String skinDir = getRootDir() + ServerBootstrap2.groupsFilePath + String.valueOf(AppConstants.FILE_SEPARATOR) + "default" + String.valueOf(AppConstants.FILE_SEPARATOR) + "skin";
			String configPath = childPath(skinDir, theme + String.valueOf(AppConstants.FILE_SEPARATOR) + "color.xml");
			result = saveXmlConfig(config, configPath);
		} catch (Exception e) {
			final String message = "update color configuration error: " + String.valueOf(e);
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), message, 2));
		}
		return result;
	}

	/**
	 * Updates language configuration for a specific language.
	 * @param language The language code.
	 * @param config The new language configuration.
	 * @return true if update successful, false otherwise.
	 */
	@Override
	public final boolean updateLanguageConfig(final String language, final Message config) {
		boolean result = false;
		try {
			String langDir = getRootDir() + ServerBootstrap2.groupsFilePath + String.valueOf(AppConstants.FILE_SEPARATOR) + "default" + String.valueOf(AppConstants.FILE_SEPARATOR) + "lang";
			String configPath = childPath(langDir, "language_" + language + ".xml");
			result = saveXmlConfig(config, configPath);
		} catch (Exception e) {
			final String message = "update language configuration error: " + String.valueOf(e);
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), message, 2));
		}
		return result;
	}

	/**
	 * Adds a new language configuration.
	 * @param language The language code.
	 * @param config The language configuration to add.
	 * @return true if addition successful, false otherwise.
	 */
	@Override
	public final boolean addLanguageConfig(final String language, final Message config) {
		boolean result = false;
		try {
			String configPath = getRootDir() + ServerBootstrap2.groupsFilePath + String.valueOf(AppConstants.FILE_SEPARATOR) + "default" + String.valueOf(AppConstants.FILE_SEPARATOR) + "lang";
			// The lang directory is checked before the file path is built below it.
			FileUtil.checkDirectoryAccess(configPath);
			String fullPath = childPath(configPath, "language_" + language + ".xml");
			result = saveXmlConfig(config, fullPath);
		} catch (Exception e) {
			final String message = "add language configuration error: " + String.valueOf(e);
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), message, 2));
		}
		return result;
	}

	/**
	 * Adds a new client configuration.
	 * @param config The client configuration to add.
	 * @return true if addition successful, false otherwise.
	 */
	@Override
	public final boolean addClientConfig(final Message config) {
		boolean result = false;
		try {
			// Server and client files sit directly in "default" under fixed names, so no childPath
			// check is used.
			String configPath = getRootDir() + ServerBootstrap2.groupsFilePath + String.valueOf(AppConstants.FILE_SEPARATOR) + "default";
			FileUtil.checkDirectoryAccess(configPath);
			String fullPath = configPath + String.valueOf(AppConstants.FILE_SEPARATOR) + "client.xml";
			result = saveXmlConfig(config, fullPath);
		} catch (Exception e) {
			final String message = "add client configuration error: " + String.valueOf(e);
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), message, 2));
		}
		return result;
	}

	/**
	 * Adds a new color configuration for a specific theme.
	 * @param theme The theme name.
	 * @param config The color configuration to add.
	 * @return true if addition successful, false otherwise.
	 */
	@Override
	public final boolean addColorConfig(final String theme, final Message config) {
		boolean result = false;
		try {
			String skinDir = getRootDir() + ServerBootstrap2.groupsFilePath + String.valueOf(AppConstants.FILE_SEPARATOR) + "default" + String.valueOf(AppConstants.FILE_SEPARATOR) + "skin";
			// The theme directory itself is checked so that the access check and the save both
			// stay under skin. The fixed "color.xml" appended after it cannot leave that
			// directory.
			String configPath = childPath(skinDir, theme);
			FileUtil.checkDirectoryAccess(configPath);
			String fullPath = configPath + String.valueOf(AppConstants.FILE_SEPARATOR) + "color.xml";
			result = saveXmlConfig(config, fullPath);
		} catch (Exception e) {
			final String message = "add color configuration error: " + String.valueOf(e);
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), message, 2));
		}
		return result;
	}

	/**
	 * Adds a new server configuration.
	 * @param config The server configuration to add.
	 * @return true if addition successful, false otherwise.
	 */
	@Override
	public final boolean addServerConfig(final Message config) {
		boolean result = false;
		try {
			String configPath = getRootDir() + ServerBootstrap2.groupsFilePath + String.valueOf(AppConstants.FILE_SEPARATOR) + "default";
			FileUtil.checkDirectoryAccess(configPath);
			String fullPath = configPath + String.valueOf(AppConstants.FILE_SEPARATOR) + "server.xml";
			result = saveXmlConfig(config, fullPath);
		} catch (Exception e) {
			final String message = "add server configuration error: " + String.valueOf(e);
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger), message, 2));
		}
		return result;
	}
}
