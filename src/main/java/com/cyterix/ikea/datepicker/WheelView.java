package com.cyterix.ikea.datepicker;

import android.content.Context;
import android.view.View;

/**
 * The wheel that the listeners of this package report on; they only use it as a type.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
