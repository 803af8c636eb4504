package com.lansano.otpublishers.headless.UI.Helper;

import android.view.View;
import android.text.style.ClickableSpan;

import app.adapter2.LinkClickListener;

/**
 * A clickable search term in a search header (BaseFeedAdapter's "did you mean" row): a tap hands
 * the term to the listener as the link to search for.
 */
public final class c_2 extends ClickableSpan {

    public final String text;
    public final LinkClickListener listener;

    public c_2(String text, LinkClickListener listener) {
        this.text = text;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null && text != null) {
            listener.onLinkClicked(text);
        }
    }
}
