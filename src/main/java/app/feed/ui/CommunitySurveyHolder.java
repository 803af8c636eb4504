/*
 * Shows a community survey card, reports its visibility for tracking and opens the survey screen
 * on tap. A VisibilityTracker started in the constructor calls onVisibilityChange, which refreshes
 * the COMMUNITY_SURVEY section of a FeedController with the survey id. onClick sends a
 * SurveyStartEvent and then hands a SurveyActivity intent to the group detail fragment. Both do
 * nothing until mSurvey is set. lookupContainer caches the ancestor it finds by id, and recycle
 * clears that cache.
 */
package app.feed.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.tracking4.FeedController;
import app.tracking4.FeedSection;
import app.tracking4.SurveyStartEvent;
import app.tracking4.TrackingHub;
import app.visibility.ContainerLocator;
import app.visibility.VisibilityListener;
import app.visibility.VisibilityTracker;
import com.zennezo.R;
import com.zennezo.ui.SurveyActivity;
import com.zennezo.ui.fragment.CommunityFragmentCallbacks;
import com.zennezo.ui.fragment.CommunityGroupDetailFragment;
import com.zennezo.ui.fragment.CommunityLoaderCallbacks;
import com.zennezo.ui.survey.Survey;
import com.zennezo.ui.survey.Survey2;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Recyclable;

public final class CommunitySurveyHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, VisibilityListener, ContainerLocator, Recyclable {
    public final CommunityFragmentCallbacks mFragment;

    public final TextView mTitleView;
    public final Button mActionButton;
    public final ImageView mIconView;

    /**
     * While this is null, both taps and visibility changes return early.
     */
    @Nullable
    public Survey2 mSurvey;

    public final FeedController mTracker;
    @Nullable
    public View mContainerView;

    public CommunitySurveyHolder(View itemView,
                                 CommunityFragmentCallbacks fragment,
                                 CommunityLoaderCallbacks loaderCallbacks) {
        super(itemView);
        mTitleView = itemView.findViewById(R.id.title);
        mActionButton = itemView.findViewById(R.id.button);
        mIconView = itemView.findViewById(android.R.id.icon);
        mFragment = fragment;

        Context context = itemView.getContext();
        loaderCallbacks.getSubtitle2();
        loaderCallbacks.getLabel2();
        // Obtained for the fixed names "Community" and "Group_detail", the same names onClick puts
        // on its start event.
        mTracker = FeedController.getOrCreate(context, "Community", "Group_detail");

        // The tracker receives this holder as container locator and, through the field, as
        // listener, and it starts right away. Visibility events can therefore arrive before
        // mSurvey is set, and onVisibilityChange returns early in that case.
        VisibilityTracker visibilityTracker = new VisibilityTracker(itemView, this);
        visibilityTracker.listener = this;
        visibilityTracker.start();
    }

    @Override
    public View lookupContainer(@NonNull View ancestor) {
        // Searches from the given ancestor only on the first call after construction or recycle.
        // Later calls return the cached view, even when they pass a different ancestor.
        if (mContainerView == null) {
            mContainerView = CommonUtils.findAncestorWithId(R.id.item_top, ancestor);
        }
        return mContainerView;
    }

    @Override
    public void onClick(View v) {
        Survey2 survey2 = mSurvey;
        CommunityFragmentCallbacks fragment = mFragment;

        if (survey2 == null || fragment == null) {
            return;
        }

        Survey survey = survey2.survey;

        CommunityGroupDetailFragment fragmentTarget = fragment.fragment;
        CommunityLoaderCallbacks loaderCallbacks = fragmentTarget.pendingLoaderCallbacks;
        loaderCallbacks.getSubtitle2();
        loaderCallbacks.getLabel2();
        long id = survey.id;

        // The start event is sent before the intent is built and handed over, using the same
        // survey id.
        SurveyStartEvent event = new SurveyStartEvent("Community", "Group_detail", id);
        TrackingHub trackingHub = TrackingHub.getInstance(fragmentTarget.requireContext());
        trackingHub.sendCommand(event);

        Context context = fragmentTarget.requireContext();
        int uiType = survey.type;
        loaderCallbacks.getSubtitle2();
        Intent intent = SurveyActivity.createIntent(
                context, survey.id,
                uiType, null,
                "Community", true, true, null);
        // The intent is passed along with the value 4 to the fragment's handleActivityResult
        // instead of being started here.
        fragmentTarget.handleActivityResult(4, intent);
    }

    @Override
    public void recycle() {
        // Clearing the cached container makes the next lookupContainer search again from its
        // argument.
        mContainerView = null;
    }

    @Override
    public void onVisibilityChange(@NonNull View v, boolean visible) {
        Survey2 survey2 = mSurvey;
        FeedController tracker = mTracker;

        if (survey2 == null || tracker == null) {
            return;
        }

        Survey survey = survey2.survey;
        // The visible flag is passed through unchanged, together with the survey id.
        tracker.refreshSection(FeedSection.COMMUNITY_SURVEY,
                visible,
                survey.id);
    }
}
