/*
 * Fills in NativeArticleContentWrapper's content methods for an article that has no week summary.
 * Title and description read and write through the wrapped mArticle. The two neighbor icon URLs
 * live in this object's own fields. Every other content method answers null or zero. The icon
 * fields are parcelled after the superclass state, so the Parcel constructor and writeToParcel
 * have to change together.
 */
package com.zennezo.content.model.monthbymonth;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.DailyTipEntryWrapper;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.PregnancyWeekSummary;
import com.zennezo.content.model.articles.NativeArticle;

import java.util.List;

/**
 * Month-by-month content of an article without a week summary: title and description are the
 * article's own, the neighbor icons are set by the factory, and there are no daily tips,
 * recommendations, symptoms or neighbor titles.
 */
public class BasicNativeArticleContentWrapper extends NativeArticleContentWrapper {
    /**
     * Null until setPrevArticleIconUrl is called; unlike the titles, this wrapper keeps the icon
     * URLs itself rather than deriving them.
     */
    @Nullable
    public String prevArticleIconUrl;
    @Nullable
    public String nextArticleIconUrl;

    public BasicNativeArticleContentWrapper(@NonNull NativeArticle article) {
        super(article);
    }

    /**
     * Reads the superclass state first, then the previous and next icon URLs, matching the order
     * writeToParcel writes them; a URL written as null comes back as null.
     */
    public BasicNativeArticleContentWrapper(Parcel in) {
        super(in);
        this.prevArticleIconUrl = in.readString();
        this.nextArticleIconUrl = in.readString();
    }

    @Nullable
    @Override
    public String getPrevScreenTitle() {
        return null;
    }

    @Nullable
    @Override
    public String getNextScreenTitle() {
        return null;
    }

    @Nullable
    @Override
    public String getPrevArticleIconUrl() {
        return prevArticleIconUrl;
    }

    public void setPrevArticleIconUrl(@Nullable String prevArticleIconUrl) {
        this.prevArticleIconUrl = prevArticleIconUrl;
    }

    @Nullable
    @Override
    public String getNextArticleIconUrl() {
        return nextArticleIconUrl;
    }

    public void setNextArticleIconUrl(@Nullable String nextArticleIconUrl) {
        this.nextArticleIconUrl = nextArticleIconUrl;
    }

    @Override
    public String getDescription() {
        // Passes straight through to the wrapped article, so setDescription below changes the
        // article object itself rather than a copy held here.
        return mArticle.getDescription();
    }

    @Override
    public void setDescription(String description) {
        mArticle.setDescription(description);
    }

    @Override
    public int getDailyTipsCount() {
        // With a count of zero, a loop over indexes 0 to getDailyTipsCount() - 1 never reaches
        // getDailyTip, which returns null here in any case.
        return 0;
    }

    @Nullable
    @Override
    public PregnancyFeed.Entry getDailyTip(int index) {
        return null;
    }

    @Nullable
    @Override
    public List<DailyTipEntryWrapper> getUnlockedDailyTips() {
        return null;
    }

    @Nullable
    @Override
    public PregnancyWeekSummary.ListArticle getRecommended() {
        return null;
    }

    @Nullable
    @Override
    public PregnancyWeekSummary.ListArticle getSymptoms() {
        return null;
    }

    @Override
    public String getTitle() {
        return mArticle.getTitle();
    }

    @Nullable
    @Override
    public String getRecommendedProductsUrl() {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass state goes first because the Parcel constructor calls super(in) before
        // reading the two icon URLs; reordering either side would shift every field read back.
        super.writeToParcel(dest, flags);
        dest.writeString(this.prevArticleIconUrl);
        dest.writeString(this.nextArticleIconUrl);
    }

    public static final Creator<BasicNativeArticleContentWrapper> CREATOR = new Creator<BasicNativeArticleContentWrapper>() {
        @Override
        public BasicNativeArticleContentWrapper createFromParcel(Parcel in) {
            return new BasicNativeArticleContentWrapper(in);
        }

        @Override
        public BasicNativeArticleContentWrapper[] newArray(int size) {
            return new BasicNativeArticleContentWrapper[size];
        }
    };
}
