/*
 * A clickable text span that, on click, reads a URL and title from string resources, builds an
 * Intent through UriOpenHelper with the optional tracking section and screen, and starts it from
 * the clicked view's context. setTracking returns the span so it can be chained before the span is
 * attached.
 */
package com.zennezo.utils.spans;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zennezo.utils.UriOpenHelper;

import java.lang.reflect.Modifier;

public class WebUrlClickableSpan extends ClickableSpan {

    public final int urlResId;
    public final int titleResId;
    public String trackingSection;
    public String trackingScreen;

    public WebUrlClickableSpan(@StringRes int urlResId, @StringRes int titleResId) {
        // Subclasses declared as non-static member classes are rejected, since they would carry a
        // reference to their enclosing instance; top-level, static nested, anonymous and local
        // classes pass.
        if (getClass().isMemberClass() && !Modifier.isStatic(getClass().getModifiers())) {
            throw new IllegalStateException("Class must be inner static or top level");
        }
        this.urlResId = urlResId;
        this.titleResId = titleResId;
    }

    @Override
    public final void onClick(View widget) {
        Context context = widget.getContext();
        if (context != null) {
            String url = context.getString(urlResId);
            // An empty URL resource makes the click do nothing; a null Intent from the builder
            // likewise starts nothing.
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

    public WebUrlClickableSpan setTracking(@Nullable String section, @Nullable String screen) {
        this.trackingSection = section;
        this.trackingScreen = screen;
        return this;
    }
}
