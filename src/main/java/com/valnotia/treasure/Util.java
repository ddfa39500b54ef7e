package com.valnotia.treasure;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/** The bitmap as JPEG, its quality lowered until it is no more than maxKb kilobytes. */
	public static byte[] bitmapBytes(Bitmap bmp, int maxKb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Without the reset each pass would append to the earlier output, and the size could never
		// fall.
		while (out.size() > maxKb * 1024 && quality > 0) {
			out.reset();
			quality -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}
}
