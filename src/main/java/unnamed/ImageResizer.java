package unnamed;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBufferOutputStream;
import org.jboss.netty.buffer.ChannelBuffers;

/**
 * Builds the JPEG previews of stored image files.
 */
public final class ImageResizer {

	/**
	 * Scales the image to fit width x height, keeping its proportions and never enlarging it, and
	 * encodes it as JPEG at the given quality.
	 */
	public final ChannelBuffer resizeImage(int width, int height, float quality, BufferedImage image) throws IOException {
		// 800x600 into 200x200 gives scale 0.25 and a 200x150 preview; a 100x50 image stays
		// 100x50, since scale is capped at 1.
		double scale = Math.min(1.0, Math.min((double) width / image.getWidth(), (double) height / image.getHeight()));
		// At least one pixel per side, so a very thin image still gives a valid preview.
		int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
		int h = Math.max(1, (int) Math.round(image.getHeight() * scale));

		// RGB without alpha, so transparent areas come out black.
		BufferedImage preview = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = preview.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(image, 0, 0, w, h, null);
		} finally {
			g.dispose();
		}

		JpegQualityWriteParam param = new JpegQualityWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality);

		// next() throws NoSuchElementException when no JPEG writer is installed.
		ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();
		ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();
		ImageOutputStream out = ImageIO.createImageOutputStream(new ChannelBufferOutputStream(buffer));
		try {
			writer.setOutput(out);
			writer.write(null, new IIOImage(preview, null, null), param);
		} finally {
			// The writer and stream are released even when encoding fails; the buffer is returned
			// only on success.
			writer.dispose();
			out.close();
		}
		return buffer;
	}
}
