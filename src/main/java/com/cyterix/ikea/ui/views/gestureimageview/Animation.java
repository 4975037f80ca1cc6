package com.cyterix.ikea.ui.views.gestureimageview;

/**
 * Implementations return true to be updated again and false once finished; FlingAnimation treats
 * timeDiff as milliseconds.
 */
public interface Animation {
	
	/**
	 * Called while animation is running.
	 * @param view
	 * @param timeDiff
	 * @return boolean true if animation is not completed
	 */
	boolean update(GestureImageView view, long timeDiff);
	
}
