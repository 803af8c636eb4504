package com.zennezo.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.zennezo.utils.share.ShareIntent;

/**
 * Exposed to page JavaScript to open the system share sheet with plain text.
 */
public final class ShareBridge {

    public final Context appContext;

    public ShareBridge(Context appContext) {
        // Application context needs FLAG_ACTIVITY_NEW_TASK to start an activity, which is why that
        // flag is passed below.
        this.appContext = appContext.getApplicationContext();
    }

    @JavascriptInterface
    public void share(String source, String text) {
        // Sharing needs at least one of subject or text; either alone is enough.
        if (TextUtils.isEmpty(source) && TextUtils.isEmpty(text)) {
            return;
        }
        // The app's share builder (as WebViewActivity's share item uses it); started from the
        // application context, so the chooser runs in a new task.
        ShareIntent.Builder builder = new ShareIntent.Builder();
        ShareIntent.ShareParams params = builder.params;
        params.mimeType = "text/plain";
        params.subject = source;
        params.text = text;
        builder.buildChooser(Intent.FLAG_ACTIVITY_NEW_TASK)
                .share(appContext);
    }
}
