/*
 * Fling callback: onMove gets each frame's offset, onComplete follows the final move.
 */
package com.cyterix.ikea.ui.views.gestureimageview;

public interface FlingAnimationListener {

	void onMove(float pX, float pY);
	void onComplete();
}
