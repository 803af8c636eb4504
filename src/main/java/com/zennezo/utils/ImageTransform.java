/*
 * Turns a source bitmap into a new one laid out from TransformParams.
 */
package com.zennezo.utils;

import android.graphics.Bitmap;

public interface ImageTransform {
    Bitmap transform(Bitmap input, TransformParams t);
}
