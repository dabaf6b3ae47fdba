package unnamed;

/**
 * No-op listener that subclasses override selectively.
 */
public abstract class AbstractEventListener implements EventListener2 {

	public AbstractEventListener() {
	}

	@Override
	public void handle(ClientSession sess, Object msg) {
	}

}
