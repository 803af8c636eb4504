/*
 * Models the items of a pregnancy feed as one Parcelable base class, Entry, with subclasses for
 * articles, videos, test screenings and native ads. Entry, ContentEntry, VideoEntry and
 * TestScreeningEntry marshal themselves in the same way: the base fields are written first and
 * each subclass appends its own, and every Parcel constructor reads them back in that exact order,
 * so the write and read sequences must change together. Ads take a different path. A DFPAdEntry
 * wraps an AdSource adapter chosen by ad kind, and init() copies the adapter's values into the
 * shared fields of AbstractAdEntry. Ad entries cannot be rebuilt from a parcel, and recycle()
 * releases the wrapped ad through its adapter.
 */
package com.zennezo.content.model;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.zennezo.ZenneZoConfig;
import com.zennezo.content.model.articles.ProductSponsor;
import com.zennezo.content.model.articles.Video;
import com.zennezo.tracking.TrackableEntry;
import com.zennezo.utils.StringUtils;
import com.zennezo.utils.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts only as a namespace: it holds no state, and each member is a static nested class or an
 * interface.
 */
public class PregnancyFeed {

    /**
     * Base feed item: a fixed content type plus mutable display fields. Most setters return this
     * so an entry can be built in one chained expression. It implements TrackableEntry through
     * isTrackingAllowed.
     */
    public static class Entry implements Parcelable, TrackableEntry {
        /**
         * Rebuilds a plain Entry only. Each subclass declares its own CREATOR with a matching
         * Parcel constructor, so the creator used must belong to the class that wrote the parcel.
         */
        public static final Creator<Entry> CREATOR = new Creator<Entry>() {
            @Override
            public Entry createFromParcel(Parcel source) {
                return new Entry(source);
            }

            @Override
            public Entry[] newArray(int size) {
                return new Entry[size];
            }
        };

        /**
         * Final and non-null. It is written by its enum name and read back with
         * ContentType.valueOf, so renaming a constant makes parcels written with the old name fail
         * to read. A null here would fail in writeToParcel at name().
         */
        @NonNull
        public final ContentType contentType;
        public String title;
        public String headline;
        public String description;
        public String guid;
        public int actualDay;
        public int week;
        public String coverImageUrl;
        public String coverImageUrl2;
        public String iconUrl;
        public String link;
        public int sortOrder;
        public boolean isLastItem;
        /**
         * Defaults to true for newly built entries. The Parcel constructor overwrites it with the
         * stored value.
         */
        public boolean trackingAllowed = true;

        public Entry(@NonNull ContentType contentType) {
            this.contentType = contentType;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, which is not declaration
         * order: actualDay and week come before guid. Subclass constructors call this first and
         * then read their own tail, so a field added here shifts the data that every subclass
         * reads.
         */
        public Entry(Parcel source) {
            // valueOf throws if the stored name is null or no longer a ContentType constant, so a
            // stale or corrupt parcel fails here before any other field is read.
            contentType = ContentType.valueOf(source.readString());
            title = source.readString();
            headline = source.readString();
            description = source.readString();
            actualDay = source.readInt();
            week = source.readInt();
            guid = source.readString();
            coverImageUrl = source.readString();
            coverImageUrl2 = source.readString();
            iconUrl = source.readString();
            link = source.readString();
            sortOrder = source.readInt();
            // These two boolean reads pair with the ParcelCompat.writeBoolean calls at the end of
            // writeToParcel, in the same order: isLastItem, then trackingAllowed.
            isLastItem = ParcelCompat.readBoolean(source);
            trackingAllowed = ParcelCompat.readBoolean(source);
        }

        /**
         * Compares all fourteen fields, including isLastItem and trackingAllowed. It uses getClass
         * rather than instanceof, so an Entry never equals a subclass instance even when every
         * base field matches.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Entry entry = (Entry) o;
            return actualDay == entry.actualDay &&
                    week == entry.week &&
                    sortOrder == entry.sortOrder &&
                    contentType == entry.contentType &&
                    ObjectsCompat.equals(title, entry.title) &&
                    ObjectsCompat.equals(headline, entry.headline) &&
                    ObjectsCompat.equals(description, entry.description) &&
                    ObjectsCompat.equals(guid, entry.guid) &&
                    ObjectsCompat.equals(coverImageUrl, entry.coverImageUrl) &&
                    ObjectsCompat.equals(coverImageUrl2, entry.coverImageUrl2) &&
                    ObjectsCompat.equals(iconUrl, entry.iconUrl) &&
                    ObjectsCompat.equals(link, entry.link) &&
                    isLastItem == entry.isLastItem &&
                    trackingAllowed == entry.trackingAllowed;
        }

        @Override
        public int hashCode() {
            // Hashes the same fourteen fields that equals compares. A field added to one of the
            // two methods must be added to the other, or equal entries could land in different
            // hash buckets.
            return ObjectsCompat.hash(contentType, title, headline, description, actualDay, week,
                    guid, coverImageUrl, coverImageUrl2, iconUrl, link, sortOrder, isLastItem,
                    trackingAllowed);
        }

        @Override
        public int describeContents() {
            // Zero because no field written here holds a file descriptor.
            return 0;
        }

        /**
         * Writes the enum by name, then the remaining fields in the order the Parcel constructor
         * reads them. Subclasses call this first and append their own fields after it.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(contentType.name());
            dest.writeString(title);
            dest.writeString(headline);
            dest.writeString(description);
            dest.writeInt(actualDay);
            dest.writeInt(week);
            dest.writeString(guid);
            dest.writeString(coverImageUrl);
            dest.writeString(coverImageUrl2);
            dest.writeString(iconUrl);
            dest.writeString(link);
            dest.writeInt(sortOrder);
            ParcelCompat.writeBoolean(dest, isLastItem);
            ParcelCompat.writeBoolean(dest, trackingAllowed);
        }

        /**
         * Chainable setter. For example, new Entry(type).setWeek(12).setActualDay(80) returns the
         * same entry with both values set.
         */
        public Entry setActualDay(int actualDay) {
            this.actualDay = actualDay;
            return this;
        }

        public int getActualDay() {
            return actualDay;
        }

        public Entry setCoverImageUrl(String coverImageUrl) {
            this.coverImageUrl = coverImageUrl;
            return this;
        }

        public String getCoverImageUrl() {
            return coverImageUrl;
        }

        public Entry setCoverImageUrl2(String coverImageUrl2) {
            this.coverImageUrl2 = coverImageUrl2;
            return this;
        }

        public String getCoverImageUrl2() {
            return coverImageUrl2;
        }

        public Entry setDescription(String description) {
            this.description = description;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public String getGuid() {
            return guid;
        }

        public Entry setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public Entry setHeadline(String headline) {
            this.headline = headline;
            return this;
        }

        public String getHeadline() {
            return headline;
        }

        public Entry setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        /**
         * Unlike most setters in this class it returns void, so it has to be called as its own
         * statement rather than inside a chain.
         */
        public void setIsLastItem(boolean lastItem) {
            isLastItem = lastItem;
        }

        public ContentType getContentType() {
            return contentType;
        }

        public boolean getIsLastItem() {
            return isLastItem;
        }

        public Entry setLink(String link) {
            this.link = link;
            return this;
        }

        public String getLink() {
            return link;
        }

        public Entry setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public Entry setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public Entry setWeek(int week) {
            this.week = week;
            return this;
        }

        public int getWeek() {
            return week;
        }

        public Entry setTrackingAllowed(boolean trackingAllowed) {
            this.trackingAllowed = trackingAllowed;
            return this;
        }

        /**
         * Satisfies TrackableEntry by returning the flag set through setTrackingAllowed or
         * restored from a parcel; it is true unless one of those cleared it.
         */
        @Override
        public boolean isTrackingAllowed() {
            return trackingAllowed;
        }

        /**
         * Prints only the content type, title and headline, a small part of the field set that
         * equals compares.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Entry{");
            sb.append("contentType=").append(contentType);
            sb.append(", title='").append(title).append('\'');
            sb.append(", title='").append(headline).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }


    /**
     * Article entry. The SourceType constructor fixes the content type to WEB_ARTICLE, and the
     * class adds source, tracking and category data plus an optional video and product sponsor.
     */
    public static final class ContentEntry extends Entry {
        public static final Creator<ContentEntry> CREATOR = new Creator<ContentEntry>() {
            @Override
            public ContentEntry createFromParcel(Parcel source) {
                return new ContentEntry(source);
            }

            @Override
            public ContentEntry[] newArray(int size) {
                return new ContentEntry[size];
            }
        };

        /**
         * Written by enum name like contentType, so the same rule holds: renaming a SourceType
         * constant breaks reading parcels written with the old name.
         */
        @NonNull
        public final SourceType sourceType;
        public String trackingContentType;
        public String curationSource;
        public int articleContentType;
        /**
         * A final list owned by this entry. setContentIds copies into it instead of replacing it,
         * and readStringList fills it in place during unmarshaling, which lets the field stay
         * final.
         */
        @NonNull
        public final List<String> contentIds = new ArrayList<>();
        public String category;
        public String subcategory;
        /**
         * Optional. It is written with writeParcelable, which handles null, and the Parcel
         * constructor restores it through Video's class loader.
         */
        @Nullable
        public Video video;
        @Nullable
        public ProductSponsor productSponsor;
        public boolean videoArticle;

        /**
         * The content type is always WEB_ARTICLE for entries built here; callers choose only the
         * source type.
         */
        public ContentEntry(@NonNull SourceType sourceType) {
            super(ContentType.WEB_ARTICLE);
            this.sourceType = sourceType;
        }

        /**
         * Runs the Entry constructor first so that the parcel position is past the base fields. It
         * then reads this class's fields in the order writeToParcel appends them.
         */
        public ContentEntry(Parcel source) {
            super(source);
            sourceType = SourceType.valueOf(source.readString());
            trackingContentType = source.readString();
            curationSource = source.readString();
            articleContentType = source.readInt();
            // Fills the existing final list rather than assigning a new one.
            source.readStringList(contentIds);
            category = source.readString();
            subcategory = source.readString();
            // readParcelable returns null when null was written, matching the @Nullable fields.
            // The class loader lets it find the concrete type's CREATOR.
            video = source.readParcelable(Video.class.getClassLoader());
            productSponsor = source.readParcelable(ProductSponsor.class.getClassLoader());
            videoArticle = ParcelCompat.readBoolean(source);
        }

        /**
         * Checks the base fields through super.equals, then the article fields. contentIds is
         * compared as a List, so order matters: ["a","b"] does not equal ["b","a"].
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }

            ContentEntry that = (ContentEntry) o;
            return articleContentType == that.articleContentType &&
                    sourceType == that.sourceType &&
                    videoArticle == that.videoArticle &&
                    ObjectsCompat.equals(trackingContentType, that.trackingContentType) &&
                    ObjectsCompat.equals(curationSource, that.curationSource) &&
                    ObjectsCompat.equals(contentIds, that.contentIds) &&
                    ObjectsCompat.equals(category, that.category) &&
                    ObjectsCompat.equals(subcategory, that.subcategory) &&
                    ObjectsCompat.equals(video, that.video) &&
                    ObjectsCompat.equals(productSponsor, that.productSponsor);
        }

        @Override
        public int hashCode() {
            // Folds super.hashCode in as the first element, so the base fields take part in the
            // hash and stay consistent with super.equals in equals.
            return ObjectsCompat.hash(super.hashCode(), sourceType, trackingContentType,
                    curationSource, articleContentType, contentIds, category, subcategory, video,
                    productSponsor, videoArticle);
        }

        /**
         * Appends the article fields after the base fields. The order must match the Parcel
         * constructor field for field, with video and productSponsor written through
         * writeParcelable and videoArticle last.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(sourceType.name());
            dest.writeString(trackingContentType);
            dest.writeString(curationSource);
            dest.writeInt(articleContentType);
            dest.writeStringList(contentIds);
            dest.writeString(category);
            dest.writeString(subcategory);
            dest.writeParcelable(video, flags);
            dest.writeParcelable(productSponsor, flags);
            ParcelCompat.writeBoolean(dest, videoArticle);
        }

        public SourceType getSourceType() {
            return sourceType;
        }

        public String getTrackingContentType() {
            return trackingContentType;
        }

        public ContentEntry setTrackingContentType(
                String trackingContentType) {
            this.trackingContentType = trackingContentType;
            return this;
        }

        public String getCurationSource() {
            return curationSource;
        }

        public ContentEntry setCurationSource(
                String curationSource) {
            this.curationSource = curationSource;
            return this;
        }

        public int getArticleContentType() {
            return articleContentType;
        }

        public ContentEntry setArticleContentType(
                int articleContentType) {
            this.articleContentType = articleContentType;
            return this;
        }

        /**
         * Returns the live list, not a copy. A caller that adds or removes ids changes this entry,
         * including its equals and hashCode results.
         */
        @NonNull
        public List<String> getContentIds() {
            return contentIds;
        }

        /**
         * Clears the list before copying. If the argument is this entry's own list, the result is
         * empty. A null argument throws from addAll after the list has already been cleared.
         */
        public ContentEntry setContentIds(List<String> contentIds) {
            this.contentIds.clear();
            this.contentIds.addAll(contentIds);
            return this;
        }

        public String getCategory() {
            return category;
        }

        public ContentEntry setCategory(String category) {
            this.category = category;
            return this;
        }

        public String getSubcategory() {
            return subcategory;
        }

        public ContentEntry setSubcategory(String subcategory) {
            this.subcategory = subcategory;
            return this;
        }

        @Nullable
        public Video getVideo() {
            return video;
        }

        public ContentEntry setVideo(@Nullable Video video) {
            this.video = video;
            return this;
        }

        public ProductSponsor getProductSponsor() {
            return productSponsor;
        }

        public ContentEntry setProductSponsor(ProductSponsor productSponsor) {
            this.productSponsor = productSponsor;
            return this;
        }

        public boolean isVideoArticle() {
            return videoArticle;
        }

        /**
         * Kept separately from getVideo(): nothing in this class ties videoArticle to whether a
         * video is set.
         */
        public ContentEntry setIsVideoArticle(boolean videoArticle) {
            this.videoArticle = videoArticle;
            return this;
        }
    }

    /**
     * Video item. Its provider is derived from the content type in each constructor rather than
     * stored, and it carries duration, naming, content URI and type, a new flag and a subtitle
     * array.
     */
    public static class VideoEntry extends Entry {
        public static final Creator<VideoEntry> CREATOR = new Creator<VideoEntry>() {
            @Override
            public VideoEntry createFromParcel(Parcel source) {
                return new VideoEntry(source);
            }

            @Override
            public VideoEntry[] newArray(int size) {
                return new VideoEntry[size];
            }
        };

        /**
         * Never written to the parcel. Both constructors compute it with
         * ZenneZoConfig.Video.toProvider from the content type, and equals and hashCode leave it
         * out.
         */
        @NonNull
        public final String provider;
        public long duration;
        public String videoName;
        public String videoContentUri;
        public String videoContentType;
        public boolean isNew;
        /**
         * Non-null. The type constructor starts it as an empty array, so callers can loop over it
         * without a null check.
         */
        @NonNull
        public Subtitle[] subtitles;

        public VideoEntry(@NonNull ContentType contentType) {
            super(contentType);
            subtitles = new Subtitle[0];
            provider = ZenneZoConfig.Video.toProvider(contentType);
        }

        /**
         * Reads the base fields through super, then this class's tail in writeToParcel order.
         * createTypedArray builds a new array with Subtitle.CREATOR, matching writeTypedArray.
         */
        public VideoEntry(Parcel source) {
            super(source);
            duration = source.readLong();
            videoName = source.readString();
            videoContentUri = source.readString();
            videoContentType = source.readString();
            isNew = ParcelCompat.readBoolean(source);
            subtitles = source.createTypedArray(Subtitle.CREATOR);
            // Runs after super(source), so getContentType() already returns the unmarshaled type
            // and the provider matches the one computed when the entry was first built.
            provider = ZenneZoConfig.Video.toProvider(getContentType());
        }

        /**
         * Arrays.equals compares subtitles element by element; the array's own equals would
         * compare only references. provider is not compared.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }

            VideoEntry that = (VideoEntry) o;
            return duration == that.duration &&
                    isNew == that.isNew &&
                    ObjectsCompat.equals(videoName, that.videoName) &&
                    ObjectsCompat.equals(videoContentUri, that.videoContentUri) &&
                    ObjectsCompat.equals(videoContentType, that.videoContentType) &&
                    Arrays.equals(subtitles, that.subtitles);
        }

        @Override
        public int hashCode() {
            // The subtitles array is kept out of ObjectsCompat.hash, which would hash the array by
            // identity, and is folded in with Arrays.hashCode. That keeps the hash consistent with
            // the Arrays.equals check.
            int result = ObjectsCompat.hash(super.hashCode(), duration, videoName,
                    videoContentUri, videoContentType, isNew);
            result = 31 * result + Arrays.hashCode(subtitles);
            return result;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeLong(duration);
            dest.writeString(videoName);
            dest.writeString(videoContentUri);
            dest.writeString(videoContentType);
            ParcelCompat.writeBoolean(dest, isNew);
            dest.writeTypedArray(subtitles, flags);
        }

        public long getDuration() {
            return duration;
        }

        @NonNull
        public String getProvider() {
            return provider;
        }

        public VideoEntry setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public boolean isNew() {
            return isNew;
        }

        public VideoEntry setIsNew(boolean isNew) {
            this.isNew = isNew;
            return this;
        }

        @NonNull
        public Subtitle[] getSubtitles() {
            return subtitles;
        }

        public String getVideoContentType() {
            return videoContentType;
        }

        public VideoEntry setVideoContentType(String videoContentType) {
            this.videoContentType = videoContentType;
            return this;
        }

        public String getVideoContentUri() {
            return videoContentUri;
        }

        public VideoEntry setVideoContentUri(String videoContentUri) {
            this.videoContentUri = videoContentUri;
            return this;
        }

        public String getVideoName() {
            return videoName;
        }

        /**
         * Keeps the caller's array itself, so later writes to that array show through this entry
         * and change its hashCode.
         */
        public VideoEntry setSubtitles(@NonNull Subtitle[] subtitles) {
            this.subtitles = subtitles;
            return this;
        }

        public VideoEntry setVideoName(String videoName) {
            this.videoName = videoName;
            return this;
        }

        /**
         * Prints only the video fields; the base fields and the provider are left out.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("VideoEntry{");
            sb.append("mDuration=").append(duration);
            sb.append(", mVideoName='").append(videoName).append('\'');
            sb.append(", mVideoContentUri='").append(videoContentUri).append('\'');
            sb.append(", mVideoContentType='").append(videoContentType).append('\'');
            sb.append(", mIsNew='").append(isNew).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Ad entry whose type parameter is Object. The two factories always store an AdSource adapter
     * as the ad, and getAdSource casts it back. Fields such as the title, sponsor and call to
     * action stay unset until init() is called.
     */
    public static class DFPAdEntry extends AbstractAdEntry<Object> {
        public static final Creator<DFPAdEntry> CREATOR = new Creator<DFPAdEntry>() {
            @Override
            public DFPAdEntry createFromParcel(Parcel source) {
                return new DFPAdEntry(source);
            }

            @Override
            public DFPAdEntry[] newArray(int size) {
                return new DFPAdEntry[size];
            }
        };

        /**
         * Sub-type codes returned by AdSource.getSubType2 and named by getSubTypeName. Both custom
         * adapters report TYPE_CUSTOM_TEMPLATE, and only UnifiedAdSource reports TYPE_UNIFIED.
         */
        public static final int TYPE_CUSTOM_TEMPLATE = 0;
        public static final int TYPE_UNIFIED = 1;

        /**
         * Extra key-value pairs that init fills through fillGenericData. Only CustomFormatAdSource
         * adds keys (ProductName and Price), so getData returns null for any key on the other ad
         * kinds.
         */
        public final Map<String, String> mGenericData = new HashMap<>();

        /**
         * Chooses the adapter from the custom format id. TextUtils.isEmpty also catches a null id,
         * so the switch below never receives null, which a switch on a String would reject with
         * NullPointerException.
         */
        public static DFPAdEntry forCustomTemplate(@NonNull NativeCustomFormatAd nativeAd) {
            AdSource adSource;
            String customFormatId = nativeAd.getCustomFormatId();
            if (TextUtils.isEmpty(customFormatId)) {
                throw new IllegalArgumentException(
                        "No supported DFP Ad with template Id: " +
                                customFormatId
                );
            }
            // Only these four format ids are accepted. The first two map to CustomTemplateAdSource
            // and the other two share CustomFormatAdSource. Any other id throws, so a new format
            // needs its own case here.
            switch (customFormatId) {
                case "10129933":
                case "12022452":
                    adSource = new CustomTemplateAdSource(nativeAd);
                    break;
                case "11756491":
                case "11833137":
                    adSource = new CustomFormatAdSource(nativeAd);
                    break;
                default:
                    throw new IllegalArgumentException(
                            "No supported DFP Ad with template Id: " +
                                    customFormatId
                    );
            }


            // init() is not called here, so the caller must call it before reading the title or
            // any other copied value.
            return new DFPAdEntry(adSource);
        }

        /**
         * Accepts any NativeAd; there is no format check like the one in forCustomTemplate.
         */
        public static DFPAdEntry forUnified(@NonNull NativeAd nativeAd) {
            return new DFPAdEntry(new UnifiedAdSource(nativeAd));
        }

        /**
         * Maps both null and empty text to null, so an asset holding empty text reads the same as
         * a missing one. A value of "Buy" comes back as "Buy".
         */
        @Nullable
        public static String toString(@Nullable CharSequence value) {
            return TextUtils.isEmpty(value) ? null : value.toString();
        }

        /**
         * Divides intrinsic width by height in float, so a 300 by 200 drawable gives 1.5. A null
         * drawable or a zero height returns 0 instead of dividing.
         */
        public static float getAspectRatio(@Nullable Drawable drawable) {
            if (drawable != null) {
                final int width = drawable.getIntrinsicWidth();
                final int height = drawable.getIntrinsicHeight();
                if (height != 0) {
                    return width / (float) height;
                }
            }
            return 0f;
        }

        /**
         * A null image gives 0. Otherwise the ratio comes from the image's drawable, so an image
         * without a drawable also gives 0.
         */
        public static float getImageAspectRatio(@Nullable NativeAd.Image image) {
            return image == null ? 0f : getAspectRatio(image.getDrawable());
        }

        /**
         * The content type is always DFP_ADS for ad entries.
         */
        public DFPAdEntry(AdSource ad) {
            super(ContentType.DFP_ADS, ad);
        }

        /**
         * Reads the base fields through super and then always throws, so a DFPAdEntry cannot be
         * rebuilt from a parcel. writeToParcel is inherited from Entry, so the ad and drawables
         * are never written.
         */
        public DFPAdEntry(Parcel source) {
            super(source);
            throw new UnsupportedOperationException("Unmarshaling is not supported");
        }

        /**
         * Copies each value from the adapter into this entry, trimming text through
         * StringUtils.trim. The rating is set only when hasRating2 is true; otherwise it keeps its
         * earlier value, which is 0 on a fresh entry.
         */
        @Override
        public void init() {
            AdSource adSource = getAdSource();

            // Rating.
            boolean hasRating2 = adSource.hasRating2();
            setHasRating(hasRating2);
            if (hasRating2) {
                setRating(adSource.getRating2());
            }

            // Title.
            setTitle(StringUtils.trim(adSource.getTitle()));

            // Description.
            setDescription(StringUtils.trim(adSource.getDescription()));

            // Sponsor name.
            setSponsorName(StringUtils.trim(adSource.getSponsorName2()));

            // Cover image.
            setCoverImageUrl(adSource.getCoverImageUrl22());
            // A missing image gives an empty URL from the unified and template adapters but null
            // from CustomFormatAdSource, so the URL alone does not show whether an image exists;
            // hasCoverImage, set below, does.
            setCoverImageDrawable(adSource.getCoverImageDrawable2());

            // Icon.
            setIconUrl(adSource.getIconUrl2());
            // CustomFormatAdSource returns null for both icon values. The other two adapters take
            // them from the icon or the Logo image.
            setIconDrawable(adSource.getIconDrawable2());

            // Data.
            adSource.fillGenericData(mGenericData);

            // Call to action.
            setCallToAction(StringUtils.trim(adSource.getCallToAction2()));

            // Video.
            boolean hasVideo2 = adSource.hasVideo2();
            // Only the unified and template adapters can report true. CustomFormatAdSource always
            // reports no video.
            setHasVideo(hasVideo2);

            // Video and Cover image aspect ratio.
            setVideoAspectRatio(adSource.getVideoAspectRatio2());
            // Both ratios are 0 when unknown: there is no video, there is no image drawable, or
            // the adapter does not compute the ratio.
            setCoverImageAspectRatio(adSource.getCoverImageAspectRatio2());

            // Has Cover image.
            setHasCoverImage(adSource.hasCoverImage2());
        }

        /**
         * Ads use their title as guid, so two ads with the same title report the same guid, and an
         * ad without a title gives a null guid. The inherited guid field is not read by this
         * getter.
         */
        @Override
        public String getGuid() {
            return getTitle();
        }

        public int getSubType() {
            return getAdSource().getSubType2();
        }

        /**
         * Casts the stored ad. An entry whose ad was replaced through setAd with something other
         * than an AdSource throws ClassCastException here and in every method that delegates to
         * it.
         */
        public final AdSource getAdSource() {
            return (AdSource) getAd();
        }

        /**
         * Valid only for the two custom adapters, whose getAd returns a NativeCustomFormatAd. On a
         * unified entry this cast throws, so check getSubType for TYPE_CUSTOM_TEMPLATE first.
         */
        public NativeCustomFormatAd getCustomAd() {
            return (NativeCustomFormatAd) getAdSource().getAd();
        }

        /**
         * Valid only when getSubType returns TYPE_UNIFIED. Otherwise the wrapped object is a
         * custom format ad and the cast throws.
         */
        public NativeAd getUnifiedAd() {
            return (NativeAd) getAdSource().getAd();
        }

        /**
         * Returns null both for an unknown key and for a known key whose asset text was missing.
         */
        public String getData(@NonNull String key) {
            return mGenericData.get(key);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("DFPAdEntry{");
            sb.append("contentType=").append(getContentType());
            sb.append(", title='").append(getTitle()).append('\'');
            sb.append(", subtype='").append(getSubType()).append('\'');
            sb.append('}');
            return sb.toString();
        }

        /**
         * type starts at -1 so that, if getAdSource itself fails, the log line names the type
         * UNKNOWN. Any Throwable, including one from destroy, is logged and not propagated. The
         * entry keeps its reference to the ad afterward.
         */
        @SuppressLint("WrongConstant")
        public void recycle() {
            int type = -1;
            try {
                AdSource adSource = getAdSource();
                type = adSource.getSubType2();
                adSource.recycle();
            } catch (Throwable e) {
                Log.crashlytics("DFPAdEntry", "Failed to recycle Native [" + getSubTypeName(type) + "] Ad", e);
            }
        }

        /**
         * Maps 0 to CUSTOM_TEMPLATE and 1 to UNIFIED. Any other value, including the -1 used in
         * recycle, maps to UNKNOWN.
         */
        public static String getSubTypeName(int subType) {
            String typeName;
            switch (subType) {
                case TYPE_CUSTOM_TEMPLATE:
                    typeName = "CUSTOM_TEMPLATE";
                    break;
                case TYPE_UNIFIED:
                    typeName = "UNIFIED";
                    break;
                default:
                    typeName = "UNKNOWN";
                    break;
            }
            return typeName;
        }

        /**
         * Adapter over a unified NativeAd. It reads the typed getters, reports TYPE_UNIFIED and
         * adds no generic data. Cover values come from the first image in the list, and the icon
         * values come from getIcon.
         */
        public static final class UnifiedAdSource implements AdSource {
            public final NativeAd nativeAd;

            public UnifiedAdSource(@NonNull NativeAd nativeAd) {
                this.nativeAd = nativeAd;
            }

            @Override
            public Object getAd() {
                return nativeAd;
            }

            @Override
            public String getTitle() {
                return nativeAd.getHeadline();
            }

            @Override
            public String getDescription() {
                return nativeAd.getBody();
            }

            @Override
            public void fillGenericData(Map<String, String> outData) {
            }

            @Override
            public int getSubType2() {
                return TYPE_UNIFIED;
            }

            /**
             * Requires a non-null, positive star rating. init reads getRating2 only when this
             * returns true, which matters because convertRating takes a primitive double, and
             * unboxing a null rating there would throw.
             */
            @Override
            public boolean hasRating2() {
                Double rating = this.nativeAd.getStarRating();
                return rating != null && rating > 0d;
            }

            /**
             * Scales against a maximum of 5 and back to 5 stars, so a rating of 4.5 stays 4.5.
             * With a maximum of 10, a 7 would become 3.5.
             */
            @Override
            public float getRating2() {
                return convertRating(nativeAd.getStarRating(), 5d);
            }

            /**
             * Falls back to the store name when the advertiser is null or empty. The result can
             * still be null when neither is set.
             */
            @Override
            public String getSponsorName2() {
                String sponsorName = this.nativeAd.getAdvertiser();
                if (TextUtils.isEmpty(sponsorName)) {
                    sponsorName = this.nativeAd.getStore();
                }
                return sponsorName;
            }

            /**
             * hasVideo2 has already checked that getMediaContent is non-null, so the direct call
             * here is reached only when media content is present.
             */
            @Override
            public float getVideoAspectRatio2() {
                return hasVideo2() ? nativeAd.getMediaContent().getAspectRatio() : 0f;
            }

            @Override
            public float getCoverImageAspectRatio2() {
                return getAspectRatio(getCoverImageDrawable2());
            }

            @Override
            public String getCallToAction2() {
                return this.nativeAd.getCallToAction();
            }

            /**
             * Steps through media content and its video controller, returning false as soon as
             * either is null.
             */
            @Override
            public boolean hasVideo2() {
                MediaContent mediaContent = this.nativeAd.getMediaContent();
                if (mediaContent != null) {
                    VideoController videoController = mediaContent.getVideoController();
                    if (videoController != null) {
                        return videoController.hasVideoContent();
                    }
                }
                return false;
            }

            @Nullable
            @Override
            public String getIconUrl2() {
                NativeAd.Image icon = this.nativeAd.getIcon();
                return icon != null ? icon.getUri().toString() : null;
            }

            /**
             * Uses only the image at index 0; any later images are ignored. An empty list gives
             * null.
             */
            @Nullable
            @Override
            public Drawable getCoverImageDrawable2() {
                List<NativeAd.Image> images = this.nativeAd.getImages();
                NativeAd.Image coverImage = images.isEmpty() ? null : images.get(0);
                return coverImage != null ? coverImage.getDrawable() : null;
            }

            @Nullable
            @Override
            public Drawable getIconDrawable2() {
                NativeAd.Image icon = this.nativeAd.getIcon();
                return icon != null ? icon.getDrawable() : null;
            }

            /**
             * Returns an empty string, not null, when the image list is empty, and otherwise the
             * first image's URI as text.
             */
            @Nullable
            @Override
            public String getCoverImageUrl22() {
                List<NativeAd.Image> images = this.nativeAd.getImages();
                NativeAd.Image coverImage = images.isEmpty() ? null : images.get(0);
                return coverImage != null ? coverImage.getUri().toString() : "";
            }

            /**
             * Based on the drawable, so an image that has a URI but no drawable counts as no cover
             * image here.
             */
            @Override
            public boolean hasCoverImage2() {
                return getCoverImageDrawable2() != null;
            }

            /**
             * Releases the ad through destroy. DFPAdEntry.recycle calls this and catches anything
             * it throws.
             */
            @Override
            public void recycle() {
                this.nativeAd.destroy();
            }
        }

        /**
         * Adapter for the first two custom format ids. It reads text assets named Title, Body,
         * Advertiser and Calltoaction and image assets named CoverImage and Logo. It reports no
         * rating and a video aspect ratio of 0 whatever hasVideo2 returns.
         */
        public static class CustomTemplateAdSource implements AdSource {
            public final NativeCustomFormatAd customAd;

            public CustomTemplateAdSource(@NonNull NativeCustomFormatAd customAd) {
                this.customAd = customAd;
            }

            @Override
            public Object getAd() {
                return customAd;
            }

            @Override
            public String getTitle() {
                // Assets are looked up by exact name. An absent or empty text asset comes back as
                // null through DFPAdEntry.toString.
                return DFPAdEntry.toString(customAd.getText("Title"));
            }

            @Override
            public String getDescription() {
                return DFPAdEntry.toString(customAd.getText("Body"));
            }

            @Override
            public void fillGenericData(Map<String, String> outData) {
            }

            @Override
            public int getSubType2() {
                return TYPE_CUSTOM_TEMPLATE;
            }

            @Override
            public boolean hasRating2() {
                return false;
            }

            @Override
            public float getRating2() {
                return 0f;
            }

            @Override
            public String getSponsorName2() {
                return DFPAdEntry.toString(customAd.getText("Advertiser"));
            }

            @Override
            public float getVideoAspectRatio2() {
                return 0f;
            }

            @Override
            public float getCoverImageAspectRatio2() {
                return getImageAspectRatio(customAd.getImage("CoverImage"));
            }

            @Override
            public String getCallToAction2() {
                return DFPAdEntry.toString(customAd.getText("Calltoaction"));
            }

            /**
             * Unlike the unified adapter, it asks the custom ad directly for its video controller
             * and returns false when there is none.
             */
            @Override
            public boolean hasVideo2() {
                VideoController videoController = this.customAd.getVideoController();
                return videoController != null && videoController.hasVideoContent();
            }

            @Nullable
            @Override
            public String getIconUrl2() {
                NativeAd.Image image = customAd.getImage("Logo");
                return image != null ? image.getUri().toString() : null;
            }

            @Nullable
            @Override
            public Drawable getCoverImageDrawable2() {
                NativeAd.Image image = customAd.getImage("CoverImage");
                return image != null ? image.getDrawable() : null;
            }

            @Nullable
            @Override
            public Drawable getIconDrawable2() {
                NativeAd.Image image = customAd.getImage("Logo");
                return image != null ? image.getDrawable() : null;
            }

            /**
             * Guards against both a missing image and a missing URI, returning an empty string in
             * either case.
             */
            @Nullable
            @Override
            public String getCoverImageUrl22() {
                NativeAd.Image image = customAd.getImage("CoverImage");
                Uri uri = image == null ? null : image.getUri();
                return uri == null ? "" : uri.toString();
            }

            /**
             * Checks only that the asset exists, unlike the unified adapter, which requires a
             * drawable.
             */
            @Override
            public boolean hasCoverImage2() {
                return customAd.getImage("CoverImage") != null;
            }

            @Override
            public void recycle() {
                this.customAd.destroy();
            }
        }

        /**
         * Adapter for the other two format ids, with a product layout: ProductTitle, Description,
         * CTA and ProductImage, plus ProductName and Price exported through fillGenericData. It
         * has no icon, sponsor, rating or video. It reports TYPE_CUSTOM_TEMPLATE like the template
         * adapter, so getSubType cannot tell the two apart.
         */
        public static class CustomFormatAdSource implements AdSource {
            public final NativeCustomFormatAd customAd;

            public CustomFormatAdSource(@NonNull NativeCustomFormatAd customAd) {
                this.customAd = customAd;
            }

            @Override
            public Object getAd() {
                return customAd;
            }

            @Override
            public String getTitle() {
                return DFPAdEntry.toString(customAd.getText("ProductTitle"));
            }

            @Override
            public String getDescription() {
                return DFPAdEntry.toString(customAd.getText("Description"));
            }

            /**
             * Puts both keys even when the text is missing, storing null values. getData then
             * returns null both for a missing asset and for an unknown key.
             */
            @Override
            public void fillGenericData(Map<String, String> outData) {
                String productName = DFPAdEntry.toString(customAd.getText("ProductName"));
                outData.put("ProductName", productName);
                String price = DFPAdEntry.toString(customAd.getText("Price"));
                outData.put("Price", price);
            }

            @Override
            public int getSubType2() {
                return TYPE_CUSTOM_TEMPLATE;
            }

            @Override
            public boolean hasRating2() {
                return false;
            }

            @Override
            public float getRating2() {
                return 0f;
            }

            @Override
            public String getSponsorName2() {
                return null;
            }

            @Override
            public float getVideoAspectRatio2() {
                return 0f;
            }

            @Override
            public float getCoverImageAspectRatio2() {
                // Computed from the ProductImage drawable, so it is 0 when that image or its
                // drawable is missing.
                return getImageAspectRatio(customAd.getImage("ProductImage"));
            }

            @Override
            public String getCallToAction2() {
                return DFPAdEntry.toString(customAd.getText("CTA"));
            }

            @Override
            public boolean hasVideo2() {
                return false;
            }

            @Nullable
            @Override
            public String getIconUrl2() {
                return null;
            }

            @Nullable
            @Override
            public Drawable getCoverImageDrawable2() {
                NativeAd.Image coverImage = customAd.getImage("ProductImage");
                return coverImage != null ? coverImage.getDrawable() : null;
            }

            @Nullable
            @Override
            public Drawable getIconDrawable2() {
                return null;
            }

            @Nullable
            @Override
            public String getCoverImageUrl22() {
                // Returns null when the product image is missing, where the other two adapters
                // return an empty string.
                NativeAd.Image coverImage = customAd.getImage("ProductImage");
                return coverImage != null ? coverImage.getUri().toString() : null;
            }

            @Override
            public boolean hasCoverImage2() {
                return customAd.getImage("ProductImage") != null;
            }

            @Override
            public void recycle() {
                customAd.destroy();
            }
        }
    }

    /**
     * Common view over the supported ad kinds, read by DFPAdEntry.init. getAd exposes the wrapped
     * ad object for callers that need its concrete type, and recycle releases it.
     */
    public interface AdSource {
        Object getAd();

        String getTitle();

        String getDescription();

        @Nullable
        String getIconUrl2();

        @Nullable
        String getCoverImageUrl22();

        /**
         * Adds entries to the caller's map instead of returning a new one. Implementations with
         * nothing to add leave the map untouched.
         */
        void fillGenericData(Map<String, String> outData);

        void recycle();

        int getSubType2();

        boolean hasRating2();

        float getRating2();

        String getSponsorName2();

        float getVideoAspectRatio2();

        float getCoverImageAspectRatio2();

        String getCallToAction2();

        boolean hasVideo2();

        @Nullable
        Drawable getCoverImageDrawable2();

        boolean hasCoverImage2();

        @Nullable
        Drawable getIconDrawable2();
    }

    /**
     * Base for native ad entries. It holds the wrapped ad of type T plus display values that a
     * subclass's init() fills in. writeToParcel is not overridden, so only the Entry fields are
     * parceled.
     */
    public static abstract class AbstractAdEntry<T> extends Entry {

        /**
         * Top of the star scale. convertRating returns values on the same 0 to 5 scale.
         */
        public static final int MAX_RATING_STARS = 5;

        public boolean hasRating;
        public float rating;
        public boolean hasVideo;
        public String callToAction;
        public String sponsorName;
        public float videoAspectRatio;
        public Drawable coverImageDrawable;
        public Drawable iconDrawable;
        public float coverImageAspectRatio;
        public boolean hasCoverImage;

        /**
         * Set by the type constructor or setAd. It stays null on instances built through the
         * Parcel constructor.
         */
        public T ad;
        /**
         * Not part of equals or hashCode, so two entries that differ only in debug text are equal.
         */
        public String debugInfo;

        public AbstractAdEntry(ContentType contentType, T ad) {
            super(contentType);
            this.ad = ad;
        }

        /**
         * Reads only the Entry fields. The ad and the display values stay at their defaults.
         */
        public AbstractAdEntry(Parcel source) {
            super(source);
        }

        public final T getAd() {
            return ad;
        }

        public final void setAd(T ad) {
            this.ad = ad;
        }

        public boolean hasRating() {
            return hasRating;
        }

        public void setHasRating(boolean hasRating) {
            this.hasRating = hasRating;
        }

        public float getRating() {
            return rating;
        }

        public void setRating(float rating) {
            this.rating = rating;
        }

        public String getSponsorName() {
            return sponsorName;
        }

        public void setSponsorName(String sponsorName) {
            this.sponsorName = sponsorName;
        }

        public boolean hasVideo() {
            return hasVideo;
        }

        public void setHasVideo(boolean hasVideo) {
            this.hasVideo = hasVideo;
        }

        public float getVideoAspectRatio() {
            return videoAspectRatio;
        }

        public void setVideoAspectRatio(float videoAspectRatio) {
            this.videoAspectRatio = videoAspectRatio;
        }

        public float getCoverImageAspectRatio() {
            return coverImageAspectRatio;
        }

        public void setCoverImageAspectRatio(float coverImageAspectRatio) {
            this.coverImageAspectRatio = coverImageAspectRatio;
        }

        public String getCallToAction() {
            return callToAction;
        }

        public void setCallToAction(String callToAction) {
            this.callToAction = callToAction;
        }

        @Nullable
        public Drawable getCoverImageDrawable() {
            return coverImageDrawable;
        }

        public AbstractAdEntry<T> setCoverImageDrawable(
                @Nullable Drawable coverImageDrawable) {
            this.coverImageDrawable = coverImageDrawable;
            return this;
        }

        @Nullable
        public Drawable getIconDrawable() {
            return this.iconDrawable;
        }

        public AbstractAdEntry<T> setIconDrawable(
                @Nullable Drawable iconDrawable) {
            this.iconDrawable = iconDrawable;
            return this;
        }

        public boolean hasCoverImage() {
            return hasCoverImage;
        }

        public void setHasCoverImage(boolean hasCoverImage) {
            this.hasCoverImage = hasCoverImage;
        }

        @Nullable
        public String getDebugInfo() {
            return this.debugInfo;
        }

        public AbstractAdEntry<T> setDebugInfo(@Nullable String debugInfo) {
            this.debugInfo = debugInfo;
            return this;
        }

        /**
         * Includes the ad and both drawables, which are compared through their own equals.
         * Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }

            AbstractAdEntry<?> that = (AbstractAdEntry<?>) o;
            return hasRating == that.hasRating &&
                    Float.compare(that.rating, rating) == 0 &&
                    hasVideo == that.hasVideo &&
                    hasCoverImage == that.hasCoverImage &&
                    Float.compare(that.videoAspectRatio, videoAspectRatio) == 0 &&
                    Float.compare(that.coverImageAspectRatio, coverImageAspectRatio) == 0 &&
                    ObjectsCompat.equals(ad, that.ad) &&
                    ObjectsCompat.equals(callToAction, that.callToAction) &&
                    ObjectsCompat.equals(sponsorName, that.sponsorName) &&
                    ObjectsCompat.equals(coverImageDrawable, that.coverImageDrawable) &&
                    ObjectsCompat.equals(iconDrawable, that.iconDrawable);
        }

        @Override
        public int hashCode() {
            // Hashes the same fields that equals compares, debugInfo excluded, so the two methods
            // stay consistent.
            return ObjectsCompat.hash(super.hashCode(), ad, hasRating, rating, callToAction,
                    sponsorName, hasVideo, coverImageDrawable, iconDrawable, videoAspectRatio,
                    coverImageAspectRatio, hasCoverImage);
        }

        /**
         * Does nothing by default. A subclass overrides it to copy values from its ad into these
         * fields, and callers call it after construction.
         */
        public void init() {
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("NativeAdEntry{");
            sb.append("contentType=").append(getContentType());
            sb.append(", title='").append(getTitle()).append('\'');
            sb.append('}');
            return sb.toString();
        }

        /**
         * Normalizes a rating to 0 to 5 stars as rating / maximumRating * 5. For example, 3 out of
         * 4 gives 0.75 * 5 = 3.75. A maximum of zero or less returns 0 instead of dividing.
         */
        public static float convertRating(double rating, double maximumRating) {
            return maximumRating > 0 ? (float) (rating / maximumRating) * 5f : 0f;
        }
    }

    /**
     * Test screening item with content type TEST_SCREENING. It adds an icon type code, icon text,
     * notification and content text, guidOld and a pubDate stored as a long.
     */
    public static class TestScreeningEntry extends Entry {
        public static final Creator<TestScreeningEntry> CREATOR = new Creator<TestScreeningEntry>() {
            @Override
            public TestScreeningEntry createFromParcel(Parcel source) {
                return new TestScreeningEntry(source);
            }

            @Override
            public TestScreeningEntry[] newArray(int size) {
                return new TestScreeningEntry[size];
            }
        };

        /**
         * Codes for iconType. The field is a plain int that is not checked against them, and it
         * defaults to 0, which is ICON_TYPE_FIRST_VISIT, not ICON_TYPE_UNKNOWN.
         */
        public static final int ICON_TYPE_UNKNOWN = -1;
        public static final int ICON_TYPE_FIRST_VISIT = 0;
        public static final int ICON_TYPE_ALL_VISITS = 1;
        public static final int ICON_TYPE_WEEKLY = 2;

        public int iconType;
        public String iconText;
        public String notification;
        public String content;
        /**
         * Holds this class's headline. getHeadline and setHeadline are overridden to use it, so
         * the inherited headline field is left alone. Entry.equals reads that field directly, so
         * headline2 is compared separately below.
         */
        public String headline2;
        public String guidOld;
        public long pubDate;

        public TestScreeningEntry() {
            super(ContentType.TEST_SCREENING);
        }

        /**
         * Reads the base fields through super, then this class's tail in writeToParcel order,
         * ending with pubDate as a long.
         */
        public TestScreeningEntry(Parcel source) {
            super(source);
            iconType = source.readInt();
            iconText = source.readString();
            notification = source.readString();
            content = source.readString();
            headline2 = source.readString();
            guidOld = source.readString();
            pubDate = source.readLong();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }

            TestScreeningEntry that = (TestScreeningEntry) o;
            return iconType == that.iconType &&
                    pubDate == that.pubDate &&
                    ObjectsCompat.equals(iconText, that.iconText) &&
                    ObjectsCompat.equals(notification, that.notification) &&
                    ObjectsCompat.equals(content, that.content) &&
                    ObjectsCompat.equals(headline2, that.headline2) &&
                    ObjectsCompat.equals(guidOld, that.guidOld);
        }

        @Override
        public int hashCode() {
            return ObjectsCompat.hash(super.hashCode(), iconType, iconText, notification,
                    content, headline2, guidOld, pubDate);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(iconType);
            dest.writeString(iconText);
            dest.writeString(notification);
            dest.writeString(content);
            dest.writeString(headline2);
            dest.writeString(guidOld);
            dest.writeLong(pubDate);
        }

        public TestScreeningEntry setIconType(int iconType) {
            this.iconType = iconType;
            return this;
        }

        public int getIconType() {
            return iconType;
        }

        public TestScreeningEntry setIconText(String iconText) {
            this.iconText = iconText;
            return this;
        }

        public String getIconText() {
            return iconText;
        }

        public String getNotification() {
            return notification;
        }

        public TestScreeningEntry setNotification(String notification) {
            this.notification = notification;
            return this;
        }

        public String getContent() {
            return content;
        }

        public TestScreeningEntry setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * Returns headline2, not the inherited headline field, which setHeadline here never
         * touches.
         */
        @Override
        public String getHeadline() {
            return headline2;
        }

        /**
         * Narrows the return type to TestScreeningEntry so chains can continue with this class's
         * setters.
         */
        @Override
        public TestScreeningEntry setHeadline(String headline) {
            headline2 = headline;
            return this;
        }

        public String getGuidOld() {
            return guidOld;
        }

        public TestScreeningEntry setGuidOld(String guid) {
            this.guidOld = guid;
            return this;
        }

        public long getPubDate() {
            return pubDate;
        }

        /**
         * Returns Entry, not TestScreeningEntry, so a chain after this call reaches only the Entry
         * setters.
         */
        public Entry setPubDate(long pubDate) {
            this.pubDate = pubDate;
            return this;
        }

        /**
         * Prints the icon, notification and pubDate fields but none of the base fields, not even
         * the title.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("TestScreeningEntry{");
            sb.append("iconType=").append(iconType);
            sb.append(", iconText='").append(iconText).append('\'');
            sb.append(", notification='").append(notification).append('\'');
            sb.append(", pubDate='").append(getPubDate()).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }
}
