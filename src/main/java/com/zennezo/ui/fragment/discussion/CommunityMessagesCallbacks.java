/*
 * Routes user actions from the discussion tree screen, plus one loader result, back into
 * CommunityMessagesTreeFragment. A related-item tap is tracked and then opened as a deep link. A
 * message tap builds a PopupMenu from the fragment's account state and filters, and its selections
 * go to a FragmentActionHandler. A video tap packs feed, placement and ad-unit extras into a
 * VideoActivity intent. As loader callbacks it creates a GuidItemLoader for id 176 and puts the
 * loaded key set into the adapter's highlightFilter; all state it touches lives on the fragment.
 */
package com.zennezo.ui.fragment.discussion;

import app.adapter2.CommunityMessagesAdapter;
import app.adapter2.DiscussionAdapter;
import app.adapter2.ObjectActionListener;
import app.adapter2.ParcelableActionListener;
import app.loaders2.GuidItemLoader;
import app.loaders2.ItemKeySet2;
import app.ads2.ContactInfo;
import app.ads2.VideoEntry;
import app.helpers.AppHelpers;
import app.consent.util.IntentActions;
import app.article.adapter.ItemActionListener;
import app.loaders.VideoPair;
import app.feed.model.AccountSettings;
import app.feed.model.Group2;
import app.feed.model.Message2;
import app.feed.model.Topic2;
import app.tracking4.TrackingManager;
import app.util.AbstractEncoder;

import com.zennezo.R;
import com.zennezo.ad.AdManager;
import com.zennezo.ui.fragment.FragmentActionHandler;
import com.zennezo.ui.fragment.FragmentLifecycleListener;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.ui.video.VideoActivity;
import com.zennezo.utils.Outcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;


public final class CommunityMessagesCallbacks implements
        ParcelableActionListener, ObjectActionListener, LoaderManager.LoaderCallbacks, ItemActionListener, ItemCallback {

    // Selects which set of loaders this instance serves
    public final int kind;
    /**
     * Owning screen; every callback reads or changes this fragment's fields instead of keeping
     * state here.
     */
    public final CommunityMessagesTreeFragment fragment;

    /**
     * The tree screen creates kind 1 (the adapter's listener); as loader callbacks it serves loader 176.
     */
    public CommunityMessagesCallbacks(CommunityMessagesTreeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onItemClick2(View view, Object item) {
        // The item must be a ContactInfo; any other type fails this cast with a
        // ClassCastException.
        ContactInfo contactInfo = (ContactInfo) item;
        CommunityMessagesTreeFragment fragment = this.fragment;
        TrackingManager tracker = fragment.getTracker();
        Topic2 discussion = fragment.discussion;
        // The tap is tracked before the link opens, and fragment.discussion must be non-null
        // because its category, title and pinned fields are read here.
        tracker.dispatchEvent(
                null,
                "Tap_related_article",
                tracker.buildDiscussionParams("Community", "Discussion_detail",
                        discussion.category, discussion.title, null, discussion.pinned));

        // The contact's email field is what gets handed to openDeepLink as the link target.
        fragment.openDeepLink(contactInfo.email);
    }

    @Override
    public void onParcelableAction(View view, Parcelable item) {
        Message2 message = (Message2) item;
        // The menu is anchored on the tapped view, so it pops up next to the message row.
        PopupMenu menu = new PopupMenu(view.getContext(), view);
        Menu m = menu.getMenu();
        CommunityMessagesTreeFragment fragment = this.fragment;
        AccountSettings accountSettings = fragment.presenter.getAuthState();

        // A null item gets only the delete entry, while a message gets reply plus whatever entries
        // each helper adds for this account, topic and the fragment's hidden-user and
        // hidden-message filters.
        if (message != null) {
            m.add(0, R.id.to_reply, 0, R.string.reply);
            CommunityMessagesTreeFragment.addLikeMenuItem(m, accountSettings, message, fragment.hiddenUsers);
            CommunityMessagesTreeFragment.addModeratorMenuItems(m,
                    accountSettings,
                    fragment.discussion,
                    message);
            CommunityMessagesTreeFragment.addIgnoreMenuItem(m,
                    accountSettings,
                    message,
                    fragment.discussion,
                    fragment.hiddenMessages);
            CommunityMessagesTreeFragment.addLockMenuItem(m,
                    accountSettings,
                    fragment.discussion,
                    fragment.topic);
            Group2 topic = fragment.topic;

            // View-with-replies appears for an admin role, compared case-insensitively, or when
            // hasCommentAuthor holds for the topic and the account's lastUpdated value.
            if("admin".equalsIgnoreCase(accountSettings.role) || AbstractEncoder.hasCommentAuthor(topic, accountSettings.lastUpdated)) {
                m.add(0, R.id.to_post_replies, 0, R.string.view_post_with_replies);
            }

            topic = fragment.topic;
            // Report is offered only when all four tests fail: not admin, not original author, not
            // comment author, not own message; so an admin never sees it, and a plain member
            // viewing another user's reply does.
            if (!"admin".equalsIgnoreCase(accountSettings.role)
                    && !AbstractEncoder.isOriginalAuthor(topic, accountSettings.lastUpdated) && !AbstractEncoder.hasCommentAuthor(topic, accountSettings.lastUpdated)
                    && !CommunityMessagesTreeFragment.isOwnMessage(accountSettings, message)) {
                m.add(0, R.id.report_user, 0, R.string.report_user);
            }
        } else {
            m.add(0, R.id.to_delete, 0, R.string.delete_topic_dialog_title);
        }

        // The handler gets this instance and the message, which may be null, so the chosen menu id
        // can be acted on back through these callbacks.
        menu.setOnMenuItemClickListener(new FragmentActionHandler(2, this, message));
        menu.show();
    }

    @Override
    public void onItemSelected(FragmentLifecycleListener listener) {
        // onItemSelected registers and onItemUpdated unregisters on the same lifecycleHelper, so
        // callers should pair them to avoid leaving listeners attached.
        this.fragment.lifecycleHelper.register(listener);
    }

    @Override
    public void onItemUpdated(FragmentLifecycleListener listener) {
        this.fragment.lifecycleHelper.unregister(listener);
    }

    @Override
    public void onItemAction(View view, VideoEntry item) {
        Bundle args = new Bundle();
        VideoActivity.putSingleFeed(args, item, false);
        CommunityMessagesTreeFragment fragment = this.fragment;
        VideoActivity.putPlacement("Community", "Discussion_detail", args, "Inline_community");
        Context context = fragment.getContext();
        VideoPair videoPair = fragment.loadingHelper;
        // Without a loadingHelper the extras stay null and the ad unit is set with no extra
        // targeting.
        Bundle extras = null;
        if (videoPair != null) {
            extras = AdManager.buildNativeArticleAdExtras(null, videoPair.source.contentUrl);
            // The ad extras are built from the source's content URL and then tagged with a "ugc"
            // value of "1".
            extras.putString("ugc", "1");
        }
        // The ad unit name is taken from the fragment's messagesCallback tracking name.
        VideoActivity.putAdUnit(args, fragment.messagesCallback.getTrackingName(), extras);
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtras(args);
        fragment.startActivity(intent);
    }

    // Loader callbacks (loader 176; kinds 2 and 3, loaders 160 and 165, had no creator and were removed)
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only id 176 yields a loader, and any other id returns null; args must be non-null here
        // because the account id is read from it.
        return id == 176
                ? new GuidItemLoader(fragment.requireContext(),
                args.getLong(IntentActions.ACCOUNT_ID_EXTRA),
                AppHelpers.getParcelableCompat(args, CommunityMessagesArgs.GROUP_EXTRA, Group2.class))
                : null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        CommunityMessagesTreeFragment fragment = this.fragment;
        Outcome out = (Outcome) result;
        // Results from any loader other than 176 are ignored.
        if (loader.getId() == 176) {
            ItemKeySet2 res = (ItemKeySet2) out.getValue();
            CommunityMessagesAdapter adapter = fragment.adapter;
            // Swapping highlightFilter and calling notifyDataChanged makes the adapter redraw its
            // rows against the new key set.
            adapter.highlightFilter = res;
            adapter.notifyDataChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // no-op
    }
}
