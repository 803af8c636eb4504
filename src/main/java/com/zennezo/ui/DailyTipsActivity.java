/*
 * Shows daily tip articles titled with day numbers taken from the intent extra "EXTRAS_DAYS".
 * onCreate reads that list after super.onCreate. updateTipText uses the entry at currentTipIndex,
 * and getTipTitles pairs each article with the day at the same index, so the list must be at least
 * as long as articles.
 */
package com.zennezo.ui;

import android.os.Bundle;

import com.zennezo.AppConfig;
import com.zennezo.content.model.ArticleItem;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.List;

public class DailyTipsActivity extends ArticleActivity {

    private ArrayList tipDays;

    @Override
    protected final void updateTipText() {
        // The null check skips the title update for any call made before onCreate has assigned
        // tipDays.
        if (tipDays != null) {
            Integer day = (Integer) tipDays.get(currentTipIndex);
            String title = String.format(
                    getString(R.string.daily_tip_day_fmt), day.intValue());
            titleHolder.b().a(title);
        }
    }

    @Override
    protected final void trackScreen() {
        getAnalytics().trackPage("Daily Tip", "Content");
    }

    @Override
    public final String getTrackingName() {
        return AppConfig.TRACKING_NAME;
    }

    @Override
    public final List getTipTitles() {
        // Title i combines day i and the title of article i through daily_tips_day_fmt, with no
        // null check on tipDays.
        List titles = new ArrayList(articles.size());
        for (int i = 0; i < articles.size(); ++i) {
            titles.add(getString(R.string.daily_tips_day_fmt, tipDays.get(i),
                    ((ArticleItem) articles.get(i)).getTitle()));
        }
        return titles;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the launching intent's extras.
        tipDays = getIntent().getExtras()
                .getIntegerArrayList("EXTRAS_DAYS");
    }
}
