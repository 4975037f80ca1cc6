/*
 * Single callback receiving the x and y values of a move.
 */
package com.cyterix.ikea.ui.views.gestureimageview;

public interface MoveAnimationListener {

	void onMove(float pX, float pY);
}
