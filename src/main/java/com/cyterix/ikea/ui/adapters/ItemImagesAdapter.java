/*
 * Shows a list of image URLs as rows, loading each through Glide as a bitmap into the row's image
 * and keeping the result in images by position for getImage. Only the first row can show a
 * progress bar, filled from the progress value given at construction. The constructor also
 * prepares the shared Universal Image Loader singleton, and stopImageLoader stops that loader and
 * empties its memory cache. uploadImage center-crops a bitmap to the mask size minus
 * device-dependent margins and stores it in specialImages, which getScaledImage returns.
 */
package com.cyterix.ikea.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyterix.ikea.R;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.utils.UiUtils;
import com.cyterix.ikea.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ItemImagesAdapter extends BaseAdapter {
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private float DEFAULT_WIDTH;
    private LayoutInflater inflater;
    private Bitmap[] images;
    private Bitmap[] specialImages;
    private String[] imageList;
    private Context mContext;
    private int progress;
    private int requestedWidth;
    private int requestedHeight;

    public ItemImagesAdapter(Context context, String[] imageList, int progress) {
        super();
        this.mContext = context;
        this.imageList = imageList;
        this.progress = progress;
        // imageList must not be null here, since its length sizes both arrays, one slot per URL,
        // each null until filled.
        images = new Bitmap[imageList.length];
        specialImages = new Bitmap[imageList.length];
        BitmapDrawable mask = (BitmapDrawable) mContext.getResources().getDrawable(
                R.drawable.droid_polaroid_perfectsqr_mask);

        // The mask drawable must be a BitmapDrawable; its pixel size is the base from which
        // uploadImage subtracts margins.
        requestedWidth = mask.getBitmap().getWidth();
        requestedHeight = mask.getBitmap().getHeight();
        options = new DisplayImageOptions.Builder().cacheInMemory().resetViewBeforeLoading().imageScaleType(ImageScaleType.EXACTLY).
                bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ImageLoader.getInstance();
        // The ImageLoader is a process-wide singleton, so only the first adapter to get here
        // initialises it and turns on slow-network handling.
        if(!imageLoader.isInited()){
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            imageLoader.handleSlowNetwork(true);
        }

        int deviceWidth = UiUtils.getDeviceWidth(mContext);
        DEFAULT_WIDTH = deviceWidth-35;
    }

    public void stopImageLoader() {
        imageLoader.stop();
        imageLoader.clearMemoryCache();
    }



    @Override
    public int getCount() {
        return imageList != null ? imageList.length : 0;
    }

    @Override
    public String getItem(int position) {
        return imageList[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public Bitmap getImage(int index)
    {
        // Returns null until Glide has delivered the bitmap for that position.
        return images[index];
    }

    public Bitmap getScaledImage(int index)
    {
        // Only uploadImage fills these slots, so this returns null for any index it has not
        // processed.
        return specialImages[index];
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String imageStr = getItem(position);
        Holder holder ;

        if (convertView == null) {
            holder = new Holder();

            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.image_item, parent, false);

            holder.gift_image = (ImageView) convertView
                    .findViewById(R.id.gift_image);

            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            holder.ribbon = (ImageView) convertView.findViewById(R.id.ribbon);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Rows other than the first hide the progress bar and ribbon, which also resets views
        // recycled from the first row; the first row shows the bar only when progress is non-zero.
        if(position!=0) {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.ribbon.setVisibility(View.INVISIBLE);
        }
        else if(progress!=0)
        {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(progress);
        }
        // A reused row's earlier request is cancelled, so it cannot draw into this row later.
        if (holder.target != null) {
            Glide.clear(holder.target);
        }
        if(imageStr!=null && !imageStr.equals(""))
        {
            final Holder finalHolder = holder;
            // into returns the same SimpleTarget, kept in the holder so the next reuse of this row
            // can clear it; a SimpleTarget built without a size asks Glide for the original image
            // size.
            holder.target = Glide.with(mContext)
                    .load(imageStr)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Glide calls this on the main thread when loading finishes, and
                            // position is this getView call's final parameter, so the bitmap lands
                            // in the slot of the row that requested it.
                            images[position] = resource;
                            finalHolder.gift_image.setImageBitmap(resource);
                        }});
        }

        return convertView;


    }

    private void uploadImage(Bitmap myImage, ImageView img, int index) {
        Bitmap resizedbitmap = null;
        // Any exception in this block is swallowed, such as the cast failing for a context that is
        // not an IkeaMainActivity; if it comes before the crop is stored, the view and
        // specialImages stay untouched.
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            int widthScreen = 0;
            int heightScreen = 0;
            
            ((IkeaMainActivity) mContext).getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            widthScreen = metrics.widthPixels;
            heightScreen = metrics.heightPixels;
            // The branches are tried in order, so an 800x1280 tablet takes this one even though it
            // also fits the later 800-wide test. A tablet with device height 1201 to 1216 takes
            // the second branch, and a tablet matching no listed size falls to the 30/75 dp case.
            if (UiUtils.isTablet(mContext) && widthScreen == 800 && heightScreen == 1280)// Tablet
            {
                // extractThumbnail scales and center-crops to the given size; if 30 dp converts to
                // 60 px and 75 dp to 150 px, a 600x700 mask yields a 540x550 crop.
                resizedbitmap = ThumbnailUtils.extractThumbnail(myImage,
                        requestedWidth - Utils.convertDpToPixel(30, mContext),
                        requestedHeight - Utils.convertDpToPixel(75, mContext));
            } else if (UiUtils.isTablet(mContext) && UiUtils.getDeviceHeight(mContext) <= 1216 && UiUtils.getDeviceHeight(mContext) > 1200) {
                resizedbitmap = ThumbnailUtils.extractThumbnail(myImage,
                        requestedWidth - Utils.convertDpToPixel(30, mContext),
                        requestedHeight - Utils.convertDpToPixel(80, mContext));
            } else if (UiUtils.isTablet(mContext) && widthScreen == 800 && heightScreen > 1205) // Tablet
            {
                resizedbitmap = ThumbnailUtils.extractThumbnail(myImage,
                        requestedWidth - Utils.convertDpToPixel(65, mContext),
                        requestedHeight - Utils.convertDpToPixel(100, mContext));
            } else if (UiUtils.isTablet(mContext) && widthScreen == 600 && heightScreen == 1024) // Tablet
            {
                resizedbitmap = ThumbnailUtils.extractThumbnail(myImage,
                        requestedWidth - Utils.convertDpToPixel(25, mContext),
                        requestedHeight - Utils.convertDpToPixel(50, mContext));
            } else if (UiUtils.isTablet(mContext))// Tablet
            {
                resizedbitmap = ThumbnailUtils.extractThumbnail(myImage,
                        requestedWidth - Utils.convertDpToPixel(30, mContext),
                        requestedHeight - Utils.convertDpToPixel(75, mContext));
            } else {
                resizedbitmap = ThumbnailUtils.extractThumbnail(myImage,
                        requestedWidth - Utils.convertDpToPixel(30, mContext),
                        requestedHeight - Utils.convertDpToPixel(55, mContext));
            }

            specialImages[index] = resizedbitmap;
            img.setImageBitmap(resizedbitmap);

            // FIT_CENTER shows the whole crop scaled inside the view.
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            img.setAdjustViewBounds(false);
        } catch (Exception e) {
        }
    }

    private class Holder {
        private ImageView gift_image;
        private ProgressBar progressBar;
        private ImageView ribbon;
        /**
         * The pending Glide request for this row, cleared before the row is bound again.
         */
        private SimpleTarget<Bitmap> target;
    }

}
