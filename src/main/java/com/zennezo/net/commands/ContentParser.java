/*
 * Turns content-service JSON, streamed through an android.util.JsonReader, into NativeArticle
 * objects and their parts. readArticle walks the page object once and keeps each member in a
 * local. It hands nested values to the small readers here and to ImagePriorityResolver,
 * AuthorParser, AdConfigReader, PregnancyWeekSummaryParser and LinkListWidgetReader. Only after
 * the whole object is consumed does it pick the article type, derive the tracking flags, sort the
 * images and fill the article, so members may arrive in any order. The caller supplies the
 * SimpleDateFormat used for every date and the requested url that becomes the link.
 */
package com.zennezo.net.commands;

import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.content.model.articles.AdConfig;
import com.zennezo.content.model.articles.Author;
import com.zennezo.content.model.articles.ContentType;
import com.zennezo.content.model.articles.ContentTypeUtils;
import com.zennezo.content.model.articles.ContextSegmentsInfo;
import com.zennezo.content.model.articles.Eyebrow;
import com.zennezo.content.model.articles.Image;
import com.zennezo.content.model.articles.LinkListWidget;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.PlayListProperties;
import com.zennezo.content.model.articles.ProductSponsor;
import com.zennezo.content.model.articles.Slide;
import com.zennezo.content.model.articles.SocialEmbed;
import com.zennezo.content.model.articles.TrackingConfig;
import com.zennezo.content.model.articles.Video;
import com.zennezo.content.model.articles.WidgetLinkItem;
import com.zennezo.utils.EntryUtils;
import com.zennezo.utils.UrlUtils;
import com.zennezo.utils.entryfilter.Filter;
import com.zennezo.utils.log.Log;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Readers of the CMS content service's documents (an article page, its videos, playlist and
 * tracking identifiers). Each reader consumes exactly one JSON value and skips null and unknown
 * members, so the caller's reader stays on the next name or element.
 */
public final class ContentParser {

    /**
     * Tag for the debug line that parseDate writes when a date does not match the given format.
     */
    public static final String LOG_TAG = Log.buildLogTag(ContentParser.class);

    /**
     * Takes the members of a widget object that it knows, then puts what it read into the parse
     * result once the whole object has been read.
     */
    public interface NameHandler {

        /**
         * @return true if the value of name was consumed.
         */
        boolean handleName(@NonNull JsonReader reader, @NonNull String name) throws IOException;

        /**
         * readWidgets calls this on its sponsor reader only after the widget's object is closed,
         * only when at least one member was consumed and only when the widget is the sponsored
         * attribute widget.
         */
        void apply(@NonNull ParseResult target);
    }

    /**
     * What the widgets of a page add to it.
     */
    public static final class ParseResult {
        /**
         * Each field stays null when the page has no matching widget; readArticle copies all four
         * onto the article unchanged.
         */
        @Nullable
        public ProductSponsor sponsor;
        /**
         * A later link list with the same name replaces an earlier one, so these fields hold the
         * last match in the Widgets array.
         */
        @Nullable
        public LinkListWidget inThisArticle;
        @Nullable
        public LinkListWidget topicCollection;
        @Nullable
        public LinkListWidget recommendedReading;
    }

    /**
     * Holds only static readers, so it is never instantiated.
     */
    private ContentParser() {
    }

    /**
     * Reads one article page. The article's link is the requested url, not the page's mask URL.
     *
     * @return null for a JSON null or a page without id or headline (errorListener is told why).
     * @throws UnsupportedArticleException for a template and content type this app can't show.
     */
    @Nullable
    public static NativeArticle readArticle(@NonNull Context context,
                                            @NonNull JsonReader reader,
                                            @NonNull SimpleDateFormat dateFormat,
                                            @NonNull String url,
                                            @Nullable Filter.OnErrorListener<NativeArticle> errorListener)
            throws IOException, JSONException {
        // A JSON null is consumed rather than peeked past, so the caller's reader moves on just as
        // it would after an object.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        // Every member is optional. Each local keeps its initial value when the response lacks the
        // member or holds null, and a repeated member overwrites the earlier value.
        String guid = null;
        String pageId = null;
        String template = null;
        String contentType = null;
        String title = null;
        String description = null;
        String promoTitle = null;
        String body = null;
        String disclaimer = null;
        // A missing or unparseable LastUpdated stays Long.MIN_VALUE, while the two review dates
        // fall back to 0; parseDate returns whichever default it is given.
        long lastUpdated = Long.MIN_VALUE;
        long medicalReviewDate = 0L;
        long factCheckDate = 0L;
        Eyebrow eyebrow = null;
        Author author = null;
        Author medicalReviewer = null;
        Author factChecker = null;
        AdConfig adConfig = null;
        ContextSegmentsInfo contextSegments = null;
        String[] playlist = null;
        PlayListProperties playlistProperties = null;
        PregnancyWeekSummary summary = null;
        // Category, Subcategory and ContentIdentifiers all write into this one config; the
        // template, content type and tracking flag are added after the loop.
        final TrackingConfig trackingConfig = new TrackingConfig();
        final List<Image> images = new ArrayList<>();
        final List<Video> videos = new ArrayList<>();
        final List<Slide> slides = new ArrayList<>();
        final List<SocialEmbed> socialEmbeds = new ArrayList<>();
        // The widgets fill this holder as they are read, and its fields are copied onto the
        // article at the end.
        final ParseResult widgets = new ParseResult();

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Id":
                    guid = ContentUtils.optString(reader, null);
                    break;
                case "PageId":
                    pageId = ContentUtils.optString(reader, null);
                    break;
                case "Template":
                    // Template is an object with a Name member, like Category, so only its name is
                    // kept. That name later feeds both the type lookup and the tracking config.
                    template = readName(reader);
                    break;
                case "Category":
                    readCategory(reader, trackingConfig);
                    break;
                case "Subcategory":
                    readSubcategory(reader, trackingConfig);
                    break;
                case "ContentIdentifiers":
                    readContentIdentifiers(reader, trackingConfig);
                    break;
                case "Images":
                    // Null images returned by ImagePriorityResolver are dropped. The list holds
                    // only usable images, in response order until the sort below.
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            Image image = ImagePriorityResolver.readImage(reader);
                            if (image != null) {
                                images.add(image);
                            }
                        }
                        reader.endArray();
                    }
                    break;
                case "Videos":
                    // Videos go into one list, and readVideos leaves out those without a usable id
                    // or provider.
                    readVideos(reader, videos);
                    break;
                case "Author":
                    // Author, MedicalReviewer and FactChecker share one reader, which gives null
                    // for a JSON null.
                    author = readAuthorOrNull(reader);
                    break;
                case "MedicalReviewer":
                    medicalReviewer = readAuthorOrNull(reader);
                    break;
                case "FactChecker":
                    factChecker = readAuthorOrNull(reader);
                    break;
                // Only the two review dates are taken from this dictionary; a malformed date
                // becomes 0 rather than failing the article.
                case "MetaDataDictionary":
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                        break;
                    }
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "FactCheckDate":
                                factCheckDate = parseDate(dateFormat, ContentUtils.optString(reader, null), 0L);
                                break;
                            case "MedicalReviewDate":
                                medicalReviewDate = parseDate(dateFormat, ContentUtils.optString(reader, null), 0L);
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    break;
                case "AdvertisementSettings":
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else {
                        // The null check here means AdConfigReader.read is called only on a
                        // non-null value.
                        adConfig = AdConfigReader.read(reader);
                    }
                    break;
                case "ContextSegmentsInfo":
                    contextSegments = readContextSegments(reader);
                    break;
                case "SocialEmbeds":
                    readSocialEmbeds(reader, socialEmbeds);
                    break;
                case "Widgets":
                    // readWidgets fills the shared ParseResult, so a second Widgets member would
                    // add to and overwrite the same holder.
                    readWidgets(reader, widgets);
                    break;
                // Content nests twice. The outer object carries ContentType, and an inner Content
                // object carries the text, dates, eyebrow, slides and parsed parts.
                case "Content":
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                        break;
                    }
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "ContentType":
                                contentType = ContentUtils.optString(reader, null);
                                break;
                            case "Content":
                                if (reader.peek() == JsonToken.NULL) {
                                    reader.skipValue();
                                    break;
                                }
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    switch (reader.nextName()) {
                                        case "Headline":
                                            title = ContentUtils.optString(reader, null);
                                            break;
                                        case "Deck":
                                            description = ContentUtils.optString(reader, null);
                                            break;
                                        case "Intro":
                                            promoTitle = ContentUtils.optString(reader, null);
                                            break;
                                        case "Body":
                                            body = ContentUtils.optString(reader, null);
                                            break;
                                        case "Disclaimer":
                                            disclaimer = ContentUtils.optString(reader, null);
                                            break;
                                        case "LastUpdated":
                                            // For example, a LastUpdated string the date format
                                            // can't parse logs a debug line and leaves
                                            // Long.MIN_VALUE.
                                            lastUpdated = parseDate(dateFormat, ContentUtils.optString(reader, null), Long.MIN_VALUE);
                                            break;
                                        case "Eyebrow":
                                            eyebrow = readEyebrow(reader);
                                            break;
                                        case "Slides":
                                            readSlides(reader, slides);
                                            break;
                                        case "ParsedContent":
                                            if (reader.peek() == JsonToken.NULL) {
                                                reader.skipValue();
                                                break;
                                            }
                                            reader.beginObject();
                                            while (reader.hasNext()) {
                                                // Each part's name is read before the null check, so
                                                // a null part is consumed whole and the loop moves
                                                // on.
                                                String part = reader.nextName();
                                                if (reader.peek() == JsonToken.NULL) {
                                                    reader.skipValue();
                                                    continue;
                                                }
                                                // The week parts of a week-by-week article make its week summary;
                                                // an article without them keeps none.
                                                final PregnancyWeekSummary weekParts = summary != null ? summary : new PregnancyWeekSummary();
                                                // Each week part writes into weekParts and assigns
                                                // it to summary. The first week part therefore
                                                // creates the summary, and later parts, in any
                                                // order, add to the same instance. The continue then
                                                // skips the Hero and skip handling below, because
                                                // the value was already consumed.
                                                switch (part) {
                                                    case "BodyArticles":
                                                        PregnancyWeekSummaryParser.readBodyArticles(reader, summary = weekParts);
                                                        continue;
                                                    case "Lists":
                                                        PregnancyWeekSummaryParser.readLists(reader, summary = weekParts);
                                                        continue;
                                                    case "RecommendedProducts":
                                                        PregnancyWeekSummaryParser.readRecommendedProducts(reader, summary = weekParts);
                                                        continue;
                                                    default:
                                                        break;
                                                }
                                                // Hero carries the playlist, the week navigation and
                                                // the playlist link and call-to-action; any other
                                                // non-null part is skipped whole.
                                                if ("Hero".equals(part)) {
                                                    reader.beginObject();
                                                    while (reader.hasNext()) {
                                                        switch (reader.nextName()) {
                                                            case "Playlist":
                                                                // A later Playlist member replaces an earlier one,
                                                                // and it does so even with null when it has no
                                                                // usable id.
                                                                playlist = readPlaylistData(reader);
                                                                break;
                                                            case "WeekNavigation":
                                                                // WeekNavigation also counts as a week part, so a
                                                                // Hero with only this member is enough to give the
                                                                // article a summary.
                                                                PregnancyWeekSummaryParser.readWeekNavigation(reader, summary = weekParts);
                                                                break;
                                                            case "PlaylistUrl":
                                                                // PlaylistUrl and PlaylistCta share one lazily
                                                                // created properties object. Either may come first,
                                                                // and an absent one leaves its setter uncalled.
                                                                if (playlistProperties == null) {
                                                                    playlistProperties = new PlayListProperties();
                                                                }
                                                                playlistProperties.setUrl(UrlUtils.fixContentUrl(ContentUtils.optString(reader, null)));
                                                                break;
                                                            case "PlaylistCta":
                                                                if (playlistProperties == null) {
                                                                    playlistProperties = new PlayListProperties();
                                                                }
                                                                playlistProperties.setButtonText(ContentUtils.optString(reader, null));
                                                                break;
                                                            default:
                                                                reader.skipValue();
                                                                break;
                                                        }
                                                    }
                                                    reader.endObject();
                                                } else {
                                                    reader.skipValue();
                                                }
                                            }
                                            reader.endObject();
                                            break;
                                        default:
                                            reader.skipValue();
                                            break;
                                    }
                                }
                                reader.endObject();
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        // From here on the reader is untouched, and the rest works only on the collected locals.
        reader.endObject();

        // The type is decided only now because Template and Content may come in either order.
        final int type = ContentTypeUtils.parseType(template, contentType);
        final NativeArticle article = new NativeArticle(type);
        // Id, link and title are set before the type check, so the UnsupportedArticleException is
        // built with an article that already has them.
        article.setGuid(guid);
        article.setLink(url);
        article.setTitle(title);
        // The whole page object has been consumed by this point, so the caller's reader is past it
        // even when this throws.
        if (type == ContentType.UNKNOWN) {
            throw new UnsupportedArticleException(article, "Unsupported template <" + template
                    + "> with content type <" + contentType + ">");
        }
        // Tracking permission comes from the collected content ids through
        // EntryUtils.isTrackingAllowed and is stored on the config, the article and each video.
        final boolean trackingAllowed = EntryUtils.isTrackingAllowed(trackingConfig.getContentIds());
        trackingConfig.setTrackingAllowed(trackingAllowed);
        trackingConfig.setTemplate(template);
        trackingConfig.setContentType(contentType);
        // readVideos marks every video it keeps as allowed, so after this loop each video's flag
        // matches the page's.
        for (Video video : videos) {
            video.setTrackingAllowed(video.isTrackingAllowed() && trackingAllowed);
        }
        // The primary image comes first, whatever the order of the response.
        Collections.sort(images, (a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
        // The lists become arrays here, so an article with no images, videos, slides or embeds
        // gets empty arrays rather than null. The images are in ascending priority, and
        // Collections.sort keeps response order among equal priorities.
        article.setPageId(pageId)
                .setPromoTitle(promoTitle)
                .setDescription(description)
                .setBody(body)
                .setDisclaimer(disclaimer)
                .setLastUpdatedDate(lastUpdated)
                .setMedicalReviewDate(medicalReviewDate)
                .setFactCheckDate(factCheckDate)
                .setEyebrow(eyebrow)
                .setAuthor(author)
                .setMedicalReviewer(medicalReviewer)
                .setFactChecker(factChecker)
                .setImages(images.toArray(new Image[0]))
                .setAdConfig(adConfig)
                .setTrackingConfig(trackingConfig)
                .setVideos(videos.toArray(new Video[0]))
                .setSlides(slides.toArray(new Slide[0]))
                .setSocialEmbeds(socialEmbeds.toArray(new SocialEmbed[0]))
                .setInThisArticle(widgets.inThisArticle)
                .setTopicCollection(widgets.topicCollection)
                .setRecommendedReading(widgets.recommendedReading)
                .setProductSponsor(widgets.sponsor)
                .setContextSegments(contextSegments)
                .setPlayListProperties(playlistProperties)
                .setTrackingAllowed(trackingAllowed);
        // The summary is set only when a week part was read; other articles keep the article's own
        // default.
        if (summary != null) {
            article.setPregnancyWeekSummary(summary);
        }
        // readPlaylistData returns either {provider, id} or null, so both indexes exist whenever
        // playlist is non-null.
        if (playlist != null) {
            article.setPlaylistProvider(playlist[0]);
            article.setPlaylistId(playlist[1]);
        }
        // Validity is checked last, on the built article, so the listener receives everything that
        // was read. For example, a page with an Id but an empty Headline reports the error and
        // returns null.
        if (!isValid(article)) {
            if (errorListener != null) {
                errorListener.onError(article, "An article needs an id, a link and a title");
            }
            return null;
        }
        return article;
    }

    /**
     * An article can be shown only with an id, a link and a title.
     */
    public static boolean isValid(@Nullable NativeArticle article) {
        // TextUtils.isEmpty treats null and "" alike, so an empty guid, link or title fails just
        // as a missing one does.
        return article != null
                && !TextUtils.isEmpty(article.guid)
                && !TextUtils.isEmpty(article.link)
                && !TextUtils.isEmpty(article.title);
    }

    /**
     * Adds each non-empty Value of an array of {"Value": ...} objects to the content ids.
     */
    public static void readContentIdentifiers(@NonNull JsonReader reader,
                                              @NonNull TrackingConfig trackingConfig) throws IOException {
        // Null elements are skipped. In each object only Value is read, and empty values are not
        // added. For example, [{"Value":"a"}, null, {"Value":""}] adds just "a".
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            reader.beginObject();
            while (reader.hasNext()) {
                if ("Value".equals(reader.nextName())) {
                    String value = ContentUtils.optString(reader, null);
                    if (!TextUtils.isEmpty(value)) {
                        trackingConfig.addContentId(value);
                    }
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        reader.endArray();
    }

    /**
     * Reads {"Name": ...} into the category.
     */
    public static void readCategory(@NonNull JsonReader reader,
                                    @NonNull TrackingConfig trackingConfig) throws IOException {
        // readName also accepts a JSON null, which leaves the category null.
        trackingConfig.setCategory(readName(reader));
    }

    /**
     * Reads {"Name": ...} into the subcategory.
     */
    public static void readSubcategory(@NonNull JsonReader reader,
                                       @NonNull TrackingConfig trackingConfig) throws IOException {
        trackingConfig.setSubcategory(readName(reader));
    }

    /**
     * Appends the array's videos that have an id and a provider this app plays; the UID becomes
     * the video's guid and name.
     */
    public static void readVideos(@NonNull JsonReader reader, @NonNull List<Video> videos) throws IOException {
        // Each element is read as an object, and its fields reset per element, so nothing carries
        // over from one video to the next.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            String uid = null;
            String videoId = null;
            String provider = null;
            String name = null;
            String shareUrl = null;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "UID":
                        uid = ContentUtils.optString(reader, null);
                        break;
                    case "Name":
                        name = ContentUtils.optString(reader, null);
                        break;
                    case "ShareUrl":
                        shareUrl = ContentUtils.optString(reader, null);
                        break;
                    case "ExtendedProperties":
                        if (reader.peek() == JsonToken.NULL) {
                            reader.skipValue();
                            break;
                        }
                        reader.beginObject();
                        while (reader.hasNext()) {
                            switch (reader.nextName()) {
                                case "VideoId":
                                    videoId = ContentUtils.optString(reader, null);
                                    break;
                                case "Provider":
                                    provider = ContentUtils.optString(reader, null);
                                    break;
                                default:
                                    reader.skipValue();
                                    break;
                            }
                        }
                        reader.endObject();
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            // For example, Provider "JWPlayer" with VideoId "v1" is kept because the provider
            // check ignores case. A video without a VideoId, or with another provider, is dropped
            // without notice.
            if (!TextUtils.isEmpty(videoId) && isSupportedProvider(provider)) {
                Video video = new Video(provider, videoId).setGuid(uid);
                // The name falls back to the UID and then to an empty string, so it is never null.
                video.setVideoName(TextUtils.isEmpty(name) ? (uid == null ? "" : uid) : name);
                if (!TextUtils.isEmpty(shareUrl)) {
                    video.setVideoShareUrl(UrlUtils.fixContentUrl(shareUrl));
                }
                // Each kept video starts out allowed; readArticle then lowers the flag to the
                // page's permission.
                video.setTrackingAllowed(true);
                videos.add(video);
            }
        }
        reader.endArray();
    }

    /**
     * Reads a playlist object into {provider, id}; PlaylistIdJw wins over PlaylistId, which needs a
     * provider this app plays.
     *
     * @return null when the playlist has no usable id.
     */
    @Nullable
    public static String[] readPlaylistData(@NonNull JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        String jwId = null;
        String id = null;
        String provider = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "PlaylistIdJw":
                    jwId = ContentUtils.optString(reader, null);
                    break;
                case "PlaylistId":
                    id = ContentUtils.optString(reader, null);
                    break;
                case "Provider":
                    provider = ContentUtils.optString(reader, null);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // A non-empty PlaylistIdJw returns the fixed provider "jwplayer", whatever Provider says.
        // Otherwise PlaylistId is used with the response's own Provider string, so
        // {"PlaylistId":"p","Provider":"JWPlayer"} gives {"JWPlayer","p"}.
        if (!TextUtils.isEmpty(jwId)) {
            return new String[]{"jwplayer", jwId};
        }
        if (!TextUtils.isEmpty(id) && isSupportedProvider(provider)) {
            return new String[]{provider, id};
        }
        return null;
    }

    /**
     * A string value, or null for JSON null.
     */
    @Nullable
    public static String readString(@NonNull JsonReader reader) throws IOException {
        return ContentUtils.optString(reader, null);
    }

    /**
     * The video players this app has.
     */
    public static boolean isSupportedProvider(@Nullable String provider) {
        // Only jwplayer counts, in any letter case; null gives false.
        return "jwplayer".equalsIgnoreCase(provider);
    }

    /**
     * Reads {"Name": ...}; null for JSON null or no name.
     */
    @Nullable
    public static String readName(@NonNull JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        String name = null;
        reader.beginObject();
        while (reader.hasNext()) {
            // Other members are skipped, and if Name repeats, the last one wins.
            if ("Name".equals(reader.nextName())) {
                name = ContentUtils.optString(reader, null);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return name;
    }

    /**
     * Reads the page's widgets: link lists go by their name (In This Article, Topic Collection,
     * Recommended Reading), the sponsor's attribute widget to the sponsor. Other widgets are skipped.
     */
    public static void readWidgets(@NonNull JsonReader reader, @NonNull ParseResult result) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            String widgetType = null;
            String widgetName = null;
            String id = null;
            String name = null;
            String header = null;
            final List<WidgetLinkItem> links = new ArrayList<>();
            // A fresh sponsor reader and link list for each widget keep one widget's members out
            // of the next.
            final SublandingSponsorWidgetReader sponsor = new SublandingSponsorWidgetReader();
            boolean sponsorRead = false;
            reader.beginObject();
            while (reader.hasNext()) {
                final String key = reader.nextName();
                switch (key) {
                    case "WidgetType":
                        widgetType = ContentUtils.optString(reader, null);
                        break;
                    case "WidgetName":
                        widgetName = ContentUtils.optString(reader, null);
                        break;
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
                        if (reader.peek() == JsonToken.NULL) {
                            reader.skipValue();
                        } else {
                            LinkListWidgetReader.readLinks(reader, links, true);
                        }
                        break;
                    default:
                        // Members not named above go to the sponsor reader only when non-null. A
                        // member it does not claim, and any null, is skipped so the reader
                        // advances.
                        if (reader.peek() != JsonToken.NULL && sponsor.handleName(reader, key)) {
                            sponsorRead = true;
                        } else {
                            reader.skipValue();
                        }
                        break;
                }
            }
            reader.endObject();
            // The sponsor is applied only for an AttributeWidget (type compared ignoring case)
            // whose name is exactly Sponsored, and only if it read something. Sponsor members on
            // other widget types are ignored.
            if ("AttributeWidget".equalsIgnoreCase(widgetType) && "Sponsored".equals(widgetName)) {
                if (sponsorRead) {
                    sponsor.apply(result);
                }
            } else if ("LinkListWidget".equalsIgnoreCase(widgetType) && !links.isEmpty()) {
                // A link list needs at least one link. WidgetName is its name unless empty, in
                // which case Name is used.
                final String listName = !TextUtils.isEmpty(widgetName) ? widgetName : name;
                final LinkListWidget widget = new LinkListWidget()
                        .setId(id)
                        .setName(listName)
                        .setHeader(header)
                        .addLinks(links);
                // Lists with other names are built and then dropped.
                if ("In This Article".equals(listName)) {
                    result.inThisArticle = widget;
                } else if ("Topic Collection".equals(listName)) {
                    result.topicCollection = widget;
                } else if ("Recommended Reading".equals(listName)) {
                    result.recommendedReading = widget;
                }
            }
        }
        reader.endArray();
    }

    @Nullable
    private static Author readAuthorOrNull(@NonNull JsonReader reader) throws IOException {
        // AuthorParser.readAuthor is reached only with a non-null value.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        return AuthorParser.readAuthor(reader);
    }

    @Nullable
    private static Eyebrow readEyebrow(@NonNull JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        String text = null;
        String link = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Title":
                    text = ContentUtils.optString(reader, null);
                    break;
                case "TitleLink":
                    link = ContentUtils.optString(reader, null);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // An eyebrow needs text. An empty link becomes null, and any other link goes through
        // UrlUtils.fixContentUrl.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        return new Eyebrow().setText(text).setLink(TextUtils.isEmpty(link) ? null : UrlUtils.fixContentUrl(link));
    }

    private static void readSlides(@NonNull JsonReader reader, @NonNull List<Slide> slides) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            String title = null;
            String body = null;
            Image image = null;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "Headline":
                        title = ContentUtils.optString(reader, null);
                        break;
                    case "Body":
                        body = ContentUtils.optString(reader, null);
                        break;
                    case "Image":
                        image = ImagePriorityResolver.readImage(reader);
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            // Every slide object is kept, even an empty one, with missing texts as "" and a
            // missing image as null, so the slide order and count follow the response.
            slides.add(new Slide()
                    .setTitle(title == null ? "" : title)
                    .setBody(body == null ? "" : body)
                    .setImage(image));
        }
        reader.endArray();
    }

    private static void readSocialEmbeds(@NonNull JsonReader reader,
                                         @NonNull List<SocialEmbed> embeds) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            String uid = null;
            String script = null;
            String name = null;
            SocialEmbed.Type type = null;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "UID":
                        uid = ContentUtils.optString(reader, null);
                        break;
                    case "Script":
                        script = ContentUtils.optString(reader, null);
                        break;
                    case "Name":
                        name = ContentUtils.optString(reader, null);
                        break;
                    case "Type":
                        // Only the exact names Facebook and Instagram map to a type; any other
                        // value leaves type null and the embed is dropped.
                        type = socialType(ContentUtils.optString(reader, null));
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            // An embed needs its id, a known network and the script that shows it.
            if (!TextUtils.isEmpty(uid) && type != null && !TextUtils.isEmpty(script)) {
                embeds.add(new SocialEmbed(uid, type).setName(name).setScript(script));
            }
        }
        reader.endArray();
    }

    @Nullable
    private static SocialEmbed.Type socialType(@Nullable String name) {
        if ("Facebook".equals(name)) {
            return SocialEmbed.Type.FACEBOOK;
        }
        if ("Instagram".equals(name)) {
            return SocialEmbed.Type.INSTAGRAM;
        }
        return null;
    }

    @Nullable
    private static ContextSegmentsInfo readContextSegments(@NonNull JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        final List<String> segments = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            // Only a non-null ContextSegments array is read, and empty entries in it are dropped;
            // everything else is skipped.
            if ("ContextSegments".equals(reader.nextName()) && reader.peek() != JsonToken.NULL) {
                reader.beginArray();
                while (reader.hasNext()) {
                    String segment = ContentUtils.optString(reader, null);
                    if (!TextUtils.isEmpty(segment)) {
                        segments.add(segment);
                    }
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // A non-null object always yields an info, with an empty list when it has no segments.
        final ContextSegmentsInfo info = new ContextSegmentsInfo();
        info.setContextSegments(segments);
        return info;
    }

    /**
     * A date of the service's format, or defValue when it is missing or malformed.
     */
    public static long parseDate(@NonNull SimpleDateFormat dateFormat, @Nullable String value, long defValue) {
        // Both null and "" return defValue without trying the format.
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        try {
            // DateFormat.parse(String) can parse a valid date at the start of the text and ignore
            // the rest, so only a failure at the start reaches the catch.
            return dateFormat.parse(value).getTime();
        } catch (ParseException e) {
            Log.d(LOG_TAG, "Unparseable date <" + value + ">");
            return defValue;
        }
    }
}
