/*
 * Holds one article's content and everything attached to it: text, dates, people, media arrays,
 * link widgets, sponsor, products, promos and playlist details. Callers assemble it with chained
 * setters and then pass it between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must mirror each other exactly, since the parcel carries no field names, only
 * values in sequence. Getters return the stored references as they are, so arrays and nested
 * objects are shared with whoever holds them. isTrackingAllowed answers the TrackableEntry
 * question from a single flag that defaults to true.
 */
package com.zennezo.content.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.zennezo.content.NativeProduct;
import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.tracking.TrackableEntry;

public class NativeArticle implements Parcelable, TrackableEntry {
    /**
     * Parcel.readParcelable and Parcel.createTypedArray use this field to rebuild instances; it
     * delegates to the Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<NativeArticle> CREATOR = new Creator<NativeArticle>() {
        @Override
        public NativeArticle createFromParcel(Parcel source) {
            return new NativeArticle(source);
        }

        @Override
        public NativeArticle[] newArray(int size) {
            return new NativeArticle[size];
        }
    };
    /**
     * Set once by either constructor and has no setter, so an article's type cannot change after
     * creation; it is also the first value in the parcel.
     */
    public final int contentType;
    @NonNull
    public String guid;
    @Nullable
    public String pageId;
    @NonNull
    public String link;
    @NonNull
    public String title;
    @Nullable
    public String promoTitle;
    @Nullable
    public String description;
    @Nullable
    public String body;
    @Nullable
    public String disclaimer;
    @Nullable
    public long medicalReviewDate;
    public long factCheckDate;
    /**
     * Starts at Long.MIN_VALUE instead of 0, the default of the other two long dates, so a value
     * never assigned by the setter or a parcel stays distinguishable from zero.
     */
    public long lastUpdatedDate = Long.MIN_VALUE;
    @Nullable
    public Eyebrow eyebrow;
    @NonNull
    public Image[] images = new Image[0];
    @Nullable
    public Author author;
    @Nullable
    public Author medicalReviewer;
    @Nullable
    public Author factChecker;
    @Nullable
    public AdConfig adConfig;
    @NonNull
    public TrackingConfig trackingConfig = new TrackingConfig();
    @NonNull
    public Video[] videos = new Video[0];
    @NonNull
    public Slide[] slides = new Slide[0];
    @NonNull
    public SocialEmbed[] socialEmbeds = new SocialEmbed[0];
    @Nullable
    public LinkListWidget inThisArticle;
    @Nullable
    public LinkListWidget topicCollection;
    @Nullable
    public LinkListWidget recommendedReading;
    @Nullable
    public ProductSponsor productSponsor;
    @NonNull
    public NativeProduct[] products = new NativeProduct[0];
    @NonNull
    public TopicSection[] topicSections = new TopicSection[0];
    /**
     * Callers must handle null here both before setPromoModules is called and after unparcelling,
     * because a null array is written with length -1 and createTypedArray then returns null.
     */
    @Nullable
    public PromoModule[] promoModules;
    @Nullable
    public PregnancyWeekSummary pregnancyWeekSummary;
    @Nullable
    public String playlistId;
    @Nullable
    public String playlistProvider;
    @Nullable
    public PlayListProperties playlistProperties;
    @Nullable
    public ContextSegmentsInfo contextSegments;
    @Nullable
    public String prevArticleIconUrl;
    @Nullable
    public String nextArticleIconUrl;
    /**
     * Read through isTrackingAllowed; it stays true unless setTrackingAllowed(false) or a parcel
     * carrying false changes it.
     */
    public boolean trackingAllowed = true;

    /**
     * Builds an otherwise empty article. guid, link and title are null until their setters run,
     * and writeString accepts null, so parcelling does not reveal a missing value.
     */
    public NativeArticle(int type) {
        contentType = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format. Each value must be read back by the Parcel
        // constructor at the same position with the matching call (writeString/readString,
        // writeLong/readLong, writeParcelable/readParcelable, writeTypedArray/createTypedArray),
        // or every later field is read from the wrong bytes. A new field has to go at the same
        // position in both methods.
        dest.writeInt(contentType);
        dest.writeString(guid);
        dest.writeString(pageId);
        dest.writeString(link);
        dest.writeString(title);
        dest.writeString(promoTitle);
        dest.writeString(description);
        dest.writeString(body);
        dest.writeString(disclaimer);
        dest.writeLong(medicalReviewDate);
        dest.writeLong(factCheckDate);
        dest.writeLong(lastUpdatedDate);
        // writeParcelable records the concrete class name before the object's own data, which is
        // why the reader must pass a class loader able to find that class.
        dest.writeParcelable(eyebrow, flags);
        // writeTypedArray writes the length and then each element's data without a class name, so
        // the reader has to supply Image.CREATOR itself.
        dest.writeTypedArray(images, flags);
        dest.writeParcelable(author, flags);
        dest.writeParcelable(medicalReviewer, flags);
        dest.writeParcelable(factChecker, flags);
        dest.writeParcelable(adConfig, flags);
        dest.writeParcelable(trackingConfig, flags);
        dest.writeTypedArray(videos, flags);
        dest.writeTypedArray(slides, flags);
        dest.writeTypedArray(socialEmbeds, flags);
        dest.writeParcelable(inThisArticle, flags);
        dest.writeParcelable(topicCollection, flags);
        dest.writeParcelable(recommendedReading, flags);
        dest.writeParcelable(productSponsor, flags);
        dest.writeTypedArray(products, flags);
        dest.writeTypedArray(topicSections, flags);
        dest.writeTypedArray(promoModules, flags);
        dest.writeParcelable(pregnancyWeekSummary, flags);
        dest.writeString(playlistId);
        dest.writeString(playlistProvider);
        dest.writeParcelable(contextSegments, flags);
        dest.writeString(prevArticleIconUrl);
        dest.writeString(nextArticleIconUrl);
        // Written after the two icon URLs rather than beside the other playlist fields; the
        // constructor reads it at the same late position, and the two must stay aligned.
        dest.writeParcelable(playlistProperties, flags);
        // Paired with ParcelCompat.readBoolean as the very last read in the Parcel constructor.
        ParcelCompat.writeBoolean(dest, trackingAllowed);
    }

    /**
     * Field initializers run before this body, but every field that has a default is then
     * overwritten from the parcel. As a result, an array or config the sender wrote as null
     * arrives as null here, not as the empty default.
     */
    public NativeArticle(Parcel source) {
        contentType = source.readInt();
        guid = source.readString();
        pageId = source.readString();
        link = source.readString();
        title = source.readString();
        promoTitle = source.readString();
        description = source.readString();
        body = source.readString();
        disclaimer = source.readString();
        medicalReviewDate = source.readLong();
        factCheckDate = source.readLong();
        lastUpdatedDate = source.readLong();
        // Each nested object is loaded with the class loader of its declared field type, which
        // must be able to resolve the class name stored by writeParcelable.
        eyebrow = source.readParcelable(Eyebrow.class.getClassLoader());
        // Typed arrays are rebuilt through the element type's CREATOR, because writeTypedArray
        // stored no class names.
        images = source.createTypedArray(Image.CREATOR);
        author = source.readParcelable(Author.class.getClassLoader());
        medicalReviewer = source.readParcelable(Author.class.getClassLoader());
        factChecker = source.readParcelable(Author.class.getClassLoader());
        adConfig = source.readParcelable(AdConfig.class.getClassLoader());
        trackingConfig = source.readParcelable(TrackingConfig.class.getClassLoader());
        videos = source.createTypedArray(Video.CREATOR);
        slides = source.createTypedArray(Slide.CREATOR);
        socialEmbeds = source.createTypedArray(SocialEmbed.CREATOR);
        inThisArticle = source.readParcelable(LinkListWidget.class.getClassLoader());
        topicCollection = source.readParcelable(LinkListWidget.class.getClassLoader());
        recommendedReading = source.readParcelable(LinkListWidget.class.getClassLoader());
        productSponsor = source.readParcelable(ProductSponsor.class.getClassLoader());
        products = source.createTypedArray(NativeProduct.CREATOR);
        topicSections = source.createTypedArray(TopicSection.CREATOR);
        promoModules = source.createTypedArray(PromoModule.CREATOR);
        pregnancyWeekSummary = source.readParcelable(PregnancyWeekSummary.class.getClassLoader());
        playlistId = source.readString();
        playlistProvider = source.readString();
        contextSegments = source.readParcelable(ContextSegmentsInfo.class.getClassLoader());
        prevArticleIconUrl = source.readString();
        nextArticleIconUrl = source.readString();
        playlistProperties = source.readParcelable(PlayListProperties.class.getClassLoader());
        trackingAllowed = ParcelCompat.readBoolean(source);
    }

    @Override
    public int describeContents() {
        // Nothing written by writeToParcel is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Nullable
    public PregnancyWeekSummary getPregnancyWeekSummary() {
        return pregnancyWeekSummary;
    }

    @Nullable
    public Eyebrow getEyebrow() {
        return eyebrow;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getBody() {
        return body;
    }

    @Nullable
    public String getDisclaimer() {
        return disclaimer;
    }

    public long getMedicalReviewDate() {
        return medicalReviewDate;
    }

    public long getFactCheckDate() {
        return factCheckDate;
    }

    /**
     * Returns Long.MIN_VALUE while neither setLastUpdatedDate nor a parcel has assigned a value.
     */
    public long getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    @Nullable
    public Author getAuthor() {
        return author;
    }

    @Nullable
    public Author getMedicalReviewer() {
        return medicalReviewer;
    }

    @Nullable
    public Author getFactChecker() {
        return factChecker;
    }

    @Nullable
    public AdConfig getAdConfig() {
        return adConfig;
    }

    @NonNull
    public TrackingConfig getTrackingConfig() {
        // Returns the stored config itself, so changes made through it affect this article.
        return trackingConfig;
    }

    @NonNull
    public String getGuid() {
        return guid;
    }

    @Nullable
    public String getPageId() {
        return pageId;
    }

    @NonNull
    public String getLink() {
        return link;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getPromoTitle() {
        return promoTitle;
    }

    @NonNull
    public Video[] getVideos() {
        // Returns the stored array, not a copy; writing into it changes this article and anything
        // that shares it.
        return videos;
    }

    @NonNull
    public Slide[] getSlides() {
        return slides;
    }

    @NonNull
    public SocialEmbed[] getSocialEmbeds() {
        return socialEmbeds;
    }

    @Nullable
    public LinkListWidget getInThisArticle() {
        return inThisArticle;
    }

    @Nullable
    public LinkListWidget getTopicCollection() {
        return topicCollection;
    }

    public int getContentType() {
        return contentType;
    }

    @Nullable
    public LinkListWidget getRecommendedReading() {
        return recommendedReading;
    }

    @NonNull
    public Image[] getImages() {
        // Returns the stored array, not a copy; writing into it changes this article and anything
        // that shares it.
        return images;
    }

    @Nullable
    public ProductSponsor getProductSponsor() {
        return productSponsor;
    }

    @NonNull
    public NativeProduct[] getProducts() {
        return products;
    }

    @NonNull
    public TopicSection[] getTopicSections() {
        return topicSections;
    }

    /**
     * May return null, unlike the other array getters.
     */
    @Nullable
    public PromoModule[] getPromoModules() {
        return promoModules;
    }

    public NativeArticle setGuid(@NonNull String value) {
        this.guid = value;
        return this;
    }

    public NativeArticle setPageId(@Nullable String value) {
        this.pageId = value;
        return this;
    }

    public NativeArticle setLink(@NonNull String value) {
        this.link = value;
        return this;
    }

    public NativeArticle setTitle(@NonNull String value) {
        this.title = value;
        return this;
    }

    public NativeArticle setPromoTitle(@Nullable String value) {
        this.promoTitle = value;
        return this;
    }

    public NativeArticle setDescription(@Nullable String value) {
        this.description = value;
        return this;
    }

    public NativeArticle setBody(@Nullable String value) {
        this.body = value;
        return this;
    }

    public NativeArticle setDisclaimer(@Nullable String value) {
        this.disclaimer = value;
        return this;
    }

    public NativeArticle setMedicalReviewDate(long value) {
        this.medicalReviewDate = value;
        return this;
    }

    public NativeArticle setEyebrow(@Nullable Eyebrow eyebrow) {
        this.eyebrow = eyebrow;
        return this;
    }

    public NativeArticle setFactCheckDate(long value) {
        this.factCheckDate = value;
        return this;
    }

    public NativeArticle setLastUpdatedDate(long value) {
        this.lastUpdatedDate = value;
        return this;
    }

    public NativeArticle setAuthor(@Nullable Author author) {
        this.author = author;
        return this;
    }

    public NativeArticle setMedicalReviewer(@Nullable Author value) {
        this.medicalReviewer = value;
        return this;
    }

    public NativeArticle setFactChecker(@Nullable Author value) {
        this.factChecker = value;
        return this;
    }

    /**
     * Keeps the caller's array reference, so later changes the caller makes to that array show up
     * in this article.
     */
    public NativeArticle setImages(@NonNull Image[] images) {
        this.images = images;
        return this;
    }

    public NativeArticle setAdConfig(@Nullable AdConfig value) {
        this.adConfig = value;
        return this;
    }

    public NativeArticle setTrackingConfig(@NonNull TrackingConfig trackingConfig) {
        this.trackingConfig = trackingConfig;
        return this;
    }

    public NativeArticle setVideos(@NonNull Video[] value) {
        this.videos = value;
        return this;
    }

    public NativeArticle setSlides(@NonNull Slide[] value) {
        this.slides = value;
        return this;
    }

    public NativeArticle setSocialEmbeds(@NonNull SocialEmbed[] socialEmbeds) {
        this.socialEmbeds = socialEmbeds;
        return this;
    }

    public NativeArticle setInThisArticle(@Nullable LinkListWidget value) {
        this.inThisArticle = value;
        return this;
    }

    public NativeArticle setTopicCollection(@Nullable LinkListWidget topicCollection) {
        this.topicCollection = topicCollection;
        return this;
    }

    public NativeArticle setRecommendedReading(@Nullable LinkListWidget value) {
        this.recommendedReading = value;
        return this;
    }

    public NativeArticle setProductSponsor(@Nullable ProductSponsor value) {
        this.productSponsor = value;
        return this;
    }

    public NativeArticle setProducts(@NonNull NativeProduct[] products) {
        this.products = products;
        return this;
    }

    public NativeArticle setTopicSections(@NonNull TopicSection[] sections) {
        this.topicSections = sections;
        return this;
    }

    /**
     * Accepts null, which is kept and later parcelled as a null array.
     */
    public NativeArticle setPromoModules(@Nullable PromoModule[] promoModules) {
        this.promoModules = promoModules;
        return this;
    }

    public NativeArticle setPregnancyWeekSummary(@Nullable PregnancyWeekSummary value) {
        this.pregnancyWeekSummary = value;
        return this;
    }

    @SuppressWarnings("unused")
    public NativeArticle setPlaylistId(@Nullable String playlistId) {
        this.playlistId = playlistId;
        return this;
    }

    @Nullable
    @SuppressWarnings("unused")
    public String getPlaylistId() {
        return playlistId;
    }

    @SuppressWarnings("unused")
    public NativeArticle setPlaylistProvider(@Nullable String playlistProvider) {
        this.playlistProvider = playlistProvider;
        return this;
    }

    @Nullable
    public String getPlaylistProvider() {
        return playlistProvider;
    }

    /**
     * Exposes the contextSegments field under a different name; it is also the value passed to
     * writeParcelable.
     */
    @Nullable
    public ContextSegmentsInfo getContextSegmentsInfo() {
        return contextSegments;
    }

    @SuppressWarnings("unused")
    public NativeArticle setContextSegments(@Nullable ContextSegmentsInfo contextSegments) {
        this.contextSegments = contextSegments;
        return this;
    }

    public String getPrevArticleIconUrl() {
        return prevArticleIconUrl;
    }

    /**
     * Returns void, so unlike most setters it cannot be chained; it carries no nullness annotation
     * and accepts null.
     */
    public void setPrevArticleIconUrl(String prevArticleIconUrl) {
        this.prevArticleIconUrl = prevArticleIconUrl;
    }

    public String getNextArticleIconUrl() {
        return nextArticleIconUrl;
    }

    /**
     * Returns void like setPrevArticleIconUrl, so it ends a setter chain.
     */
    public void setNextArticleIconUrl(String nextArticleIconUrl) {
        this.nextArticleIconUrl = nextArticleIconUrl;
    }

    public NativeArticle setTrackingAllowed(boolean v) {
        trackingAllowed = v;
        return this;
    }

    @Override
    public boolean isTrackingAllowed() {
        // Answers the TrackableEntry check straight from the flag.
        return trackingAllowed;
    }

    /**
     * Stores the value that getPlaylistProperties returns and that writeToParcel writes last but
     * one.
     */
    public NativeArticle setPlayListProperties(@Nullable PlayListProperties properties) {
        this.playlistProperties = properties;
        return this;
    }

    @Nullable
    public PlayListProperties getPlaylistProperties() {
        return playlistProperties;
    }
}
