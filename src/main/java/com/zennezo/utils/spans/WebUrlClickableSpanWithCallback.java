/*
 * Behaves like WebUrlClickableSpan, resolving a URL and title from string resources and starting
 * the Intent that UriOpenHelper builds, but first passes the clicked view and the resolved URL to
 * a ClickableSpanCallback. The callback is supplied at construction and tracking values are set
 * afterwards through the chainable setTracking.
 */
package com.zennezo.utils.spans;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.UriOpenHelper;

import java.lang.reflect.Modifier;

public class WebUrlClickableSpanWithCallback extends ClickableSpan {

    public final int urlResId;
    public final int titleResId;
    public String trackingSection;
    public String trackingScreen;

    public ClickableSpanCallback callback;

    public WebUrlClickableSpanWithCallback(@StringRes int urlResId, @StringRes int titleResId, @NonNull ClickableSpanCallback callback) {
        // Rejects subclasses that are non-static member classes, which would hold their enclosing
        // instance.
        if (getClass().isMemberClass() && !Modifier.isStatic(getClass().getModifiers())) {
            throw new IllegalStateException("Class must be inner static or top level");
        }
        this.callback = callback;
        this.urlResId = urlResId;
        this.titleResId = titleResId;
    }

    @Override
    public final void onClick(View widget) {
        Context context = widget.getContext();
        if (context != null) {
            String url = context.getString(urlResId);
            // The callback runs before the empty check, so it is notified even when the URL is
            // empty or no Intent ends up being started.
            callback.onLinkClick(widget, url);

            if (!TextUtils.isEmpty(url)) {
                String title = context.getString(titleResId);
                Intent intent = UriOpenHelper.getInstance().uri(url)
                        .title(title)
                        .trackingSection(trackingSection)
                        .trackingScreen(trackingScreen)
                        .build(context);
                if (intent != null) {
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Both values may be null and are passed to the Intent builder unchanged on the next click.
     */
    public WebUrlClickableSpanWithCallback setTracking(@Nullable String section, @Nullable String screen) {
        this.trackingSection = section;
        this.trackingScreen = screen;
        return this;
    }
}
