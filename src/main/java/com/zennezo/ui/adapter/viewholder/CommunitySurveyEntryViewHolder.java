/*
 * Binds a community survey card with a title, a poll icon and a start button, and reports the
 * card's visibility for scroll-reach tracking. A VisibilityMeasurer watches the item view and
 * calls back onVisibilityChange, using lookupContainer to find the enclosing coordinator layout.
 * The container is cached per holder and cleared by recycle, so a reused holder searches again.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.comscore.R;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.tracking.FeedScrollTracker;
import com.zennezo.ui.survey.CommunitySurvey;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;

public class CommunitySurveyEntryViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, VisibilityListener, ContainerLookup, Recyclable {
    public final @Nullable TextView titleView;
    public final @Nullable Button pollButton;
    public final @Nullable ImageView iconView;
    public final @Nullable SurveyClickListener listener;
    public final @NonNull VisibilityMeasurer visibilityMeasurer;
    public @Nullable CommunitySurvey survey;
    public @Nullable View containerView;
    /**
     * Obtained in the constructor from the section and screen of the supplied tracking provider.
     */
    public @Nullable FeedScrollTracker scrollTracker;

    public CommunitySurveyEntryViewHolder(@NonNull View itemView,
                                          @Nullable SurveyClickListener listener,
                                          AdsTrackingInfoProvider adsTrackingInfoProvider) {
        super(itemView);
        this.titleView = (TextView) itemView.findViewById(R.id.title);
        this.pollButton = (Button) itemView.findViewById(com.qualalia.view.R.id.bt_start_poll);
        this.iconView = (ImageView) itemView.findViewById(android.R.id.icon);
        this.listener = listener;
        Context context = itemView.getContext();
        this.scrollTracker = FeedScrollTracker.getInstance(
                context,
                adsTrackingInfoProvider.getSection(),
                adsTrackingInfoProvider.getScreen()
        );
        // The holder serves as both the container lookup and the visibility listener for its own
        // measurer.
        this.visibilityMeasurer = new VisibilityMeasurer(itemView, this);
        this.visibilityMeasurer.setVisibilityListener(this);
    }

    @Override
    public void recycle() {
        // Drops the cached container so the next lookup walks the current view hierarchy instead
        // of reusing the old parent.
        this.containerView = null;
    }

    public void bindView(@NonNull CommunitySurvey survey) {
        this.survey = survey;
        titleView.setText(survey.getTitle());
        // Only the start button reports clicks; the rest of the card is not wired to onClick.
        pollButton.setOnClickListener(this);
        // Survey type 1 is shown with the health poll icon
        if (this.survey.getSurvey().type == 1) {
            iconView.setImageResource(com.qualalia.view.R.drawable.ic_community_group_health_poll);
        } else {
            iconView.setImageResource(com.qualalia.view.R.drawable.ic_community_group_poll);
        }
    }

    @Override
    public void onClick(View v) {
        if (survey != null && listener != null) {
            // Passes the inner survey object from getSurvey, not the CommunitySurvey wrapper.
            listener.onSurveyClick(survey.getSurvey());
        }
    }

    @Override
    public View lookupContainer(View v) {
        // If no ancestor matches, the field stays null and the search runs again on the next call.
        if (containerView == null) {
            containerView = UIUtils.findParentWithId(v, com.qualalia.view.R.id.coordinator_layout);
        }
        return containerView;
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        // Changes before the first bind are dropped; after that, each change is reported with the
        // survey id and whether the card is now visible.
        if (survey != null && scrollTracker != null) {
            scrollTracker.trackScrollReach(
                FeedScrollTracker.Element.COMMUNITY_SURVEY,
                visible,
                survey.getId()
            );
        }
    }
}
