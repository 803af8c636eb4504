/*
 * Shows an HTML attribution message inside a snackbar. bind parses the HTML into a spannable and
 * passes it to styleLinks. It then puts the result in the anchor layout's text view, next to a
 * button that dismisses the snackbar. styleLinks attaches the link callback and restyles the
 * links, and its return value decides whether the text view gets a link movement method.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zennezo.ui.CustomSnackbar;
import com.zennezo.utils.ClickableSpanCallback;
import com.zennezo.utils.HtmlUtils;
import com.zennezo.utils.spans.CustomURLSpan;
import com.zennezo.utils.spans.FontSpan;

public final class AddressAttributionHolder {
    /**
     * Runs HtmlUtils.updateLinks first and then collects the CustomURLSpan instances left in the
     * text. It returns true when there is at least one, and false when the array is empty.
     */
    public static boolean styleLinks(
            @NonNull Context context,
            @NonNull SpannableStringBuilder text,
            @NonNull ClickableSpanCallback linkCallback)  {
        HtmlUtils.updateLinks(text, linkCallback);
        boolean callbackAssigned = false;
        CustomURLSpan[] spans = text.getSpans(0, text.length(), CustomURLSpan.class);
        if (spans.length > 0) {
            callbackAssigned = true;
        }
        // Each link loses its underline and gets a FontSpan with the default typeface. That span
        // covers exactly the link's start and end and uses the link's own flags, so both spans
        // cover the same characters.
        for (CustomURLSpan span : spans) {
            span.setUnderlineEnabled(false);
            FontSpan mediumFontSpan = new FontSpan(Typeface.DEFAULT);
            mediumFontSpan.setStyleReplicationEnabled(false);
            text.setSpan(
                    mediumFontSpan,
                    text.getSpanStart(span),
                    text.getSpanEnd(span),
                    text.getSpanFlags(span));
        }
        return callbackAssigned;
    }

    public static void bind(
            @NonNull final CustomSnackbar snackbar,
            boolean isEUUser,
            boolean hasEUContext,
            @NonNull String htmlText,
            ClickableSpanCallback linkCallback) {
        // The snackbar's own background is cleared, and the content views are looked up in its
        // anchor view, which must contain text1 and button1.
        View bar = snackbar.getView();
        bar.setBackground(null);
        View layout = snackbar.anchorView;
        Context context = layout.getContext();

        TextView tv = layout.findViewById(android.R.id.text1);
        Button b = layout.findViewById(android.R.id.button1);
        // The button appears only when hasEUContext is true; GONE also removes the space it would
        // take.
        b.setVisibility(hasEUContext ? View.VISIBLE : View.GONE);


        SpannableStringBuilder sb = SpannableStringBuilder.valueOf(HtmlUtils.fromHtml(htmlText));

        // Without any link span the text view keeps its default movement method, so taps on plain
        // text are not intercepted.
        if (styleLinks(context, sb, linkCallback)) {
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }

        tv.setText(sb);
        b.setOnClickListener(view -> snackbar.dismiss());
    }
}
