/*
 * Builds ViewPager pages for a list of categories, each a rounded-corner picture with a bold title
 * whose tap opens the browse screen and dismisses the IkeaDialog instance. instantiateItem
 * inflates a page, adds it to the container and returns the view itself as the page key.
 * isViewFromObject matches that key by identity, and destroyItem removes the view. Pictures load
 * through a static Picasso instance separate from InspirationAdapter's, created by the first
 * adapter of this class and reused afterwards.
 */
package com.cyterix.ikea.ui.adapters;

import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.Categories;
import com.cyterix.ikea.entities.Category;
import com.cyterix.ikea.ui.activities.BaseIkeaActivity;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.views.IkeaDialog;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.RoundedRectTransformation;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

public class InspirationPagerAdapter extends PagerAdapter {
    private Context mContext;
    private Categories mInspirationList;
    private static Picasso picasso;

    public InspirationPagerAdapter(Context context,
                               Categories inspirationList) {
        mContext = context;
        mInspirationList = inspirationList;
        // As in InspirationAdapter, a large memory class of 256 MB gives a 64 MB cache for this
        // class's own Picasso instance, built once and kept for every later adapter.
        int memClass = ((ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getLargeMemoryClass();
// Use 1/4th of the available memory for this memory cache.
        final int cacheSize = 1024 * 1024 * memClass / 4;
        if (picasso == null)
            picasso = new Picasso.Builder(mContext).memoryCache(new LruCache(cacheSize)).build();
    }

    @Override
    public int getCount() {
        return mInspirationList==null?0:mInspirationList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the page view as its key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Final so the click listener below can capture this page's category.
        final Category item = mInspirationList.get(position);
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.inspiration_item_layout, container, false);
        itemView.findViewById(R.id.mask).setBackgroundResource(R.drawable.bg_inspiration_small);
        TextView inspirationName = (TextView) itemView.findViewById(R.id.inspiration_txt);
        ImageView inspirationImg = (ImageView) itemView.findViewById(R.id.inspiration_img);

        // Each page is freshly inflated, so an empty URL simply leaves the layout's own image in
        // place with no fallback to set.
        if(!TextUtils.isEmpty(item.CategoryImage))
        {
            picasso.load(item.CategoryImage).transform(new RoundedRectTransformation(21)).into(inspirationImg);
        }
        inspirationName.setText(item.Title);
        inspirationName.setTypeface(((BaseIkeaActivity)mContext).getFont(Defines.VERDANA_BOLD));
        // Only the picture, not the whole page, responds to taps.
        inspirationImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IkeaMainActivity)mContext).openBrowseScreen("", item.CategoryId, item.Title, item.ListTypeId);
                // The dialog from IkeaDialog.getInstance is dismissed after the browse screen is
                // requested.
                IkeaDialog.getInstance(mContext).dismiss();
            }


        });
        // The adapter must add the page itself; without this the page would never appear in the
        // pager.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the layout's root is a RelativeLayout; any other root type throws
        // ClassCastException here.
        container.removeView((RelativeLayout) object);
    }
}
