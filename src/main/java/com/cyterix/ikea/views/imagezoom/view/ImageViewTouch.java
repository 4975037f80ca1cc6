package com.cyterix.ikea.views.imagezoom.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.cyterix.ikea.views.imagezoom.easing.Cubic;
import com.cyterix.ikea.views.imagezoom.easing.Easing;

/**
 * An image fitted into the view that zooms with a pinch (1x to 4x) or a double tap (to 2.5x and
 * back), and pans with a drag while zoomed. The image never leaves a gap at an edge it covers.
 */
public class ImageViewTouch extends ImageView {

	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2.5f;
	private static final long ZOOM_DURATION = 300;
	private static final long FRAME = 16;

	/** Fits the image into the view. */
	private final Matrix baseMatrix = new Matrix();
	/** The user's zoom and pan, applied after baseMatrix. */
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final RectF bounds = new RectF();
	private final float[] values = new float[9];
	private final Easing easing = new Cubic();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public ImageViewTouch(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(isZoomed() ? 1f : DOUBLE_TAP_ZOOM, e.getX(), e.getY(), ZOOM_DURATION);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!isZoomed() || e2.getPointerCount() > 1)
					return false;
				panBy(-distanceX, -distanceY);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Null while the ImageView constructor runs.
		if (zoomMatrix != null) {
			zoomMatrix.reset();
			fitImage();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress())
			gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * The user's zoom, 1 when the image is just fitted.
	 */
	public float getScale() {
		zoomMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	public boolean isZoomed() {
		return getScale() > 1.01f;
	}

	private void fitImage() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0
				|| getHeight() == 0)
			return;
		baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		keepInView();
		applyMatrix();
	}

	private void applyMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(zoomMatrix);
		setImageMatrix(displayMatrix);
	}

	private void zoomTo(float scale, float centerX, float centerY) {
		float delta = Math.max(1f, Math.min(MAX_ZOOM, scale)) / getScale();
		zoomMatrix.postScale(delta, delta, centerX, centerY);
		keepInView();
		applyMatrix();
	}

	/**
	 * Zooms step by step, one step per frame, eased out over the duration.
	 */
	private void zoomTo(final float scale, final float centerX, final float centerY, final long duration) {
		final long start = SystemClock.uptimeMillis();
		final float from = getScale();
		new Runnable() {
			@Override
			public void run() {
				long time = Math.min(duration, SystemClock.uptimeMillis() - start);
				zoomTo((float) easing.easeOut(time, from, scale - from, duration), centerX, centerY);
				if (time < duration)
					postDelayed(this, FRAME);
			}
		}.run();
	}

	private void panBy(float dx, float dy) {
		zoomMatrix.postTranslate(dx, dy);
		keepInView();
		applyMatrix();
	}

	/**
	 * Moves the zoomed image so that it is centred on each axis where it is smaller than the view,
	 * and leaves no gap where it is larger.
	 */
	private void keepInView() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(zoomMatrix);
		bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		displayMatrix.mapRect(bounds);
		zoomMatrix.postTranslate(shift(bounds.left, bounds.right, getWidth()),
				shift(bounds.top, bounds.bottom, getHeight()));
	}

	private static float shift(float start, float end, float size) {
		if (end - start <= size)
			return (size - (end - start)) / 2 - start;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}
}
