/*
 * Turns a tracked object into a ContentEventDataProvider: create picks a branch by runtime type,
 * fromArticle copies an article's tracking getters one to one, and fromEntry fills feed entries,
 * with content and video entries adding their own fields. Every value lands in a fresh
 * ContentEventData whose package-private fields are set only here and read back through the
 * provider getters.
 */
package com.zennezo.tracking;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.Video;
import com.zennezo.content.model.articles.WidgetLinkItem;
import com.zennezo.ui.feeding.RelatedContentItem;

/**
 * Reads the content fields of a tracking event from whatever the screen tracks: an article (or its
 * parcelled NativeArticleTrackingData), a feed entry, a link widget item, a related-reading item or
 * an article video. Fields a source doesn't have stay null, and any other object (null included)
 * gives a provider with every field null, so TrackingManager2 simply leaves those keys out.
 */
public final class ContentEventDataFactory {

    /**
     * No instances; the class offers only static methods.
     */
    private ContentEventDataFactory() {
    }

    @NonNull
    public static ContentEventDataProvider create(@Nullable Object source) {
        // A fresh holder per call, so results never share state; an unmatched source returns it
        // untouched, with video false.
        ContentEventData data = new ContentEventData();
        // The checks run in order and the first matching type wins; a NativeArticle is wrapped so
        // both article forms share the fromArticle copy.
        if (source instanceof NativeArticle) {
            fromArticle(data, new NativeArticleTrackingData((NativeArticle) source));
        } else if (source instanceof NativeArticleTrackingData) {
            fromArticle(data, (NativeArticleTrackingData) source);
        } else if (source instanceof PregnancyFeed.Entry) {
            fromEntry(data, (PregnancyFeed.Entry) source);
        } else if (source instanceof WidgetLinkItem) {
            WidgetLinkItem item = (WidgetLinkItem) source;
            data.link = item.anchorLink;
            data.title = item.title;
        } else if (source instanceof RelatedContentItem) {
            RelatedContentItem item = (RelatedContentItem) source;
            // Requires item.content to be set; a null content throws NullPointerException.
            data.link = item.content.url;
            data.title = item.content.title;
        } else if (source instanceof Video) {
            Video video = (Video) source;
            // A bare Video marks the event as video and uses its share URL as the link, while
            // title, page id and category stay null.
            data.video = true;
            data.videoId = video.id;
            data.videoTitle = video.videoName;
            data.link = video.videoShareUrl;
        }
        return data;
    }

    private static void fromArticle(@NonNull ContentEventData data, @NonNull NativeArticleTrackingData article) {
        // Each getter is copied straight across, nulls included, so the article alone decides
        // every field.
        data.link = article.getLink();
        data.title = article.getTitle();
        data.pageId = article.getPageId();
        data.contentType = article.getContentType();
        data.personalizationType = article.getPersonalizationType();
        data.curationSource = article.getCurationSource();
        data.templateType = article.getTemplateType();
        data.contentIdentifiers = article.getContentIdentifiers();
        data.category = article.getCategory();
        data.subcategory = article.getSubcategory();
    }

    /**
     * A content entry carries the article's tracking attributes; its id is the article's id, which
     * is what the recommendation events send as the page id too. A video entry's id is the video's.
     */
    private static void fromEntry(@NonNull ContentEventData data, @NonNull PregnancyFeed.Entry entry) {
        // Link, title, content type and curation source are filled for every entry type before the
        // subtype branches refine them.
        data.link = entry.getLink();
        data.title = entry.getTitle();
        data.contentType = TrackingManager2Helper.getContentTrackingName(entry);
        data.curationSource = TrackingManager2Helper.getCurationSource(entry);
        if (entry instanceof PregnancyFeed.ContentEntry) {
            PregnancyFeed.ContentEntry content = (PregnancyFeed.ContentEntry) entry;
            data.pageId = content.getGuid();
            // The entry's own curation source replaces the helper's only when non-empty, so an
            // empty value keeps the helper's result.
            if (!TextUtils.isEmpty(content.getCurationSource())) {
                data.curationSource = content.getCurationSource();
            }
            data.templateType = TrackingManager2Helper.getArticleTypeName(content.getArticleContentType());
            // Content ids go out as one comma-joined string, for example ids a and b give "a,b";
            // an empty list gives an empty string.
            data.contentIdentifiers = TextUtils.join(",", content.getContentIds());
            data.category = content.getCategory();
            data.subcategory = content.getSubcategory();
            Video video = content.getVideo();
            // Video fields are set only when the article is flagged as a video article and has a
            // Video attached; otherwise video stays false.
            if (content.isVideoArticle() && video != null) {
                data.video = true;
                data.videoId = video.id;
                data.videoTitle = video.videoName;
            }
        } else if (entry instanceof PregnancyFeed.VideoEntry) {
            PregnancyFeed.VideoEntry videoEntry = (PregnancyFeed.VideoEntry) entry;
            data.video = true;
            // For a video entry the guid becomes the video id, and pageId stays null.
            data.videoId = videoEntry.getGuid();
            data.videoTitle = videoEntry.getVideoName();
            // A non-empty video content type replaces the content type the helper gave.
            if (!TextUtils.isEmpty(videoEntry.getVideoContentType())) {
                data.contentType = videoEntry.getVideoContentType();
            }
        }
        // Runs last so the personalization type follows the final curation source, including an
        // override from a content entry.
        data.personalizationType = TrackingManager2Helper.normalizeCurationSource(data.curationSource);
    }

    /**
     * Plain mutable holder: the factory fills the package-private fields directly, and each getter
     * returns its field as set, null when the source had none.
     */
    static final class ContentEventData implements ContentEventDataProvider {
        boolean video;
        String videoTitle;
        String videoId;
        String title;
        String category;
        String subcategory;
        String contentType;
        String templateType;
        String personalizationType;
        String curationSource;
        String pageId;
        String link;
        String contentIdentifiers;

        @Override
        public boolean isVideo() {
            return video;
        }

        @Nullable
        @Override
        public String getVideoTitle() {
            return videoTitle;
        }

        @Nullable
        @Override
        public String getVideoId() {
            return videoId;
        }

        @Nullable
        @Override
        public String getTitle() {
            return title;
        }

        @Nullable
        @Override
        public String getCategory() {
            return category;
        }

        @Nullable
        @Override
        public String getSubcategory() {
            return subcategory;
        }

        @Nullable
        @Override
        public String getContentType() {
            return contentType;
        }

        @Nullable
        @Override
        public String getTemplateType() {
            return templateType;
        }

        @Nullable
        @Override
        public String getPersonalizationType() {
            return personalizationType;
        }

        @Nullable
        @Override
        public String getCurationSource() {
            return curationSource;
        }

        @Nullable
        @Override
        public String getPageId() {
            return pageId;
        }

        @Nullable
        @Override
        public String getLink() {
            return link;
        }

        @Nullable
        @Override
        public String getContentIdentifiers() {
            return contentIdentifiers;
        }
    }
}
