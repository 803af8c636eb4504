/*
 * Native ad callback for survey results that places its single ad through
 * SurveyResultsAdPositionHelper. Each ad layout is inflated invisible. Its wrapper ancestor is
 * shown when a holder is bound and hidden again when the holder is removed. The slot therefore
 * takes up space without showing anything until an ad is bound.
 */
package com.zennezo.ui.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ad.viewholders.NativeAdViewHolder;
import com.zennezo.ad.viewholders.strategy.NativeAdStrategy;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

public class SurveyResultNativeAdCallback extends NativeAdCallback {
    public SurveyResultNativeAdCallback(@NonNull NativeAdStrategy strategy) {
        super(SurveyResultsAdPositionHelper.ADS_COUNT, strategy);
    }

    @Override
    public int onFindAdPosition(@NonNull ViewGroup parent, int index, int prevPosition) {
        return SurveyResultsAdPositionHelper.onFindAdPosition(parent, index, prevPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull NativeAdViewHolder h, @NonNull PregnancyFeed.AbstractAdEntry<?> entry) {
        // Searches upward from the item view for the wrapper id. If no wrapper is found, that step
        // is skipped and binding still proceeds.
        View wrapView = UIUtils.findParentWithId(h.itemView, R.id.ad_parent_wrapper);
        if (wrapView != null) {
            wrapView.setVisibility(View.VISIBLE);
        }
        super.onBindViewHolder(h, entry);
    }

    @Override
    public void onRemoveViewHolder(@NonNull NativeAdViewHolder holder) {
        View wrapView = UIUtils.findParentWithId(holder.itemView, R.id.ad_parent_wrapper);
        if (wrapView != null) {
            wrapView.setVisibility(View.INVISIBLE);
        }
        super.onRemoveViewHolder(holder);
    }

    @Nullable
    @Override
    public View onCreateAdLayout(@NonNull ViewGroup parent, int type) {
        // The layout variant depends only on whether the strategy supports dividers.
        int layoutResId = getStrategy().isDividerSupported()
                ? R.layout.view_native_ad_wrapper_survey_results_dividers
                : R.layout.view_native_ad_wrapper_survey_results_no_dividers;
        View view = getInflater(parent)
                .inflate(layoutResId, parent, false);
        // Make it initially invisible
        view.setVisibility(View.INVISIBLE);
        return view;
    }
}
