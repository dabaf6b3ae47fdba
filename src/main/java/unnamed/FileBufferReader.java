/*
 * Reads a file into a Netty ChannelBuffer for sending.
 */
package unnamed;

import java.io.File;

import org.jboss.netty.buffer.ChannelBuffer;

public interface FileBufferReader {
	public ChannelBuffer readFile(final File fileToSend);
}
