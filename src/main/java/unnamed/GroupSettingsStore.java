package unnamed;

/**
 * A group's settings store: the database settings blocks plus the server, client, color and
 * language configurations and the two log flushes.
 */
public interface GroupSettingsStore extends DbConfigSource {

	boolean updateServerConfiguration(Message serverConfiguration);

	Message getServerConfiguration();

	boolean addServerConfiguration(Message serverConfiguration);

	/**
	 * GroupStoreRouter.closeSessions calls both flushes, message logs first, before a group stops.
	 */
	boolean flushMessageLogs();

	boolean flushGroupLogs();

	boolean addClientConfiguration(Message clientConfiguration);

	boolean updateClientConfiguration(Message clientConfiguration);

	Message getClientConfiguration();

	/**
	 * Color and language entries are kept per name. The same name is used to add, update and read
	 * one.
	 */
	boolean addColorConfiguration(String colorName, Message colorConfiguration);

	boolean updateColorConfiguration(String colorName, Message colorConfiguration);

	Message getColorConfiguration(String colorName);

	boolean addLanguageConfiguration(String languageName, Message languageConfiguration);

	boolean updateLanguageConfiguration(String languageName, Message languageConfiguration);

	Message getLanguageConfiguration(String languageName);
}
