/*
 * Lets the user create or edit a generic tracked activity by picking its type in a grid, adding an
 * optional title through a dialog and, for types 5 and 7, setting a duration through a picker. A
 * grid tap clears the entered data and goes through onActivityTypeSelected. That call replaces the
 * current activity with a GenericActivity or DurationActivity when the duration kind changes, then
 * refreshes the hint and calls updateUi. getActivityType reads the type from the adapter's checked
 * item, so before onViewCreated builds the adapter it reports the default type 5. On save the end
 * date is derived from the duration and new entries get an end event; on delete a delete event is
 * added.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.feeding.Event;
import com.zennezo.feeding.activities.DurationActivity;
import com.zennezo.feeding.activities.GenericActivity;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.GenericItemsAdapter;
import com.zennezo.ui.decoration.MaxWidthDecoration;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.List;

public class GenericItemFragment extends AbstractEditFragment<GenericActivity> implements View.OnClickListener,
        DurationPickerDialogFragment.OnDurationSetListenerProvider, DurationPickerDialogFragment.OnDurationSetListener {

    /**
     * Type applied to a fresh entry in onViewCreated and reported by getActivityType while no
     * adapter exists yet.
     */
    public static final int DEFAULT_ACTIVITY = 5;

    public static final String TAG = FragmentUtils.getTag(GenericItemFragment.class);

    public static final String DIALOG_TITLE_TAG = TAG.concat(".DIALOG_TITLE");

    public static final String DIALOG_DURATION_TAG = TAG.concat(".DIALOG_DURATION");

    public static final String ADAPTER_STATE_KEY = TAG.concat(".ADAPTER_STATE");

    /**
     * Buffer handed to FeedingUtils.formatDurationHoursLong on every duration text refresh.
     */
    public final StringBuilder mFormatBuilder = new StringBuilder();

    public RecyclerView mActivityTypesList;
    public TextView mTitleView;
    public View mDeleteTitleButton;
    public View mDurationGroup;
    public TextView mDurationView;

    public GenericItemsAdapter mAdapter;

    public final EntryClickListener<Integer> mItemClickListener = this::onItemClick;

    /**
     * Title, note and duration are cleared on the current activity before the new type is applied,
     * so nothing entered for the previous type carries over. setDuration(0) also resets the
     * duration text when the current activity holds no duration.
     */
    private void onItemClick(View view, Integer item) {
        // Reset entered data.
        setTitleText(null);
        setNoteText(null);
        setDuration(0);
        // Apply the selected generic activity
        onActivityTypeSelected(item);
    }

    /**
     * Types 5 and 7 are the only ones stored as DurationActivity and shown with the duration row.
     */
    public final boolean isDurationType(int activityType) {
        return activityType == 5 || activityType == 7;
    }

    public final void onActivityTypeSelected(int activityType) {
        // ensureActivity runs first so applyActivityType has an activity to change; updateUi then
        // shows the possibly replaced object.
        ensureActivity();
        applyActivityType(activityType);
        updateHint(activityType);
        this.updateUi(getCurrentActivity());
    }

    public final void applyActivityType(int activityType) {
        GenericActivity activity = getCurrentActivity();
        if (activity != null) {
            boolean isDuration = isDurationType(activityType);
            boolean isSameType = isDuration == isDurationType(activity.getActivityType());

            // Example: going from 5 to 7 keeps the same DurationActivity and only changes its
            // type. Going from 5 to 6 builds a GenericActivity that copies identity, dates, notes,
            // end event and title from the old one; the duration value is not among the copied
            // fields.
            if (!isSameType) {
                // Switching between duration and non-duration types needs another activity class
                GenericActivity newActivity;
                if (isDuration) {
                    newActivity = new DurationActivity(activityType,
                            getUserLocalId(), getChildLocalId());
                } else {
                    newActivity = new GenericActivity(activityType,
                            getUserLocalId(), getChildLocalId());
                }
                newActivity.setLocalId(activity.getLocalId());
                newActivity.setAppSessionUid(activity.getAppSessionUid());
                newActivity.setUid(activity.getUid());
                newActivity.setStartDate(activity.getStartDate());
                newActivity.setEndDate(activity.getEndDate());
                newActivity.setModifyDate(activity.getModifyDate());
                newActivity.setNotes(activity.getNotes());
                newActivity.setEndEventUid(activity.getEndEventUid());
                newActivity.setTitle(activity.getTitle());
                // The replacement becomes the current activity before its type is set, so later
                // getCurrentActivity calls see the new object.
                setCurrentActivity(newActivity);
                activity = newActivity;
            }
            activity.setActivityType(activityType);
        }
    }

    public final void setDuration(long msec) {
        GenericActivity activity = getCurrentActivity();
        // Only a DurationActivity stores the value; for any other activity just the text view
        // changes.
        if (activity instanceof DurationActivity) {
            ((DurationActivity) activity).setDurationMs(msec);
        }
        updateDurationText(msec);
    }

    public final void setTitleText(@Nullable String title) {
        GenericActivity activity = getCurrentActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
        updateTitleView(title);
    }

    /**
     * The cast assumes the current activity is a DurationActivity. onUpdateUi shows the duration
     * view that triggers this only for duration types.
     */
    public final void showDurationPicker(@NonNull String tag) {
        FragmentManager fm = getChildFragmentManager();
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(tag);
        // If a dialog is already attached under this tag, for example after a configuration
        // change, it is left alone and no second one is shown.
        if (fragment == null) {
            Bundle args = new Bundle(3);
            // Seeds the picker with the current duration; the chosen value comes back through
            // getOnDurationSetListener and onDurationSet.
            DurationPickerDialogFragment.prepareArgs(args,
                    1,
                    ((DurationActivity) getCurrentActivity()).getDurationMs());
            fragment = new DurationPickerDialogFragment();
            fragment.setArguments(args);
            fragment.show(fm, tag);
        }
    }

    public final void showAddTitleDialog() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag(DIALOG_TITLE_TAG) == null) {
            Bundle args = new Bundle(1);
            // The title is sent under the note dialog's text key, and onRightButtonClick reads it
            // back with the same key.
            args.putString(FeedingAddNoteDialogFragment.EXTRA_DIALOG_NOTE_TEXT, UIUtils.getTrimmedText(mTitleView));
            FeedingAddTitleDialogFragment
                    .getInstance(args)
                    .show(fm, DIALOG_TITLE_TAG);
        }
    }

    public final void trackAddMoreItemScreen() {
        // The tracking value says whether the screen was opened to edit an entry or to create one.
        String viaScreen = isEditMode() ? "edit" : "create";
        getTrackingManager().trackScreenAddMoreItemSnowPlow(getTrackingScreen(), viaScreen);
    }

    public final void updateHint(int type) {
        int hintResId;
        switch (type) {
            case 6:
                hintResId = R.string.feeding_generic_item_title_add_a_title_hint;
                break;
            case 7:
                hintResId = R.string.feeding_generic_item_title_tummy_time;
                break;
            case 5:
                hintResId = R.string.feeding_generic_item_title_sleep;
                break;
            case 8:
                hintResId = R.string.feeding_generic_item_title_food;
                break;
            default:
                hintResId = 0;
                break;
        }
        // A type with no mapping leaves the current hint in place instead of clearing it.
        if (hintResId != 0) {
            mTitleView.setHint(hintResId);
        }
    }

    public final void updateTitleView(@Nullable String title) {
        // An empty or null title hides the delete button with INVISIBLE rather than GONE, so it
        // still takes up its space in the layout.
        mDeleteTitleButton.setVisibility(TextUtils.isEmpty(title) ? View.INVISIBLE : View.VISIBLE);
        mTitleView.setText(title);
    }

    @Override
    public int getActivityType() {
        // The grid's checked item is the selected type; before onViewCreated creates the adapter
        // this falls back to 5.
        return mAdapter != null ? mAdapter.getChecked() : DEFAULT_ACTIVITY;
    }

    @Override
    public boolean hasData(@NonNull GenericActivity activity) {
        // Type 0 counts as having no data.
        return activity.getActivityType() != 0;
    }

    @NonNull
    @Override
    public GenericActivity onCreateActivity() {
        int activityType = getActivityType();
        GenericActivity activity;
        // The class follows the selected type so that onSave and onUpdateUi can cast duration
        // types to DurationActivity.
        if (isDurationType(activityType)) {
            activity = new DurationActivity(activityType, getUserLocalId(), getChildLocalId());
        } else {
            activity = new GenericActivity(activityType, getUserLocalId(), getChildLocalId());
        }
        activity.setAppSessionUid(getTrackingManager().getAppSessionUid());
        activity.generateUid();
        return activity;
    }

    @Override
    public void onDelete(@NonNull GenericActivity activity, @Nullable List<Event> events) {
        // A null event list records nothing. A delete event is added only when the list holds none
        // of that type yet, so repeated calls do not duplicate it. Any nonzero type other than 5
        // to 8 makes getDeleteEventType throw.
        if (events != null) {
            int activityType = getActivityType();
            if (activityType != 0) {
                int deleteEventType = getDeleteEventType(activityType);
                if (!AbstractEditFragment.containsActivityEvent(events, deleteEventType)) {
                    events.add(Event.newActivityDelete(activityType));
                }
            }
        }
    }

    /**
     * Maps a type to the event code used when deleting it; each code is one more than
     * getEndEventType's code for the same type, and any other type throws.
     */
    public static int getDeleteEventType(int activityType) {
        int eventType;
        switch (activityType) {
            case 7:
                eventType = 897;
                break;
            case 6:
                eventType = 769;
                break;
            case 5:
                eventType = 641;
                break;
            case 8:
                eventType = 1025;
                break;
            default:
                throw new UnsupportedOperationException("Activity type is not supported: " + activityType);
        }
        return eventType;
    }

    @Override
    public void onSave(@NonNull GenericActivity activity, @Nullable List<Event> events) {
        // Example: a duration activity starting at 1,000 ms with 600,000 ms of duration ends at
        // 601,000. Non-duration types get Long.MIN_VALUE as their end date.
        if (this.isDurationType(activity.getActivityType())) {
            activity.setEndDate(activity.getStartDate() + ((DurationActivity) activity).getDurationMs());
        } else {
            activity.setEndDate(Long.MIN_VALUE);
        }
        // A new entry gets an end event whose uid is stored on the activity, unless the list
        // already holds one of that type. An edit only stamps the modify date.
        if (!isEditMode()) {
            if (events != null) {
                int activityType = getActivityType();
                if (activityType != 0) {
                    int endEventType = GenericItemFragment.getEndEventType(activityType);
                    if (!AbstractEditFragment.containsActivityEvent(events, endEventType)) {
                        Event endEvent = Event.newActivityEnd(activityType, FeedingUtils.generateUid());
                        activity.setEndEventUid(endEvent.getUid());
                        events.add(endEvent);
                    }
                }
            }
        } else {
            activity.setModifyDate(System.currentTimeMillis());
        }
    }

    /**
     * Any type other than 5 to 8 throws, so callers must keep type 0 out, as onSave does.
     */
    public static int getEndEventType(int activityType) {
        int eventType;
        switch (activityType) {
            case 7:
                eventType = 896;
                break;
            case 6:
                eventType = 768;
                break;
            case 5:
                eventType = 640;
                break;
            case 8:
                eventType = 1024;
                break;
            default:
                throw new UnsupportedOperationException("Activity type is not supported: " + activityType);
        }
        return eventType;
    }

    @Override
    public void onUpdateUi(@Nullable GenericActivity activity) {
        // With no activity the screen shows type 5 with its duration row, an empty title and a
        // zero duration.
        int activityType = 5;
        boolean isDuration = isDurationType(activityType);
        String title = null;
        long duration = 0;
        if (activity != null) {
            title = activity.getTitle();
            activityType = activity.getActivityType();
            isDuration = isDurationType(activityType);
            if (isDuration) {
                // Duration types are assumed to be DurationActivity, which onCreateActivity and
                // applyActivityType keep true.
                duration = ((DurationActivity) activity).getDurationMs();
            }
        }
        // The adapter is null until onViewCreated, so early calls skip marking the checked type.
        if (mAdapter != null) {
            mAdapter.setChecked(activityType);
        }
        updateTitleView(title);
        mDurationGroup.setVisibility(isDuration ? View.VISIBLE : View.GONE);
        updateDurationText(duration);
    }

    public final void updateDurationText(long msec) {
        mDurationView.setText(FeedingUtils.formatDurationHoursLong(mFormatBuilder, msec));
    }

    @Override
    public boolean hasChanges() {
        boolean hasChanges;
        // For type 6 a change counts only when a title has also been entered.
        if (getActivityType() == 6) {
            hasChanges = super.hasChanges() && !TextUtils.isEmpty(mTitleView.getText());
        } else {
            hasChanges = super.hasChanges();
        }
        return hasChanges;
    }

    @Override
    public void onActionComplete(int i, @Nullable Bundle bundle) {
    }

    @Override
    public void onClick(@NonNull View v) {
        int id = v.getId();
        if (id == R.id.feeding_tracker_title) {
            showAddTitleDialog();
        } else if (id == R.id.feeding_tracker_delete_title) {
            setTitleText(null);
        } else if (id == R.id.tracker_duration) {
            showDurationPicker(DIALOG_DURATION_TAG);
        } else {
            // Any other view id goes to the base class handler.
            super.onClick(v);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result =  inflater.inflate(R.layout.fragment_generic_item, container, false);
        mActivityTypesList = result.findViewById(R.id.activity_types);
        mTitleView = result.findViewById(R.id.feeding_tracker_title);
        mDeleteTitleButton = result.findViewById(R.id.feeding_tracker_delete_title);
        mDurationGroup = result.findViewById(R.id.group_tracker_duration);
        mDurationView = result.findViewById(R.id.tracker_duration);
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is tracked only when no screen was tracked last or the last one has a
        // different id, so coming back to this screen does not log it twice.
        if (isTrackingAllowed() &&
                (getTrackingManager().getLastSnowplowScreen() == null ||
                !getTrackingManager().getLastSnowplowScreen().getId().equals(getSnowplowTrackingScreenId()))) {
            trackAddMoreItemScreen();
        }
    }

    @Override
    public void onRightButtonClick(Dialogs dialog, Bundle data) {
        if (dialog == Dialogs.FEEDING_ADD_TITLE) {
            // The dialog result replaces the title, and scrolling to the origin shows the start of
            // the new text.
            setTitleText(data.getString(FeedingAddNoteDialogFragment.EXTRA_DIALOG_NOTE_TEXT, null));
            mTitleView.scrollTo(0, 0);
            if (isTrackingAllowed()) {
                getTrackingManager().trackSaveFeedingNoteTap(getTrackingSection(), getTrackingScreen());
            }
        } else {
            super.onRightButtonClick(dialog, data);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // onViewCreated restores the adapter from this key.
        outState.putParcelable(ADAPTER_STATE_KEY, mAdapter.getAdapterState());
    }

    @Override
    public void onUiEnabled(boolean enabled) {
        if (mAdapter != null) {
            mAdapter.setEnabled(enabled);
        }
        mTitleView.setEnabled(enabled);
        mDeleteTitleButton.setEnabled(enabled);
        mDurationView.setEnabled(enabled);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View.OnClickListener listener = getClickListener();

        mTitleView.setOnClickListener(listener);
        mDeleteTitleButton.setOnClickListener(listener);
        mDurationView.setOnClickListener(listener);

        prepareDurationView(mDurationView);

        // A saved adapter state is used when present; otherwise a new default state is created.
        GenericItemsAdapter.AdapterState adapterState = null;
        if (savedInstanceState != null) {
            adapterState = savedInstanceState.getParcelable(ADAPTER_STATE_KEY);
        }
        if (adapterState == null) {
            adapterState = new GenericItemsAdapter.AdapterState();
        }

        Context context = view.getContext();
        int spanCount = context.getResources().getInteger(R.integer.feeding_generic_items_grid_span_count);
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        mActivityTypesList.setLayoutManager(layoutManager);
        // The decoration gets the same span count as the layout manager, so its row and column
        // math matches the grid.
        RecyclerView.ItemDecoration itemDecoration = GridSpacingDecoration.create(context, spanCount);
        mActivityTypesList.addItemDecoration(itemDecoration);
        mAdapter = new GenericItemsAdapter(context, adapterState, mItemClickListener);
        mActivityTypesList.setAdapter(mAdapter);

        // Only a fresh create screen gets the default type. Edit mode keeps the loaded activity
        // and a restored screen keeps its own.
        if (savedInstanceState == null && !isEditMode()) {
            ensureActivity();
            applyActivityType(DEFAULT_ACTIVITY);
        }
        GenericActivity activity = getCurrentActivity();
        if (activity != null) {
            updateHint(activity.getActivityType());
        }
        // updateUi runs after the adapter exists, so onUpdateUi can mark the checked type.
        updateUi(activity);
    }

    @Override
    public DurationPickerDialogFragment.OnDurationSetListener getOnDurationSetListener(int id) {
        // The same listener is returned for any picker id.
        return this;
    }

    @Override
    public void onDurationSet(@NonNull DurationPickerDialogFragment fragment, long msec) {
        setDuration(msec);
    }

    @Override
    public void onResetActivity() {
        // Nothing
    }

    @Nullable
    @Override
    public String getSnowplowTrackingScreenId() {
        // onResume compares this id with the id of the last tracked screen.
        return "1f3a6af34d594b31b59235d78844f06e";
    }

    @NonNull
    @Override
    public String getAdsUnitId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isAdsEnabled() {
        return false;
    }

    @Override
    public boolean isRecommendedContentEnabled() {
        return false;
    }

    @Override
    public boolean onAttemptLeaveFragment(@NonNull FeedingHost.Action<?> action) {
        return super.onAttemptLeaveFragment(action);
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        return "Add_more_item";
    }

    /**
     * Spaces the type grid. The first row gets vertical space on top, inner gaps split the
     * horizontal spacing in half, and the outer columns add the horizontal margin from
     * MaxWidthDecoration.
     */
    public static class GridSpacingDecoration extends MaxWidthDecoration {

        public final int spanCount;
        public final int spacing;
        public final int halfSpacing;
        public final int verticalSpacing;

        public GridSpacingDecoration(int maxWidth, int spanCount, int horizontalSpacing, int verticalSpacing) {
            super(maxWidth);
            this.spanCount = spanCount;
            this.spacing = horizontalSpacing;
            // Integer halving, e.g. 15 px gives 7 px on each side of an inner gap.
            this.halfSpacing = horizontalSpacing / 2;
            this.verticalSpacing = verticalSpacing;
        }

        @NonNull
        public static GridSpacingDecoration create(@NonNull Context context, int spanCount) {
            Resources res = context.getResources();
            return new GridSpacingDecoration(
                    res.getDimensionPixelSize(R.dimen.feed_content_max_width),
                    spanCount, res.getDimensionPixelSize(R.dimen.default_horizontal_margin_between_fields2),
                    res.getDimensionPixelSize(R.dimen.feeding_container_margin_vertical));
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int leftOffset;
            int rightOffset;
            // Must run before getMarginHorizontal is read further down.
            ensureHorizontalMargin(parent);
            int position = parent.getChildViewHolder(view).getBindingAdapterPosition();
            // Outer edges get the vertical spacing, inner gaps share the horizontal spacing
            int topOffset = position < spanCount ? verticalSpacing : 0;
            // Example with spanCount 3 and 7 items: numOfRows is 2 by integer division. Positions
            // 0 to 2 get the horizontal spacing as their bottom offset, and positions 3 to 6 get
            // verticalSpacing.
            int numOfRows = state.getItemCount() / spanCount;
            int bottomOffset = position < (numOfRows - 1) * spanCount ? spacing : verticalSpacing;
            // First column, e.g. positions 0 and 3 with three spans, adds the margin plus
            // verticalSpacing on the left.
            if (position % spanCount == 0) {
                leftOffset = getMarginHorizontal() + verticalSpacing;
            } else {
                leftOffset = halfSpacing;
            }
            // The last column is found from the 1-based index, e.g. position 2 gives 3, which
            // divides by a span count of 3.
            int idx = position + 1;
            if (idx % spanCount == 0) {
                rightOffset = getMarginHorizontal() + verticalSpacing;
            } else {
                rightOffset = halfSpacing;
            }
            outRect.set(
                    leftOffset,
                    topOffset,
                    rightOffset,
                    bottomOffset
            );
        }
    }
}
