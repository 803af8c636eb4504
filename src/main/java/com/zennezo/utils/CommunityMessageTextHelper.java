/*
 * Converts community message HTML into editable styled text and back. fromHtml renders the HTML,
 * collects its image URLs into a caller's list and strips the images from the text. toHtml reverts
 * links and images, then appends restored images and newly uploaded local images as image spans.
 * It then serialises the result to HTML and removes paragraph dir attributes and newlines. Uploads
 * go through the instance's ImageUploader under uploadKey.
 */
package com.zennezo.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.util.Linkify;

import androidx.annotation.NonNull;

import com.zennezo.ui.view.UrlDrawable;

import java.util.List;
import java.util.Map;

import org.xml.sax.XMLReader;

public final class CommunityMessageTextHelper {
    /**
     * Records each non-empty img source, after UrlUtils.fixImageUrl, in the caller's list in
     * document order.
     */
    public static class ImageUrlCollector implements Html.ImageGetter {
        public final List<String> urls;

        public ImageUrlCollector(List<String> urls) {
            this.urls = urls;
        }

        @Override
        public Drawable getDrawable(String source) {
            if (!TextUtils.isEmpty(source)) {
                urls.add(UrlUtils.fixImageUrl(source));
            }
            // Supplies no drawable; the image characters are removed from the text later in
            // fromHtml.
            return null;
        }
    }

    public static class NoOpTagHandler implements Html.TagHandler {
        /**
         * Leaves tags that Html does not know unhandled, while their inner text is still output.
         */
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        }
    }

    public static void appendImage(SpannableStringBuilder builder, String url, boolean withNewLine) {
        if (withNewLine) {
            builder.append("\n");
        }
        // Each image is one object replacement character carrying a zero-length ImageSpan at its
        // own index, with the URL as the span's source.
        builder.append("\uFFFC");
        int start = builder.length() - 1;
        Drawable drawable = new UrlDrawable(url);
        ImageSpan imageSpan = new ImageSpan(drawable, url);
        builder.setSpan(imageSpan, start, start, Spanned.SPAN_MARK_MARK);
    }

    public static void stripParagraphDirs(@NonNull StringBuilder builder) {
        int startPos = builder.length();
        for (;;) {
            String p = "<p dir=";
            // Scanning backwards keeps earlier positions valid after each removal.
            startPos = builder.lastIndexOf(p, startPos - 1);
            if (startPos < 0) {
                break;
            }
            int endPos = builder.indexOf(">", startPos + p.length());
            // Deletes from just after "<p" up to the closing '>', so <p dir="ltr"> becomes <p>.
            builder.replace(startPos + 2, endPos, "");
        }

    }

    public static void fixParagraphFlags(Spannable spannable) {
        int length = spannable.length();
        // Re-apply paragraph spans with inclusive-exclusive flags
        for (Object span : spannable.getSpans(0, length, Object.class)) {
            int spanFlags = spannable.getSpanFlags(span);
            // Only spans whose flags are exactly this combination change. The new
            // INCLUSIVE_EXCLUSIVE flags let text typed at a paragraph's start join the span, and
            // they no longer carry the SPAN_PARAGRAPH bit.
            if (spanFlags == (Spanned.SPAN_PARAGRAPH | Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                spannable.removeSpan(span);
                spannable.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public final String uploadKey;
    public final ImageUploadFactory.ImageUploader imageUploader;

    public CommunityMessageTextHelper(@NonNull Context context,
                                      @NonNull String imageMetaPrefix,
                                      @NonNull ImageUploadFactory.UploadImagesCountCallback callback) {
        this(imageMetaPrefix, ImageUploadFactory.getInstance(context,callback));
    }

    public CommunityMessageTextHelper(@NonNull String imageMetaPrefix,
                                      @NonNull ImageUploadFactory.ImageUploader imageUploader) {
        // E.g. the prefix "post" gives "post_com.zennezo.utils.CommunityMessageTextHelper".
        uploadKey = imageMetaPrefix + "_" + CommunityMessageTextHelper.class.getName();
        this.imageUploader = imageUploader;
    }

    /**
     * Renders HTML using <code>Html.fromHtml()</code> and collects its image urls
     *
     * @param html HTML string
     * @param images List of image urls extracted from HTML
     * @return String rendered after <code>Html.fromHtml()</code> call without image tags.
     */
    @NonNull
    public CharSequence fromHtml(@NonNull String html, List<String> images) {
        // Raw newlines are removed before parsing, so line breaks in the result come only from
        // tags.
        SpannableStringBuilder content = SpannableStringBuilder.valueOf(
                HtmlUtils.fromHtml(html.replace("\n", ""),
                        new ImageUrlCollector(images),
                        new NoOpTagHandler()));
        // Images are removed before trimming, links are added after it, and paragraph flags are
        // fixed last.
        HtmlUtils.removeImages(content);
        content = StringUtils.trim(content);
        HtmlUtils.addLinks(content, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        fixParagraphFlags(content);
        return content;
    }

    public String toHtml(@NonNull CharSequence content, String metaDataPrefix,
                         @NonNull Uri[] localImageUris) {
        return toHtml(content, metaDataPrefix, localImageUris, new Uri[0]);
    }

    public String toHtml(@NonNull CharSequence content, String metaDataPrefix,
                         @NonNull Uri[] localImageUris, @NonNull Uri[] restoredImageUris) {
        SpannableStringBuilder sb = SpannableStringBuilder.valueOf(content);
        // Plain CharSequence input carries no link or image spans, so the reverts run only on
        // Spanned content.
        if (content instanceof Spanned) {
            HtmlUtils.revertLinks(sb);
            HtmlUtils.revertImages(sb);
        }
        // A newline comes before every appended image except the first one added to empty text.
        // Empty text with two images becomes object character, newline, object character.
        boolean addNewLine = sb.length() > 0;
        for (Uri r : restoredImageUris) {
            appendImage(sb, r.toString(), addNewLine);
            addNewLine = true;
        }
        if (localImageUris.length > 0) {
            // Uploads all local images in one call and maps each local Uri to the URL used as its
            // image source; restored images stay ahead of these.
            Map<Uri,String> images = imageUploader.uploadImages(metaDataPrefix, localImageUris, uploadKey);
            for (Uri u : localImageUris) {
                appendImage(sb, images.get(u), addNewLine);
                addNewLine = true;
            }
        }
        String html = HtmlUtils.toHtml(sb);
        StringBuilder sb2 = new StringBuilder(html);
        // Cleanup runs on the serialised HTML: paragraph dir attributes are stripped first, then
        // every newline character is removed.
        stripParagraphDirs(sb2);
        StringUtils.removeCharacters(sb2, '\n');
        return sb2.toString();
    }
}
