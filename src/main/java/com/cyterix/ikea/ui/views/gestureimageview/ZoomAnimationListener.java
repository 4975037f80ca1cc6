/*
 * Zoom callback: a factor with its x and y point, then completion.
 */
package com.cyterix.ikea.ui.views.gestureimageview;

public interface ZoomAnimationListener {

	void onZoom(float pZoomFactor, float pX, float pY);
	void onComplete();
}
