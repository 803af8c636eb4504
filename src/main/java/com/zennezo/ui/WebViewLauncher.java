/*
 * Collects launch settings in public fields. copyTrackingFrom fills the four tracking fields from
 * a ContentItem, and launch packs every field into extras and starts WebViewActivity. The debug
 * and home-to-parent flags are always sent as false.
 */
package com.zennezo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.consent.util.IntentActions;
import app.tracking4.ContentItem;

public final class WebViewLauncher {
    public String title;
    public String url;
    public String pageId;
    public boolean shareEnabled;
    public boolean ssoEnabled;
    public boolean community;
    public String subtitle;
    public String description;
    public String contentTitle;
    public String imageUrl;

    /**
     * These four fields end up, through launch, as the tracking-category, share-path,
     * tracking-source and tracking-id extras that WebViewActivity reads.
     */
    public final void copyTrackingFrom(ContentItem item) {
        this.description = item.getDescription();
        this.subtitle = item.getSubtitle();
        this.contentTitle = item.getSubSource();
        this.imageUrl = item.getImageUrl();
    }

    public final void launch(Context context) {
        // 14 is only an initial capacity; twelve entries are put.
        Bundle extras = new Bundle(14);
        String url = this.url;
        boolean isCommunity = this.community;
        // The community flag goes under its own key and reaches the fragment through its
        // arguments. WebViewActivity chooses the fragment from the SSO flag.
        extras.putString(IntentActions.KEY_URL, url);
        extras.putBoolean(IntentActions.KEY_IS_COMMUNITY, isCommunity);
        extras.putCharSequence(WebViewActivity.EXTRA_TITLE, this.title);
        extras.putBoolean(WebViewActivity.EXTRA_IS_SHARE_ENABLED, this.shareEnabled);
        extras.putBoolean(WebViewActivity.EXTRA_IS_SSO_ENABLED, this.ssoEnabled);
        extras.putBoolean(WebViewActivity.EXTRA_IS_DEBUG_ENABLED, false);
        extras.putBoolean(WebViewActivity.EXTRA_IS_HOME_TO_PARENT, false);
        extras.putString(IntentActions.KEY_SHARE_PATH, this.subtitle);
        extras.putString(IntentActions.KEY_TRACKING_CATEGORY, this.description);
        extras.putString(IntentActions.KEY_TRACKING_SOURCE, this.contentTitle);
        extras.putString(IntentActions.KEY_TRACKING_ID, this.imageUrl);
        extras.putString(IntentActions.KEY_PAGE_ID, this.pageId);
        Intent webViewIntent = new Intent(context, WebViewActivity.class);
        webViewIntent.putExtras(extras);
        context.startActivity(webViewIntent);
    }
}
