/*
 * Converts each rectangle pixel from NV21 to RGB with JFIF coefficients, clamped to 0..255, and
 * writes the image at quality/100.
 */
package hk.garnovia.games.stubs;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import android.graphics.Rect;
import android.graphics.YuvImage;

/**
 * Stand-in for the camera's JPEG encoder: YuvImage.compressToJpeg encodes the NV21 crop as a real
 * JPEG (javax.imageio), where Robolectric's own YuvImage writes nothing.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {

	@RealObject
	private YuvImage realYuvImage;

	@Implementation
	protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) throws IOException {
		byte[] nv21 = realYuvImage.getYuvData();
		int width = realYuvImage.getWidth();
		int chroma = width * realYuvImage.getHeight();
		BufferedImage image = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < rectangle.height(); y++) {
			for (int x = 0; x < rectangle.width(); x++) {
				int px = rectangle.left + x, py = rectangle.top + y;
				int luma = nv21[py * width + px] & 0xff;
				int uv = chroma + (py / 2) * width + (px / 2) * 2;
				int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
				int r = clamp(luma + 1.402 * v), g = clamp(luma - 0.344 * u - 0.714 * v), b = clamp(luma + 1.772 * u);
				image.setRGB(x, y, (r << 16) | (g << 8) | b);
			}
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality / 100f);
		ImageOutputStream out = ImageIO.createImageOutputStream(stream);
		writer.setOutput(out);
		writer.write(null, new IIOImage(image, null, null), param);
		out.close();
		writer.dispose();
		// Always returns true and reads the data as NV21 even for a YUY2 image, unlike Android.
		return true;
	}

	private static int clamp(double value) {
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}
}
