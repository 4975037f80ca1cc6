/*
 * Shows a list of categories as RecyclerView rows, each with a rounded-corner picture and a bold
 * title, and opens the browse screen for a row when it is tapped. Pictures load through one static
 * Picasso instance with its own LRU memory cache. The first adapter constructed creates that
 * instance and every later one reuses it, so later cache sizes have no effect. Binding stores the
 * row position in the item view's tag, and the click listener set once in each holder reads that
 * tag to find the category.
 */
package com.cyterix.ikea.ui.adapters;

import android.app.ActivityManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterix.ikea.R;
import com.cyterix.ikea.entities.Categories;
import com.cyterix.ikea.entities.Category;
import com.cyterix.ikea.ui.activities.BaseIkeaActivity;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.utils.Defines;
import com.cyterix.ikea.utils.RoundedRectTransformation;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

public class InspirationAdapter extends RecyclerView.Adapter<InspirationAdapter.InspirationHolder> {
    private Context mContext;
    private Categories mInspirationList;
    private static Picasso picasso;
    public InspirationAdapter(Context context, Categories inspirationList) {
        mContext = context;
        mInspirationList = inspirationList;
        // getLargeMemoryClass is in megabytes, so a value of 512 gives 1024 * 1024 * 512 / 4 =
        // 134,217,728 bytes, a 128 MB cache.
        int memClass = ((ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getLargeMemoryClass();
// Use 1/4th of the available memory for this memory cache.
        final int cacheSize = 1024 * 1024 * memClass / 4;
        // This Picasso instance has its own cache, so its bitmaps are not shared with other
        // Picasso instances. It is built once and kept for every later adapter, so that each
        // showing of the screen does not leave another loader's threads and cache behind.
        if (picasso == null)
            picasso = new Picasso.Builder(mContext).memoryCache(new LruCache(cacheSize)).build();
    }

    @Override
    public InspirationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inspiration_item_layout, parent, false);
        // InspirationPagerAdapter inflates this same layout but gives the mask a different
        // background.
        view.findViewById(R.id.mask).setBackgroundResource(R.drawable.pic_bg_reg_inspiration);
        return new InspirationHolder(view);
    }

    @Override
    public void onBindViewHolder(InspirationHolder holder, int position) {
        Category item = mInspirationList.get(position);
        // The tag is rewritten on every bind, so a recycled row's tag always points at the item it
        // now shows.
        holder.itemView.setTag(position);

        // A null or empty URL shows the fallback drawable, which also replaces any picture left
        // from the row's previous use.
        if(!TextUtils.isEmpty(item.CategoryImage))
        {
            picasso.load(item.CategoryImage).transform(new RoundedRectTransformation(21)).into(holder.mInspirationImage);
        }
        else
            holder.mInspirationImage.setImageResource(R.drawable.pic_bg_reg_inspiration);
        holder.mInspirationTitle.setText(item.Title);
        // Throws ClassCastException if the adapter was built with a context that is not a
        // BaseIkeaActivity.
        holder.mInspirationTitle.setTypeface(((BaseIkeaActivity)mContext).getFont(Defines.VERDANA_BOLD));

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder never runs against it.
        return mInspirationList==null?0:mInspirationList.size();
    }

    public class InspirationHolder extends RecyclerView.ViewHolder {

        TextView mInspirationTitle;
        ImageView mInspirationImage;
        public InspirationHolder(View itemView) {
            super(itemView);
            mInspirationTitle = (TextView) itemView.findViewById(R.id.inspiration_txt);
            mInspirationImage = (ImageView) itemView.findViewById(R.id.inspiration_img);
            // The listener is created once per holder, before any item is bound, so it reads the
            // position from the tag at click time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position =(int) v.getTag();
                    // Throws ClassCastException unless the context is an IkeaMainActivity; the
                    // browse screen gets an empty first argument and this category's id, title and
                    // list type.
                    Category item = mInspirationList.get(position);
                    ((IkeaMainActivity)mContext).openBrowseScreen("", item.CategoryId, item.Title, item.ListTypeId);
                }
            });
        }

    }
}
