/*
 * Holds one native-article section as public fields that callers fill in directly, compares
 * sections by value, and writes them to a Parcel for the shared TypedParcelCreator to read back.
 * Only some of the fields cross the Parcel, while equals and hashCode use all ten.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.TypedParcelCreator;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A titled section of a native article page ("YourBaby", "YourBody"): headline, deck, body text,
 * images and the skin-tone variants of its picture.
 */
public final class AdSection implements Parcelable {
    /**
     * A shared TypedParcelCreator, constructed with 20, rebuilds sections, since AdSection has no
     * reading constructor of its own.
     */
    public static final Creator<AdSection> CREATOR = new TypedParcelCreator(20);

    /** Section key, such as "section-baby". */
    public String name;
    public String title;
    public String subtitle;
    public String body;
    public String imageUrl;
    public String secondaryImage;
    public String clickUrl;
    public String ctaText;
    public String label;
    public ArrayList<SkinToneImage> skinToneImages;

    public AdSection() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdSection that = (AdSection) o;
        // skinToneImages compares as lists, element by element in order, so equality also rests on
        // SkinToneImage's equals.
        return Objects.equals(name, that.name) &&
                Objects.equals(title, that.title) &&
                Objects.equals(subtitle, that.subtitle) &&
                Objects.equals(body, that.body) &&
                Objects.equals(imageUrl, that.imageUrl) &&
                Objects.equals(secondaryImage, that.secondaryImage) &&
                Objects.equals(clickUrl, that.clickUrl) &&
                Objects.equals(ctaText, that.ctaText) &&
                Objects.equals(label, that.label) &&
                Objects.equals(skinToneImages, that.skinToneImages);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, title, subtitle, body, imageUrl, secondaryImage, clickUrl, ctaText, label, skinToneImages);
    }

    /**
     * Writes seven strings and ignores flags; name, secondaryImage and skinToneImages are not
     * written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order TypedParcelCreator reads them in.
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.body);
        dest.writeString(this.imageUrl);
        dest.writeString(this.clickUrl);
        dest.writeString(this.ctaText);
        dest.writeString(this.label);
    }
}
