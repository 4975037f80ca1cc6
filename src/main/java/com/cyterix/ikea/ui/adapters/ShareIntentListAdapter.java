/*
 * Reuses the recycled row or inflates a new one from layoutRes, finds its image and text views
 * through findChild, and reloads the icon and label on every call, because a reused row still
 * shows an earlier item.
 */
package com.cyterix.ikea.ui.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the apps that can share: each ResolveInfo's icon and label, shown in the ImageView and
 * the TextView that the row layout holds (its direct children, found by type).
 */
public class ShareIntentListAdapter extends ArrayAdapter<Object> {

	/**
	 * Kept here because getView is overridden and inflates rows itself.
	 */
	private final int layoutRes;

	public ShareIntentListAdapter(Context context, int layoutRes, Object[] items) {
		super(context, layoutRes, items);
		this.layoutRes = layoutRes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);

		PackageManager pm = getContext().getPackageManager();
		// Items are typed Object, but each must be a ResolveInfo, or this cast throws
		// ClassCastException.
		ResolveInfo info = (ResolveInfo) getItem(position);
		ImageView icon = (ImageView) findChild(row, ImageView.class);
		TextView label = (TextView) findChild(row, TextView.class);
		if (icon != null)
			icon.setImageDrawable(info.loadIcon(pm));
		if (label != null)
			label.setText(info.loadLabel(pm));
		return row;
	}

	/**
	 * Checks the row itself, then its direct children in order, and returns the first match. Views
	 * nested deeper are never found, so that part of the row stays unset.
	 */
	private static View findChild(View row, Class<? extends View> type) {
		if (type.isInstance(row))
			return row;
		if (row instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) row;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (type.isInstance(group.getChildAt(i)))
					return group.getChildAt(i);
			}
		}
		return null;
	}
}
