package unnamed;

import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.DefaultFileRegion;

/**
 * Releases a file region (and closes its file) once its write has finished.
 */
public final class FileRegionCloser implements ChannelFutureListener {

	private final DefaultFileRegion region;

	/**
	 * @param owner the handler that wrote the region
	 */
	public FileRegionCloser(Object owner, DefaultFileRegion region) {
		this.region = region;
	}

	@Override
	public final void operationComplete(ChannelFuture future) {
		// Called whether the write succeeded, failed or was cancelled, so the region is released
		// in every case.
		region.releaseExternalResources();
	}
}
