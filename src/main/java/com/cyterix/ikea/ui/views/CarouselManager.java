/*
 * Turns a ViewPager into a carousel in which the neighbouring pages show at the sides.
 * setViewPagerCarousel stores the context and container in fields that the inner ScaleTransform
 * reads on every page callback. It then pads the pager and turns off clipping. The transform
 * shrinks and fades every page except the one in the centre slot.
 */
package com.cyterix.ikea.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyterix.ikea.R;

public class CarouselManager {

    private Context mContext;
    private View mMainContainer;

    public CarouselManager() {
    }

    //==============================================================================================
    // Main Public Interface Implementation
    //==============================================================================================
    public void setViewPagerCarousel(Context context, ViewPager viewPager, View mainContainer) {
        // Both fields must be set before the transformer runs, since transformPage reads them on
        // every scroll callback.
        mContext = context;
        mMainContainer = mainContainer;
        viewPager.setPageTransformer(true, new ScaleTransform());

        int cardTranslationX = (int) mContext.getResources().getDimension(R.dimen.carousel_padding);
        // Equal side padding plus a negative margin of half that padding pulls adjacent pages
        // inward; for example, a 40 px padding gives a -20 px page margin.
        viewPager.setPadding(cardTranslationX, 0, cardTranslationX, 0);
        viewPager.setPageMargin(-cardTranslationX / 2);
        // With clipping on, the padded strips would hide the neighbouring pages.
        viewPager.setClipChildren(false);
        viewPager.setClipToPadding(false);
    }


    //==============================================================================================
    // Helper Classes Implementation
    //==============================================================================================
    private class ScaleTransform implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            float screenWidth = mMainContainer.getWidth();
            float cardSpacing = mContext.getResources().getDimension(R.dimen.carousel_padding);
            float scaleFactor = 0.85f;
            float alphaFactor = 0.37f;
            // Position of the centred page, shifted by the pager's padding
            float coverCenterPosition = 1.0f / (screenWidth / cardSpacing);
            float scalingFactor = 6.1f; // The lower this number the faster/bigger the covers get

            // Only positions strictly between 0 and 1 use the scaling formula; 0, 1 and anything
            // outside get the fixed 0.85 width and 0.37 alpha.
            if (!(position > 0.0f && position < 1.0f)) {
                view.setScaleX(scaleFactor);
                view.setAlpha(alphaFactor);
            } else {
                // Example: a 1000 px container and 100 px spacing give a centre of 0.1, so
                // position 0.1 scales to 1.0 and position 0.5 to 1 - 0.4/6.1, about 0.93.
                view.setScaleX(1 - (Math.abs(position - coverCenterPosition) / scalingFactor));
                view.setAlpha(1.0f);
            }
        }
    }
}
