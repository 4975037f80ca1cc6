package com.cyterix.ikea.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class BitmapHelper {

	/**
	 * The bytes the bitmap's pixels take, for example 4 * 100 * 50 = 20000 for a 100x50 ARGB_8888
	 * bitmap.
	 */
	public static int sizeOf(Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * Scales the bitmap, keeping its aspect ratio, until it covers newWidth x newHeight, then cuts
	 * the overflowing side equally from both ends. For example 200x100 into 50x50 scales to 100x50
	 * and keeps the middle 50x50.
	 */
	public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
		int width = source.getWidth();
		int height = source.getHeight();
		float scale = Math.max((float) newWidth / width, (float) newHeight / height);
		int scaledWidth = Math.max(newWidth, Math.round(width * scale));
		int scaledHeight = Math.max(newHeight, Math.round(height * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true);

		int left = (scaledWidth - newWidth) / 2;
		int top = (scaledHeight - newHeight) / 2;
		return ImageUtils.cropBitmap(scaled, new Rect(left, top, left + newWidth, top + newHeight));
	}
}
