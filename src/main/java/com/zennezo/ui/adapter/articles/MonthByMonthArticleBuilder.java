/*
 * Stores the your-baby and your-body paragraphs, the week callback with the pregnancy adapter
 * state, and the video header listener. From these it builds a MonthByMonthArticleAdapter on top
 * of the plain article settings. createAdapter passes the paragraph arrays through the
 * constructor. It then applies the shared settings through configureAdapter, and last the
 * callbacks and video listener that only this adapter takes.
 */
package com.zennezo.ui.adapter.articles;

import android.content.Context;
import android.text.Spannable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ui.adapter.MyPregnancyAdapterState;

/**
 * Builds a month-by-month article ({@link MonthByMonthArticleAdapter}): the body, then the
 * week summary's glance, your-baby and your-body sections and milestones.
 */
public class MonthByMonthArticleBuilder extends BaseArticleBuilder2 implements MonthByMonthBuilder {
    /**
     * Both arrays start empty rather than null, so an adapter built before
     * setYourBabyBodyParagraphs gets no your-baby or your-body paragraphs instead of a null.
     */
    @NonNull
    public Spannable[] yourBabyParagraphs = new Spannable[0];
    @NonNull
    public Spannable[] yourBodyParagraphs = new Spannable[0];
    /**
     * Separate from the inherited recommended readings callback: setAdapterCallbacks fills this
     * field and the state, and the adapter receives each pair through its own setter.
     */
    @Nullable
    public WeekByWeekBuilder.Callback adapterCallback;
    @Nullable
    public MyPregnancyAdapterState pregnancyAdapterState;
    @Nullable
    public ArticleVideoListener videoHeaderCallback;

    public MonthByMonthArticleBuilder(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BaseArticleAdapter createAdapter() {
        MonthByMonthArticleAdapter adapter = new MonthByMonthArticleAdapter(
                getContext(),
                getArticle(),
                getParagraphs(),
                yourBabyParagraphs,
                yourBodyParagraphs,
                getLinkCallback(),
                getActionListener(),
                getLifecycleProvider(),
                getRecommendedProductsCallback(),
                getTrackingInfoProvider(),
                getPromoModuleCallback());
        configureAdapter(adapter);
        adapter.setAdapterCallbacks(adapterCallback, pregnancyAdapterState);
        // Null when setVideoHeaderCallback was never called on this builder.
        adapter.setVideoListener(videoHeaderCallback);
        return adapter;
    }

    @Override
    public void setYourBabyBodyParagraphs(@NonNull Spannable[] yourBabyParagraphs,
                                          @NonNull Spannable[] yourBodyParagraphs) {
        this.yourBabyParagraphs = yourBabyParagraphs;
        this.yourBodyParagraphs = yourBodyParagraphs;
    }

    @Override
    public void setAdapterCallbacks(@Nullable WeekByWeekBuilder.Callback recommendedReadingsCallback,
                                    @Nullable MyPregnancyAdapterState pregnancyAdapterState) {
        this.adapterCallback = recommendedReadingsCallback;
        this.pregnancyAdapterState = pregnancyAdapterState;
    }

    @Override
    public void setVideoHeaderCallback(@NonNull ArticleVideoListener listener) {
        this.videoHeaderCallback = listener;
    }
}
