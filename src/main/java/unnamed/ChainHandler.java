/*
 * Base for chained handlers: forward passes data on to next, or drops it when next is unset.
 */
package unnamed;

public abstract class ChainHandler implements ResponseCallback {
	protected ChainHandler next;

	public final void forward(ClientSession session, Object data) {
		if (this.next != null) {
			this.next.handle(session, data);
		}
	}
}
