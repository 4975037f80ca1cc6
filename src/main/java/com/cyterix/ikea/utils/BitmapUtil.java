/*
 * Static helpers that resize, shrink, crop-to-cover and decode Android bitmaps. Most resizers fix
 * one side and derive the other from the aspect ratio before calling Bitmap.createScaledBitmap.
 * File decoding takes two passes: a bounds-only decode feeds getBestBitmapOptionsForSampling and
 * getBestScale to choose an inSampleSize, then the file is reopened and decoded with it.
 * getCameraPhotoOrientation turns a photo's EXIF orientation into degrees.
 */
package com.cyterix.ikea.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds no state; every method is static and works only on its arguments.
 */
public class BitmapUtil {

	/**
	 * Fixes the width at 220 and scales the height to match: a 440x300 bitmap gives scale 0.5 and
	 * a 220x150 result, with the height truncated by the int cast.
	 */
	public static Bitmap resizeImage(Bitmap mBitmap) {
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();

		float bitmapScale = (float) (220 / (width * 1.0));
		int newHeight = (int) (height * bitmapScale);
		Bitmap bitmap = Bitmap.createScaledBitmap(mBitmap, 220, newHeight, true);
		return bitmap;
	}

	/**
	 * Scales through a Matrix, and because newHeight comes from the aspect ratio both factors are
	 * equal: for 400x200 and newWidth 100, ratio is 2, newHeight 50 and both factors 0.25.
	 */
	public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float ratio = (float) width / (float) height;

		float newHeight = newWidth / ratio;
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = newHeight / height;

		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();

		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return resizedBitmap;

	}

	/**
	 * Returns the input itself when it already fits, otherwise a smaller bitmap; the limit is
	 * compared with whatever BitmapHelper.sizeOf reports.
	 */
	public static Bitmap reduceImage(Bitmap image, int maxSize) {

		// Shrink by 10% per step until the bitmap fits in maxSize
		while (BitmapHelper.sizeOf(image) > maxSize) {
			// Each pass starts from the previous pass's bitmap, so shrinking compounds: 1000x800
			// becomes 900x720, then 810x648, about 81% of the pixels per pass.
			int width = image.getWidth();
			int height = image.getHeight();
			width = (int) (float) (width - width * 0.1);
			height = (int) (float) (height - height * 0.1);
			image = Bitmap.createScaledBitmap(image, width, height, true);

		}

		return image;
	}

	/**
	 * Matches the side whose size is closer to its wanted value and derives the other from the
	 * aspect ratio. For a 500-wide, 1000-high image and 200x200 wanted, the height gap 800 beats
	 * the width gap 300, so it divides by 2.5 and gives 200 wide by 400 high.
	 */
	public static Bitmap resizeProfileImage(Bitmap mBitmap, float wantedHeight,
			float wantedWidth) {
		float imageHeight = mBitmap.getHeight();
		float imageWidth = mBitmap.getWidth();
		Bitmap bitmap;

		if (Math.abs((imageHeight - wantedHeight)) > Math.abs((imageWidth - wantedWidth))) {
			// Resize to the width

			float factor = imageWidth / wantedWidth;
			float newHeight = imageHeight / factor;
			bitmap = Bitmap.createScaledBitmap(mBitmap, (int) wantedWidth,
					(int) newHeight, true);
		} else {
			// Resize to the height
			float factor = imageHeight / wantedHeight;
			float newWidth = imageWidth / factor;
			bitmap = Bitmap.createScaledBitmap(mBitmap, (int) newWidth,
					(int) wantedHeight, true);
		}
		return bitmap;
	}

	/**
	 * Resize the image source image to a desired size
	 *
	 * @param mBitmap
	 *            image to be resize
	 * @param wantedHeight
	 *            wanted height
	 * @param wantedWidth
	 *            wanted width
	 * @return
	 */
	public static Bitmap resizeImage(Bitmap mBitmap, int wantedHeight,
			int wantedWidth) {
		int width = mBitmap.getWidth();// image width
		int height = mBitmap.getHeight();// image height
		// Stretches to exactly wantedWidth by wantedHeight, ignoring the aspect ratio; the
		// parameters come height first while createScaledBitmap takes width first.
		Bitmap bitmap = Bitmap.createScaledBitmap(mBitmap, wantedWidth,
				wantedHeight, true);
		return bitmap;
	}

	/**
	 * Resize the image source image to the wanted height, keeping its aspect ratio
	 *
	 * @param mBitmap
	 *            image to be resize
	 * @param wantedHeight
	 *            wanted height
	 * @return
	 */
	public static Bitmap resizeImage(Bitmap mBitmap, int wantedHeight) {
		int width = mBitmap.getWidth();// image width
		int height = mBitmap.getHeight();// image height
		// Dividing in float keeps the fraction: a 200x100 bitmap with wantedHeight 50 gets factor
		// 0.5 and width 100, and the cast truncates any remainder.
		float factor = wantedHeight / (float) height;
		float newWidth = factor * width;
		Bitmap bitmap = Bitmap.createScaledBitmap(mBitmap, (int) newWidth,
				wantedHeight, true);
		return bitmap;
	}

	/**
	 * Resize the image to the wanted width, keeping its aspect ratio
	 *
	 * @param mBitmap
	 *            image bitmap
	 * @param width
	 *            screen width
	 * @param height
	 *            screen height
	 * @return resize bitmap
	 */
	public static Bitmap resizeImage(Bitmap mBitmap, int height, int width,
			int wantedHeight, int wantedWidth) {

		int imageWidth = mBitmap.getWidth();
		int imageHeight = mBitmap.getHeight();

		// Height follows wantedWidth through the image's aspect ratio: a 300x200 image with
		// wantedWidth 150 gives factor 0.5 and height 100.
		float factor = wantedWidth / (float) imageWidth;
		float newHeight = factor * imageHeight;
		// Passes false for filtering, so scaling runs without bilinear filtering.
		return Bitmap.createScaledBitmap(mBitmap, wantedWidth, (int) newHeight,
				false);
	}

	/**
	 * Scales bm1 so it covers bm2 on both sides, then crops the overflowing side around its centre
	 * to bm2's size. A null bm1 gives null, a null bm2 returns bm1 as is, and any exception gives
	 * null.
	 */
	public static Bitmap scaleBitmapToFit(Bitmap bm1, Bitmap bm2) {
		try {
			if (bm1 == null)
				return null;
			if (bm2 == null)
				return bm1;

			int currentWidth = bm1.getWidth();
			int currentHeight = bm1.getHeight();
			int maxWidth = bm2.getWidth();
			int maxHeight = bm2.getHeight();
			float scale = getHowMuchToScale(currentWidth, currentHeight,
					maxWidth, maxHeight);
			// A scale of exactly 1 skips both scaling and cropping, so bm1 comes back unchanged.
			if (scale != 1.0f) {
				int newWidth = Math.round(currentWidth * scale);
				int newHeight = Math.round(currentHeight * scale);
				bm1 = Bitmap.createScaledBitmap(bm1, newWidth, newHeight, false);
				if (bm1 != null) {
					// Cropping runs only when rounding leaves one side exactly equal to bm2's.
					// 400x300 into 200x200 scales by 0.667 to 267x200, and the 67 extra columns
					// are trimmed by starting at x 33 and keeping 200.
					if (newWidth == maxWidth && newHeight > maxHeight) {
						int yPixelsToReduceBitmap = newHeight - maxHeight;
						bm1 = Bitmap.createBitmap(bm1, 0,
								yPixelsToReduceBitmap / 2, newWidth, newHeight
										- yPixelsToReduceBitmap);
					} else if (newHeight == maxHeight && newWidth > maxWidth) {
						int xPixelsToReduceBitmap = newWidth - maxWidth;
						bm1 = Bitmap.createBitmap(bm1,
								xPixelsToReduceBitmap / 2, 0, newWidth
										- xPixelsToReduceBitmap, newHeight);
					}
				}
			}
		} catch (Exception e) {
			return null;
		}

		return bm1;
	}

	/**
	 * Every branch ends on the larger of the two multipliers, so one side matches the target and
	 * the other meets or exceeds it; an oversized bitmap shrinks and a small one grows.
	 */
	private static float getHowMuchToScale(int currentWidth, int currentHeight,
			int maxWidth, int maxHeight) {
		float widthMultiplier = (maxWidth / (float) currentWidth);
		float heightMultiplier = (maxHeight / (float) currentHeight);
		float scale = 1.0f;

		if (currentWidth > maxWidth || currentHeight > maxHeight) {
			if (widthMultiplier <= 1 && heightMultiplier >= 1) {
				scale = heightMultiplier;
			} else if (widthMultiplier >= 1 && heightMultiplier <= 1) {
				scale = widthMultiplier;
			} else if (widthMultiplier > heightMultiplier) {
				scale = widthMultiplier;
			} else {
				scale = heightMultiplier;
			}
		} else {
			if (widthMultiplier > heightMultiplier)
				scale = widthMultiplier;
			else
				scale = heightMultiplier;
		}

		return scale;
	}

	/**
	 * Extract bitmap from image path
	 *
	 * @param path
	 * @param avatarImageWidth
	 * @param avatarImageHeight
	 * @return
	 */
	public static Bitmap getBitmapFromPath(String path, int avatarImageWidth,
			int avatarImageHeight) {
		// Opens the file twice because the bounds-only pass consumes the first stream. A null path
		// returns null; an IO failure prints the stack trace and returns null.
		FileInputStream fis;
		Bitmap bm = null;
		if (path != null) {
			try {
				fis = new FileInputStream(path);
				BitmapFactory.Options bestBitmapOptionsForSampling = getBestBitmapOptionsForSampling(
						fis, avatarImageWidth, avatarImageHeight);
				fis.close();
				fis = new FileInputStream(path);
				bm = BitmapFactory.decodeStream(
						fis, null,
						bestBitmapOptionsForSampling);
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bm;
	}

	/**
	 *
	 * @param inputStream
	 *            - input stream
	 * @param fitWidth
	 *            - fitting width of the image we need
	 * @param fitHeight
	 *            - fitting height of the image we need
	 * @return {@link BitmapFactory.Options}
	 */
	private static BitmapFactory.Options getBestBitmapOptionsForSampling(
			InputStream inputStream, float fitWidth, float fitHeight) {
		// inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
		BitmapFactory.Options maxScaledBitmapOptions = new BitmapFactory.Options();
		maxScaledBitmapOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(inputStream, null, maxScaledBitmapOptions);
		int bitmapWidth = maxScaledBitmapOptions.outWidth;
		int bitmapHeight = maxScaledBitmapOptions.outHeight;

		// The smaller of the two fit ratios sets the scale: a 4000x3000 image fit to 1000x1000
		// gives ratios 0.25 and 0.33, scale 0.25 and inSampleSize 4.
		float scale = getBestScale(bitmapWidth, bitmapHeight, fitWidth,
				fitHeight);
		// Create a sample bitmap that will exceed the size
		// of the fit width but still be smaller than the original bitmap
		BitmapFactory.Options scaledBitmapOptions = new BitmapFactory.Options();
		// ratio:
		double sampleSize = (1.0 / scale);
		// The cast truncates, so 1/0.3 gives 3; an image smaller than the fit size has a scale
		// above 1 and gets a sample size of 0, which BitmapFactory treats like 1.
		scaledBitmapOptions.inSampleSize = (int) sampleSize;
		return scaledBitmapOptions;
	}

	/**
	 * Returns the smaller ratio; when both are equal, heightRatio is used.
	 */
	private static float getBestScale(int bitmapWidth, int bitmapHeight,
			float minWidth, float minHeight) {
		float widthRatio = minWidth / bitmapWidth;
		float heightRatio = minHeight / bitmapHeight;
		float scale;
		if (widthRatio < heightRatio) {
			scale = widthRatio;
		} else {
			scale = heightRatio;
		}
		return scale;
	}

	/**
	 * Converts the EXIF orientation to 0, 90, 180 or 270. Orientations other than the three
	 * rotations, a missing tag, or any exception all give 0.
	 */
	public static int getCameraPhotoOrientation(Context context, Uri imageUri) {
		int rotate = 0;
		try {
			context.getContentResolver().notifyChange(imageUri, null);
			// Only the URI's path part is used, so it must name a local file that ExifInterface
			// can open.
			File imageFile = new File(imageUri.getPath());
			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotate;
	}

	/**
	 * Same two-pass decode as getBitmapFromPath, but reading a file in the app's private storage
	 * through openFileInput; a missing file or IO failure gives null.
	 */
	public static Bitmap extractSavedImage(Context context,
			String mImageFileName, float expectedWidth, float expectedHeight) {
		Bitmap imageBitmap = null;
		FileInputStream opener = null;
		try {
			opener = context.openFileInput(mImageFileName);
			BitmapFactory.Options bestBitmapOptionsForSampling = getBestBitmapOptionsForSampling(
					opener, expectedWidth, expectedHeight);
			opener.close();
			opener = context.openFileInput(mImageFileName);
			imageBitmap = BitmapFactory.decodeStream(opener, null,
					bestBitmapOptionsForSampling);
			opener.close();
		} catch (FileNotFoundException e) {

			imageBitmap = null;
		} catch (IOException e) {

			imageBitmap = null;
		}
		return imageBitmap;
	}

}
