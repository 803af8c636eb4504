/*
 * Holds an eyebrow label's text and link. Equality and hashing use both fields. Parcel support
 * writes text then link, the same order the Parcel constructor reads them.
 */
package com.zennezo.content.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class Eyebrow implements Parcelable {
    private String text;
    private String link;


    public String getText() {
        return text;
    }

    /**
     * Returns this so setText and setLink can be chained.
     */
    public Eyebrow setText(@NonNull String text) {
        this.text = text;
        return this;
    }

    public String getLink() {
        return link;
    }

    public Eyebrow setLink(String link) {
        this.link = link;
        return this;
    }

    @Override
    public String toString() {
        // Only text is printed, under the label name; link is left out.
        return "Eyebrow{" +
            "name='" + text + '\'' +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Eyebrow eyebrow = (Eyebrow)o;
        // A null-safe comparison: two null texts count as equal, while a null and a non-null text
        // do not.
        if (text != null ? !text.equals(eyebrow.text) : eyebrow.text != null) return false;
        return link != null ? link.equals(eyebrow.link) : eyebrow.link == null;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal eyebrows hash alike; a null
        // field contributes 0.
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + (link != null ? link.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeString(this.link);
    }

    public Eyebrow() {
    }

    protected Eyebrow(Parcel in) {
        this.text = in.readString();
        this.link = in.readString();
    }

    public static final Parcelable.Creator<Eyebrow> CREATOR = new Parcelable.Creator<Eyebrow>() {
        @Override
        public Eyebrow createFromParcel(Parcel source) {
            return new Eyebrow(source);
        }

        @Override
        public Eyebrow[] newArray(int size) {
            return new Eyebrow[size];
        }
    };
}
