/*
 * Plain holder for a popular-resources section: an optional title, description and anchor link
 * text, plus a list of resource items.
 */
package com.zennezo.content.model.monthbymonth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.ResourceItem;

import java.util.ArrayList;
import java.util.List;

public class PopularResources {
    @Nullable
    public String title;
    @Nullable
    public String desc;
    @NonNull
    public final List<ResourceItem> items = new ArrayList<>();

    @Nullable
    public String anchorLinkText;

    @Nullable
    public String getAnchorLinkText() {
        return anchorLinkText;
    }

    @Nullable
    public String getDesc() {
        return desc;
    }

    @NonNull
    public List<ResourceItem> getItems() {
        return items;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    /**
     * This parameter is marked non-null while the field and getter allow null, so anchorLinkText
     * is null only before it is first set or when the field is written directly.
     */
    public void setAnchorLinkText(@NonNull String anchorLinkText) {
        this.anchorLinkText = anchorLinkText;
    }

    public void setDesc(@Nullable String desc) {
        this.desc = desc;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }
}
