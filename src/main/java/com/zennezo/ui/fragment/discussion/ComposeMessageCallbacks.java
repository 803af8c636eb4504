/*
 * Handles the compose bar and several one-shot loaders for the discussion tree screen, with kind
 * choosing which loader an instance builds and how its result is applied. Kind 1 loads account
 * detail (164) into adapter.adTracker, and kind 2 resolves a start position (163), then either
 * queues an InitialLoadAction or restarts pagination. Kind 4 runs an edit/broadcast load (175) and
 * removes the message whose id it returns, and every other kind runs a topic loader whose result,
 * for id 173, may restart pagination. Kind 4 and the default kind turn the activity progress on
 * when creating and off when finishing, and compose callbacks edit attachments, open an image
 * chooser or forward a send to fragment.postMessage.
 */
package com.zennezo.ui.fragment.discussion;

import app.adapter2.ActionCallback;
import app.adapter2.CommunityMessagesAdapter;
import app.adapter2.ConsentListAdapter2;
import app.adapter2.DiscussionAdapter;
import app.ui.widgets.ComposeAttachmentListener;
import app.loaders2.ContentCursorLoader;
import app.helpers.AppHelpers;
import app.consent.util.IntentActions;
import app.loaders.AccountDetailLoader;
import app.loaders.EditBroadcastLoader;
import app.loaders.VideoResolveLoader;
import app.feed.model.Group2;
import app.feed.model.Message2;
import app.feed.model.PositionData;
import app.feed.model.ResultSet;
import app.feed.model.Topic2;
import app.error.MappingUtils;

import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.view.ComposeMessageLayout;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;

import android.accounts.Account;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;

public final class ComposeMessageCallbacks implements
        ActionCallback, LoaderManager.LoaderCallbacks, ComposeAttachmentListener {

    // Selects which set of loaders this instance serves
    public final int kind;
    /**
     * Owning screen; loaders are created from its context and results are written into its fields
     * and adapter.
     */
    public final CommunityMessagesTreeFragment fragment;

    public ComposeMessageCallbacks(CommunityMessagesTreeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        CommunityMessagesTreeFragment fragment = this.fragment;
        // Opened from a notification, the screen just finishes its activity; otherwise it opens
        // the community screen, and does nothing if no topic is set.
        if (fragment.isFromNotification) {
            fragment.requireActivity().finish();
        } else {
            Group2 topic = fragment.topic;
            if (topic != null) {
                // The topic's iconUrl field is what CommunityActivity.createIntent receives.
                Intent intent = CommunityActivity.createIntent(fragment.requireContext(),
                        topic.iconUrl);
                fragment.startActivity(intent);
            }
        }
    }

    @Override
    public void onCallbackClick(View v) {
        // no-op
    }

    @Override
    public void onImageSelected(ComposeMessageLayout layout, Uri image) {
        ConsentListAdapter2 adapter = layout.attachmentAdapter;
        ArrayList items = (ArrayList) adapter.items;
        // The index is taken before removal, since after remove the item has no position left to
        // report to notifyItemRemoved.
        int index = items.indexOf(image);
        items.remove(image);
        adapter.notifyItemRemoved(index);
        // Both the attachment area and the send button are refreshed so they reflect the shortened
        // list.
        layout.updateAttachmentVisibility();
        layout.updateSendButton();
    }

    @Override
    public void onCancel() {
        CommunityMessagesTreeFragment fragment = this.fragment;
        fragment.paginator2.openChooser(fragment.fileCallback,
                "image/*",
                "filesystem");
    }

    // Loader callbacks
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CommunityMessagesTreeFragment fragment = this.fragment;
        switch (kind) {
            case 1:
                // Kind 1 builds a loader only for id 164 from the user, topic and group extras,
                // and returns null for any other id.
                return id == 164
                        ? new AccountDetailLoader(fragment.requireContext(),
                        AppHelpers.getParcelableCompat(args, CommunityMessagesArgs.USER_EXTRA, Account.class),
                        AppHelpers.getParcelableCompat(args, CommunityMessagesArgs.TOPIC_EXTRA, Topic2.class),
                        AppHelpers.getParcelableCompat(args, CommunityMessagesArgs.GROUP_EXTRA, Group2.class))
                        : null;
            case 2: {
                // The topic is read before the id test, but it is only dereferenced for id 163,
                // where it must be non-null because groupType and subtitle come from it.
                Topic2 topic = AppHelpers.getParcelableCompat(args, CommunityMessagesArgs.TOPIC_EXTRA, Topic2.class);
                return id == 163
                        ? new ContentCursorLoader(fragment.requireContext(),
                        args.getLong(IntentActions.ACCOUNT_ID_EXTRA),
                        topic.groupType,
                        topic.subtitle)
                        : null;
            }
            case 4: {
                // Unlike kinds 1 and 2, which return null, kind 4 rejects any id but 175 with an
                // exception.
                if (id != 175) {
                    throw new IllegalArgumentException(MappingUtils.concatIntAndString(id, "Unsupported loader id: "));
                }
                // Progress is shown before the loader starts and is cleared when loader 175
                // delivers its result.
                fragment.setActivityProgress(true);
                Account user = AppHelpers.getParcelableCompat(args, CommunityMessagesArgs.USER_EXTRA, Account.class);
                Message2 message = AppHelpers.getParcelableCompat(args, CommunityMessagesTreeFragment.messageKey, Message2.class);
                // The message's type, id and text travel with the group and topic titles from
                // args, and the last three arguments are fixed at null, null and false.
                return new EditBroadcastLoader(fragment.requireContext(),
                        user,
                        message.messageType,
                        args.getString(CommunityMessagesTreeFragment.groupTitleKey),
                        args.getString(CommunityMessagesTreeFragment.topicTitleKey),
                        message.messageId,
                        message.text,
                        null,
                        null,
                        false);
            }
            default: {
                // Every other kind, regardless of id, reads the account under
                // IntentActions.ACCOUNT_EXTRA rather than USER_EXTRA.
                Account user = AppHelpers.getParcelableCompat(args, IntentActions.ACCOUNT_EXTRA, Account.class);
                String topicId = args.getString(CommunityMessagesTreeFragment.topicIdKey);
                // A missing lock flag reads as false, the Bundle default, and is passed as the
                // loader's final argument.
                boolean pushFirst = args.getBoolean(CommunityMessagesTreeFragment.lockFlagKey);
                fragment.setActivityProgress(true);
                return new VideoResolveLoader(2,
                        user,
                        fragment.requireContext(),
                        topicId,
                        pushFirst);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        CommunityMessagesTreeFragment fragment = this.fragment;
        switch (kind) {
            case 1: {
                Outcome out = (Outcome) result;
                if (loader.getId() == 164) {
                    ResultSet resultSet = (ResultSet) out.getValue();
                    CommunityMessagesAdapter adapter = fragment.adapter;
                    ResultSet oldResultSet = adapter.adTracker;
                    // The adapter is updated only for a non-null result that differs from the
                    // current one by both identity and equals, so a null result keeps the old
                    // adTracker and an equal one avoids a redraw.
                    if (oldResultSet != resultSet && resultSet != null && !resultSet.equals(oldResultSet)) {
                        adapter.adTracker = resultSet;
                        adapter.notifyDataChanged();
                    }
                }
                return;
            }
            case 2: {
                Outcome out = (Outcome) result;
                if (loader.getId() == 163) {
                    PositionData p = null;
                    // The value is read only when no exception was recorded, so a failed load
                    // falls through to restartPagination.
                    if (out.getException() == null) {
                        p = (PositionData) out.getValue();
                    }
                    int position;
                    // Check that we have a position value
                    if (p != null && (position = p.position) > -1) {
                        // For example, position 12 with replyPosition 3 queues
                        // InitialLoadAction(12, 3), while position -1 or a failure restarts
                        // pagination instead.
                        fragment.setPendingAction(new InitialLoadAction(position, p.replyPosition));
                    } else {
                        fragment.restartPagination();
                    }
                    // The loader is destroyed only while the fragment has a host, so a later init
                    // with id 163 starts a new load instead of redelivering this result.
                    if (fragment.getHost() != null) {
                        NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), 163);
                    }
                }
                return;
            }
            case 4: {
                Outcome out = (Outcome) result;
                if (loader.getId() == 175) {
                    fragment.setActivityProgress(false);
                    if (out.getException() == null) {
                        // On success the value is the id string of the message to drop, removed
                        // with the flag false.
                        fragment.removeMessage((String) out.getValue(), false);
                    } else if (!TextUtils.isEmpty(out.getMessage())) {
                        CommonUtils.showToastMessage(fragment.requireContext(), out.getMessage());
                    }
                    // The loader is destroyed after both success and failure, so a repeated edit
                    // creates a new loader.
                    NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), loader.getId());
                }
                return;
            }
            default: {
                Outcome out = (Outcome) result;
                // Progress is cleared for whichever id this kind delivers, before the id is
                // checked.
                fragment.setActivityProgress(false);
                int id = loader.getId();
                if (id == 173) {
                    NavigationUtils.destroyLoader(LoaderManager.getInstance(fragment), id);
                    // Pagination restarts only when the load succeeded and returned true; false
                    // leaves the list as it is.
                    if (out.getException() == null && (Boolean) out.getValue()) {
                        fragment.restartPagination();
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Only the default kind clears the progress indicator when its loader is reset.
        switch (kind) {
            case 1:
            case 2:
            case 4:
                break;
            default: {
                CommunityMessagesTreeFragment fragment = this.fragment;
                fragment.setActivityProgress(false);
                break;
            }
        }
    }

    @Override
    public void onSend(Message2 message, Editable raw, Uri[] attachments) {
        // The message, raw editable text and attachment URIs are passed through to postMessage
        // unchanged.
        fragment.postMessage(message, raw, attachments);
    }
}
