/*
 * Builds a title-less dialog showing a title text and a list of options, each row an icon beside a
 * label. The constructor inflates the layout and fills a private adapter from the two arrays. A
 * tapped row's position goes to the listener set through setOnItemClickListener, with this dialog
 * as the DialogInterface.
 */
package com.cyterix.ikea.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterix.ikea.R;

import java.util.ArrayList;

public class ChooseOptionDialog extends Dialog {

	private Context _context;
	private DialogInterface.OnClickListener _onClickListener;

	public ChooseOptionDialog(Context context, String[] options,
			Drawable[] icons, String title) {
		super(context);

		_context = context;
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogLayout = inflater.inflate(
				R.layout.list_view_dialog, null);
		setContentView(dialogLayout);
		ListView listView = (ListView) dialogLayout
				.findViewById(R.id.select_image_dialog_list_view);

		TextView dialogTitle = (TextView) dialogLayout
				.findViewById(R.id.dialog_title);
		dialogTitle.setText(title);
		SelectOptionAdapter adapter = new SelectOptionAdapter(options, icons);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// There is no null check, so setOnItemClickListener must be called before the user
				// can tap a row.
				_onClickListener.onClick(ChooseOptionDialog.this, position);
			}
		});

	}

	public void setOnItemClickListener(DialogInterface.OnClickListener listener) {
		_onClickListener = listener;
	}

	private class SelectOptionAdapter extends BaseAdapter {

		private ArrayList<Option> _options = new ArrayList<Option>();

		/**
		 * Pairs texts and icons by index; the texts decide the row count, so icons needs at least
		 * as many entries as optionsTexts.
		 */
		public SelectOptionAdapter(String[] optionsTexts, Drawable[] icons) {

			for (int i = 0; i < optionsTexts.length; i++) {
				_options.add(new Option(icons[i], optionsTexts[i]));
			}
		}

		@Override
		public int getCount() {
			return _options.size();
		}

		@Override
		public Option getItem(int position) {
			return _options.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, the same value the listener receives.
			return position;
		}

		@Override
		public View getView(int position, View rowView,
				ViewGroup parent) {
			// Inflates only when the list has no recycled row to reuse; recycled rows are refilled
			// below either way.
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) _context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(
						R.layout.select_image_item_, null);

			}

			ImageView iconView = (ImageView) rowView
					.findViewById(R.id.select_image_item_icon);
			TextView textView = (TextView) rowView
					.findViewById(R.id.select_image_item_text);
			iconView.setImageDrawable(getItem(position).icon);
			textView.setText(getItem(position).text);

			return rowView;
		}

	}

	private class Option {
		public Drawable icon;
		public String text;

		public Option(Drawable icon, String text) {
			this.icon = icon;
			this.text = text;
		}
	}
}
