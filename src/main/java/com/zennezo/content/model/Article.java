/*
 * A mutable, parcelable article entry with a styled title and description, a category, a link and
 * an integer position. The setters can be chained. The Parcel round trip keeps the CharSequence
 * text through TextUtils. equals and hashCode compare all five fields, while toString shows only
 * category and title.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Article implements Parcelable {
    public CharSequence title;
    public CharSequence description;
    public int position;
    public String category;
    public String link;

    public Article() {
    }

    public String getCategory() {
        return category;
    }

    @Nullable
    public CharSequence getDescription() {
        return description;
    }

    @NonNull
    public String getLink() {
        return link;
    }

    public int getPosition() {
        return position;
    }

    @NonNull
    public CharSequence getTitle() {
        return title;
    }

    public Article setCategory(String category) {
        this.category = category;
        return this;
    }

    public Article setDescription(@Nullable CharSequence description) {
        this.description = description;
        return this;
    }

    public Article setLink(@NonNull String link) {
        this.link = link;
        return this;
    }

    public Article setPosition(int position) {
        this.position = position;
        return this;
    }

    public Article setTitle(@NonNull CharSequence title) {
        this.title = title;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Article article = (Article) o;

        // The int position is checked first, before the field-by-field object comparisons.
        if (position != article.position) return false;
        if (category != null ? !category.equals(article.category) : article.category != null)
            return false;
        // Titles compare through their own equals, so a String title never equals a non-String
        // CharSequence with the same characters, because String.equals accepts only Strings.
        if (title != null ? !title.equals(article.title) : article.title != null) return false;
        if (description != null ? !description.equals(article.description)
                : article.description != null) return false;
        return link != null ? link.equals(article.link) : article.link == null;

    }

    @Override
    public int hashCode() {
        // Mixes the same five fields as equals with the usual multiplier of 31, and a null field
        // contributes 0.
        int result = category != null ? category.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + position;
        return result;
    }

    @Override
    public String toString() {
        return "Article{" +
                "category=" + category +
                ", title='" + title + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // TextUtils.writeToParcel is used for the CharSequence fields so styled text survives.
        // They must be read back with TextUtils.CHAR_SEQUENCE_CREATOR at the same positions.
        TextUtils.writeToParcel(title, dest, flags);
        TextUtils.writeToParcel(description, dest, flags);
        dest.writeString(this.category);
        dest.writeString(this.link);
        dest.writeInt(this.position);
    }

    public Article(Parcel in) {
        // The order title, description, category, link, position mirrors writeToParcel.
        this.title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.description = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.category = in.readString();
        this.link = in.readString();
        this.position = in.readInt();
    }

    public static final Parcelable.Creator<Article> CREATOR =
            new Parcelable.Creator<Article>() {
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
