/*
 * Connects CommunityMessagesLinearFragment to three loaders chosen by kind, plus click, refresh
 * and impression hooks. Kind 1 (loader 160) stores an ItemKeySet in fragment.followStatus and
 * rebuilds the options menu when it changes; DetailCallbacks.handleTopicDelete later reads that
 * set. Kind 2 (loader 164) turns a loaded position into a pending page, or resets the paginator
 * when there is no usable position. Any other kind (loader 170) loads a MessageIdSetFilter into
 * fragment.sortOrder and adapter.wordFilter, falling back to MessageIdSetFilter.EMPTY on null or
 * on reset. Selection and update events register and unregister listeners with the fragment's
 * impressionTracker.
 */
package com.zennezo.ui.fragment.discussion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.adapter2.ActionCallback;
import app.adapter2.CommunityMessagesAdapter;
import app.adapter2.ObjectActionListener;
import app.ads2.ContactInfo;
import app.consent.util.IntentActions;
import app.feed.model.Group2;
import app.feed.model.PositionData;
import app.feed.model.Topic2;
import app.helpers.AppHelpers;
import app.loaders2.ContentCursorLoader;
import app.loaders2.ItemKeySet;
import app.loaders2.MessageIdLoader;
import app.loaders2.MessageIdSetFilter;
import app.loaders2.ViewedItemsLoader;
import app.taskloader.Loader;
import app.tracking4.TrackingManager;
import com.zennezo.ui.ArchivedTopicInfoActivity;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.fragment.FragmentLifecycleListener;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.utils.Outcome;
import java.util.Objects;
import loader2.LoaderCallbacks;

public final class DiscussionCallbacks implements
        ObjectActionListener,
        LoaderCallbacks,
        ItemCallback,
        ActionCallback {

    // Selects which set of loaders this instance handles.
    public final int kind;
    /**
     * Owning fragment; all loader results are written into its fields or its adapter.
     */
    public final @NonNull CommunityMessagesLinearFragment fragment;

    public DiscussionCallbacks(@NonNull CommunityMessagesLinearFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    /**
     * The item must be a ContactInfo; its email field is shared as text after a
     * Tap_related_article event is tracked with the current topic's category, title and pinned
     * value.
     */
    @Override
    public void onItemClick2(View view, Object item) {
        CommunityMessagesLinearFragment fragment = this.fragment;
        ContactInfo contactInfo = (ContactInfo) item;
        String contactText = contactInfo.email;
        TrackingManager tracker = fragment.getTracker();
        Topic2 t = fragment.topic;
        tracker.dispatchEvent(null,
                "Tap_related_article",
                tracker.buildDiscussionParams(
                        "Community",
                        "Discussion_detail",
                        t.category, t.title, null, t.pinned));
        fragment.shareText(contactText);
    }

    /**
     * In read-only mode refresh simply closes the activity. Otherwise, with no group known yet, it
     * passes id 165, the id that MessageCallbacks kind 2 answers by opening CommunityActivity.
     * With a group already loaded, that activity is opened directly from group.iconUrl.
     */
    @Override
    public void onRefresh() {
        CommunityMessagesLinearFragment fragment = this.fragment;
        if (fragment.isReadOnly) {
            fragment.getActivity().finish();
        } else {
            Topic2 topic = fragment.topic;
            Group2 group = fragment.sourceParams;
            if (group == null) {
                fragment.loadGroupMessages(165, topic);
            } else {
                fragment.startActivity(CommunityActivity.createIntent(
                        fragment.requireContext(),
                        group.iconUrl
                ));
            }
        }
    }

    /**
     * Opens ArchivedTopicInfoActivity from the clicked view's context, with no extras.
     */
    @Override
    public void onCallbackClick(View view) {
        Intent intent = new Intent(view.getContext(), ArchivedTopicInfoActivity.class);
        view.getContext().startActivity(intent);
    }

    /**
     * Paired with onItemUpdated: a listener registered here stays with the impression tracker
     * until that call unregisters it.
     */
    @Override
    public void onItemSelected(FragmentLifecycleListener listener) {
        fragment.impressionTracker.register(listener);
    }

    @Override
    public void onItemUpdated(FragmentLifecycleListener listener) {
        fragment.impressionTracker.unregister(listener);
    }

    /**
     * Returns null for any id that does not match its kind (160, 164 or 170).
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (kind) {
            case 1: {
                // Kinds 1 and 2 read the topic before checking the id; for a matching id, args
                // must contain the topic, because its groupType and subtitle are read.
                Topic2 topic = AppHelpers.getParcelableCompat(args,
                        CommunityMessagesArgs.TOPIC_EXTRA, Topic2.class);
                if (id == 160) {
                    // The topic id is read under IntentActions.USER_ID, and the same key is used
                    // in kinds 2 and default.
                    long topicId = args.getLong(IntentActions.USER_ID);
                    return new ViewedItemsLoader(fragment.requireContext(), topicId,
                            topic.groupType, topic.subtitle);
                }
                break;
            }
            case 2: {
                Topic2 topic = AppHelpers.getParcelableCompat(args,
                        CommunityMessagesArgs.TOPIC_EXTRA, Topic2.class);
                if (id == 164) {
                    long topicId = args.getLong(IntentActions.USER_ID);
                    return new ContentCursorLoader(fragment.requireContext(), topicId,
                            topic.groupType, topic.subtitle);
                }
                break;
            }
            default: {
                if (id == 170) {
                    long topicId = args.getLong(IntentActions.USER_ID);
                    return new MessageIdLoader(fragment.requireContext(), topicId);
                }
                break;
            }
        }
        return null;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        switch (kind) {
            case 1: {
                Outcome outcome = (Outcome) data;
                if (loader.getId() == 160) {
                    // The value is taken without checking the exception, so a failed load stores
                    // whatever value the Outcome holds.
                    ItemKeySet p = (ItemKeySet) outcome.getValue();
                    CommunityMessagesLinearFragment fragment = this.fragment;
                    // The menu is rebuilt only when the set actually changes, and only while the
                    // fragment has a host, because requireActivity throws once it is detached.
                    if (!Objects.equals(fragment.followStatus, p)) {
                        fragment.followStatus = p;
                        if (fragment.getHost() != null) {
                            fragment.requireActivity().invalidateOptionsMenu();
                        }
                    }
                }
                break;
            }
            case 2: {
                Outcome outcome = (Outcome) data;
                if (loader.getId() == 164) {
                    // A failed load is treated the same as having no saved position.
                    PositionData positionData = (outcome.getException() == null)
                            ? (PositionData) outcome.getValue() : null;
                    CommunityMessagesLinearFragment fragment = this.fragment;
                    // Only a positive position is paged with 20 per page; zero or a missing
                    // position resets the paginator instead.
                    if (positionData != null && positionData.position > 0) {
                        MessageRange mr = CommunityMessagesLinearFragment.pageForPosition(positionData.position,
                                20);
                        fragment.setPendingPosition(mr);
                    } else {
                        fragment.paginator.reset();
                    }
                    // Destroyed only while the fragment has a host, so a result arriving after
                    // detach leaves the loader in place.
                    if (fragment.getHost() != null) {
                        NavigationUtils.destroyLoader(loader2.LoaderManager.getInstance(fragment), 164);
                    }
                }
                break;
            }
            default: {
                Outcome outcome = (Outcome) data;
                if (loader.getId() == 170) {
                    CommunityMessagesLinearFragment fragment = this.fragment;
                    // Without an adapter the result is dropped, and sortOrder is left unchanged.
                    if (fragment.adapter != null) {
                        MessageIdSetFilter textFilter = (MessageIdSetFilter) outcome.getValue();
                        // A null filter becomes EMPTY, so the fragment and adapter never hold null
                        // here.
                        if (textFilter == null) {
                            textFilter = MessageIdSetFilter.EMPTY;
                        }
                        CommunityMessagesAdapter communityMessagesAdapter =
                                fragment.adapter;
                        // sortOrder is always replaced, but the adapter is notified only when its
                        // filter really changes, which avoids redrawing for an identical filter.
                        fragment.sortOrder = textFilter;
                        if (!Objects.equals(communityMessagesAdapter.wordFilter, textFilter)) {
                            communityMessagesAdapter.wordFilter = textFilter;
                            communityMessagesAdapter.notifyDataChanged();
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        switch (kind) {
            case 1:
            case 2:
                break;
            default: {
                // Resetting loader 170 clears the filter to EMPTY, the same state as a null result
                // in onLoadFinished.
                if (loader.getId() == 170) {
                    CommunityMessagesLinearFragment fragment = this.fragment;
                    CommunityMessagesAdapter adapter =
                            fragment.adapter;
                    MessageIdSetFilter textFilter = MessageIdSetFilter.EMPTY;
                    fragment.sortOrder = textFilter;
                    if (!Objects.equals(adapter.wordFilter, textFilter)) {
                        adapter.wordFilter = textFilter;
                        adapter.notifyDataChanged();
                    }
                }
                break;
            }
        }
    }
}
