/*
 * Contract for an adapter that receives a nullable list of ad entries.
 */
package com.zennezo.ui.adapter.articles;

import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;

import java.util.List;

public interface ProductRoundupsAdapter {
    void setAds(@Nullable List<PregnancyFeed.DFPAdEntry> ads);
}
