/*
 * Base record for a piece of displayable content: a fixed content type code plus text, image, link
 * and tracking strings, a size, a priority and two flags. The content type crosses a parcel as a
 * name from MappingUtils and is turned back into a code when read, while every other field goes as
 * is. The parcel constructor and writeToParcel must list fields in the same order, and subclasses
 * write their own fields after these. isDisplayable reports the enabled flag, which starts true.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import app.error.MappingUtils;
import app.parcel.TypedParcelCreator;
import app.tracking4.VisibilityCheck;
import app.util.IntValueHelper;

import java.util.Objects;

public class ContentEntry implements VisibilityCheck, Parcelable {
    public static final Creator<ContentEntry> CREATOR = new TypedParcelCreator(18);

    /**
     * Set once in a constructor; equals and hashCode both include it.
     */
    public final int contentType;

    public String title;
    public String subtitle;
    public String description;
    public String url;
    public int width;
    public int height;
    public String imageUrl;
    public String linkUrl;
    public String trackingUrl;
    public String name;
    public int priority;
    public boolean featured;
    public boolean enabled = true;

    public ContentEntry(int contentType) {
        this.contentType = contentType;
    }

    public ContentEntry(Parcel src) {
        // The first item on the wire is the type name, not the code, and it is mapped back through
        // MappingUtils before any other field is read.
        this.contentType = MappingUtils.contentTypeFromName(src.readString());
        this.title = src.readString();
        this.subtitle = src.readString();
        this.description = src.readString();
        // Width and height sit between description and url here and in writeToParcel, unlike the
        // declaration order; keep both sides in step when adding fields.
        this.width = src.readInt();
        this.height = src.readInt();
        this.url = src.readString();
        this.imageUrl = src.readString();
        this.linkUrl = src.readString();
        this.trackingUrl = src.readString();
        this.name = src.readString();
        this.priority = src.readInt();
        // writeToParcel uses writeBoolean, which stores an int, so any non-zero int reads back as
        // true.
        this.featured = src.readInt() != 0;
        this.enabled = src.readInt() != 0;
    }

    /* (non-Javadoc)
     * @see app.tracking4.VisibilityCheck#isDisplayable()
     */
    @Override
    public boolean isDisplayable() {
        return enabled;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContentEntry entry = (ContentEntry) o;
        return width == entry.width &&
                height == entry.height &&
                priority == entry.priority &&
                contentType == entry.contentType &&
                Objects.equals(title, entry.title) &&
                Objects.equals(subtitle, entry.subtitle) &&
                Objects.equals(description, entry.description) &&
                Objects.equals(url, entry.url) &&
                Objects.equals(imageUrl, entry.imageUrl) &&
                Objects.equals(linkUrl, entry.linkUrl) &&
                Objects.equals(trackingUrl, entry.trackingUrl) &&
                Objects.equals(name, entry.name) &&
                featured == entry.featured &&
                enabled == entry.enabled;
    }

    @Override
    public int hashCode() {
        // Covers the same fields as equals, so equal entries hash alike; contentType goes through
        // IntValueHelper.hash first.
        return Objects.hash(
                IntValueHelper.hash(contentType),
                        title, subtitle, description, width, height, url, imageUrl,
                        linkUrl, trackingUrl, name, priority, featured, enabled
        );
    }

    @Override
    public String toString() {
        return "Entry{" +
                "contentType=" + MappingUtils.getContentTypeNameOrNull(contentType) +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(MappingUtils.getContentTypeName(this.contentType));
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.description);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.url);
        dest.writeString(this.imageUrl);
        dest.writeString(this.linkUrl);
        dest.writeString(this.trackingUrl);
        dest.writeString(this.name);
        dest.writeInt(this.priority);
        dest.writeBoolean(this.featured);
        dest.writeBoolean(this.enabled);
    }
}
