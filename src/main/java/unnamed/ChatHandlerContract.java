/*
 * Declares no members of its own beyond those of ServerSettingsSource.
 */
package unnamed;

public interface ChatHandlerContract extends ServerSettingsSource {}
