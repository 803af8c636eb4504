/*
 * Parses a link-list widget from streaming JSON: read consumes the widget object and its
 * identifying fields and delegates the "Links" array to readLinks, which turns each link object
 * into a WidgetLinkItem. Unknown keys are skipped so the reader stays aligned, and a widget with
 * no usable link comes back as null.
 */
package com.zennezo.net.commands;

import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.articles.LinkListWidget;
import com.zennezo.content.model.articles.WidgetLinkItem;
import com.zennezo.utils.HtmlUtils;
import com.zennezo.utils.UrlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A reader of {@link LinkListWidget} or {@link WidgetLinkItem} items.
 */
public class LinkListWidgetReader {

    /**
     * Appends to the caller's list rather than replacing it, so repeated "Links" arrays accumulate
     * into one list.
     */
    public static void readLinks(@NonNull JsonReader reader,
                                 @NonNull List<WidgetLinkItem> links,
                                 boolean allowsTracking) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            // Reset for each element so no field carries over from the previous link.
            String title = null;
            String description = null;
            String url = null;
            String imageUrl = null;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "Url":
                        url = ContentUtils.optString(reader, null);
                        break;
                    case "Title":
                        title = ContentUtils.optString(reader, null);
                        break;
                    case "Description":
                        // Description HTML is reduced to plain text.
                        description = HtmlUtils.toPlainText(
                                ContentUtils.optString(reader, null)
                        );
                        break;
                    case "ImageUrl":
                        final String rawImageUrl = ContentUtils.optString(reader, null);
                        // The value is already consumed by optString, so skipping an anchor image
                        // only leaves imageUrl null; the break exits the switch.
                        if (!TextUtils.isEmpty(rawImageUrl) && rawImageUrl.startsWith("#")) {
                            // Skip images given as anchors
                            break;
                        }
                        imageUrl = UrlUtils.fixImageUrl(rawImageUrl);
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            // A link needs both a title and a URL: {"Title":"A","Url":"#top"} is kept with "#top"
            // unchanged, while {"Url":"x"} without a title is dropped.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                if (!url.startsWith("#")) {
                    // Prevent fix of anchor link
                    url = UrlUtils.fixContentUrl(url);
                }
                links.add(new WidgetLinkItem()
                        .setTitle(title)
                        .setDescription(description)
                        .setAnchorLink(url)
                        .setImageUrl(imageUrl)
                        .setTrackingAllowed(allowsTracking)
                );
            }
        }
        reader.endArray();
    }

    public static LinkListWidget read(@NonNull JsonReader reader,
                                      boolean allowsTracking) throws IOException {

        String id = null;
        String name = null;
        String header = null;
        final List<WidgetLinkItem> links = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "LinkListID":
                    id = ContentUtils.optString(reader, null);
                    break;
                case "Name":
                    name = ContentUtils.optString(reader, null);
                    break;
                case "Header":
                    header = ContentUtils.optString(reader, null);
                    break;
                case "Links":
                    readLinks(reader, links, allowsTracking);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // Returns null when no link survived, even if id, name or header were present.
        return !links.isEmpty() ?
                new LinkListWidget()
                        .setId(id)
                        .setName(name)
                        .setHeader(header)
                        .addLinks(links) :
                null;
    }
}
