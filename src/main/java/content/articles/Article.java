/*
 * Holds one article's text, timestamps and nested parts, and carries them across an Android
 * Parcel. writeToParcel and the Parcel constructor walk the same fields in the same order:
 * strings, then the three times, then nested objects and typed arrays, and enabled last. CREATOR
 * hands each parcel to that constructor. isDisplayable reports enabled, which the id constructor
 * sets to true. Adding, removing or reordering a field means changing both methods together, or
 * every later read takes the wrong bytes.
 */
package content.articles;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.utils.ParcelWebUriUtils;

import app.tracking4.VisibilityCheck;

import app.sync2.ParcelableConfig;

import app.ads2.PageState;

public final class Article implements Parcelable, VisibilityCheck {

    /**
     * Final, so it is set only by the two constructors; it is the first value written and the
     * first read.
     */
    public final int id;

    /**
     * This and the two timestamps below start at Long.MIN_VALUE when built from an id, and that
     * value passes through the parcel unchanged like any other long.
     */
    public long lastSyncTime = Long.MIN_VALUE;

    public boolean enabled;
    public long createdAt = Long.MIN_VALUE;
    public long updatedAt = Long.MIN_VALUE;
    public String title;
    public String subtitle;
    public String summary;
    public String body;
    public String slug;
    public String author;
    public String category;
    public String url;
    public String canonicalUrl;
    public ArticleEyebrow header;
    /**
     * The array fields start empty rather than null when built from an id, but a parcel read
     * replaces each with what createTypedArray returns, which is null when a null array was
     * written.
     */
    public ArticleImage[] items = new ArticleImage[0];

    public ArticleCategory photo;
    public ArticleCategory banner;
    public ArticleCategory thumbnail;
    public AdSettings video;
    /**
     * Starts as an empty section, but a parcel read replaces it with whatever
     * readNullableParcelable returns.
     */
    public ArticleSection detail = new ArticleSection();
    public ArticleLink[] links = new ArticleLink[0];

    public SlideItem[] images = new SlideItem[0];

    public SocialEmbed[] embeds = new SocialEmbed[0];

    public ArticleWidgetGroup leadImage;
    public ArticleWidgetGroup heroImage;
    public ArticleWidgetGroup footerImage;

    public ImageInfo sponsor;

    public ParcelableConfig[] options = new ParcelableConfig[0];
    public ArticleGroup[] groups = new ArticleGroup[0];
    /**
     * Unlike the other arrays, related has no default, so an Article built from an id holds null
     * here and writes a null array.
     */
    public ArticleFootnote[] related;

    public PageState settings;

    public String ctaLabel;
    public String ctaUrl;
    public ArticleExtras cover;

    public String seoTitle;
    public String seoDescription;

    public Playlist metadata;

    /**
     * Sets only id and enabled; every other field keeps its declared default.
     */
    public Article(int id) {
        this.id = id;
        this.enabled = true;
    }

    @Override
    public boolean isDisplayable() {
        return this.enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.summary);
        dest.writeString(this.body);
        dest.writeString(this.slug);
        dest.writeString(this.author);
        dest.writeString(this.category);
        dest.writeString(this.url);
        dest.writeString(this.canonicalUrl);
        dest.writeLong(this.createdAt);
        dest.writeLong(this.updatedAt);
        dest.writeLong(this.lastSyncTime);
        // Each single nested object goes through ParcelWebUriUtils and each array through
        // writeTypedArray, and every call is matched by the read in the same position in the
        // Parcel constructor.
        ParcelWebUriUtils.writeNullableParcelable(dest, this.header, flags);
        dest.writeTypedArray(this.items, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.photo, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.banner, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.thumbnail, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.video, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.detail, flags);
        dest.writeTypedArray(this.links, flags);
        dest.writeTypedArray(this.images, flags);
        dest.writeTypedArray(this.embeds, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.leadImage, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.heroImage, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.footerImage, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.sponsor, flags);
        dest.writeTypedArray(this.options, flags);
        dest.writeTypedArray(this.groups, flags);
        dest.writeTypedArray(this.related, flags);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.settings, flags);
        dest.writeString(this.ctaLabel);
        dest.writeString(this.ctaUrl);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.cover, flags);
        dest.writeString(this.seoTitle);
        dest.writeString(this.seoDescription);
        ParcelWebUriUtils.writeNullableParcelable(dest, this.metadata, flags);
        // Written last; Parcel stores a boolean as an int, which the constructor turns back with
        // readInt() != 0.
        dest.writeBoolean(this.enabled);
    }

    public Article(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.summary = in.readString();
        this.body = in.readString();
        this.slug = in.readString();
        this.author = in.readString();
        this.category = in.readString();
        this.url = in.readString();
        this.canonicalUrl = in.readString();
        this.createdAt = in.readLong();
        this.updatedAt = in.readLong();
        this.lastSyncTime = in.readLong();

        // Each nested object is read with its own class's loader and type, which must match the
        // type written in the same slot.
        this.header = ParcelWebUriUtils.readNullableParcelable(in, ArticleEyebrow.class.getClassLoader(), ArticleEyebrow.class);
        // createTypedArray builds the array through the element type's CREATOR.
        this.items = in.createTypedArray(ArticleImage.CREATOR);
        this.photo = ParcelWebUriUtils.readNullableParcelable(in, ArticleCategory.class.getClassLoader(), ArticleCategory.class);
        this.banner = ParcelWebUriUtils.readNullableParcelable(in, ArticleCategory.class.getClassLoader(), ArticleCategory.class);
        this.thumbnail = ParcelWebUriUtils.readNullableParcelable(in, ArticleCategory.class.getClassLoader(), ArticleCategory.class);
        this.video = ParcelWebUriUtils.readNullableParcelable(in, AdSettings.class.getClassLoader(), AdSettings.class);
        this.detail = ParcelWebUriUtils.readNullableParcelable(in, ArticleSection.class.getClassLoader(), ArticleSection.class);
        this.links = in.createTypedArray(ArticleLink.CREATOR);
        this.images = in.createTypedArray(SlideItem.CREATOR);
        this.embeds = in.createTypedArray(SocialEmbed.CREATOR);
        this.leadImage = ParcelWebUriUtils.readNullableParcelable(in, ArticleWidgetGroup.class.getClassLoader(), ArticleWidgetGroup.class);
        this.heroImage = ParcelWebUriUtils.readNullableParcelable(in, ArticleWidgetGroup.class.getClassLoader(), ArticleWidgetGroup.class);
        this.footerImage = ParcelWebUriUtils.readNullableParcelable(in, ArticleWidgetGroup.class.getClassLoader(), ArticleWidgetGroup.class);
        this.sponsor = ParcelWebUriUtils.readNullableParcelable(in, ImageInfo.class.getClassLoader(), ImageInfo.class);
        this.options = in.createTypedArray(ParcelableConfig.CREATOR);
        this.groups = in.createTypedArray(ArticleGroup.CREATOR);
        this.related = in.createTypedArray(ArticleFootnote.CREATOR);
        this.settings = ParcelWebUriUtils.readNullableParcelable(in, PageState.class.getClassLoader(), PageState.class);
        this.ctaLabel = in.readString();
        this.ctaUrl = in.readString();
        this.cover = ParcelWebUriUtils.readNullableParcelable(in, ArticleExtras.class.getClassLoader(), ArticleExtras.class);
        this.seoTitle = in.readString();
        this.seoDescription = in.readString();
        this.metadata = ParcelWebUriUtils.readNullableParcelable(in, Playlist.class.getClassLoader(), Playlist.class);

        // Read last to match the final writeBoolean; any non-zero int counts as true.
        this.enabled = in.readInt() != 0;
    }

    /**
     * Lets Android rebuild single Articles and Article arrays from a Parcel.
     */
    public static final Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

}
