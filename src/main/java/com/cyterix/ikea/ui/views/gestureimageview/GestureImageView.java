package com.cyterix.ikea.ui.views.gestureimageview;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image view that the animations of this package update; they only use it as a type.
 */
public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}
}
