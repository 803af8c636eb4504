/*
 * Turns HTML content into an array of spannables on a background thread. When parsing fails or
 * yields nothing, it falls back to a single string with the images stripped out. When highlight is
 * set, each part is passed with the search term through a helper and replaces the original.
 */
package app.loaders2;

import app.build.ResultLoader;
import app.consent2.CommonUtils;
import app.loaders.NativeArticleLoader;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.zennezo.net.commands.UnsupportedArticleException;

/**
 * HTML Content Loader
 */
public final class HtmlContentLoader extends ResultLoader {
    public final String content;
    public final boolean highlight;
    public final String searchTerm;

    public HtmlContentLoader(Context context, String content, String searchTerm, boolean highlight) {
        super(context);
        this.content = content;
        this.highlight = highlight;
        this.searchTerm = searchTerm;
    }

    @Override
    public Object loadInBackground() {
        Spannable[] result;

        try {
            // A parse exception is logged and handled the same as an empty result.
            result = NativeArticleLoader.parseArticleHtml(content, true);
        } catch (UnsupportedArticleException e) {
            Log.e("HtmlContentLoader", "Cannot parse content");
            result = null;
        }

        // Null or empty content skips the fallback, so the loader may return null or an empty
        // array.
        if ((result == null || result.length == 0) && !TextUtils.isEmpty(content)) {
            // Fall back to the stripped content if it couldn't be parsed.
            result = new Spannable[] { new SpannableString(com.zennezo.utils.CommonUtils.stripHtmlImages(content)) };
        }

        // Highlight search terms
        if (result != null && highlight) {
            for (int i = 0; i < result.length; i++) {
                // Each element is replaced in place by a builder that wraps the helper's result.
                result[i] = SpannableStringBuilder.valueOf(
                        CommonUtils.personalizeForGender(result[i], searchTerm));
            }
        }

        return result;
    }
}
