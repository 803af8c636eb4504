/*
 * Contract for an adapter that takes a video listener and a playlist of feed entries.
 */
package com.zennezo.ui.adapter.articles;

import androidx.annotation.NonNull;

import com.zennezo.content.model.PregnancyFeed;

import java.util.ArrayList;

public interface MonthByMonthVideoAdapter {
    void setVideoListener(@NonNull ArticleVideoListener videoListener);
    void setPlayList(@NonNull ArrayList<PregnancyFeed.Entry> playItems);
}
