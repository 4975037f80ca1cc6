/*
 * Shows two fixed store rows, each with a background picture chosen by position and a "City,
 * State" label taken from the StoreLogic singleton. Tapping a row asks the hosting
 * IkeaMainActivity to open its login screen for that store's StoreId, so the context passed in
 * must be that activity.
 */
package com.cyterix.ikea.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.Store;
import com.cyterix.ikea.logic.StoreLogic;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.utils.Defines;

public class ChooseStoreAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;

	public ChooseStoreAdapter(Context context) {
		mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// The count is fixed at two, matching the two cases of the switch in getView.
		return 2;
	}

	public Object getItem(int position) {
		return StoreLogic.getInstance().getStore(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.store_image_row, parent,
					false);
			holder = new ViewHolder();

			holder.relativeLayoutStore = (RelativeLayout) convertView
					.findViewById(R.id.store_row);
			holder.textViewName = (TextView) convertView
					.findViewById(R.id.store_name);
			holder.imageViewImage = (ImageView) convertView
					.findViewById(R.id.store_image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Store store = StoreLogic.getInstance().getStore(position);

		// The listener is set again on every bind, so a recycled row opens the store for its
		// current position, captured in the final store.
		holder.relativeLayoutStore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((IkeaMainActivity) mContext).openLoginScreen(store.StoreId);

			}
		});
		switch (position) {
		case 0:
			holder.imageViewImage
					.setBackgroundResource(R.drawable.portland_background);
			break;
		case 1:
			holder.imageViewImage
					.setBackgroundResource(R.drawable.tempe_background);
			break;
		}
		// An exception while labeling, such as a null store or a context of another type, is only
		// logged, and the label stays as it was before the failing call.
		try {
			holder.textViewName.setText(store.City + ", " + store.State);
			holder.textViewName.setTypeface(((IkeaMainActivity) mContext)
					.getFont(Defines.VERDANA_BOLD));

		} catch (Exception e) {
			Log.i("choose store adapter", "name city not avlible");
		}


		return convertView;
	}

	class ViewHolder {
		RelativeLayout relativeLayoutStore;
		TextView textViewName;
		ImageView imageViewImage;
	}
}
