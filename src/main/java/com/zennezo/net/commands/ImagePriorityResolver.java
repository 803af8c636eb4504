package com.zennezo.net.commands;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.articles.Image;
import com.zennezo.utils.UrlUtils;

import java.io.IOException;

/**
 * The order of a content item's images by their name: the primary image first (0), then the
 * secondary one (1), then the rest (2); and an image object read from the content service.
 */
public final class ImagePriorityResolver {

    private ImagePriorityResolver() {
    }

    public static int getPriority(@Nullable String mediaName) {
        if ("Primary".equals(mediaName)) {
            return 0;
        }
        if ("Secondary".equals(mediaName)) {
            return 1;
        }
        return 2;
    }

    /**
     * Reads {"Url", "Name", "AltText", "Credit", "Caption"}; null for a JSON null or an image
     * without a URL.
     */
    @Nullable
    public static Image readImage(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        String url = null;
        String name = null;
        String altText = null;
        String credit = null;
        String caption = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Url":
                    url = ContentUtils.optString(reader, null);
                    break;
                case "Name":
                    name = ContentUtils.optString(reader, null);
                    break;
                case "AltText":
                    altText = ContentUtils.optString(reader, null);
                    break;
                case "Credit":
                    credit = ContentUtils.optString(reader, null);
                    break;
                case "Caption":
                    caption = ContentUtils.optString(reader, null);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new Image()
                .setLink(UrlUtils.fixImageUrl(url))
                .setPriority(getPriority(name))
                .setAltText(altText)
                .setCredit(credit)
                .setCaption(caption);
    }
}
