/*
 * Html.ImageGetter that loads nothing. Each non-empty img src is converted with toAgoraImageUrl
 * and appended to the shared list, and null is returned in place of a drawable.
 */
package com.zennezo.utils;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;

import java.util.LinkedList;

public final class ImageUrlCollector implements Html.ImageGetter {
    public final LinkedList urls;

    public ImageUrlCollector(LinkedList urls) {
        this.urls = urls;
    }

    @Override
    public Drawable getDrawable(String src) {
        if (!TextUtils.isEmpty(src)) {
            urls.add(ParcelWebUriUtils.toAgoraImageUrl(src));
        }
        return null;
    }
}
