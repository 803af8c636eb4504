/*
 * Lets the host of a NativeArticleFragment react to opened links, started intents, requested items
 * and items whose content could not be loaded.
 */
package com.zennezo.ui.fragment;

import android.content.Intent;
import android.net.Uri;

import app.loaders.SpannableHolder;

/**
 * Callbacks from {@link NativeArticleFragment}.
 */
public interface FragmentActionListener {
    void onLinkOpened(Uri link);

    void onItemRequested(NativeArticleFragment fragment, SpannableHolder holder);

    void startIntent(Intent intent);

    void onItemUnavailable(SpannableHolder holder);
}
