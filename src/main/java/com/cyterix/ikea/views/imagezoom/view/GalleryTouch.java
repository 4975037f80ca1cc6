package com.cyterix.ikea.views.imagezoom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * A Gallery of ImageViewTouch images. Every touch also goes to the image shown; the gallery pages
 * only while that image is not zoomed and only one finger is down.
 */
public class GalleryTouch extends Gallery {

	/** True while the current touch belongs to the image alone. */
	private boolean imageGesture;

	public GalleryTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Every touch comes to onTouchEvent, which shares it with the image shown.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		View selected = getSelectedView();
		ImageViewTouch image = selected instanceof ImageViewTouch ? (ImageViewTouch) selected : null;
		if (image != null) {
			MotionEvent local = MotionEvent.obtain(event);
			local.offsetLocation(-image.getLeft(), -image.getTop());
			image.onTouchEvent(local);
			local.recycle();
		}

		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			imageGesture = image != null && image.isZoomed();
		} else if (!imageGesture && event.getPointerCount() > 1) {
			// A pinch starts: the gallery lets go of the drag it had begun.
			imageGesture = true;
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (imageGesture)
			return true;
		return super.onTouchEvent(event);
	}
}
