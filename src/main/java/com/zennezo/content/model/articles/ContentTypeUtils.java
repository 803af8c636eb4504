/*
 * Turns the template and type strings of a content item into ContentType codes. parseTemplate
 * looks only at the template name. parseType also reads the type string to tell apart variants
 * within the article and week-by-week templates. Matching is exact and case-sensitive, and
 * unmatched input is logged and returns ContentType.UNKNOWN.
 */
package com.zennezo.content.model.articles;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zennezo.utils.log.Log;

public final class ContentTypeUtils {
    private static final String LOG_TAG = ContentTypeUtils.class.getName();

    @ContentType.Template
    public static int parseTemplate(@Nullable String template) {
        // TextUtils.isEmpty guards the switch, because switching on a null String throws; null and
        // empty names go straight to the unknown path.
        if (!TextUtils.isEmpty(template)) {
            switch (template) {
                case "Article 2.0":
                    return ContentType.TEMPLATE_ARTICLE;
                case "Article Video 2.0":
                    return ContentType.TEMPLATE_VIDEO;
                case "Slideshow 2.0":
                    return ContentType.TEMPLATE_SLIDESHOW;
                case "Week By Week":
                    return ContentType.TEMPLATE_WEEK_BY_WEEK;
                case "Product Roundup 2.0":
                // Both the versioned and unversioned product roundup names map to one template.
                case "Product Roundup":
                    return ContentType.TEMPLATE_PRODUCT_ROUNDUP;
                case "Sublanding":
                    return ContentType.TEMPLATE_SUBLANDING;
                case "Sublanding 2.0":
                    return ContentType.TEMPLATE_SUBLANDING_2_0;
                default:
                    break;
            }
        }

        // Reached for null, empty or unlisted names; the name is put in the message in angle
        // brackets.
        Log.crashlytics(LOG_TAG, "Unknown template <" + template + ">");
        return ContentType.UNKNOWN;
    }

    @ContentType.Type
    public static int parseType(@Nullable String template, @Nullable String type) {
        if (!TextUtils.isEmpty(template)) {
            switch (template) {
                case "Article 2.0":
                    // Within the article template, a missing or unlisted type falls back to
                    // TYPE_ARTICLE. For example, ("Article 2.0", null) gives TYPE_ARTICLE and
                    // ("Article 2.0", "Blog") gives TYPE_BLOG.
                    if (!TextUtils.isEmpty(type)) {
                        switch (type) {
                            case "AskHeidi":
                                return ContentType.TYPE_ASK_HEIDI;
                            case "Blog":
                                return ContentType.TYPE_BLOG;
                            default:
                                // nop
                        }
                    }
                    return ContentType.TYPE_ARTICLE;
                case "Article Video 2.0":
                    return ContentType.TYPE_VIDEO;
                case "Slideshow 2.0":
                    return ContentType.TYPE_SLIDESHOW;
                case "Week By Week":
                    // This case has no fallback: a missing or unlisted type breaks out and returns
                    // UNKNOWN, while parseTemplate maps the same template to
                    // TEMPLATE_WEEK_BY_WEEK. The template string is "Week By Week", but the
                    // matching type string is "Week by Week".
                    if (!TextUtils.isEmpty(type)) {
                        switch (type) {
                            case "Month by Month":
                                return ContentType.TYPE_MONTH_BY_MONTH;
                            case "Multicontent":
                            case "Week by Week":
                                return ContentType.TYPE_WEEK_BY_WEEK;
                            default:
                                // nop
                        }
                    }
                    break;
                case "Product Roundup 2.0":
                case "Product Roundup":
                    return ContentType.TYPE_PRODUCT_ROUNDUP;
                case "Sublanding":
                    return ContentType.TYPE_SUBLANDING;
                case "Sublanding 2.0":
                    return ContentType.TYPE_SUBLANDING_2_0;
                default:
                    // nop
            }
        }
        // Both strings go into the message, so the unmatched pair can be seen.
        Log.e(LOG_TAG, "Unknown combination of template <" + template + "> and type <" + type + ">");
        return ContentType.UNKNOWN;
    }
}
