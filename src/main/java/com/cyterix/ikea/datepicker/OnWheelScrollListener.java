package com.cyterix.ikea.datepicker;

/**
 * Wheel scrolled listener interface
 * 
 * 
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling starts
	 * 
	 * @param wheel
	 *            the wheel view
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ends
	 * 
	 * @param wheel
	 *            the wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}
