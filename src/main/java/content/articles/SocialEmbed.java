/*
 * A parcelable social media embed with a fixed id and network type plus an editable name and URL.
 * In memory the type is an int from the Type constants, but the parcel stores it as that
 * constant's name and maps it back to the int on read, so both switches must list the same three
 * names. No equals or hashCode is defined, so embeds compare by identity.
 */
package content.articles;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class SocialEmbed implements Parcelable {
    /**
     * Type has SOURCE retention, so only lint checks the value. At runtime any int can be stored,
     * but only 1 to 3 get through writeToParcel.
     */
    @Type
    public final int type;
    public final String id;
    public String name;
    public String url;

    public SocialEmbed(String id, @Type int type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "EmbedSocial{" +
                "mId='" + id + '\'' +
                ", mType=" + getSocialNetworkName(type) +
                ", mName='" + name + '\'' +
                '}';
    }

    /**
     * Private and called only from toString; an int outside the three constants prints as the text
     * "null".
     */
    private static String getSocialNetworkName(@Type int type) {
        switch (type) {
            case SocialEmbed.Type.UNKNOWN:
                return "UNKNOWN";
            case SocialEmbed.Type.FACEBOOK:
                return "FACEBOOK";
            case SocialEmbed.Type.INSTAGRAM:
                return "INSTAGRAM";
            default:
                return "null";
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        final String name;
        // Maps the int to its name, for example FACEBOOK (2) writes "FACEBOOK". Any other int
        // throws NullPointerException after the id is written, so name and url are never written.
        switch (this.type) {
            case SocialEmbed.Type.UNKNOWN:
                name = "UNKNOWN";
                break;
            case SocialEmbed.Type.FACEBOOK:
                name = "FACEBOOK";
                break;
            case SocialEmbed.Type.INSTAGRAM:
                name = "INSTAGRAM";
                break;
            default:
                throw new NullPointerException();
        }
        dest.writeString(name);
        dest.writeString(this.name);
        dest.writeString(this.url);
    }

    public SocialEmbed(Parcel in) {
        this.id = in.readString();
        final String name = in.readString();
        // A null name means the parcel holds no type, so the read fails at once.
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        // Maps the name back to its int, for example "INSTAGRAM" sets 3. The match is exact and
        // case-sensitive, and any other name throws IllegalArgumentException.
        switch (name) {
            case ("UNKNOWN"): {
                this.type = SocialEmbed.Type.UNKNOWN;
            } break;
            case ("FACEBOOK"): {
                this.type = SocialEmbed.Type.FACEBOOK;
            } break;
            case ("INSTAGRAM"): {
                this.type = SocialEmbed.Type.INSTAGRAM;
            } break;
            default:
                throw new IllegalArgumentException("No enum constant com.zennezo.content.model.articles.SocialEmbed.Type."
                        .concat(name));
        }
        // name and url follow the type, matching writeToParcel's order.
        this.name = in.readString();
        this.url = in.readString();
    }

    public static final Creator<SocialEmbed> CREATOR = new Creator<SocialEmbed>() {
        @Override
        public SocialEmbed createFromParcel(Parcel source) {
            return new SocialEmbed(source);
        }

        @Override
        public SocialEmbed[] newArray(int size) {
            return new SocialEmbed[size];
        }
    };


    /**
     * Values start at 1. The parcel stores them by name, so renaming a constant means changing
     * both switch statements.
     */
    @IntDef({Type.UNKNOWN, Type.FACEBOOK, Type.INSTAGRAM})
    @Retention(RetentionPolicy.SOURCE)
    private @interface Type {
        int UNKNOWN = 1;
        int FACEBOOK = 2;
        int INSTAGRAM = 3;
    }
}
