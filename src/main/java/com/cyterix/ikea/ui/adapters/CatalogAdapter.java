/*
 * Lists catalog categories and filters them by title as the user types. The adapter holds two
 * lists: categories, which is what the rows show, and fullist, a clone taken in the constructor or
 * in updateList that every filter pass searches, so both narrowing and widening a query start from
 * the full set. Rows whose ParentCategory is "0" show the top-level block with a rounded image
 * loaded through one Picasso instance held in a static field; other rows show only a sub-category
 * name. publishResults swaps the shown list on the UI thread and then asks the NoResultInterface
 * to check for an empty result.
 */
package com.cyterix.ikea.ui.adapters;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.Categories;
import com.cyterix.ikea.entities.Category;
import com.cyterix.ikea.interfaces.NoResultInterface;
import com.cyterix.ikea.ui.activities.BaseIkeaActivity;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.RoundedRectTransformation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

public class CatalogAdapter extends BaseAdapter implements Filterable {
	/**
	 * The list the rows are drawn from; a filter pass replaces it.
	 */
	private Categories categories = null;
	/**
	 * The filter source, left unchanged by filtering and replaced only by the constructor and
	 * updateList.
	 */
	private Categories fullist = null;
	private Context mContext;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private NoResultInterface noResultInterface;
	private int deviceW;

	/**
	 * One Picasso per process, built by the first constructor call and kept by every later adapter
	 * along with the memory cache sized there.
	 */
	static Picasso picasso;

	/**
	 * ctx must be an Activity, because it is cast to read the window's display, and getView later
	 * casts it to BaseIkeaActivity for fonts.
	 */
	public CatalogAdapter(Categories categories, Context ctx,
			NoResultInterface noResultInterface) {
		this.categories = categories;
		this.fullist = (Categories) this.categories.clone();
		mContext = ctx;
		this.noResultInterface = noResultInterface;
		this.inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.options = new DisplayImageOptions.Builder().cacheInMemory()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();

		// read the screen width
		Display display = ((Activity) ctx).getWindowManager()
				.getDefaultDisplay();
		deviceW = display.getWidth();
		ActivityManager am = (ActivityManager) mContext.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		int memClass = am.getLargeMemoryClass();
		// a quarter of the large memory class, in bytes, for the image cache
		int cacheSize = 1024 * 1024 * memClass / 4;

		// The first adapter builds this class's own Picasso with its own memory cache, and later
		// adapters keep it. With memClass 256 the cache is 1024 * 1024 * 256 / 4 = 67,108,864
		// bytes (64 MiB). The product is int before the division, so memClass 2048 or more would
		// overflow.
		if (picasso == null)
			picasso = new Picasso.Builder(mContext)
					.memoryCache(new LruCache(cacheSize)).build();
	}
	
	/**
	 * Replaces both lists, so any query in effect is dropped until the next filter pass, and the
	 * rows refresh at once.
	 */
	public void updateList(Categories categories){
		this.categories = categories;
		this.fullist = (Categories) this.categories.clone();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Category getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CatalogHolder holder;
		// Read from the shown list, which a finished filter pass may have replaced.
		Category item = categories.get(position);

		// A new row is inflated and its child views are looked up once and kept in the tag; a
		// recycled row reuses those references.
		if (convertView == null) {
			holder = new CatalogHolder();
			convertView = inflater.inflate(R.layout.catalog_item, parent, false);

			holder.b_image = (ImageView) convertView.findViewById(R.id.b_image);
			holder.top_cat_name = (TextView) convertView
					.findViewById(R.id.top_cat_name);

			holder.second_cat_layout = ((LinearLayout) convertView
					.findViewById(R.id.second_cat_layout));
			holder.first_cat_layout = ((RelativeLayout) convertView
					.findViewById(R.id.first_cat_layout));

			holder.cat_name = ((TextView) convertView
					.findViewById(R.id.cat_name));
			holder.bottomDivider = convertView.findViewById(R.id.bottomDivider);

			convertView.setTag(holder);
		} else {
			holder = (CatalogHolder) convertView.getTag();
		}

		// Both branches set the visibility of both blocks, because a recycled row may still show
		// the other kind's layout.
		if (item.ParentCategory.equals("0")) {
			holder.first_cat_layout.setVisibility(View.VISIBLE);
			holder.second_cat_layout.setVisibility(View.GONE);
			holder.top_cat_name.setText(item.Title.trim());

			// Without an image URL nothing is loaded, and a recycled row's earlier request and
			// picture are cleared.
			if (!TextUtils.isEmpty(item.CategoryImage)) {
				picasso.load(item.CategoryImage)
						.transform(new RoundedRectTransformation(21))
						.into(holder.b_image);
			} else {
				picasso.cancelRequest(holder.b_image);
				holder.b_image.setImageDrawable(null);
			}

			holder.top_cat_name.setTypeface(((BaseIkeaActivity) mContext)
					.getFont(Defines.VERDANA_BOLD));

			convertView.invalidate();

		} else {
			holder.first_cat_layout.setVisibility(View.GONE);
			holder.second_cat_layout.setVisibility(View.VISIBLE);
			holder.cat_name.setText(item.Title.trim());
			holder.cat_name.setTypeface(((BaseIkeaActivity) mContext)
					.getFont(Defines.VERDANA));
			convertView.invalidate();

		}

		return convertView;
	}

	public void performSearch(String query) {

		getFilter().filter(query);
	}

	/**
	 * Each call builds a new Filter, so every search gets its own instance.
	 */
	public Filter getFilter() {
		return new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// results.values is either a new list or fullist itself; in the second case the
				// shown list and the filter source are the same object until updateList runs.
				categories = (Categories) results.values;
				notifyDataSetChanged();
				if (noResultInterface != null) {
					noResultInterface.checkNoResult();
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults res = new FilterResults();

				// A null or empty query restores the full list. A query of only spaces passes this
				// check, is trimmed to "" and then matches every title, since any string contains
				// "".
				if (constraint != null && constraint.length() >= 1) {

					Categories filteredRes = new Categories();

					for (Category c : fullist) {

						// A case-insensitive substring test: the query " Sofa" becomes "sofa" and
						// keeps a title such as "Corner Sofas".
						if (c.Title.toLowerCase().contains(
								constraint.toString().trim().toLowerCase())) {
							filteredRes.add(c);
						}

					}

					res.count = filteredRes.size();
					res.values = filteredRes;

				} else {

					res.count = fullist.size();
					res.values = fullist;

				}

				return res;

			}
		};
	}

	/**
	 * View references for one catalog_item row, stored in that row's tag.
	 */
	public class CatalogHolder {
		public ImageView b_image;
		public TextView top_cat_name;
		public RelativeLayout first_cat_layout;
		public LinearLayout second_cat_layout;
		public TextView cat_name;
		public View bottomDivider;

	}
}
