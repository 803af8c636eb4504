/*
 * A clickable span that passes clicks, with its URL, to a callback held through a weak reference,
 * so the span does not keep the callback alive. It can override the link color. It always turns
 * off the paint's underline, and exposes a separate underline flag through Underlined for other
 * code to read.
 */
package com.zennezo.utils.spans;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.utils.ClickableSpanCallback;

import java.lang.ref.WeakReference;

public class CustomURLSpan extends ClickableSpan implements Underlined {

    public final String url;
    /**
     * Once the callback has been collected, or when null was given, clicks do nothing.
     */
    public WeakReference<ClickableSpanCallback> callback;
    public int urlTextColor;
    public boolean urlTextColorSet;
    /**
     * Read only through isUnderlineEnabled; updateDrawState never uses it.
     */
    public boolean underlineEnabled = true;

    public CustomURLSpan(String url, @Nullable ClickableSpanCallback callback) {
        super();
        this.url = url;
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void onClick(@NonNull final View widget) {
        final ClickableSpanCallback c = callback.get();
        if (c != null) {
            c.onLinkClick(widget, url);
        }
    }

    public void setCallback(@Nullable ClickableSpanCallback c) {
        // Identity comparison, so the same callback is not wrapped again.
        if (c != this.callback.get()) {
            this.callback = new WeakReference<>(c);
        }
    }

    public CustomURLSpan setUrlTextColor(int color) {
        urlTextColorSet = true;
        urlTextColor = color;
        return this;
    }

    @Override
    public void updateDrawState(@NonNull final TextPaint ds) {
        super.updateDrawState(ds);
        // ClickableSpan's updateDrawState applies the link color and an underline; the underline
        // is switched off again here.
        ds.setUnderlineText(false);
        // Without setUrlTextColor, the link color set by super remains.
        if (urlTextColorSet) {
            ds.setColor(urlTextColor);
        }
    }

    public String getURL() {
        return url;
    }

    @Override
    public boolean isUnderlineEnabled() {
        return underlineEnabled;
    }

    public void setUnderlineEnabled(boolean underline) {
        underlineEnabled = underline;
    }
}
