package unnamed;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Per-session state of FrameDecoder: the bytes of the message not yet terminated, and the count
 * of trailing zero bytes seen so far.
 */
final class PacketBuffer {

	private final IoBuffer buffer;

	private int position = 0;

	PacketBuffer(FrameDecoder decoder) {
		// Starts at 256 bytes and grows as needed, so a longer message is kept whole.
		buffer = IoBuffer.allocate(256).setAutoExpand(true);
	}

	IoBuffer getBuffer() {
		return buffer;
	}

	int getPosition() {
		return position;
	}

	void setPosition(int position) {
		this.position = position;
	}

	void append(IoBuffer in) {
		// Copies the remaining bytes of in, expanding the buffer if needed.
		buffer.put(in);
	}
}
