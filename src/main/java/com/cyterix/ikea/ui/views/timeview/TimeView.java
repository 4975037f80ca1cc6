package com.cyterix.ikea.ui.views.timeview;

import com.cyterix.ikea.ui.views.TimeObject;

/**
 * The two setVals overloads take values from either a TimeObject or another TimeView.
 */
public interface TimeView {

	String getTimeText();

	/**
	 * @return the endTime
	 */
	long getEndTime();

	/**
	 * @return the startTime
	 */
	long getStartTime();

	/*
	 * @return the outOfBounds
	 */
	boolean isOutOfBounds();

	void setVals(TimeObject timeObject);

	void setVals(TimeView timeView);

	/**
	 * @param outOfBounds
	 *            the outOfBounds to set
	 */
	void setOutOfBounds(boolean outOfBounds);
}
