/*
 * Feeds an ExpandableListView that serves as a side menu, built from ExpandMenuGroup objects and
 * their ExpandMenuChild items. Group rows are drawn either expanded (orange, collapse arrow, down
 * icon) or collapsed (white and gray, drop-down arrow, up icon), and a group with an empty name
 * shrinks to a one-pixel separator. Child rows of TYPE_LIST_MANAGMENT show only an icon and a
 * name; any other child is either a top child with a selected background or a nested row that
 * looks up its item count and current-list status in UserLogic's user. Every row is inflated new
 * instead of recycled, and the context must be an IkeaMainActivity for its fonts.
 */
package com.cyterix.ikea.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.ExpandMenuChild;
import com.cyterix.ikea.entities.ExpandMenuGroup;
import com.cyterix.ikea.logic.UserLogic;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.utils.Defines;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class ExpandMenuAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList<ExpandMenuGroup> groups;
	private ImageLoader imageLoader;

	public ExpandMenuAdapter(Context context, ArrayList<ExpandMenuGroup> groups) {

		this.context = context;
		this.groups = groups;
		imageLoader = ImageLoader.getInstance();
		// Sets up the process-wide ImageLoader with a default configuration only if nothing has
		// initialized it yet; a configuration made elsewhere first is kept.
		if (!imageLoader.isInited()) {

			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			imageLoader.handleSlowNetwork(true);
			imageLoader.handleSlowNetwork(true);
		}

	}

	/**
	 * Both positions index straight into the lists, so out-of-range values throw.
	 */
	public ExpandMenuChild getChild(int groupPosition, int childPosition) {

		ArrayList<ExpandMenuChild> chList = groups.get(groupPosition).getItems();
		return chList.get(childPosition);
	}

	/**
	 * Child ids are unique only within a group: child 0 of every group has id 0.
	 */
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ExpandMenuChild child = getChild(groupPosition, childPosition);
		LayoutInflater infalInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (child.getType() == ExpandMenuChild.TYPE_LIST_MANAGMENT) {
			// Inflating with a null root builds a new row on each call and ignores the layout's
			// root parameters; the convertView passed in is never reused.
			convertView = infalInflater.inflate(R.layout.menu_child_item, null);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			// An icon resource of -1 or less means no icon, and the layout's own image stays.
			if (child.getIconResource() > -1) {
				icon.setImageResource(child.getIconResource());
			}

			TextView tv = (TextView) convertView.findViewById(R.id.tvChild);

			String name = child.getName();
			tv.setText(name);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tv.setTypeface(((IkeaMainActivity) context)
					.getFont(Defines.VERDANA));

		} else {
			convertView = infalInflater.inflate(R.layout.menu_child_item, null);
			LinearLayout nested_child_item = (LinearLayout) convertView
					.findViewById(R.id.nested_child_item);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			if (child.getIconResource() > -1) {
				icon.setImageResource(child.getIconResource());
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tvChild);
			TextView tv_more = (TextView) convertView
					.findViewById(R.id.tvChild_more);
			View bottomLine = convertView.findViewById(R.id.line);
			if (child.getType() != ExpandMenuChild.TYPE_LIST_MANAGMENT)
				tv.setText(child.getName());
			tv.setTypeface(((IkeaMainActivity) context)
					.getFont(Defines.VERDANA));
			tv_more.setTypeface(((IkeaMainActivity) context)
					.getFont(Defines.VERDANA_BOLD));
			// Only a child marked as bottom shows the line below it.
			if (child.isBottomChild()) {
				bottomLine.setVisibility(View.VISIBLE);
			} else {
				bottomLine.setVisibility(View.GONE);
			}
			// A top child hides the orange marker, takes a mutated copy of the selected-item
			// background, and splits the row by weight between name and count.
			if (child.isTopChild()) {

				convertView.findViewById(R.id.orangeLine).setVisibility(
						View.GONE);
				Drawable buttonDrawable = context.getResources().getDrawable(
						R.drawable.menu_item_sel);
				// Make sure that we don't alter the shared Drawable state
				buttonDrawable.mutate();
				nested_child_item.setBackgroundDrawable(buttonDrawable);

				// The weights 0.55 + 0.30 add up to 0.85, the same share the name gets alone when the
				// count is hidden.
				if (tv_more.getVisibility() == View.VISIBLE) {
					LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT, 0.55f);
					tv.setLayoutParams(nameParams);

					LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT, 0.30f);
					tv_more.setLayoutParams(countParams);

				} else {
					LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT, 0.85f);
					tv.setLayoutParams(nameParams);

				}

				nested_child_item.setPadding(0, 0, 0, 0);
				// These sizes in sp follow the user's font scale. The nested rows below use dip, which
				// does not.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				tv_more.setTextColor(context.getResources().getColor(
						R.color.gray_2d2d2d));
				tv_more.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

			} else {

				convertView.findViewById(R.id.orangeLine).setVisibility(
						View.VISIBLE);

				Drawable buttonDrawable = context.getResources().getDrawable(
						R.drawable.menu_sub_item_background);
				// Make sure that we don't alter the shared Drawable state
				buttonDrawable.mutate();
				nested_child_item.setBackgroundDrawable(buttonDrawable);
				// number stays 0 when no list in the user has this tag as its ListId, so such a
				// list row shows "(0)"; when several lists match, the last one's count wins.
				int number = 0;
				// Only a NumberFormatException thrown inside is caught and printed; the row then
				// keeps number 0 and the typeface it had.
				try {
					for (int i = 0; i < UserLogic.getInstance().getUser().Lists
							.size(); i++) {
						if (UserLogic.getInstance().getUser().Lists.get(i).ListId
								.equals(child.getTag())) {
							number = UserLogic.getInstance().getUser().Lists
									.get(i).UserListDetails.ListItemCount;

						}

					}
					// the current list is shown in bold
					if (UserLogic.getInstance().getUser().List.ListId
							.equals(child.getTag())) {
						tv.setTypeface(((IkeaMainActivity) context)
								.getFont(Defines.VERDANA_BOLD));
					}
					else
						tv.setTypeface(((IkeaMainActivity) context)
								.getFont(Defines.VERDANA));

				} catch (NumberFormatException e) {

					e.printStackTrace();
				}

				// action entries show no item count
				if (!child.getTag().equals("browse")
						&& !child.getTag().equals("scan")
						&& !child.getTag().equals("snap")
						&& !child.getTag().equals("product")
						&& !child.getTag().equals("create_new_list")
						&& !child.getTag().equals("call")
						&& !child.getTag().equals("chat")
						&& !child.getTag().equals("faq"))
				{

					// A list whose ListItemCount is 12 shows "(12)". A negative count leaves the
					// count view visible with the layout's own text.
					if (number >= 0) {

						tv_more.setVisibility(View.VISIBLE);
						tv_more.setText("(" + number + ")");
					} else {
						tv_more.setVisibility(View.VISIBLE);
					}
				} else {
					tv_more.setVisibility(View.GONE);
				}

				// Nested rows always give the name weight 0.85, whether or not the count is shown.
				LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 0.85f);
				tv.setLayoutParams(nameParams);

				tv.setTextColor(context.getResources().getColorStateList(
						R.color.gray_2d2d2d));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

			}

		}
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		ArrayList<ExpandMenuChild> chList = groups.get(groupPosition).getItems();
		return chList.size();
	}

	public Object getGroup(int groupPosition) {

		return groups.get(groupPosition);
	}

	public int getGroupCount() {

		return groups.size();
	}

	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ExpandMenuGroup group = (ExpandMenuGroup) getGroup(groupPosition);
		LayoutInflater infalInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Group rows are also inflated new on every call, so each state below starts from the
		// layout's defaults.
		convertView = infalInflater.inflate(R.layout.menu_group_item, null);

		FrameLayout icon_frame = (FrameLayout) convertView
				.findViewById(R.id.icon_frame);
		LinearLayout main_group_view = (LinearLayout) convertView
				.findViewById(R.id.main_group_view);
		LinearLayout nest_group_view = (LinearLayout) convertView
				.findViewById(R.id.nest_group_view);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

		ImageView indecator = (ImageView) convertView
				.findViewById(R.id.indecator);

		TextView tv = (TextView) convertView.findViewById(R.id.tvGroup);
		tv.setText(group.getName());
		tv.setTypeface(((IkeaMainActivity) context)
				.getFont(Defines.VERDANA));

		// Only an exactly empty name makes a separator; a null name falls through to the normal
		// styling.
		if (group.getName() != null && group.getName().equals("")) {

			// an unnamed group acts as a thin separator
			main_group_view.setBackgroundColor(Color.WHITE);

			ViewGroup.LayoutParams separatorParams = nest_group_view.getLayoutParams();
			// The height is set in pixels, so the separator is one physical pixel at any screen
			// density.
			separatorParams.height = 1;
			nest_group_view.setLayoutParams(separatorParams);

		} else {

			if (isExpanded) {

				nest_group_view.setBackgroundColor(context.getResources()
						.getColor(R.color.orange_f5892c));

				icon_frame.setBackgroundColor(context.getResources().getColor(
						R.color.orange_f5892c));

				// The collapsed branch sets no text color, which works only because the row is
				// newly inflated and keeps the layout's default.
				tv.setTextColor(context.getResources().getColor(R.color.white));
				indecator.setImageResource(R.drawable.menu_collapsearrow2);

				// As with child icons, a value of -1 or less keeps the layout's image.
				if (group.getDownIconResource() > -1) {
					icon.setImageResource(group.getDownIconResource());
				}

			} else {

				nest_group_view.setBackgroundColor(Color.WHITE);
				icon_frame.setBackgroundColor(context.getResources().getColor(
						R.color.gray_ebebeb));

				indecator.setImageResource(R.drawable.drop_down_arrow_1);

				if (group.getUpIconResource() > -1) {
					icon.setImageResource(group.getUpIconResource());
				}

			}
		}

		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Turns textView white when a touch on convertView moves or lifts; returning false leaves the
	 * view's own click and press handling running.
	 */
	private void changeTextColorOnClick(View convertView, final TextView textView) {
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
					Log.d("TEST", "onTouch: UP");
					textView.setTextColor(Color.WHITE);
					break;

				}

				return false;
			}
		});

	}

}
