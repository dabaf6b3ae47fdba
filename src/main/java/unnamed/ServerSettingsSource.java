package unnamed;

import java.io.IOException;

/**
 * A server that is configured first and then started.
 */
public interface ServerSettingsSource {

	/**
	 * Throws IOException when starting fails.
	 */
	void start() throws IOException;
}
