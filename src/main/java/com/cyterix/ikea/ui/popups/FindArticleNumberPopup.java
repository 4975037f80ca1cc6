/*
 * Shows a dialog that zooms in and explains how to find an article number. It inflates a layout,
 * sets its text to Verdana and hands it to the IkeaDialog singleton. The context must be a
 * BaseIkeaActivity for the font lookup.
 */
package com.cyterix.ikea.ui.popups;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.ui.activities.BaseIkeaActivity;
import com.cyterix.ikea.ui.views.IkeaDialog;
import com.cyterix.ikea.utils.Defines;

public class FindArticleNumberPopup {

	private Dialog mDialog;
	
	public void showPopup(Context context, Dialog dialogParam)
	{	
		mDialog = dialogParam;
		LayoutInflater layoutInflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LinearLayout view = (LinearLayout)layoutInflater.inflate(R.layout.add_how_to_find_article_dialog, null, false);	
		TextView how_to_find_text_view = (TextView) view.findViewById(R.id.how_to_find_text_view);
		how_to_find_text_view.setTypeface(((BaseIkeaActivity) context).getFont(Defines.VERDANA));
		// This replaces dialogParam in mDialog, so the caller's own reference is not updated. The
		// close button dismisses this new dialog.
		mDialog = IkeaDialog.getInstance(context).createDialog(true, 0, context.getResources().getString(R.string.how_to_find_an_article_number), 13, view, R.style.dialog_zoom_in_anim, "", false, new IkeaDialog.onClickDialogButton() {					
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		}, null);								
	}
}
