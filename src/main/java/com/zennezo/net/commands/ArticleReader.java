/*
 * Turns one JSON article object into an Article in a single pass. It accepts alternative field
 * names and a category given either as an object or as a plain value. It drops articles without a
 * title or URL, but only after the whole object has been consumed.
 */
package com.zennezo.net.commands;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.Article;
import com.zennezo.utils.HtmlTagsHandler;
import com.zennezo.utils.UrlUtils;

import java.io.IOException;

/**
 * Reads one article of a content search result.
 */
public final class ArticleReader {

    private ArticleReader() {
    }

    /**
     * Reads {"Title", "Deck", "Url" (or "ArticleUrl"), "Category"}; the title and deck lose their
     * HTML tags through tagsHandler. position is the article's place in the whole result.
     *
     * @return null for a JSON null or an article without a title or URL.
     */
    @Nullable
    public static Article readArticle(@NonNull JsonReader reader,
                                      @NonNull HtmlTagsHandler tagsHandler,
                                      int position) throws IOException {
        // Consuming the null keeps the caller's reader positioned on the next element of the
        // result array.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        String title = null;
        String description = null;
        String url = null;
        String category = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Title":
                // Headline writes the same variable as Title, so when both appear the one that
                // comes later in the object wins; Deck and Description work the same way.
                case "Headline":
                    title = ContentUtils.optString(reader, null);
                    break;
                case "Deck":
                case "Description":
                    description = ContentUtils.optString(reader, null);
                    break;
                case "Url":
                    url = ContentUtils.optString(reader, null);
                    break;
                // Url wins in either order: ArticleUrl is stored only while url is still null, and
                // a Url that comes later overwrites it.
                case "ArticleUrl":
                    if (url == null) {
                        url = ContentUtils.optString(reader, null);
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "Category":
                    // An object category yields its Name field, with its other fields skipped; any
                    // other value is read directly as the category.
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            if ("Name".equals(reader.nextName())) {
                                category = ContentUtils.optString(reader, null);
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                    } else {
                        category = ContentUtils.optString(reader, null);
                    }
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // Checked only after endObject, so a dropped article still leaves the reader past its
        // closing brace.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            return null;
        }
        // If stripping the tags yields null, the raw title is kept, so the built article never has
        // a null title.
        final CharSequence cleanTitle = tagsHandler.handle(title);
        return new Article()
                .setTitle(cleanTitle == null ? title : cleanTitle)
                .setDescription(TextUtils.isEmpty(description) ? null : tagsHandler.handle(description))
                .setLink(UrlUtils.fixContentUrl(url))
                .setCategory(category)
                .setPosition(position);
    }
}
