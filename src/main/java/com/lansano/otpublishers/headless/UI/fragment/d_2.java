package com.lansano.otpublishers.headless.UI.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import java.util.Arrays;
import java.util.LinkedList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import java.util.List;
import java.util.Objects;
import app.consent.util.IntentActions;
import app.feed.model.Group2;
import app.feed.ui.CheckBoxHolder;
import app.loaders2.UserAccountLoader;
import com.zennezo.ui.fragment.GroupsLoadingController;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.os.BundleCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.activity.Activity2;
import app.activity.MediaActivity;
import app.adapter2.ObjectClickListener;
import app.article.adapter.MilestoneCallback;
import app.deeplink.DeepLinkHandler;
import app.linkpreview.model.LinkPreview;
import app.breastfeeding.ActionLoader;
import app.breastfeeding.Event;
import app.feed.model.GroupTypeCodec;
import app.feed.model.Topic2;
import app.feed.ui.StatusViews;
import app.forms.ValidationListener;
import app.loaders.AccountDataLoader;
import app.loaders.DeeplinkResult;
import app.loaders.MediaPostTask;
import app.loaders2.ResolveDeeplinkLoader;
import app.loaders2.StringBooleanPair;

import com.zennezo.ui.ArticleActivity;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.CommunityCreateTopicActivity;
import com.zennezo.ui.DeepCommunityActivity;
import com.zennezo.ui.fragment.CommunityGroupDetailFragment;
import com.zennezo.ui.fragment.discussion.CommunityMessagesArgs;
import com.zennezo.ui.CommunityEditEntryActivity;
import com.zennezo.ui.LinkPreviewController;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.SearchPromptActivity;
import com.zennezo.ui.SourcesActivity;
import com.zennezo.ui.feeding.AccountMediaSyncTask;
import com.zennezo.ui.feeding.BaseFeedingEditFragment;
import com.zennezo.ui.feeding.BreastFeedingPanelFragment;
import com.zennezo.ui.feeding.TrackerActivity;
import com.zennezo.ui.fragment.CommunityFragment;
import com.zennezo.ui.fragment.FragmentLifecycleListener;
import com.zennezo.ui.fragment.ExpandableState;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.ui.fragment.PostalAddressCaptureFragment;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ObserverRegistry;
import com.zennezo.utils.Outcome;

/**
 * A callback that several screens create; {@link #kind} tells which role it plays and {@link #b}
 * is the screen (or view) it acts on. Kind 1 is ArticleActivity's banner callback: a banner holder
 * that binds joins the activity's lifecycle registry (adsLifecycle) and leaves it when updated.
 * Kind 8 is SearchPromptActivity's query listener: each change of the typed text asks for
 * suggestions of that text (message 0 of the screen's handler), and a submitted query is handed
 * back as a typed search (message 1).
 * Kind 3 is CommunityCreateTopicActivity's loader 0: the new topic is posted (MediaPostTask); once
 * posted, the screen closes with the topic as its result, else the form is unlocked and the error
 * shown.
 * Kind 19 is CommunityFragment's loader 2: a link of the community page that the app may open
 * itself is checked (ResolveDeeplinkLoader), then opened in the app when it resolves, else outside
 * it.
 * Kind 30 is SourcesActivity's image-holder callback, on the screen's requestActions like kind 1
 * (the screen's own kind number; SignupFragment's kind 23 is another role).
 * Kind 26 is PostalAddressCaptureFragment's address-form listener: the ZIP check's progress keeps
 * the form busy, a checked ZIP submits the address, and a failed check is shown in a snackbar.
 * Kind 7 is ResetPasswordActivity's expandable state: its steps mark themselves busy through it,
 * shown as the activity's progress view.
 * Kind 12 is BaseFeedingEditFragment's loaders: 0 saves the entry (a new one is inserted, an edited
 * one updated) and 1 deletes the edited one, each with its queued events, through ActionLoader
 * (ActivityBatchCommand; journal types 9 and up go to the journal tables; an entry with photos syncs
 * them first, AccountMediaSyncTask). The form is locked while
 * one runs. A saved entry opens the screen's createIntentFor (history at the entry's time, or the
 * symptoms' related content); an edited or deleted entry also closes the editor. A failure unlocks
 * the form and shows the message.
 * Kind 13 is BreastFeedingPanelFragment's loader 0: the timed breastfeeding entry of a finished
 * session is inserted the same way; once saved, the timer session ends (the panel clears with it)
 * and a multi-pane tracker shows its history page. A failure keeps the session for another try.
 * Kind 14 is FeedingTrackerFragment's loader 1: the newest entry of its user and child
 * (LastEntryCallbacks).
 * Kind 4 is CommunityEditEntryActivity's link card listener: a tap on the card opens its link as
 * the community screens open links; its close view removes the card for that link.
 * Kind 9 is SourcesActivity's milestone callback, which its article adapter only carries.
 * Kind 5 is DeepCommunityActivity's loader 0: a community link is resolved by the service
 * (AccountDataLoader kind 0); a group opens the community screen's group page (type 1), a topic its
 * discussion (type 2), and the link screen closes. A link that resolves to nothing is handled as a
 * plain deep link.
 * Kind 29 is EnterCodeFragment's loader 0: the reset code is checked (ResetCodeCallbacks).
 * Kind 11 is UpdateAvatarActivity's loader 1: the chosen avatar is saved (AvatarCallbacks).
 * Kind 24 is EmailPreferencesFragment's loader 173: the user's e-mail list subscriptions
 * (EmailSubscriptionsCallbacks).
 */
public final class d_2 implements ItemCallback, SearchView.OnQueryTextListener, ValidationListener,
        LoaderManager.LoaderCallbacks<Object>, ExpandableState, ObjectClickListener, MilestoneCallback {

    public final Object b;
    public final int kind;

    public d_2(Object b, int kind) {
        this.b = b;
        this.kind = kind;
    }

    @Override
    public void onItemSelected(FragmentLifecycleListener item) {
        lifecycleRegistry().register(item);
    }

    @Override
    public void onItemUpdated(FragmentLifecycleListener item) {
        lifecycleRegistry().unregister(item);
    }

    private ObserverRegistry lifecycleRegistry() {
        switch (kind) {
            case 1:
                return ((ArticleActivity) b).adsLifecycle;
            case 30:
                return ((SourcesActivity) b).getRequestActions();
            default:
                throw new IllegalStateException("No item callback for kind " + kind);
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (kind != 8) {
            throw new IllegalStateException("No query listener for kind " + kind);
        }
        SearchPromptActivity activity = (SearchPromptActivity) b;
        activity.query = newText;
        Handler handler = activity.helper;
        // Without the suggestion list there is nothing to refresh.
        if (activity.autocompleteEnabled && activity.adapter != null && handler != null) {
            handler.obtainMessage(0, newText).sendToTarget();
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (kind != 8) {
            throw new IllegalStateException("No query listener for kind " + kind);
        }
        SearchPromptActivity activity = (SearchPromptActivity) b;
        String text = query != null ? query.trim() : null;
        Handler handler = activity.helper;
        // An empty query is not searched for.
        if (!TextUtils.isEmpty(text) && handler != null) {
            handler.obtainMessage(1, new Pair<>(text, "Typed")).sendToTarget();
        }
        return true;
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        if (kind != 26) {
            throw new IllegalStateException("No form listener for kind " + kind);
        }
        PostalAddressCaptureFragment fragment = (PostalAddressCaptureFragment) b;
        // Only a change re-renders the form.
        if (fragment.isFetchingConsent != isChecked) {
            fragment.isFetchingConsent = isChecked;
            fragment.updateFormEnabled();
        }
    }

    @Override
    public void onValuesSelected(String id, String[] values) {
        if (kind != 26) {
            throw new IllegalStateException("No form listener for kind " + kind);
        }
        ((PostalAddressCaptureFragment) b).submitAddress();
    }

    @Override
    public void onMessage(String message) {
        if (kind != 26) {
            throw new IllegalStateException("No form listener for kind " + kind);
        }
        StatusViews.createSnackbar(((PostalAddressCaptureFragment) b).requireView(), message, 0, 1).show();
    }

    @NonNull
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        if (kind == 11) {
            return com.zennezo.ui.AvatarCallbacks.createSaveLoader((com.zennezo.ui.UpdateAvatarActivity) b, args);
        }
        if (kind == 29) {
            return com.zennezo.ui.fragment.ResetCodeCallbacks.createLoader((com.zennezo.ui.fragment.EnterCodeFragment) b, args);
        }
        if (kind == 12) {
            return createEntryLoader(id, args);
        }
        if (kind == 13 && b instanceof com.zennezo.ui.feeding.AbstractFeedingFragment) {
            return (Loader) com.zennezo.ui.feeding.EntryWidgetCallbacks.createWidgetLoader(
                    (com.zennezo.ui.feeding.AbstractFeedingFragment) b, args,
                    com.zennezo.ui.feeding.AbstractFeedingFragment.OTHER_TOPICS_WIDGET_ID_KEY);
        }
        if (kind == 13) {
            return createTimedEntryLoader(args);
        }
        if (kind == 14) {
            return com.zennezo.ui.feeding.LastEntryCallbacks.createLoader((com.zennezo.ui.feeding.FeedingTrackerFragment) b, args);
        }
        if (kind == 24) {
            return com.zennezo.ui.fragment.EmailSubscriptionsCallbacks.createLoader((com.zennezo.ui.fragment.EmailPreferencesFragment) b, args);
        }
        if (kind == 5) {
            DeepCommunityActivity activity = (DeepCommunityActivity) b;
            return (Loader) new AccountDataLoader(activity, BundleCompat.getParcelable(args,
                    DeepCommunityActivity.KEY_ACCOUNT, Account.class), args.getString(DeepCommunityActivity.KEY_URL));
        }
        if (kind == 28) {
            GroupsLoadingController controller = (GroupsLoadingController) b;
            controller.setLoading(true);
            return (Loader) new UserAccountLoader(controller.host.requireContext(),
                    BundleCompat.getParcelable(args, IntentActions.EXTRA_ACCOUNT, Account.class));
        }
        if (kind == 3) {
            CommunityCreateTopicActivity activity = (CommunityCreateTopicActivity) b;
            Account account = BundleCompat.getParcelable(args, CommunityCreateTopicActivity.EXTRA_ACCOUNT, Account.class);
            Parcelable[] images = args.getParcelableArray(CommunityCreateTopicActivity.EXTRA_IMAGES);
            Uri[] uris = new Uri[images != null ? images.length : 0];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = (Uri) images[i];
            }
            // The group's title names the upload in tracking; the group id is where the topic goes.
            return (Loader) new MediaPostTask(activity, account,
                    GroupTypeCodec.decode(args.getString(CommunityCreateTopicActivity.EXTRA_GROUP_TYPE)),
                    args.getString(CommunityCreateTopicActivity.EXTRA_GROUP_TITLE),
                    args.getString(CommunityCreateTopicActivity.EXTRA_ITEM_GUID),
                    args.getCharSequence(CommunityCreateTopicActivity.EXTRA_TITLE),
                    args.getCharSequence(CommunityCreateTopicActivity.EXTRA_TEXT), uris,
                    args.getBoolean(CommunityCreateTopicActivity.EXTRA_IS_PREVIEW_ENABLED));
        }
        if (kind != 19) {
            throw new IllegalStateException("No loader callbacks for kind " + kind);
        }
        CommunityFragment fragment = (CommunityFragment) b;
        Account account = BundleCompat.getParcelable(args, CommunityFragment.ACCOUNT_KEY, Account.class);
        return (Loader) new ResolveDeeplinkLoader(fragment.requireContext(), account,
                args.getString(CommunityFragment.URL_KEY));
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
        if (kind == 11) {
            com.zennezo.ui.AvatarCallbacks.onSaved((com.zennezo.ui.UpdateAvatarActivity) b, loader, (Outcome) data);
            return;
        }
        if (kind == 29) {
            com.zennezo.ui.fragment.ResetCodeCallbacks.onCodeChecked((com.zennezo.ui.fragment.EnterCodeFragment) b, loader, (Outcome) data);
            return;
        }
        if (kind == 12) {
            onEntryStored(loader, (Outcome) data);
            return;
        }
        if (kind == 13 && b instanceof com.zennezo.ui.feeding.AbstractFeedingFragment) {
            com.zennezo.ui.feeding.EntryWidgetCallbacks.onOtherTopicsLoaded((com.zennezo.ui.feeding.AbstractFeedingFragment) b, (Outcome) data);
            return;
        }
        if (kind == 13) {
            onTimedEntryStored(loader, (Outcome) data);
            return;
        }
        if (kind == 14) {
            com.zennezo.ui.feeding.LastEntryCallbacks.onLoaded((com.zennezo.ui.feeding.FeedingTrackerFragment) b, loader,
                    (com.zennezo.utils.LoaderResponse<?>) data);
            return;
        }
        if (kind == 24) {
            com.zennezo.ui.fragment.EmailSubscriptionsCallbacks.onLoaded((com.zennezo.ui.fragment.EmailPreferencesFragment) b, loader, (Outcome) data);
            return;
        }
        if (kind == 3) {
            onTopicPosted(loader, (Outcome) data);
            return;
        }
        if (kind == 28) {
            onGroupsLoaded((Outcome) data);
            return;
        }
        if (kind == 5) {
            onCommunityLinkResolved(loader, (Outcome) data);
            return;
        }
        if (kind != 19) {
            throw new IllegalStateException("No loader callbacks for kind " + kind);
        }
        StringBooleanPair result = (StringBooleanPair) data;
        CommunityFragment fragment = (CommunityFragment) b;
        // Destroyed once delivered, so the next link starts a new check.
        LoaderUtils.destroyLoader(LoaderManager.getInstance(fragment), loader.getId());
        Context context = fragment.getContext();
        if (context == null || result == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.text));
        if (result.flag) {
            // Resolved: one of the app's own screens opens it.
            intent.setPackage(context.getPackageName());
            fragment.startActivity(intent);
        } else {
            fragment.startActivity(CommonUtils.wrapWithChooser(context, intent));
        }
    }

    /** Kind 5: opens the group or the discussion that the link named, else the link as it is. */
    private void onCommunityLinkResolved(Loader<Object> loader, Outcome outcome) {
        DeepCommunityActivity activity = (DeepCommunityActivity) b;
        LoaderUtils.destroyLoader(LoaderManager.getInstance(activity), loader.getId());
        activity.setProgressVisible(false);
        DeeplinkResult result = outcome.getException() == null ? (DeeplinkResult) outcome.getValue() : null;
        if (result == null || result.entry == null || (result.entryType != 0 && result.entryType != 1)) {
            activity.handleIntentDeepLink(false);
            return;
        }
        Bundle extras = new Bundle();
        CharSequence title;
        if (result.entryType == 0) {
            Group2 group = (Group2) result.entry;
            extras.putParcelable(CommunityGroupDetailFragment.GROUP_KEY, group);
            title = group.title;
        } else {
            Topic2 topic = (Topic2) result.entry;
            extras.putParcelable(CommunityMessagesArgs.TOPIC_EXTRA, topic);
            extras.putParcelable(CommunityMessagesArgs.GROUP_EXTRA, result.group);
            title = result.group != null ? result.group.title : topic.category;
        }
        Bundle args = new Bundle();
        CommunityActivity.putArguments(args, result.entryType + 1, title != null ? title : "", extras);
        Intent intent = new Intent(activity, CommunityActivity.class).putExtras(args);
        if (activity.getCallingActivity() != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    /** Kind 12: loader 0 stores the entry (insert or update), loader 1 deletes it (operation 4). */
    @SuppressWarnings("unchecked")
    private Loader<Object> createEntryLoader(int id, Bundle args) {
        BaseFeedingEditFragment fragment = (BaseFeedingEditFragment) b;
        fragment.setAllEnabled(false);
        Activity2 entry = BundleCompat.getParcelable(args, BaseFeedingEditFragment.ACTIVITY_KEY, Activity2.class);
        Parcelable[] queued = args.getParcelableArray(BaseFeedingEditFragment.API_EVENTS_KEY);
        Event[] events = queued != null ? Arrays.copyOf(queued, queued.length, Event[].class) : null;
        int operation = id == 1 ? 4 : fragment.isEditingSession() ? 2 : 1;
        int table = entry.getType() >= 9 ? 1 : 0;
        // An entry with photos first syncs them with the account's private images: new picks are
        // uploaded, dropped ones (all of them on delete) removed; a failure stops the save.
        LinkedList<Object> before = null;
        Account account = fragment.presenter.getAuthState().account;
        if (entry instanceof MediaActivity && account != null) {
            before = new LinkedList<>();
            before.add(new AccountMediaSyncTask(account, (MediaActivity) fragment.originalSession));
        }
        return (Loader) new ActionLoader(fragment.requireContext(), table, entry, operation, events, before, null);
    }

    /** Kind 12: the stored entry's next screen, or the failure's message on the unlocked form. */
    @SuppressWarnings("unchecked")
    private void onEntryStored(Loader<Object> loader, Outcome outcome) {
        BaseFeedingEditFragment fragment = (BaseFeedingEditFragment) b;
        int id = loader.getId();
        // Destroyed once delivered, so the next save starts a new batch.
        LoaderUtils.destroyLoader(LoaderManager.getInstance(fragment), id);
        if (fragment.getHost() == null) {
            return;
        }
        fragment.setAllEnabled(true);
        if (outcome == null || outcome.getException() != null || outcome.getValue() == null) {
            String message = outcome != null ? outcome.getMessage() : null;
            if (!TextUtils.isEmpty(message)) {
                fragment.snackbar = StatusViews.createSnackbar(fragment.requireView(), message, 0, 1);
                fragment.updateSnackbar(true);
            }
            return;
        }
        boolean editing = fragment.isEditingSession();
        if (id == 0) {
            Intent next = fragment.createIntentFor((Activity2) outcome.getValue());
            if (!editing) {
                fragment.resetSession();
            }
            if (next != null) {
                fragment.startActivity(next);
            }
        }
        if (id == 1 || editing) {
            fragment.requireActivity().finish();
        }
    }

    /** Kind 13: the panel's finished session, inserted with its events into the feeding tables. */
    @SuppressWarnings("unchecked")
    private Loader<Object> createTimedEntryLoader(Bundle args) {
        BreastFeedingPanelFragment panel = (BreastFeedingPanelFragment) b;
        panel.setButtonsEnabled(false);
        Activity2 entry = BundleCompat.getParcelable(args, BreastFeedingPanelFragment.ACTIVITY_KEY, Activity2.class);
        Parcelable[] queued = args.getParcelableArray(BreastFeedingPanelFragment.API_EVENTS_KEY);
        Event[] events = queued != null ? Arrays.copyOf(queued, queued.length, Event[].class) : null;
        return (Loader) new ActionLoader(panel.requireContext(), 0, entry, 1, events, null, null);
    }

    /** Kind 13: a saved session ends the timer and shows the history page; a failure is shown. */
    private void onTimedEntryStored(Loader<Object> loader, Outcome outcome) {
        BreastFeedingPanelFragment panel = (BreastFeedingPanelFragment) b;
        LoaderUtils.destroyLoader(LoaderManager.getInstance(panel), loader.getId());
        if (panel.getHost() == null) {
            return;
        }
        panel.setButtonsEnabled(true);
        if (outcome == null || outcome.getException() != null || outcome.getValue() == null) {
            String message = outcome != null ? outcome.getMessage() : null;
            if (!TextUtils.isEmpty(message)) {
                panel.setSnackbar(StatusViews.createSnackbar(panel.requireView(), message, 0, 1));
            }
            return;
        }
        if (panel.timerBinder != null) {
            panel.timerBinder.service.stopSession(true);
        }
        panel.updateViews(null);
        if (panel.getActivity() instanceof TrackerActivity) {
            TrackerActivity tracker = (TrackerActivity) panel.getActivity();
            if (tracker.multiPane && tracker.historyTabIndex > -1) {
                tracker.viewPager.setCurrentItem(tracker.historyTabIndex, true);
            }
        }
    }

    /**
     * Kind 28: the report-loss screen's joined groups, one check row each (LAYOUT_RES) under the
     * spinner's place; a row's check is kept in the controller's state (LinearDuration kind 17).
     */
    @SuppressWarnings("unchecked")
    private void onGroupsLoaded(Outcome outcome) {
        GroupsLoadingController controller = (GroupsLoadingController) b;
        controller.setLoading(false);
        ViewGroup container = controller.container;
        if (outcome == null || outcome.getValue() == null || container == null) {
            return;
        }
        controller.groups = (List<Group2>) outcome.getValue();
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        for (Group2 group : controller.groups) {
            View row = inflater.inflate(GroupsLoadingController.LAYOUT_RES, container, false);
            new CheckBoxHolder(row, controller.refreshListener)
                    .bind(group, controller.adapter.state.get(Objects.hash(group.groupId), false));
            container.addView(row);
        }
    }

    /** Kind 3: the posted topic closes the screen as its result; a failure unlocks the form. */
    private void onTopicPosted(Loader<Object> loader, Outcome outcome) {
        CommunityCreateTopicActivity activity = (CommunityCreateTopicActivity) b;
        LoaderUtils.destroyLoader(LoaderManager.getInstance(activity), loader.getId());
        if (outcome != null && outcome.getException() == null && outcome.getValue() != null) {
            Intent result = new Intent();
            result.putExtra(CommunityCreateTopicActivity.EXTRA_RESULT, (Topic2) outcome.getValue());
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
            return;
        }
        activity.setMenuItemVisible(false);
        String message = outcome != null ? outcome.getMessage() : null;
        if (!TextUtils.isEmpty(message)) {
            activity.snackbar = StatusViews.createSnackbar(
                    activity.findViewById(android.R.id.content), message, 0, 1);
            activity.snackbar.show();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> loader) {
    }

    /** Kind 7: the reset password activity's progress view; absent counts as collapsed. */
    private View progressView() {
        if (kind != 7) {
            throw new IllegalStateException("No expandable state for kind " + kind);
        }
        return ((com.zennezo.ui.ResetPasswordActivity) b).progressView;
    }

    @Override
    public boolean isExpanded() {
        View progress = progressView();
        return progress != null && progress.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setExpanded(boolean expanded) {
        View progress = progressView();
        if (progress != null) {
            progress.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
    }

    /** Kind 4's link card (the edited message's preview). */
    private CommunityEditEntryActivity linkCardHost() {
        if (kind != 4) {
            throw new IllegalStateException("No link card listener for kind " + kind);
        }
        return (CommunityEditEntryActivity) b;
    }

    /**
     * Kind 4: the card's tap opens the previewed link (DeepLinkHandler, as the community discussion
     * screens open a message's link: in the app when it handles it, else outside).
     */
    @Override
    public void onItemClick2(@NonNull View view, @NonNull Object item) {
        CommunityEditEntryActivity activity = linkCardHost();
        DeepLinkHandler handler = new DeepLinkHandler();
        handler.setUrl(((LinkPreview) item).getUrl());
        handler.setType("android_app_community");
        Intent intent = handler.buildViewIntent(activity);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Kind 4's close view: the card's link becomes the screen's disabled URL, so the card is hidden
     * and the message is saved without a preview (hasUnresolvedUrl), as a link without a preview is.
     */
    @Override
    public void onItemAction(@NonNull View view, @NonNull Object item) {
        LinkPreviewController controller = linkCardHost().attachmentController;
        if (controller == null) {
            return;
        }
        controller.disabledUrl = ((LinkPreview) item).getUrl();
        if (controller.previewHolder != null) {
            controller.previewHolder.itemView.setVisibility(View.GONE);
        }
    }
}
