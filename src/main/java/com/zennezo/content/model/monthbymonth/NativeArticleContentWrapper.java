/*
 * Base for wrappers that fit a native article to a month-by-month screen, adding the month and
 * week the article is shown for. Subclasses supply the navigation titles, icon URLs, description,
 * daily tips, recommended and symptom lists, and the title. This base answers the playlist, link,
 * primary image and tracking questions by forwarding them to the wrapped article. Equality,
 * hashing and parcelling all use the same three values: the article, the month and the week.
 */
package com.zennezo.content.model.monthbymonth;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.DailyTipEntryWrapper;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.content.model.articles.Image;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.tracking.TrackableEntry;

import java.util.List;
import java.util.Objects;

public abstract class NativeArticleContentWrapper implements Parcelable, TrackableEntry {
    @NonNull
    public final NativeArticle mArticle;
    /**
     * The article constructor does not set month or week, so both stay 0 until setMonth and
     * setWeek are called or a parcel supplies them.
     */
    public int month;
    public int week;

    public NativeArticleContentWrapper(@NonNull NativeArticle article) {
        mArticle = article;
    }

    public String getVideoPlaylistId() {
        return mArticle.getPlaylistId();
    }

    public String getVideoPlaylistProvider() {
        return mArticle.getPlaylistProvider();
    }

    public int getMonth() {
        return month;
    }

    public int getWeek() {
        return week;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    @Nullable
    public abstract String getPrevScreenTitle();

    @Nullable
    public abstract String getNextScreenTitle();

    @NonNull
    public NativeArticle getArticle() {
        return mArticle;
    }

    public String getLink() {
        return mArticle.getLink();
    }

    @Nullable
    public abstract String getPrevArticleIconUrl();

    @Nullable
    public abstract String getNextArticleIconUrl();

    public abstract String getDescription();

    public abstract void setDescription(String description);

    public abstract int getDailyTipsCount();

    @Nullable
    public abstract PregnancyFeed.Entry getDailyTip(int index);

    @Nullable
    public abstract List<DailyTipEntryWrapper> getUnlockedDailyTips();

    @Nullable
    public abstract PregnancyWeekSummary.ListArticle getRecommended();

    @Nullable
    public abstract PregnancyWeekSummary.ListArticle getSymptoms();

    @Nullable
    public Image getPrimaryImage() {
        // first image is always the primary image.
        Image[] images = mArticle.getImages();
        // An empty image array gives null here, so callers must handle an article with no primary
        // image.
        return images.length > 0 ? images[0] : null;
    }

    public abstract String getTitle();

    @Nullable
    public abstract String getRecommendedProductsUrl();

    @Override
    public boolean isTrackingAllowed() {
        return mArticle.isTrackingAllowed();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass rather than instanceof means two different subclasses wrapping
        // the same article, month and week are never equal.
        if (o == null || getClass() != o.getClass()) return false;
        NativeArticleContentWrapper that = (NativeArticleContentWrapper) o;
        return this.month == that.month &&
               this.week == that.week &&
               this.mArticle.equals(that.mArticle);
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares, so wrappers that are equal get equal
        // hash codes.
        return Objects.hash(mArticle, month, week);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor below reads the article, month and week back in this order.
        dest.writeParcelable(this.mArticle, flags);
        dest.writeInt(this.month);
        dest.writeInt(this.week);
    }

    public NativeArticleContentWrapper(Parcel in) {
        // mArticle is final, so this constructor and the article constructor are the only places
        // that can set it.
        this.mArticle = in.readParcelable(NativeArticle.class.getClassLoader());
        this.month = in.readInt();
        this.week = in.readInt();
    }
}
