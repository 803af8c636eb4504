/*
 * Bundles related articles and topics as two arrays and carries them across a Parcel as typed
 * arrays. The public constructor stores the arrays it is given without copying them. The Parcel
 * constructor puts an empty array in place of a null one, so an instance read from a parcel always
 * holds non-null arrays.
 */
package com.zennezo.content.model.community;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.content.model.RelatedArticle;

public class RelatedInfo implements Parcelable {
    public final RelatedArticle[] articles;
    public final Topic[] topics;

    public RelatedInfo(@NonNull RelatedArticle[] articles, @NonNull Topic[] topics) {
        this.articles = articles;
        this.topics = topics;
    }

    @NonNull
    public RelatedArticle[] getArticles() {
        return articles;
    }

    @NonNull
    public Topic[] getTopics() {
        return topics;
    }

    // Parcelable methods

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Articles go first and topics second, and the Parcel constructor reads them in that
        // order. Each array is written with its length, or with a null marker.
        dest.writeTypedArray(articles, flags);
        dest.writeTypedArray(topics, flags);
    }

    public RelatedInfo(Parcel in) {
        // createTypedArray returns null for an array written as null, which is why each read has
        // an empty-array fallback.
        RelatedArticle[] readArticles = in.createTypedArray(RelatedArticle.CREATOR);
        this.articles = readArticles != null ? readArticles : new RelatedArticle[0];
        Topic[] readTopics = in.createTypedArray(Topic.CREATOR);
        this.topics = readTopics != null ? readTopics : new Topic[0];
    }

    public static final Parcelable.Creator<RelatedInfo> CREATOR = new Parcelable.Creator<RelatedInfo>() {
        @Override
        public RelatedInfo createFromParcel(Parcel source) {
            return new RelatedInfo(source);
        }

        @Override
        public RelatedInfo[] newArray(int size) {
            return new RelatedInfo[size];
        }
    };
}
