package unnamed;

import java.util.Locale;

import javax.imageio.plugins.jpeg.JPEGImageWriteParam;

public final class JpegQualityWriteParam extends JPEGImageWriteParam {

	public JpegQualityWriteParam() {
		super(Locale.getDefault());
	}

	/**
	 * Stores the quality directly, without the superclass compression-mode checks; only the 0 to 1
	 * range is enforced.
	 */
	@Override
	public final void setCompressionQuality(float quality) {
		if (quality < 0.0F || quality > 1.0F) {
			throw new IllegalArgumentException("Quality out-of-bounds!");
		}
		this.compressionQuality = quality;
	}
}
