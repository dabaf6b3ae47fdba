package unnamed;

/**
 * Support chatroom message broadcast
 */
public final class ChatBroadcaster {

	private final ChatGroup room;

	/**
	 * Constructor for ChatBroadcaster.
	 * @param room the chatroom
	 */
	public ChatBroadcaster( ChatGroup room) {
		this.room = room;
	}

	/**
	 * Sends the message to every connection of the chatroom.
	 *
	 * @param msg the message
	 */
	public final void send(Message msg) {
		// A snapshot is iterated, so connections joining or leaving during the send do not disturb
		// the loop.
		MainConnection[] array = room.getConnectionRegistry().getAllConnections();

		MainConnection conn;
		for (int i = 0; i < array.length; i ++) {
			conn = array[i];
			conn.trySend(msg);
			conn.sendExtra(msg);
		}
	}	
}
