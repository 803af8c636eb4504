/*
 * Converts an HTML string into spannable text blocks in the background, and personalizes them by
 * gender when asked. If conversion fails or yields nothing, the result falls back to a single
 * plain-text block. Personalization then replaces each block in the array in place.
 */
package com.zennezo.content.loaders;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.zennezo.commons.utils.AsyncLoader;
import com.zennezo.net.commands.UnsupportedArticleException;
import com.zennezo.net.loaders.NativeArticlesLoader;
import com.zennezo.utils.HtmlUtils;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.personalization.BabyTextPersonalizationUtils;

public class HtmlContentLoader extends AsyncLoader<Spannable[]> {
    public final String html;
    public final boolean personalize;
    public final String gender;

    public HtmlContentLoader(Context context, String html, boolean personalize, String gender) {
        super(context);

        this.html = html;
        this.personalize = personalize;
        this.gender = gender;
    }

    @Override
    public Spannable[] loadInBackground() {
        Spannable[] spans;
        try {
            spans = NativeArticlesLoader.convert(html);
        } catch (UnsupportedArticleException err) {
            Log.e("HtmlContentLoader", "Cannot parse content");
            // A parse failure is logged and then handled the same way as an empty conversion.
            spans = null;
        }
        // Fall back to plain text if the content could not be converted.
        if ((spans == null || spans.length == 0) && !TextUtils.isEmpty(html)) {
            // The fallback applies only when html is non-empty; otherwise an empty or failed
            // conversion returns the null or empty array as it stands.
            spans = new Spannable[]{
                    new SpannableString(HtmlUtils.toPlainText(html))
            };
        }
        // Personalize the text by gender when requested.
        if (spans != null && personalize) {
            for (int i = 0; i < spans.length; i++) {
                // Each block is replaced with a builder holding the text personalized for the
                // given gender.
                spans[i] = SpannableStringBuilder.valueOf(
                        BabyTextPersonalizationUtils.personalizeTextGender(spans[i], gender));
            }
        }
        return spans;
    }
}
