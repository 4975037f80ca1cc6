/*
 * Cubic easing curves that treat endValue as the change added to startValue, so each returns
 * startValue plus endValue when time equals totalDuration.
 */
package com.cyterix.ikea.views.imagezoom.easing;

public class Cubic implements Easing
{

	@Override 
	public double easeInOut(double time, double startValue, double endValue, double totalDuration) {
		// Time is rescaled to 0..2, with the first half accelerating and the second half
		// decelerating.
		time /= totalDuration / 2;
		if (time < 1) {
			return endValue / 2 * time * time * time + startValue;
		}
		time -= 2;
		return endValue / 2 * (time * time * time + 2) + startValue;
	}

	@Override 
	public double easeIn(double time, double startValue, double endValue, double totalDuration) {
		double ts = (time /= totalDuration) * time;
		double tc = ts * time;
		return startValue + endValue * (tc);
	}

	@Override 
	public double easeOut(double time, double startValue, double endValue, double totalDuration) {
		time = time / totalDuration - 1;
		double tc = time * time * time;
		return startValue + endValue * (tc + 1);
	}
}
