package com.cyterix.ikea.views.imagezoom.graphics;

import android.graphics.Bitmap;

/**
 * Implemented by drawables that expose the Bitmap they draw.
 */
public interface IBitmapDrawable
{
    /**
     * Gets the associated Bitmap.
     *
     * @return the associated Bitmap
     */
    @SuppressWarnings("UnusedDeclaration")
    Bitmap getBitmap();
}
