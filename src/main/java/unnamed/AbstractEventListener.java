/*
 * Base SessionEventListener whose handle method ignores every session and message it receives.
 */
package unnamed;

public abstract class AbstractEventListener implements SessionEventListener {

	public AbstractEventListener() {
	}

	@Override
	public void handle(ClientSession sess, Object msg) {
	}

}
