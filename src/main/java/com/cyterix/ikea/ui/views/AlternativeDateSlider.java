package com.cyterix.ikea.ui.views;

import android.app.Dialog;
import android.content.Context;

/**
 * The date slider dialog; its one user only asks whether it is showing.
 */
public class AlternativeDateSlider extends Dialog {

	public AlternativeDateSlider(Context context) {
		super(context);
	}
}
