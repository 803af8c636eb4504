/*
 * Read-only view of a content item for event data: whether it is a video, its video title and ID,
 * and optional title, category, subcategory, content and template type, personalization type,
 * curation source, page ID, link and content identifiers.
 */
package com.zennezo.tracking;

import androidx.annotation.Nullable;

public interface ContentEventDataProvider {
    boolean isVideo();
    @Nullable
    String getVideoTitle();
    @Nullable
    String getVideoId();
    @Nullable
    String getTitle();
    @Nullable
    String getCategory();
    @Nullable
    String getSubcategory();
    @Nullable
    String getContentType();
    @Nullable
    String getTemplateType();
    @Nullable
    String getPersonalizationType();
    @Nullable
    String getCurationSource();
    @Nullable
    String getPageId();
    @Nullable
    String getLink();
    @Nullable
    String getContentIdentifiers();
}
