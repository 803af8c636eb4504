/*
 * Subclass of SimpleFeedDecorator that adds no behaviour and forwards the colour and content-width
 * resources unchanged to the parent constructor.
 */
package com.zennezo.ui.decoration;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;

public class SimpleCommunityFeedDecorator extends SimpleFeedDecorator {
    public SimpleCommunityFeedDecorator(@NonNull Context context,
                                        @ColorRes int colorResId,
                                        @DimenRes int contentWidthResId) {
        super(context, colorResId, contentWidthResId);
    }
}
