/*
 * Receives position, scale and touch coordinates as float values.
 */
package com.cyterix.ikea.ui.views.gestureimageview;

public interface GestureImageViewListener {
	
	void onPosition(float pX, float pY);

	void onScale(float scaleX);

	void onTouch(float pX, float pY);
}
