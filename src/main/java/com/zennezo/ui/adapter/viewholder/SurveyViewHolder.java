/*
 * Shows a survey question inside a feed card and tracks when the card is seen. The constructor
 * wires the policy text, scroll tracking and a visibility measurer that reports back to this
 * holder. bindView then builds the question UI through a UI builder, restoring it from a Bundle
 * that the caller keeps. The same Bundle is refilled with the builder's state on detach, destroy
 * or pause, so a later bind can restore it. The holder is registered for lifecycle events from
 * attach to detach, and visibility changes submit or cancel a view tracking command.
 */
package com.zennezo.ui.adapter.viewholder;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.zennezo.tracking.EntryTrackingManager;
import com.zennezo.tracking.FeedScrollTracker;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.tracking.TrackingCommandSurveyView;
import com.zennezo.ui.feeding.AbstractEditFragment;
import com.zennezo.ui.adapter.OnAttachListener;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.fragment.ViewLifecycleProvider;
import com.zennezo.ui.survey.Question;
import com.zennezo.ui.survey.QuestionState;
import com.zennezo.ui.survey.QuestionUiBuilder;
import com.zennezo.ui.survey.Survey;
import com.zennezo.ui.survey.UiBuilder;
import com.zennezo.ui.survey.UiBuilderFactory;
import com.zennezo.ui.view.MaxHeightLinearLayout;
import com.zennezo.utils.Recyclable;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.visibility.ContainerLookup;
import com.zennezo.utils.visibility.VisibilityListener;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

public class SurveyViewHolder extends RecyclerView.ViewHolder
        implements OnAttachListener, ViewLifecycleProvider.Listener, VisibilityListener, Recyclable, ContainerLookup {
    @NonNull
    public final ConstraintLayout contentContainer;
    @NonNull
    public final LottieAnimationView animationView;
    @NonNull
    public final VisibilityMeasurer visibilityMeasurer;
    @NonNull
    public final EntryTrackingManager trackingManager;
    @Nullable
    public final WeekByWeekBuilder.Callback callback;
    @Nullable
    public final ViewLifecycleProvider lifecycleProvider;
    /**
     * Created only when a callback is given. Without one, scroll reach is never reported.
     */
    @Nullable
    public FeedScrollTracker scrollTracker;
    /**
     * Cached coordinator-layout ancestor used for visibility lookups. It is cleared on recycle.
     */
    @Nullable
    public View container;
    public UiBuilder uiBuilder;
    @Nullable
    public TrackingCommand viewCommand;
    public Survey survey;
    public Question question;
    public QuestionState questionState;
    public long feedItemId;
    /**
     * Bundle owned by the caller. saveUiState clears and refills it in place instead of replacing
     * it, so the caller's reference sees the saved state.
     */
    public Bundle savedState;

    public SurveyViewHolder(@NonNull View itemView,
                            @Nullable WeekByWeekBuilder.Callback callback,
                            @Nullable ViewLifecycleProvider lifecycleProvider) {
        super(itemView);
        // Caps a max-height layout at 90% of the screen's longer side, whatever the orientation.
        // For example, a 1080 x 1920 screen gives 1728 px.
        if (itemView instanceof MaxHeightLinearLayout) {
            DisplayMetrics dm = itemView.getResources().getDisplayMetrics();
            int max = Math.max(dm.heightPixels, dm.widthPixels);
            max = (int) (max * 0.9f);
            ((MaxHeightLinearLayout) itemView).setMaxHeight(max);
        }

        contentContainer = itemView.findViewById(R.id.content_container);
        animationView = itemView.findViewById(R.id.animation_view);

        this.callback = callback;
        // Both stay null without a callback and are then passed to the policy setup as null.
        String screen = null;
        String section = null;
        this.lifecycleProvider = lifecycleProvider;
        TextView policyView = itemView.findViewById(R.id.privacy_policy);
        if (callback != null) {
            section = callback.getSection();
            screen = callback.getScreen();
            scrollTracker = FeedScrollTracker.getInstance(
                    this.itemView.getContext(), section, screen);

        }
        AbstractEditFragment.setPolicy(
                policyView,
                null,
                itemView.getResources().getString(R.string.survey_feed_card_policy),
                section,
                screen);
        this.trackingManager = EntryTrackingManager.getInstance(this.itemView.getContext());

        // Passing this holder as both lookup and listener lets the measurer find the coordinator
        // ancestor and report visibility changes back here.
        this.visibilityMeasurer = new VisibilityMeasurer(itemView, this);
        this.visibilityMeasurer.setVisibilityListener(this);
    }

    public void bindView(long feedItemId,
                         @NonNull Survey survey,
                         @NonNull Question question,
                         @Nullable QuestionState questionState,
                         @NonNull Bundle state) {
        // When all four values match by reference, the bind returns early without rebuilding the
        // question UI. In that case the new state Bundle is not stored.
        if (this.feedItemId == feedItemId
                && this.survey == survey
                && this.question == question
                && this.questionState == questionState) {
            return;
        }
        this.feedItemId = feedItemId;
        this.survey = survey;
        this.question = question;
        this.questionState = questionState;
        this.savedState = state;

        // Each new binding gets a fresh view command carrying this feed item id and the survey id.
        viewCommand = new TrackingCommandSurveyView(feedItemId, survey.getId());
        // The previous builder is recycled before it is replaced.
        if (uiBuilder != null) {
            uiBuilder.recycle();
        }
        // Survey type 1 gets one animation; any other type value gets the other.
        if (survey.type == 1) {
            animationView.setAnimation(R.raw.health_poll_animation);
        } else {
            animationView.setAnimation(R.raw.polling_animation);
        }
        // A builder is fetched from the factory on every bind. Only a QuestionUiBuilder also
        // receives the survey, through the check below.
        uiBuilder = UiBuilderFactory.getInstance(0);
        uiBuilder.setContentParent(contentContainer);
        // An empty Bundle means nothing was saved, so restoring is skipped.
        if (state.size() > 0) {
            uiBuilder.setRestoredInstanceState(state);
        }
        if (callback != null) {
            uiBuilder.setCallback(callback);
        }
        if (uiBuilder instanceof QuestionUiBuilder) {
            ((QuestionUiBuilder) uiBuilder).setSurvey(survey);
        }
        // Question and state are set last, after the parent, restored state and callback, and then
        // build creates the views.
        uiBuilder.setQuestion(question, questionState);
        uiBuilder.build();
    }

    /**
     * Does nothing until a bind has stored a Bundle. Clearing first drops keys the builder no
     * longer reports, and a null result from the builder leaves the Bundle empty.
     */
    public final void saveUiState() {
        if (savedState != null) {
            savedState.clear();
            Bundle state = uiBuilder.onSaveInstanceState();
            if (state != null) {
                savedState.putAll(state);
            }
        }
    }

    @Override
    public View lookupContainer(View container) {
        if (this.container == null) {
            this.container = UIUtils.findParentWithId(container, R.id.coordinator_layout);
        }
        return this.container;
    }

    @Override
    public void onAttach() {
        if (lifecycleProvider != null) {
            lifecycleProvider.registerLifecycleListener(this);
        }
    }

    @Override
    public void onDetach() {
        if (lifecycleProvider != null) {
            lifecycleProvider.unregisterLifecycleListener(this);
        }
        // The UI state is saved after unregistering, so the Bundle is current when the card leaves
        // the screen.
        saveUiState();
    }

    @Override
    public void onVisibilityChange(boolean isVisible) {
        // viewCommand stays null until the first bind, so the two track methods are reached only
        // with a command.
        if (viewCommand != null) {
            if (isVisible) {
                trackVisible();
            } else {
                trackInvisible();
            }
        }
        // Scroll reach is reported on both show and hide, keyed by the survey id.
        if (survey != null && scrollTracker != null) {
            scrollTracker.trackScrollReach(FeedScrollTracker.Element.SURVEY, isVisible, survey.getId());
        }
    }

    @Override
    public void onDestroy() {
        // Destroy reuses the detach path: unregister from the lifecycle, then save the state.
        onDetach();
    }

    @Override
    public void onPause() {
        saveUiState();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void recycle() {
        // Drops the cached coordinator, so a reused holder looks it up again under its new parent.
        this.container = null;
    }

    public void trackInvisible() {
        trackingManager.cancelCommand(viewCommand);
    }

    public void trackVisible() {
        trackingManager.submitCommand(viewCommand);
    }
}
