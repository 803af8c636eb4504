/*
 * Carries a configuration item, with text fields, image items, string attachments and an enabled
 * flag, between components as a Parcelable, and reports itself displayable exactly when enabled is
 * true. writeToParcel and the CREATOR handle the fields in one fixed order that differs from the
 * declaration order, so both must change together. equals and hashCode cover every field and
 * compare the arrays element by element.
 */
package app.sync2;

import app.tracking4.VisibilityCheck;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

import content.articles.ArticleImage;

public final class ParcelableConfig implements Parcelable, VisibilityCheck {

    public static final Parcelable.Creator<ParcelableConfig> CREATOR = new Parcelable.Creator<ParcelableConfig>() {
        /**
         * Reads in writeToParcel's order. Absent arrays become empty ones, so a config read here
         * never holds null items or attachments.
         */
        @Override
        public ParcelableConfig createFromParcel(Parcel source) {
            ParcelableConfig config = new ParcelableConfig();
            config.title = source.readString();
            config.subtitle = source.readString();
            config.description = source.readString();
            config.url = source.readString();
            config.imageUrl = source.readString();
            config.category = source.readString();
            config.type = source.readString();
            config.identifier = source.readString();
            config.items = source.createTypedArray(ArticleImage.CREATOR);
            if (config.items == null) {
                config.items = new ArticleImage[0];
            }
            config.attachments = source.createTypedArray(ParcelableStrings.CREATOR);
            if (config.attachments == null) {
                config.attachments = new ParcelableStrings[0];
            }
            // writeBoolean stores the flag as an int, so any nonzero value reads back as true.
            config.enabled = source.readInt() != 0;
            return config;
        }

        @Override
        public ParcelableConfig[] newArray(int size) {
            return new ParcelableConfig[size];
        }
    };

    public String identifier;
    public String title;
    public String subtitle;
    public String description;
    public String url;
    public String imageUrl;
    public String category;
    public String type;
    public ArticleImage[] items;
    public ParcelableStrings[] attachments;
    public boolean enabled;

    public ParcelableConfig() {
    }

    @Override
    public boolean isDisplayable() {
        return enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Requires the exact class, so null or any other type is unequal.
        if (object != null && ParcelableConfig.class == object.getClass()) {
            ParcelableConfig other = (ParcelableConfig) object;
            return Objects.equals(title, other.title)
                    && Objects.equals(subtitle, other.subtitle)
                    && Objects.equals(description, other.description)
                    && Objects.equals(url, other.url)
                    && Objects.equals(imageUrl, other.imageUrl)
                    && Objects.equals(category, other.category)
                    && Objects.equals(type, other.type)
                    && Objects.equals(identifier, other.identifier)
                    && Arrays.equals(items, other.items)
                    && Arrays.equals(attachments, other.attachments)
                    && enabled == other.enabled;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The arrays are hashed with Arrays.hashCode apart from the rest because Objects.hash
        // would use their identity hashes and disagree with the element-wise equals.
        int result = Objects.hash(title, subtitle, description, url, imageUrl, category, type, identifier, enabled);
        result = 31 * result + Arrays.hashCode(items);
        result = 31 * result + Arrays.hashCode(attachments);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match createFromParcel: the eight strings, items, attachments, then enabled.
        // A config with null arrays reads back with empty ones, which equals does not treat as the
        // same.
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeString(category);
        dest.writeString(type);
        dest.writeString(identifier);
        dest.writeTypedArray(items, flags);
        dest.writeTypedArray(attachments, flags);
        dest.writeBoolean(enabled);
    }
}
