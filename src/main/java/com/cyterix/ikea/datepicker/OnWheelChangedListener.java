package com.cyterix.ikea.datepicker;

/**
 * 
 * Listener for WheelView changing
 * 
 * 
 */
public interface OnWheelChangedListener {
	/**
	 * Fires on value changing
	 * 
	 * @param wheel
	 *            WheelView that changed the value
	 * @param oldValue
	 *            Old wheel value
	 * @param newValue
	 *            New wheel value
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
