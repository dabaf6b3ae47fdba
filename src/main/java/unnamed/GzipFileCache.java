package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

/**
 * Reads a file gzipped, keeping the compressed bytes until the file changes.
 */
public final class GzipFileCache implements FileBufferReader {

	/**
	 * Keys are absolute paths; each value is an Object[] of the file's lastModified (Long) and its
	 * gzipped bytes.
	 */
	private final ConcurrentHashMap cache = new ConcurrentHashMap();

	@Override
	public final ChannelBuffer readFile(File file) {
		String key = file.getAbsolutePath();
		Long modified = Long.valueOf(file.lastModified());
		Object[] entry = (Object[]) cache.get(key);
		byte[] zipped = null;
		// A cached entry is used only when lastModified matches exactly, so any change of the
		// timestamp recompresses.
		if (entry != null && entry[0].equals(modified)) {
			zipped = (byte[]) entry[1];
		}
		if (zipped == null) {
			try {
				zipped = Compressor.gzipCompress(Files.readAllBytes(file.toPath()));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			if (zipped == null) {
				throw new IllegalStateException("gzip failed: " + file);
			}
			// Concurrent misses may each compress the file; the last put wins.
			cache.put(key, new Object[] { modified, zipped });
		}
		// A new wrapper per call, so each response reads the shared bytes with its own index.
		return ChannelBuffers.wrappedBuffer(zipped);
	}
}
