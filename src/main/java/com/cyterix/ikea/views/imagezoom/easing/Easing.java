package com.cyterix.ikea.views.imagezoom.easing;

/**
 * Time runs from 0 to totalDuration. The cubic implementation adds endValue to startValue as a
 * change rather than approaching it as a target.
 */
public interface Easing
{
	/**
	* EaseInOut
	* @param time - Elapsed time
	* @param startValue - Starting position
	* @param endValue - Position to move until
	* @param totalDuration - The duration of the tween
	* @return number - The next position of the tween
	*/
	@SuppressWarnings("UnusedDeclaration") 
	double easeInOut(double time, double startValue, double endValue, double totalDuration);

	/**
	* EaseIn
	* @param time - Elapsed time
	* @param startValue - Starting position
	* @param endValue - Position to move until
	* @param totalDuration - The duration of the tween
	* @return number - The next position of the tween
	*/
	@SuppressWarnings("UnusedDeclaration") 
	double easeIn(double time, double startValue, double endValue, double totalDuration);

	/**
	* EaseOut
	* @param time - Elapsed time
	* @param startValue - Starting position
	* @param endValue - Position to move until
	* @param totalDuration - The duration of the tween
	* @return number - The next position of the tween
	*/
	@SuppressWarnings("UnusedDeclaration") 
	double easeOut(double time, double startValue, double endValue, double totalDuration);
}
