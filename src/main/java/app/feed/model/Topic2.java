/*
 * Parcelable model of a feed topic that holds display strings, ordering and state flags, an
 * optional author and metadata, and a list of tags. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, so adding or moving a field means changing both in
 * step. The group type crosses the parcel as a name through GroupTypeCodec, not as its int. equals
 * and hashCode use the same set of fields, while toString shows only the group label and the
 * title.
 */
package app.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennezo.utils.ParcelWebUriUtils;

import java.util.ArrayList;
import java.util.Objects;

import content.articles.ParcelableFactory;
import helpers.IntValueHelper;

public final class Topic2 implements Parcelable {

    /**
     * Only groupType is final. Every other field is set after construction, and tags is a final
     * list that is filled in place.
     */
    public final int groupType;
    public String subtitle;
    public String shortTitle;
    public String slug;
    public String title;
    public String category;
    public String ctaText;
    public boolean featured;
    public long updatedAt;
    public int position;
    public Author content;
    public boolean pinned;
    public String statusLabel;
    public boolean visible;
    public final ArrayList<TopicTag> tags = new ArrayList<>();
    public Metadata2 metadata;

    public Topic2(int groupType) {
        this.groupType = groupType;
    }

    public Topic2(Parcel in) {
        // Turning the name back into an int mirrors the toName call that writeToParcel makes
        // first.
        this.groupType = GroupTypeCodec.fromName(in.readString());
        this.subtitle = in.readString();
        this.shortTitle = in.readString();
        this.slug = in.readString();
        this.title = in.readString();
        this.category = in.readString();
        this.ctaText = in.readString();
        // writeBoolean stores each boolean as an int, so it is read back as readInt() != 0.
        this.featured = in.readInt() != 0;
        this.updatedAt = in.readLong();
        this.position = in.readInt();
        // The nullable helper lets a missing author come back as null. Author's class loader is
        // passed in for unparceling.
        this.content = ParcelWebUriUtils.readNullableParcelable(
                in,
                Author.class.getClassLoader(),
                Author.class
        );
        this.pinned = in.readInt() != 0;
        this.statusLabel = in.readString();
        this.visible = in.readInt() != 0;
        // readTypedList uses TopicTag.CREATOR to fill the existing final list rather than replace
        // it.
        in.readTypedList(this.tags, TopicTag.CREATOR);
        this.metadata = ParcelWebUriUtils.readNullableParcelable(
                in,
                Metadata2.class.getClassLoader(),
                Metadata2.class
        );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Topic2 topic2 = (Topic2) o;
        return featured == topic2.featured &&
                updatedAt == topic2.updatedAt &&
                position == topic2.position &&
                pinned == topic2.pinned &&
                visible == topic2.visible &&
                groupType == topic2.groupType &&
                Objects.equals(subtitle, topic2.subtitle) &&
                Objects.equals(shortTitle, topic2.shortTitle) &&
                Objects.equals(slug, topic2.slug) &&
                Objects.equals(title, topic2.title) &&
                Objects.equals(category, topic2.category) &&
                Objects.equals(ctaText, topic2.ctaText) &&
                Objects.equals(content, topic2.content) &&
                Objects.equals(statusLabel, topic2.statusLabel) &&
                Objects.equals(tags, topic2.tags) &&
                Objects.equals(metadata, topic2.metadata);
    }

    @Override
    public int hashCode() {
        // groupType is boxed through IntValueHelper for the varargs hash. The fields match those
        // in equals, so equal topics get equal hashes.
        return Objects.hash(
                IntValueHelper.valueOf(groupType),
                subtitle,
                shortTitle,
                slug,
                title,
                category,
                ctaText,
                featured,
                visible,
                updatedAt,
                position,
                content,
                pinned,
                statusLabel,
                tags,
                metadata
        );
    }

    @Override
    public String toString() {
        return "Topic{" +
                "groupType=" + GroupTypeCodec.toLabel(this.groupType) +
                ", title='" + title + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GroupTypeCodec.toName(groupType));
        dest.writeString(subtitle);
        dest.writeString(shortTitle);
        dest.writeString(slug);
        dest.writeString(title);
        dest.writeString(category);
        dest.writeString(ctaText);
        dest.writeBoolean(featured);
        dest.writeLong(updatedAt);
        dest.writeInt(position);
        // Content and metadata go through the nullable writer, so a null field is marked and the
        // reader can tell it apart.
        ParcelWebUriUtils.writeNullableParcelable(dest, content, flags);
        dest.writeBoolean(pinned);
        dest.writeString(statusLabel);
        dest.writeBoolean(visible);
        dest.writeTypedList(tags);
        ParcelWebUriUtils.writeNullableParcelable(dest, metadata, flags);
    }

    public static final Creator<Topic2> CREATOR = new ParcelableFactory(17);
}
