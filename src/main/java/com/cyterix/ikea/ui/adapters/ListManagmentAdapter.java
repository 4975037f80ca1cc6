/*
 * Shows a sectioned product list whose data is a list of (title, products) pairs flattened into
 * one run of positions. getItem, getSectionForPosition and getPositionForSection each walk the
 * sections, adding up their sizes, to convert between flat positions and section indexes.
 * getAmazingView inflates a row, styles it, and fills in the name and the price. It then picks a
 * purchase-progress block from the product's status and loads the primary image asynchronously,
 * cropped to the polaroid mask's size. The context must be an IkeaMainActivity, because fonts and
 * the inflater come from it.
 */
package com.cyterix.ikea.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.ListProduct;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.StringLocalizeUtil;
import com.cyterix.ikea.utils.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * Flat positions count only product rows: each row view carries its own header, shown or hidden by
 * bindSectionHeader, so section headers never take positions of their own.
 */
public class ListManagmentAdapter extends AmazingAdapter {

	/**
	 * Each pair is one section: first is its title, second its products in display order. The list
	 * is kept by reference, so changes made here also change the caller's lists.
	 */
	private List<Pair<String, List<ListProduct>>> data;
	private Context mContext ;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Pixel size of the polaroid mask bitmap; each loaded image is cropped to exactly this size so
	 * it fits the frame.
	 */
	private int requestedWidth;
	private int requestedHeight;

	
	public ListManagmentAdapter(Context context ,
			List<Pair<String, List<ListProduct>>> data) {
		this.mContext = context;
		this.data = data;

		// The drawable must be a BitmapDrawable for this cast to work; its size is read once here
		// and reused for every row.
		BitmapDrawable myFrame = (BitmapDrawable) context.getResources().getDrawable(
				R.drawable.droid_listmanagement_polaroid_mask);
		requestedWidth = myFrame.getBitmap().getWidth();
		requestedHeight = myFrame.getBitmap().getHeight();

		// Images are cached in memory and on disk and decoded as ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.cacheOnDisc()
		.resetViewBeforeLoading()
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.cacheInMemory()
		.build();
		
		// ImageLoader is a process-wide singleton that is set up only on its first use, so
		// whichever adapter reaches this point first configures it for all users.
		imageLoader =  ImageLoader.getInstance();
		if(!imageLoader.isInited()){
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			imageLoader.handleSlowNetwork(true);

		}
	}

	/**
	 * Acts on the shared singleton, so it stops loads and clears cached bitmaps for every user of
	 * ImageLoader.getInstance(), not only for this adapter's rows.
	 */
	public void stopImageLoader() {
		imageLoader.stop();
		imageLoader.clearMemoryCache();
	}

	@Override
	public int getCount() {
		// Total product rows across all sections; null data gives 0. Example: sections of 3 and 2
		// products give 5.
		int res = 0;
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				res += data.get(i).second.size();
			}
		}
		return res;
	}

	@Override
	public ListProduct getItem(int position) {
		// c holds the first flat position of the current section. Example with sizes [3,2] and
		// position 4: section 0 covers 0..2, so c becomes 3; section 1 covers 3..4 and returns its
		// item 4-3=1. A position past the end returns null.
		int c = 0;
		for (int i = 0; i < data.size(); i++) {
			if (position >= c && position < c + data.get(i).second.size()) {
				return data.get(i).second.get(position - c);
			}
			c += data.get(i).second.size();
		}
		return null;
	}

	/**
	 * Matches by ListProductId and removes only the first match, leaving both loops. It edits the
	 * caller's lists in place and notifies no one, so the view shows the change after the next
	 * notifyDataSetChanged or setData. A section emptied this way stays in data with zero rows.
	 */
	public void remove(ListProduct listProduct) {

		for (int i = 0; i < data.size(); i++) {
			boolean found = false;
			for (int j = 0; j < data.get(i).second.size(); j++){
				ListProduct itemToRemove = data.get(i).second.get(j);
				if (itemToRemove.ListProductId == listProduct.ListProductId) {
					data.get(i).second.remove(j);
					found = true;
					break;
				}
			}
			if(found){
				break;
			}
		}
		
	}

	/**
	 * Ids are just positions, so they shift after remove or setData.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	protected void onNextPageRequested(int page) {

	}

	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {
		// Rows that open a section show the embedded header with the section title and its product
		// count; all other rows hide it.
		if (displaySectionHeader) {
			view.findViewById(R.id.header).setVisibility(View.VISIBLE);
			TextView lSectionTitle = (TextView) view
					.findViewById(R.id.header_text);
			TextView LSectionNum = (TextView) view
					.findViewById(R.id.items_num);

			lSectionTitle
					.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
			LSectionNum
					.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA_BOLD));

			lSectionTitle.setText(data.get(getSectionForPosition(position)).first);
			LSectionNum.setText(String.valueOf(data.get(getSectionForPosition(position)).second.size()));
		} else {
			view.findViewById(R.id.header).setVisibility(View.GONE);
		}

	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections are clamped to the first or last section before the walk. With
		// sizes [3,2], section 5 becomes 1 and returns 3. With empty data the clamp gives -1, the
		// loop never runs and 0 is returned.
		if (section < 0)
			section = 0;
		if (section >= data.size())
			section = data.size() - 1;
		int c = 0;
		for (int i = 0; i < data.size(); i++) {
			if (section == i) {
				return c;
			}
			c += data.get(i).second.size();
		}
		return 0;

	}

	@Override
	public int getSectionForPosition(int position) {
		// Uses the same walk as getItem but returns the section index; a position outside every
		// section returns -1.
		int c = 0;
		for (int i = 0; i < data.size(); i++) {
			if (position >= c && position < c + data.get(i).second.size()) {
				return i;
			}
			c += data.get(i).second.size();
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// Titles in section order; configurePinnedHeader reads its title from here.
		String[] res = new String[data.size()];
		for (int i = 0; i < data.size(); i++) {
			res[i] = data.get(i).first;
		}
		return res;
	}

	/**
	 * Gathers one row's views so the image callback can reach them. A new holder is made per row
	 * and never stored as a view tag.
	 */
	private class ItemHolder {
		public RelativeLayout image_background;
		public TextView product_family_price_text;
		public TextView product_real_price;
		public TextView product_chipped_in;
		public TextView product_chipped_to;
		public TextView product_chipped_from;
		public LinearLayout cihppedin_layout;
		public TextView all_product_chipped_to;
		public TextView all_product_chipped_from;
		public RelativeLayout all_cihppedin_layout;
		public TextView redeemed_tv;
		public TextView product_original_price;
		public TextView product_description;
		public TextView product_name;
		public ImageView product_img;
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated every time; convertView is not reused
		final ItemHolder holder = new ItemHolder();
		View res = ((IkeaMainActivity) mContext).getLayoutInflater().inflate(
				R.layout.list_mgt_item, parent, false);

		holder.product_img = (ImageView) res
				.findViewById(R.id.product_img);
		holder.product_name = (TextView) res
				.findViewById(R.id.product_name);
		holder.product_description = ((TextView) res
				.findViewById(R.id.product_description));
		holder.product_real_price = ((TextView) res
				.findViewById(R.id.product_real_price));
		holder.product_family_price_text = ((TextView) res
				.findViewById(R.id.product_family_text));
		holder.product_original_price = ((TextView) res
				.findViewById(R.id.product_original_price));
		holder.redeemed_tv = ((TextView) res
				.findViewById(R.id.redeemed_tv));
		holder.all_cihppedin_layout = ((RelativeLayout) res
				.findViewById(R.id.all_cihppedin_layout));
		holder.all_product_chipped_from = ((TextView) res
				.findViewById(R.id.all_product_chipped_from));
		holder.all_product_chipped_to = ((TextView) res
				.findViewById(R.id.all_product_chipped_to));
		holder.cihppedin_layout = ((LinearLayout) res
				.findViewById(R.id.cihppedin_layout));
		holder.product_chipped_from = ((TextView) res
				.findViewById(R.id.product_chipped_from));
		holder.product_chipped_to = ((TextView) res
				.findViewById(R.id.product_chipped_to));
		holder.product_chipped_in = ((TextView) res
				.findViewById(R.id.product_chipped_in));
		holder.image_background = ((RelativeLayout) res
				.findViewById(R.id.image_background));

		
		// This styling runs on every call because each row is freshly inflated with the layout's
		// original label text.
		holder.product_family_price_text.setText(UiUtils.setTwoFonts(mContext, holder.product_family_price_text.getText().toString(), " ", 0));
		holder.product_name
				.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA_BOLD));
		holder.product_description
				.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		holder.product_real_price
				.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA_BOLD));
		holder.all_product_chipped_from
				.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		holder.all_product_chipped_to
				.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		holder.product_chipped_from
				.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		holder.product_chipped_to
				.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		holder.product_chipped_in
				.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		holder.redeemed_tv
				.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA_BOLD));

		// position must be below getCount(), because getItem returns null past the end and the
		// next lines read its fields.
		final ListProduct listProduct = getItem(position);

		
		holder.product_name.setText(listProduct.Product.Series);
		holder.product_description.setText(listProduct.Product.ProductTitle);

		// A positive SalePrice shows the sale price in orange and reveals the family label.
		// Otherwise Price is shown in gray, and a Price of 0 shows the price_varies string.
		if(listProduct.SalePrice > 0){
			holder.product_real_price.setText(StringLocalizeUtil.getStringLocalized(listProduct.SalePrice));
			holder.product_real_price.setTextColor(mContext.getResources()
					.getColor(R.color.orange_f5892c));
			holder.product_family_price_text.setVisibility(View.VISIBLE);
		}else{
			if(listProduct.Price == 0){
				holder.product_real_price.setText(R.string.price_varies);
			}else{
				holder.product_real_price.setText(StringLocalizeUtil.getStringLocalized(listProduct.Price));
			}
			holder.product_real_price.setTextColor(mContext.getResources()
					.getColor(R.color.gray_2d2d2d));
			holder.product_family_price_text.setVisibility(View.GONE);
		}



		// Status picks one of two counter blocks or the redeemed label. Each branch only shows or
		// hides what it needs, which works because the row starts from the layout defaults. A
		// status that matches no branch leaves the row as inflated.
		if (listProduct.ListProductStatus == Defines.ListProductStatus.CHIPPEDIN.getId()) {
			// Counts as all bought only when QuantityBought is nonzero and at least Quantity.
			// MarkedQuantity is left out of this test but is added to the count shown.
			if(listProduct.QuantityBought != 0 && listProduct.QuantityBought >= listProduct.Quantity){
				//all produt bought
				//-->> ALL_PRODUCT
				holder.redeemed_tv.setVisibility(View.GONE);
				holder.image_background.setBackgroundResource(R.drawable.item_frame_list_opacity);
				holder.cihppedin_layout.setVisibility(View.GONE);
				holder.all_cihppedin_layout.setVisibility(View.VISIBLE);
				holder.all_product_chipped_from.setText(""+(listProduct.QuantityBought + listProduct.MarkedQuantity));
				holder.all_product_chipped_to.setText(mContext.getString(R.string.of) + listProduct.Quantity);
				//<<--ALL_PRODUCT
			}else{
				//not all produt bought
				//-->> SINGLE_PRODUCT
				holder.redeemed_tv.setVisibility(View.GONE);
				holder.image_background.setBackgroundResource(R.drawable.item_frame_list_opacity);
				holder.all_cihppedin_layout.setVisibility(View.GONE);
				holder.cihppedin_layout.setVisibility(View.VISIBLE);
				// Shows bought plus marked units, then the "of" string followed directly by
				// Quantity. Example: Quantity 3, 1 bought, 1 marked shows 2, then the "of" string
				// and 3.
				holder.product_chipped_from.setText(""+(listProduct.QuantityBought + listProduct.MarkedQuantity));
				holder.product_chipped_to.setText(mContext.getString(R.string.of) + listProduct.Quantity);
				// The chipped-in amount appears only while nothing is bought yet and some money
				// has been paid.
				if (listProduct.QuantityBought == 0 && listProduct.TotalPayed > 0) {
					holder.product_chipped_in.setText(mContext.getString(
							R.string.chipped_in)
							+ StringLocalizeUtil.getStringLocalized(listProduct.TotalPayed));

				} else {
					holder.product_chipped_in.setVisibility(View.GONE);
				}
				//<<--SINGLE_PRODUCT
			}
		}else if( listProduct.ListProductStatus == Defines.ListProductStatus.BOUGHT.getId()  
				|| listProduct.ListProductStatus == Defines.ListProductStatus.MARKED_AS_BOUGHT.getId()){
			// Partial progress appears only when more than one unit is wanted and bought plus
			// marked differs from Quantity. Quantity 4 with 2 bought and 1 marked lands here and
			// shows 3; Quantity 1 always takes the all-bought block.
			if(listProduct.Quantity > 1 && (listProduct.QuantityBought + listProduct.MarkedQuantity != listProduct.Quantity)){
				//not all produt bought
				//-->> SINGLE_PRODUCT
				holder.redeemed_tv.setVisibility(View.GONE);
				holder.image_background.setBackgroundResource(R.drawable.item_frame_list_opacity);
				holder.all_cihppedin_layout.setVisibility(View.GONE);
				holder.cihppedin_layout.setVisibility(View.VISIBLE);
				holder.product_chipped_from.setText(""+(listProduct.QuantityBought + listProduct.MarkedQuantity));
				holder.product_chipped_to.setText(mContext.getString(R.string.of) + listProduct.Quantity);
				holder.product_chipped_in.setVisibility(View.GONE);
				//<<--SINGLE_PRODUCT
			}else{
				//all produt bought
				//-->> ALL_PRODUCT
				holder.redeemed_tv.setVisibility(View.GONE);
				holder.image_background.setBackgroundResource(R.drawable.item_frame_list_opacity);
				holder.cihppedin_layout.setVisibility(View.GONE);
				holder.all_cihppedin_layout.setVisibility(View.VISIBLE);
				holder.all_product_chipped_from.setText(""+(listProduct.QuantityBought + listProduct.MarkedQuantity));
				holder.all_product_chipped_to.setText(mContext.getString(R.string.of) + listProduct.Quantity);
				//<<--ALL_PRODUCT
			}

		}else if(listProduct.ListProductStatus == Defines.ListProductStatus.REDEEMED.getId()){
			// Redeemed items hide both counters, show the redeemed label and switch to the blue
			// frame.
			holder.all_cihppedin_layout.setVisibility(View.GONE);
			holder.cihppedin_layout.setVisibility(View.GONE);
			holder.redeemed_tv.setVisibility(View.VISIBLE);
			holder.image_background.setBackgroundResource(R.drawable.blue_frame_without_shadow);
		}else if(listProduct.ListProductStatus == Defines.ListProductStatus.WATTING.getId()){
			//-->> SINGLE_PRODUCT
			holder.redeemed_tv.setVisibility(View.GONE);
			holder.image_background.setBackgroundResource(R.drawable.item_frame_list_opacity);
			holder.all_cihppedin_layout.setVisibility(View.GONE);
			holder.cihppedin_layout.setVisibility(View.VISIBLE);
			holder.product_chipped_from.setText(""+(listProduct.QuantityBought + listProduct.MarkedQuantity));
			holder.product_chipped_to.setText(mContext.getString(R.string.of) + listProduct.Quantity);
			// Unlike CHIPPEDIN, a waiting row shows the paid amount whenever TotalPayed is
			// positive, whatever QuantityBought is.
			if (listProduct.TotalPayed > 0) {
				holder.product_chipped_in.setText(mContext.getString(
						R.string.chipped_in)
						+ StringLocalizeUtil.getStringLocalized(listProduct.TotalPayed));

			} else {
				holder.product_chipped_in.setVisibility(View.GONE);
			}
		}

		
		// Loads by URL without binding a view. The listener writes the result into this row's
		// holder when it arrives, and a failed or cancelled load leaves the image view as
		// inflated.
		imageLoader.loadImage(listProduct.Product.PrimaryImageURL, options,
				new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1,
					FailReason arg2) {
			}

			@Override
			public void onLoadingComplete(String arg0,
					View arg1, Bitmap loadedBitmap) {

				// An OutOfMemoryError while scaling is caught, leaving the image unset instead of
				// ending the process.
				try {
					// extractThumbnail scales and center-crops to the mask size, so the bitmap
					// already fits and CENTER adds no further scaling.
					Bitmap scaledImage = ThumbnailUtils
							.extractThumbnail(loadedBitmap,
									requestedWidth,
									requestedHeight);
					holder.product_img
							.setImageBitmap(scaledImage);
					holder.product_img
							.setScaleType(ImageView.ScaleType.CENTER);
					holder.product_img
							.setAdjustViewBounds(false);

				} catch (OutOfMemoryError e) {
				}
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});

		return res;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// Fills the floating header with the title and product count of the section that contains
		// position.
		TextView lSectionHeader = (TextView) header
				.findViewById(R.id.header_text);
		TextView LSectionNum = (TextView) header
				.findViewById(R.id.items_num);

		lSectionHeader.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
		LSectionNum.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA_BOLD));

		lSectionHeader
				.setText(getSections()[getSectionForPosition(position)] .toString());
		LSectionNum.setText(String.valueOf(data.get(getSectionForPosition(position)).second.size()));
		// alpha goes into the top byte of each ARGB colour. Example: alpha 128 gives background
		// 0x807C7C7C and text 0x80FFFFFF.
		header.setBackgroundColor(alpha << 24 | (0x7c7c7c));
		lSectionHeader.setTextColor(alpha << 24 | (0xffffff));
		LSectionNum.setTextColor(alpha << 24 | (0xffffff));

	}

	/**
	 * Replaces the whole section list and redraws; the new list is then held by reference like the
	 * old one.
	 */
	public void setData(List<Pair<String, List<ListProduct>>> data){
		this.data = data;
		notifyDataSetChanged();
	}
}
