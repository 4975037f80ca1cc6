/*
 * Binds catalog products to RecyclerView cards. Each card shows a name, a series, either the
 * regular price or a family sale price, and the added_ribon label. Its image is loaded with
 * Picasso from a fetch URL built from a prefix that carries the frame drawable's height. Clicks
 * pass the product and its bound position to the CatalogItemnterface callback. updateIitemAdded
 * sets IsInUserList, rebinds that card and scrolls to it. The context must be an IkeaMainActivity.
 */
package com.cyterix.ikea.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.ProductSKU;
import com.cyterix.ikea.entities.ProductsSKU;
import com.cyterix.ikea.interfaces.CatalogItemnterface;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.StringLocalizeUtil;
import com.cyterix.ikea.utils.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.picasso.Picasso;

public class NewBrowseCatalogAdapter extends RecyclerView.Adapter<NewBrowseCatalogAdapter.NewBrowseCatalogAdapterHolder> {

	ProductsSKU listItems;
	Context mContext;
	DisplayImageOptions options;
	ImageLoader imageLoader;

	CatalogItemnterface catalogItemnterface;
	LayoutInflater inflater;
	private int requestedWidth;
	private int requestedHeight;
	private float DEFAULT_WIDTH; 
	private String prefix;
	float imageWidth;
	int deviceH;
	int deviceW;




	public NewBrowseCatalogAdapter(Context context, ProductsSKU list, CatalogItemnterface catalogItemnterface) {
		mContext = context;
		listItems = list;
		this.catalogItemnterface = catalogItemnterface;
		BitmapDrawable frame = (BitmapDrawable) mContext.getResources().getDrawable(
				R.drawable.categorie_item_rectangle);
		// The frame bitmap's height goes into prefix; a frame 300 pixels high gives a prefix
		// ending in h_300/, and each product's image path is appended to it.
		requestedWidth = frame.getBitmap().getWidth();
		requestedHeight= frame.getBitmap().getHeight();
		int deviceWidth = UiUtils.getDeviceWidth(mContext);
		// Integer division runs before the conversion to float, so a width of 1081 gives 540.
		DEFAULT_WIDTH = deviceWidth/2; 
		// Images are fetched through Cloudinary, scaled to the frame height
		prefix = Defines.IMAGE_FETCH_URL + "h_" + requestedHeight + "/";
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay(); 
		deviceW = display.getWidth();
		deviceH = display.getHeight();
		options = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.delayBeforeLoading(100)
		.resetViewBeforeLoading()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// This is the same process-wide singleton used elsewhere; it is set up only if no one has
		// done so yet.
		imageLoader =  ImageLoader.getInstance();
		if(!imageLoader.isInited()){
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			imageLoader.handleSlowNetwork(true);
		}		
	}

	@Override
	public NewBrowseCatalogAdapterHolder onCreateViewHolder(ViewGroup parent,
	        int viewType) {
	    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.catalog_browse_item3, parent, false);
	    return new NewBrowseCatalogAdapterHolder(view);
	}
	

	/**
	 * Flags only the first product whose Id matches. If none matches, nothing changes.
	 */
	public void updateIitemAdded(int id, RecyclerView listView) {
		int position = -1;
		for (int i = 0; i < listItems.size(); i++) {
			if (listItems.get(i).Id == id) {
				listItems.get(i).IsInUserList = true;
				position = i;
				break;
			}
		}
		if (position < 0)
			return;
		// Rebinding only that row lets onBindViewHolder show the ribbon for the product that was
		// just flagged.
		notifyItemChanged(position);
		//scroll to that position
		listView.scrollToPosition(position);
	}

	@Override
	public void onBindViewHolder(NewBrowseCatalogAdapterHolder holder,
			final int position) {
		// A new listener is set on every bind, so the item and position it captures always match
		// this holder's latest binding.
		final ProductSKU item = listItems.get(position);
		holder.itemView.setTag(position);
		// A "?" in the image path is encoded as %3F so the whole path goes into the fetch URL's
		// path and does not start a query. The tag records that URL; showBitmap sets a bitmap only
		// if the tag still matches, so a result for an item this recycled holder showed earlier is
		// dropped.
		holder.product_image.setTag(prefix + item.Image.replace("?", "%3F"));
		DisplayMetrics metrics = new DisplayMetrics();
		((IkeaMainActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);  
		// The name falls back to Name when NameShorten is empty, and the series falls back to Name
		// when Series is empty; both are trimmed.
		if(TextUtils.isEmpty(item.NameShorten)){
			if(item.Name != null){
				holder.product_name.setText(item.Name.trim());
			}
		}else{
			if(item.NameShorten != null){
				holder.product_name.setText(item.NameShorten.trim());
			}
		}
		if(TextUtils.isEmpty(item.Series)){
			if(item.Name != null){
				holder.product_serie.setText(item.Name.trim());
			}
		}else{
			if(item.Series != null){
				holder.product_serie.setText(item.Series.trim());
			}
		}

		// A nonzero SalePrice shows the family-price container instead of the regular price; with
		// no sale, a Price of 0 shows price_varies.
		if(item.SalePrice != 0){
			holder.product_price.setVisibility(View.GONE);
			holder.ll_contenair.setVisibility(View.VISIBLE);
			holder.product_price_family.setText(StringLocalizeUtil.getStringLocalized(item.SalePrice));
		}else{
			holder.ll_contenair.setVisibility(View.GONE);
			holder.product_price.setVisibility(View.VISIBLE);
			if(item.Price == 0){
				holder.product_price.setText(R.string.price_varies);
			}else{
				holder.product_price.setText(StringLocalizeUtil.getStringLocalized(item.Price));
			}
		}

		// Both states are set because holders are recycled and may still show the ribbon from an
		// earlier item.
		if(item.IsInUserList){
			holder.added_ribon.setVisibility(View.VISIBLE);
		}else{
			holder.added_ribon.setVisibility(View.GONE);
		}
		loadImage(holder, item);

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				catalogItemnterface.onclick(item, position);
			}			
		});
	}	

	/**
	 * Picasso loads the same URL stored in the tag straight into the ImageView.
	 */
	private void loadImage(final NewBrowseCatalogAdapterHolder holder, final ProductSKU item) {
		Picasso.with(mContext).load(prefix + item.Image.replace("?", "%3F")).into(holder.product_image);
	}

	private void showBitmap(
			final NewBrowseCatalogAdapterHolder holder, Bitmap bitmap, ProductSKU item,
			boolean fromCache) {
		if ((prefix +item.Image.replace("?", "%3F")).equals(holder.product_image.getTag())) {
			holder.product_image
			.setImageBitmap(bitmap);
			holder.product_image
			.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.product_image
			.setAdjustViewBounds(false);
		}
	}

	/**
	 * Acts on the shared UIL singleton, clearing its memory cache for every user; Picasso loads
	 * started by loadImage are not affected.
	 */
	public void stopImageLoader() {
		imageLoader.stop();
		imageLoader.clearMemoryCache();
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return (listItems == null)  ? 0 : listItems.size();
	}

	public class NewBrowseCatalogAdapterHolder extends RecyclerView.ViewHolder {

		public ImageView product_image;
		public TextView product_name;
		public TextView product_serie;
		public TextView product_price;
		public TextView added_ribon;
		public TextView product_price_family;
		public TextView product_family_price_txt;
		public LinearLayout ll_contenair;

		/**
		 * Fonts and the family-price label are set once per holder rather than on every bind,
		 * since they never depend on the item. mContext is the outer adapter's and must be an
		 * IkeaMainActivity.
		 */
		public NewBrowseCatalogAdapterHolder(View itemView) {
			super(itemView);
			ll_contenair = (LinearLayout) itemView.findViewById(R.id.ll_contenair);
			product_image = (ImageView) itemView.findViewById(R.id.product_image);
			added_ribon = (TextView) itemView.findViewById(R.id.added_ribon);
			product_name = (TextView) itemView.findViewById(R.id.product_name);
			product_serie = (TextView) itemView.findViewById(R.id.product_serie);
			product_price = (TextView) itemView.findViewById(R.id.product_price);
			product_price_family = (TextView) itemView.findViewById(R.id.product_family_price);
			product_family_price_txt = (TextView) itemView.findViewById(R.id.product_family_price_txt);

			added_ribon.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
			product_serie.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA_BOLD));
			product_name.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA));
			product_price.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA_BOLD));
			product_price_family.setTypeface(((IkeaMainActivity) mContext).getFont(Defines.VERDANA_BOLD));
			
			product_family_price_txt.setText(UiUtils.setTwoFonts(mContext, product_family_price_txt.getText().toString(), " ", 0));

		}
	}



}
