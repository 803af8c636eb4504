/*
 * Answers almost every content method of NativeArticleContentWrapper from the wrapped article's
 * PregnancyWeekSummary, fetched through getSummary on each call. The exceptions are title and
 * description, which go to the article itself, and the unlocked tips, which are held in a field
 * that is set from outside. The Parcel constructor reads nothing past the superclass state. A
 * wrapper rebuilt from a Parcel therefore starts with no unlocked tips until setUnlockedDailyTips
 * is called again.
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
 * Month-by-month content of an article that carries a week summary (content type 262146): the
 * neighbor titles and icons, daily tips (keyed by day), recommendations, symptoms and the
 * recommended products url come from the summary. The unlocked tips are set by the loader and
 * are not parcelled.
 */
public class SummaryNativeArticleContentWrapper extends NativeArticleContentWrapper {
    /**
     * Null until setUnlockedDailyTips runs, and null again after the object is recreated from a
     * Parcel.
     */
    @Nullable
    public List<DailyTipEntryWrapper> unlockedDailyTips;

    public SummaryNativeArticleContentWrapper(@NonNull NativeArticle article) {
        super(article);
    }

    public SummaryNativeArticleContentWrapper(Parcel in) {
        super(in);
    }

    /**
     * Fetched fresh on every call, so each getter sees the article's current summary; the getters
     * below dereference it without a null check, relying on the article carrying one.
     */
    @NonNull
    public final PregnancyWeekSummary getSummary() {
        return mArticle.getPregnancyWeekSummary();
    }

    @Nullable
    @Override
    public String getPrevScreenTitle() {
        return getSummary().getPrevArticleTitle();
    }

    @Nullable
    @Override
    public String getNextScreenTitle() {
        return getSummary().getNextArticleTitle();
    }

    @Nullable
    @Override
    public String getPrevArticleIconUrl() {
        return getSummary().getPrevArticleIconUrl();
    }

    @Nullable
    @Override
    public String getNextArticleIconUrl() {
        return getSummary().getNextArticleIconUrl();
    }

    @Override
    public String getDescription() {
        return mArticle.getDescription();
    }

    @Override
    public void setDescription(String description) {
        mArticle.setDescription(description);
    }

    @Override
    public int getDailyTipsCount() {
        // Valid indexes for getDailyTip run from 0 to this count minus one; an article whose
        // summary has three tips gives 3, so indexes 0, 1 and 2.
        return getSummary().getDailyTips().size();
    }

    @Nullable
    @Override
    public PregnancyFeed.Entry getDailyTip(int index) {
        // Reads the summary's tip list by position; an index outside 0 to count - 1 makes the
        // list's get throw instead of returning null.
        return getSummary().getDailyTips().get(index);
    }

    @Nullable
    @Override
    public List<DailyTipEntryWrapper> getUnlockedDailyTips() {
        // Returns the stored list itself, not a copy, so changes made through either reference are
        // seen by both.
        return unlockedDailyTips;
    }

    public void setUnlockedDailyTips(@Nullable List<DailyTipEntryWrapper> unlockedDailyTips) {
        this.unlockedDailyTips = unlockedDailyTips;
    }

    @Nullable
    @Override
    public PregnancyWeekSummary.ListArticle getRecommended() {
        return getSummary().getRecommended();
    }

    @Nullable
    @Override
    public PregnancyWeekSummary.ListArticle getSymptoms() {
        return getSummary().getSymptoms();
    }

    @Override
    public String getTitle() {
        return mArticle.getTitle();
    }

    @Nullable
    @Override
    public String getRecommendedProductsUrl() {
        return getSummary().getRecommendedProductsUrl();
    }

    public static final Creator<SummaryNativeArticleContentWrapper> CREATOR = new Creator<SummaryNativeArticleContentWrapper>() {
        @Override
        public SummaryNativeArticleContentWrapper createFromParcel(Parcel in) {
            return new SummaryNativeArticleContentWrapper(in);
        }

        @Override
        public SummaryNativeArticleContentWrapper[] newArray(int size) {
            return new SummaryNativeArticleContentWrapper[size];
        }
    };
}
