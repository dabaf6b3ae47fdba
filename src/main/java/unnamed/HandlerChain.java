package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ordered handlers of one transport: a message is offered to each in the order they were
 * added, and the first that takes it ends the walk.
 */
public final class HandlerChain {

	/**
	 * Copy-on-write, so handlers can be added while messages are walking the list.
	 */
	private final CopyOnWriteArrayList handlers = new CopyOnWriteArrayList();

	public final void addHandler(HandlerBase handler) {
		handlers.add(handler);
	}

	public final void handle(ClientSession session, Object message) {
		// A message that no handler takes is dropped without notice.
		for (int i = 0; i < handlers.size(); i++) {
			if (((HandlerBase) handlers.get(i)).handleMessage(session, message)) {
				return;
			}
		}
	}
}
