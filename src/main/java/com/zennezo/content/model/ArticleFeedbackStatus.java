/*
 * Holds the set of article ids a user has voted on and answers membership by binary search.
 * Builder wraps raw id strings in VotedArticle, sorts them by id and builds the status. Parceling
 * writes the array in its current order and reads it back unchanged, so a sorted status stays
 * sorted. isVotedArticle reuses the instance's lookupKey for each search.
 */
package com.zennezo.content.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import java.util.Arrays;

public class ArticleFeedbackStatus implements Parcelable {

    /**
     * Must be sorted by articleId for isVotedArticle to work. Builder sorts it, but the public
     * array constructor uses whatever order it is given.
     */
    public final VotedArticle[] votedArticles;

    /**
     * One key object per status is mutated for each lookup, instead of a new key being created per
     * call.
     */
    public final VotedArticle lookupKey = new VotedArticle("");

    public ArticleFeedbackStatus(@NonNull VotedArticle[] votedArticles) {
        this.votedArticles = votedArticles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(this.votedArticles, flags);
    }

    public ArticleFeedbackStatus(@NonNull Parcel in) {
        // readParcelableArray yields a Parcelable[], and copyOfRange with VotedArticle[].class
        // converts it to the element type. A null array becomes an empty one.
        Parcelable[] p = in.readParcelableArray(VotedArticle.class.getClassLoader());
        this.votedArticles = p != null ?
                Arrays.copyOfRange(p, 0, p.length, VotedArticle[].class)
                : new VotedArticle[0];
    }

    public static final Creator<ArticleFeedbackStatus> CREATOR = new Creator<ArticleFeedbackStatus>() {
        @Override
        public ArticleFeedbackStatus createFromParcel(Parcel source) {
            return new ArticleFeedbackStatus(source);
        }

        @Override
        public ArticleFeedbackStatus[] newArray(int size) {
            return new ArticleFeedbackStatus[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArticleFeedbackStatus that = (ArticleFeedbackStatus) o;

        // Compares element by element in order. Statuses built by Builder from the same ids given
        // in any order are equal, because both arrays are sorted.
        return Arrays.equals(votedArticles, that.votedArticles);

    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(votedArticles);
    }

    public boolean isVotedArticle(@Nullable String articleId) {
        boolean result = false;
        // Null or empty ids return false without searching. For example, with sorted ids ["a",
        // "c"], "c" is found at index 1 and returns true, while "b" gives -(1)-1 = -2 and returns
        // false.
        if (!TextUtils.isEmpty(articleId)) {
            lookupKey.setArticleId(articleId);
            int i = Arrays.binarySearch(votedArticles, lookupKey);
            result = i >= 0;
        }
        return result;
    }

    public static class Builder {
        public String[] votedArticles;

        public Builder() {
        }

        @NonNull
        public ArticleFeedbackStatus build() {
            // setVotedArticles must be called first, because votedArticles is null until then.
            // Each id must be non-null for the compareTo calls made while sorting.
            int len = votedArticles.length;
            VotedArticle[] votedArticles = new VotedArticle[len];
            for (int i = 0; i < len; ++i) {
                votedArticles[i] = new VotedArticle(this.votedArticles[i]);
            }
            // The sort sets up the ordering that isVotedArticle's binary search requires.
            Arrays.sort(votedArticles);
            return new ArticleFeedbackStatus(votedArticles);
        }

        public Builder setVotedArticles(@NonNull String[] votedArticles) {
            this.votedArticles = votedArticles;
            return this;
        }
    }

    public static class VotedArticle implements Parcelable,
            Comparable<VotedArticle> {

        @NonNull
        public String articleId;

        public VotedArticle(@NonNull String articleId) {
            this.articleId = articleId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.articleId);
        }

        public VotedArticle(@NonNull Parcel in) {
            this.articleId = in.readString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            VotedArticle that = (VotedArticle) o;
            return articleId.equals(that.articleId);
        }

        @Override
        public int hashCode() {
            return ObjectsCompat.hash(articleId);
        }

        public static final Creator<VotedArticle> CREATOR = new Creator<VotedArticle>() {
            @Override
            public VotedArticle createFromParcel(Parcel source) {
                return new VotedArticle(source);
            }

            @Override
            public VotedArticle[] newArray(int size) {
                return new VotedArticle[size];
            }
        };

        @Override
        public int compareTo(VotedArticle o) {
            // Lexicographic String order by id, which agrees with equals: compareTo returns 0
            // exactly when the ids are equal.
            return this.articleId.compareTo(o.articleId);
        }

        /**
         * Lets lookupKey be pointed at a new id before each search.
         */
        public void setArticleId(@NonNull String articleId) {
            this.articleId = articleId;
        }
    }
}
