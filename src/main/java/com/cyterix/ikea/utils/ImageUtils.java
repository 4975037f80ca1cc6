/*
 * Bitmap helpers. They read a file's size from its header, decode it downsampled, scale it to fit
 * a box while keeping the aspect ratio, and center it on a fixed-size canvas. They can also flip
 * or rotate it, crop it and write it as PNG. The usual path runs from fitImage(path) to
 * parseJpegSize, then to the retrying sampleSizeOpenBitmap loop, and finally to fitImage(bitmap),
 * which calls calculateFitImage. The only shared state is the static lastSampleSize, which each
 * decode attempt overwrites.
 */
package com.cyterix.ikea.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
	/**
	 * The private constructor blocks instances; every member is static.
	 */
	private ImageUtils() {

	}

	/**
	 * Scales to the fitted size without padding, so one side of the result is usually smaller than
	 * the box. The base bitmap is not recycled.
	 */
	public static Bitmap fitImageNoMargin(Bitmap baseImage, int width,
			int height) {
		Point pt = calculateFitImage(baseImage, width, height, null);
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(baseImage,
				pt.x, pt.y, true);

		return resizedBitmap;

	}

	public static Bitmap sampleSizeOpenBitmapByWidth(String path,
			int width,Bitmap.Config config) {
		// The sample size is the integer ratio of file width to target width, with a floor of 1.
		// For example, a 4000-pixel-wide file with width 1000 decodes at sample size 4. width must
		// be non-zero or the division throws ArithmeticException.
		Point size = ImageUtils.parseJpegSize(path, null);
		int sampleSize = Math.max(size.x / width, 1);
		Bitmap bitmap = sampleSizeOpenBitmap(path, sampleSize);
		return bitmap;

	}

	public static Bitmap fitImage(String path, int width, int height, Bitmap.Config config) {
		Point size = parseJpegSize(path, null);
		// The smaller of the two ratios is used, so the decoded image stays at least as large as
		// the box on both sides. For example, a 4000x3000 file into 800x800 gives rw=5 and rh=3,
		// so it decodes at sample 3 before being fitted.
		int rw = size.x / width;
		int rh = size.y / height;
		int sampleSize = Math.min(rw, rh);
		sampleSize = Math.max(sampleSize, 1);

		Bitmap bitmap = sampleSizeOpenBitmap(path, sampleSize, config);
		bitmap = fitImage(bitmap, width, height, config, true);

		return bitmap;

	}

	/**
	 * Holds the sample size of the latest decode call that returned without throwing. It is global
	 * to all callers.
	 */
	public static int lastSampleSize = 1;

	/**
	 * Scales the base to its fitted size and optionally recycles the base, which the caller must
	 * not use afterwards. It then draws the scaled image centered on a new width×height bitmap,
	 * defaulting to RGB_565. For example, 1333x1000 into 800x800 fits to 800x600 and is drawn at
	 * offset (0,100). The margins keep the new bitmap's initial zero pixels.
	 */
	public static Bitmap fitImage(Bitmap baseImage, int width, int height,
			Bitmap.Config newConfig, boolean doRecycleBase) {
		if (baseImage == null) {
			throw new RuntimeException("baseImage is null");
		}
		if (newConfig == null) {
			newConfig = Bitmap.Config.RGB_565;
		}

		Point resizedP = calculateFitImage(baseImage, width, height, null);
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(baseImage,
				resizedP.x, resizedP.y, true);
		if(doRecycleBase) {
			baseImage.recycle();
		}
		Bitmap returnBitmap = Bitmap.createBitmap(width, height, newConfig);
		Canvas canvas = new Canvas(returnBitmap);
		canvas.drawBitmap(resizedBitmap, (width - resizedP.x) / 2,
				(height - resizedP.y) / 2, null);

		// The scaled copy is freed because only its pixels drawn into returnBitmap are returned.
		resizedBitmap.recycle();
		return returnBitmap;
	}

	/**
	 * Takes the smaller of the two scale ratios and scales the matching side, while the other side
	 * keeps the box size. For example, for 1333x1000 into 800x800 the ratios are 0.6 and 0.8, so
	 * the height becomes 600. If width or height is 0, the box is returned unchanged. Passing a
	 * receiver reuses it instead of allocating a new Point.
	 */
	public static Point calculateFitImage(Bitmap baseImage, int width,
			int height, Point receiver) {
		if (baseImage == null) {
			throw new RuntimeException("baseImage is null");
		}

		if (receiver == null) {
			receiver = new Point();
		}

		int dw = width;
		int dh = height;

		if(dw != 0 && dh != 0) {
			double waspect = (double) dw / baseImage.getWidth();
			double haspect = (double) dh / baseImage.getHeight();
			if (waspect > haspect) {
				dw = (int) (baseImage.getWidth() * haspect);
			} else {
				dh = (int) (baseImage.getHeight() * waspect);
			}
		}

		receiver.x = dw;
		receiver.y = dh;

		return receiver;
	}

	/**
	 * Same as the four-argument form, but it leaves the base bitmap alive.
	 */
	public static Bitmap toTextureImage(Bitmap baseImage, int width, int height) {
		return toTextureImage(baseImage, width, height, false);
	}

	/**
	 * PNG is lossless, so the quality argument 1 has no effect. The result is compress()'s success
	 * flag, or false if closing fails. An unopenable path throws FileNotFoundException.
	 */
	public static boolean writeAsPng(Bitmap bitmap, String output) throws FileNotFoundException {
		FileOutputStream out = new FileOutputStream(output);
		boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 1, out);
		try {
			out.close();
		} catch (IOException e) {
			return false;
		}
		return written;
	}

	public static Bitmap toTextureImage(Bitmap baseImage, int width,
			int height, boolean recycle) {

		int owidth = baseImage.getWidth();
		int oheight = baseImage.getHeight();

		// The negative vertical scale mirrors the image top to bottom, so the result is
		// width×height and upside down.
		float scaleWidth = ((float) width) / owidth;
		float scaleHeight = ((float) height) / oheight;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, -scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(baseImage, 0, 0, owidth,
				oheight, matrix, true);


		if (recycle) {
			baseImage.recycle();
		}
		Log.i("myapp", "resized:" + resizedBitmap.getWidth() + "x"
				+ resizedBitmap.getHeight());

		return resizedBitmap;
	}

	/**
	 * After scaling and flipping, it rotates by +90 or −90 degrees. The output is therefore height
	 * wide and width tall. The base is never recycled here.
	 */
	public static Bitmap toRotateTextureImage(Bitmap baseImage, int width,
			int height, boolean rotateRight) {

		int owidth = baseImage.getWidth();
		int oheight = baseImage.getHeight();

		float scaleWidth = ((float) width) / owidth;
		float scaleHeight = ((float) height) / oheight;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, -scaleHeight);
		if (rotateRight) {
			matrix.postRotate(90);
		} else {
			matrix.postRotate(-90);
		}
		Bitmap resizedBitmap = Bitmap.createBitmap(baseImage, 0, 0, owidth,
				oheight, matrix, true);

		Log.i("myapp", "resized:" + resizedBitmap.getWidth() + "x"
				+ resizedBitmap.getHeight());

		return resizedBitmap;
	}

	public static Bitmap sampleSizeOpenBitmap(String path, int startSize, Bitmap.Config config) {
		BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
		// A null config lets the decoder choose its own pixel format.
		bitmapOption.inPreferredConfig = config;
		return sampleSizeOpenBitmap(path, startSize, bitmapOption);
	}

	/**
	 * Makes up to 10 attempts, raising the sample size by 1 each time; startSize 2 tries 2 through
	 * 11. A null decode triggers a GC hint. Errors such as OutOfMemoryError are caught and logged
	 * instead of propagating. The loop stops on success or when the options' mCancel flag is set,
	 * and returns null if every attempt fails.
	 */
	public static Bitmap sampleSizeOpenBitmap(String path, int startSize, BitmapFactory.Options bitmapOption) {
		int inSampleSize = startSize;
		Bitmap bitmap = null;
		for (int i = 0; i < 10; i++) {
			try {
				bitmapOption.inSampleSize = inSampleSize;

				bitmap = BitmapFactory.decodeFile(path, bitmapOption);
				lastSampleSize = inSampleSize;
				if (bitmap == null) {
					System.gc();
				}

			} catch (Error error) {
				Log.i("imageutils", "faild load:" + inSampleSize + " " + path);
			}
			if (bitmap != null || bitmapOption.mCancel) {
				break;
			}
			inSampleSize++;
		}
		return bitmap;
	}

	/**
	 * Chooses the sample size the same way as fitImage(path), but returns the decoded bitmap
	 * without fitting it.
	 */
	public static Bitmap sampleSizeOpenBitmap(String path, int width, int height, Bitmap.Config config) {
		Point size = parseJpegSize(path, null);
		int rw = size.x / width;
		int rh = size.y / height;
		int sampleSize = Math.min(rw, rh);
		sampleSize = Math.max(sampleSize, 1);

		return  sampleSizeOpenBitmap(path, sampleSize, config);
	}

	public static Bitmap sampleSizeOpenBitmap(String path, int startSize) {
		return sampleSizeOpenBitmap(path, startSize, (Bitmap.Config)null);
	}
	public static final String[] imageExtensions = {"jpg", "png", "jpeg", "gif" };
	/**
	 * Matches a dot plus a listed extension, ignoring case. "photo.JPG" is true, while a bare
	 * "jpg" is false. A null name throws NullPointerException.
	 */
	public static boolean isImageFile(String name) {
		for (int i = 0; i < imageExtensions.length; ++i) {
			if (name.toLowerCase().endsWith("." + imageExtensions[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies the rect region by drawing the source shifted by (-left,-top) onto a new bitmap with
	 * the same config. For example, rect (10,20,110,70) gives 100x50. Parts of the rect outside
	 * the source stay as zero pixels.
	 */
	public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
	    int w = rect.right - rect.left;
	    int h = rect.bottom - rect.top;
	    Bitmap ret = Bitmap.createBitmap(w, h, bitmap.getConfig());
	    Canvas canvas = new Canvas(ret);
	    canvas.drawBitmap(bitmap, -rect.left, -rect.top, null);
	    return ret;
	}

	/**
	 * Reads only the header bounds, so no pixel memory is allocated. Any format BitmapFactory can
	 * read works. When the file cannot be decoded BitmapFactory reports -1, and callers then clamp
	 * the sample size to 1.
	 */
	public static Point parseJpegSize(String path, Point receiver) {
		if (receiver == null) {
			receiver = new Point();
		}

		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, option);

		receiver.x = option.outWidth;
		receiver.y = option.outHeight;

		return receiver;
	}
}
