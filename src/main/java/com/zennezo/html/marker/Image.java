/*
 * Block marker for an image that holds its link, caption and size, plus an optional content link,
 * credit and credit link that are set after construction. It passes a null anchor id. Even so,
 * HtmlSplitter keeps an image block whose text trims to blank, as a one-space placeholder that
 * carries this marker.
 */
package com.zennezo.html.marker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Image extends RootMarker {
    @NonNull
    public String link;
    @Nullable
    public String contentLink;
    @Nullable
    public String credit;
    @Nullable
    public String creditLink;
    @Nullable
    public String caption;
    /**
     * Width and height are stored as given.
     */
    public int width;
    public int height;

    public Image(@NonNull String link, @Nullable String caption, int width, int height) {
        super(null);
        this.link = link;
        this.caption = caption;
        this.width = width;
        this.height = height;
    }

    /**
     * The constructor sets four fields and the three setters fill in the rest, so the copy matches
     * on all seven.
     */
    @Override
    public Marker copyInternal() {
        Image image = new Image(link, caption, width, height);
        image.setContentLink(contentLink);
        image.setCredit(credit);
        image.setCreditLink(creditLink);
        return image;
    }

    @NonNull
    public String getLink() {
        return link;
    }

    public void setLink(@Nullable String link) {
        this.link = link;
    }

    @Nullable
    public String getCaption() {
        return caption;
    }

    @Nullable
    public String getContentLink() {
        return contentLink;
    }

    public void setContentLink(@Nullable String contentLink) {
        this.contentLink = contentLink;
    }

    @Nullable
    public String getCredit() {
        return credit;
    }

    public void setCredit(@Nullable String credit) {
        this.credit = credit;
    }

    @Nullable
    public String getCreditLink() {
        return creditLink;
    }

    public void setCreditLink(@Nullable String creditLink) {
        this.creditLink = creditLink;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public Type type() {
        return Type.IMAGE;
    }
}
