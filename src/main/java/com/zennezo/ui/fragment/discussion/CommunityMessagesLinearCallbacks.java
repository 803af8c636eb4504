/*
 * Serves a CommunityMessagesLinearFragment as loader callbacks, compose-layout listener and
 * message action listener at once. kind selects the loader family: 0 loads account details under
 * id 167, 2 loads an IdSetFilter under id 169, and any other value runs the edit-broadcast loader
 * under id 176. Results flow back into the fragment's adapter (adTracker, urlMatcher) or, for the
 * edit, into scrolling to the returned message id. The same instance also builds the per-message
 * popup menu and forwards send, attachment and chooser events to the fragment.
 */
package com.zennezo.ui.fragment.discussion;

import app.adapter2.CommunityMessagesAdapter;
import app.adapter2.ConsentListAdapter2;
import app.adapter2.ParcelableActionListener;
import app.consent2.IabConsentParser;
import app.helpers.AppHelpers;
import app.consent.util.IntentActions;
import loader2.LoaderCallbacks;
import loader2.LoaderManager;
import app.loaders.AccountDetailLoader;
import app.loaders.EditBroadcastLoader;
import app.loaders2.AuthorGuidLoader;
import app.loaders2.IdSetFilter;
import app.feed.model.AccountSettings;
import app.feed.model.Group2;
import app.feed.model.Message2;
import app.feed.model.ResultSet;
import app.feed.model.Topic2;
import app.error.MappingUtils;
import app.taskloader.Loader;
import app.ui.widgets.ComposeAttachmentListener;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;

import com.zennezo.R;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.fragment.FragmentActionHandler;
import com.zennezo.ui.view.ComposeMessageLayout;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;

import java.util.ArrayList;
import java.util.Objects;

public final class CommunityMessagesLinearCallbacks implements LoaderCallbacks, ComposeAttachmentListener,
        ParcelableActionListener {
    /**
     * Fixed at construction; onCreateLoader and onLoadFinished both switch on it, so a loader
     * created under one kind is only handled by an instance of the same kind.
     */
    public final int kind;
    public final CommunityMessagesLinearFragment fragment;

    public CommunityMessagesLinearCallbacks(CommunityMessagesLinearFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onParcelableAction(View view, Parcelable parcelable) {
        final Message2 message = (Message2) parcelable;
        // Copy text is always added; like, moderator, ignore and lock items come from the tree
        // fragment's static helpers, which receive the account settings, topic, message and
        // fragment state.
        final IabConsentParser popup = new IabConsentParser(view.getContext(), view);
        final MenuBuilder menu = (MenuBuilder) popup.holder;
        menu.add(0, R.id.community_messages_tooltip_menu_copy_text_id, 0,
                R.string.community_messages_tooltip_menu_copy_text_title);
        final CommunityMessagesLinearFragment fragment = this.fragment;
        final AccountSettings settings = fragment.presenter.getAuthState();
        CommunityMessagesTreeFragment.addLikeMenuItem(menu, settings, message, fragment.filterOrder);
        CommunityMessagesTreeFragment.addModeratorMenuItems(menu, settings, fragment.topic, message);
        CommunityMessagesTreeFragment.addIgnoreMenuItem(menu, settings, message, fragment.topic,
                fragment.sortOrder);
        CommunityMessagesTreeFragment.addLockMenuItem(menu, settings, fragment.topic,
                fragment.sourceParams);
        // Menu item clicks go to a FragmentActionHandler of type 1 that holds this instance and
        // the message.
        popup.source = new FragmentActionHandler(1, this, message);
        androidx.appcompat.view.menu.MenuPopupHelper helper = (androidx.appcompat.view.menu.MenuPopupHelper) popup.store;
        // Showing again while the popup is already open is skipped.
        if (helper.isShowing()) {
            return;
        }
        // The anchor is checked before show() so a missing anchor fails with a clear message.
        if (popup.host == null) {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }
        helper.show();
    }

    @Override
    public void onImageSelected(ComposeMessageLayout composeLayout, Uri uri) {
        ConsentListAdapter2 adapter = composeLayout.attachmentAdapter;
        // Removes uri from the attachment list and tells the adapter which row went, then
        // refreshes the attachment area and the send button so they match the new list.
        ArrayList arrayList = (ArrayList) adapter.items;
        int idx = arrayList.indexOf(uri);
        arrayList.remove(uri);
        adapter.notifyItemRemoved(idx);
        composeLayout.updateAttachmentVisibility();
        composeLayout.updateSendButton();
    }

    @Override
    public void onCancel() {
        CommunityMessagesLinearFragment fragment = this.fragment;
        // Opens the chooser with the fragment's file path callback, limited to the image MIME type
        // pattern.
        fragment.imagePicker.openChooser(fragment.filePathCallback, "image/*", "filesystem");
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        final CommunityMessagesLinearFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                // Each kind accepts exactly one id; for kinds 0 and 2 any other id returns null,
                // while the default kind throws.
                return id == 167
                        ? new AccountDetailLoader(fragment.requireContext(),
                        AppHelpers.getParcelableCompat(args, CommunityMessagesArgs.USER_EXTRA, Account.class),
                        AppHelpers.getParcelableCompat(args, CommunityMessagesArgs.TOPIC_EXTRA, Topic2.class),
                        AppHelpers.getParcelableCompat(args, CommunityMessagesArgs.GROUP_EXTRA, Group2.class))
                        : null;
            case 2:
                return id == 169
                        ? new AuthorGuidLoader(fragment.requireContext(), args.getLong(IntentActions.USER_ID))
                        : null;
            default: {
                if (id != 176) {
                    throw new IllegalArgumentException(MappingUtils.concatIntAndString(id, "Unsupported loader id: "));
                }
                // Navigation stays locked while the edit runs; onLoadFinished for id 176 unlocks
                // it.
                fragment.setNavigationLocked(true);
                Account account = AppHelpers.getParcelableCompat(args, CommunityMessagesArgs.USER_EXTRA,
                        Account.class);
                // The message must be present in args; its type, id and text go to the loader
                // together with the group and topic titles.
                Message2 message = AppHelpers.getParcelableCompat(args,
                        CommunityMessagesLinearFragment.messageKey, Message2.class);
                return new EditBroadcastLoader(fragment.requireContext(), account, message.messageType,
                        args.getString(CommunityMessagesLinearFragment.groupTitleKey),
                        args.getString(CommunityMessagesLinearFragment.topicTitleKey),
                        message.messageId, message.text, null, null, false);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        final CommunityMessagesLinearFragment fragment = this.fragment;
        final Outcome outcome;
        switch (kind) {
            case 0: {
                outcome = (Outcome) data;
                if (loader.getId() == 167) {
                    ResultSet result = (ResultSet) outcome.getValue();
                    CommunityMessagesAdapter adapter = fragment.adapter;
                    ResultSet current = adapter.adTracker;
                    // The adapter is only notified when a non-null result differs from the current
                    // adTracker both by reference and by equals; a null result keeps the current
                    // value.
                    if (current != result && result != null && !result.equals(current)) {
                        adapter.adTracker = result;
                        adapter.notifyDataChanged();
                    }
                }
                return;
            }
            case 2: {
                outcome = (Outcome) data;
                // Skipped when the fragment's adapter does not exist yet.
                if (loader.getId() == 169 && fragment.adapter != null) {
                    IdSetFilter filter = (IdSetFilter) outcome.getValue();
                    // A null value becomes IdSetFilter.EMPTY so the filter is never null; it is
                    // stored on the fragment even when the adapter's value is unchanged.
                    if (filter == null) {
                        filter = IdSetFilter.EMPTY;
                    }
                    CommunityMessagesAdapter adapter = fragment.adapter;
                    fragment.filterOrder = filter;
                    if (!Objects.equals(adapter.urlMatcher, filter)) {
                        adapter.urlMatcher = filter;
                        adapter.notifyDataChanged();
                    }
                }
                return;
            }
            default: {
                outcome = (Outcome) data;
                if (loader.getId() == 176) {
                    // Unlocking comes before handling success or failure, so both paths leave
                    // navigation usable.
                    fragment.setNavigationLocked(false);
                    if (outcome.getException() == null) {
                        // On success the value is the id of the message to scroll to.
                        fragment.scrollToMessage((String) outcome.getValue());
                    } else if (!TextUtils.isEmpty(outcome.getMessage())) {
                        CommonUtils.showLongToast(fragment.requireContext(), outcome.getMessage());
                    }
                    // The edit loader is destroyed on both paths so it does not stay registered
                    // after delivering.
                    NavigationUtils.destroyLoader(LoaderManager.create(fragment), loader.getId());
                }
                return;
            }
        }
    }

    /**
     * Nothing held by these callbacks needs clearing on reset.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onSend(Message2 replyTo, Editable content, Uri[] consentAttachments) {
        // Sending is handled entirely by the fragment.
        fragment.sendNewMessage(replyTo, content, consentAttachments);
    }
}
