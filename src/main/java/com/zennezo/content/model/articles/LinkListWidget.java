/*
 * Models a widget with an optional id, name and header and a list of WidgetLinkItem entries. The
 * links list is final and created once; addLinks only appends to it, so entries accumulate across
 * calls. Equality uses all four fields, and Parcel transfer writes three strings followed by a
 * typed list.
 */
package com.zennezo.content.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LinkListWidget implements Parcelable {

    @Nullable
    private String id;
    @Nullable
    private String name;
    @Nullable
    private String header;
    /**
     * Never replaced after construction; getLinks exposes this live list, so edits through it
     * change the widget.
     */
    @NonNull
    private final List<WidgetLinkItem> links;

    public LinkListWidget() {
        links = new ArrayList<>();
    }

    @Nullable
    public String getId() {
        return id;
    }

    public LinkListWidget setId(@Nullable String id) {
        this.id = id;
        return this;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public LinkListWidget setName(@Nullable String name) {
        this.name = name;
        return this;
    }

    @Nullable
    public String getHeader() {
        return header;
    }

    public LinkListWidget setHeader(@Nullable String header) {
        this.header = header;
        return this;
    }

    @NonNull
    public List<WidgetLinkItem> getLinks() {
        return links;
    }

    public LinkListWidget addLinks(@NonNull List<WidgetLinkItem> links) {
        // Appends in order and keeps duplicates; ArrayList.addAll throws NullPointerException when
        // given a null list.
        this.links.addAll(links);
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.header);
        // Each element must be a WidgetLinkItem. readTypedList in the Parcel constructor uses
        // WidgetLinkItem.CREATOR to rebuild them, after the same three strings.
        dest.writeTypedList(this.links);
    }

    protected LinkListWidget(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.header = in.readString();
        // A fresh list is filled, so the unparceled widget owns its own list.
        this.links = new ArrayList<>();
        in.readTypedList(this.links, WidgetLinkItem.CREATOR);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LinkListWidget that = (LinkListWidget)o;
        // List equality compares elements in order, so the same links in a different order make
        // two widgets unequal.
        return Objects.equals(id, that.id) &&
            Objects.equals(name, that.name) &&
            Objects.equals(header, that.header) &&
            links.equals(that.links);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping equal widgets' hashes equal.
        return Objects.hash(id, name, header, links);
    }

    public static final Parcelable.Creator<LinkListWidget> CREATOR = new Parcelable.Creator<LinkListWidget>() {
        @Override
        public LinkListWidget createFromParcel(Parcel source) {
            return new LinkListWidget(source);
        }

        @Override
        public LinkListWidget[] newArray(int size) {
            return new LinkListWidget[size];
        }
    };
}
