/*
 * Reads files by passing each request to its own GzipFileCache and returning that buffer
 * unchanged.
 */
package unnamed;

import java.io.File;

import org.jboss.netty.buffer.ChannelBuffer;

public final class GzipFileReader implements FileBufferReader {

    private FileBufferReader delegate = new GzipFileCache();

    @Override
    public final ChannelBuffer readFile(File file) {
        return delegate.readFile(file);
    }
}
