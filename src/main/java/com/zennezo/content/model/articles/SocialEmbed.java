/*
 * Describes an embedded social post by a fixed id and Type plus a mutable name and script, and
 * carries it through a Parcel. The id and type are final and set once, either by the two-argument
 * constructor or when read back from a Parcel.
 */
package com.zennezo.content.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class SocialEmbed implements Parcelable {

    public enum Type {
        UNKNOWN,
        FACEBOOK,
        INSTAGRAM,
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

    /* FIELDS */
    @NonNull
    public final String id;
    @NonNull
    public final Type type;
    public String name;
    @NonNull
    public String script;

    /* Constructors */

    public SocialEmbed(@NonNull String id, @NonNull Type type) {
        this.id = id;
        this.type = type;
    }

    public SocialEmbed(Parcel source) {
        this.id = source.readString();
        // The type travels as its constant name; valueOf throws IllegalArgumentException for a
        // name matching no Type constant and NullPointerException for null.
        this.type = Type.valueOf(source.readString());
        this.name = source.readString();
        this.script = source.readString();

    }

    /* Getters */

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getScript() {
        return script;
    }

    public Type getType() {
        return type;
    }

    /* Setters */

    public SocialEmbed setName(String mName) {
        this.name = mName;
        return this;
    }

    public SocialEmbed setScript(@NonNull String script) {
        this.script = script;
        return this;
    }

    /* Overrides */

    @Override
    public String toString() {
        // Omits script from the text, so two embeds differing only in script print the same.
        return "EmbedSocial{" +
                "mId='" + this.id + '\'' +
                ", mType=" + this.type +
                ", mName='" + this.name + '\'' +
                '}';
    }

    /* Parcelable implementation */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // Writing name() pairs with valueOf in the Parcel constructor; fields go out as id, type,
        // name, script, the same order they are read.
        dest.writeString(this.type.name());
        dest.writeString(this.name);
        dest.writeString(this.script);
    }
}
