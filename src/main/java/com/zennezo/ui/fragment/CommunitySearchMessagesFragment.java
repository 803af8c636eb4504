/*
 * Shows community message search results for one topic and group, paged through PostPagedLoader
 * into a MessageListAdapter. Every loaded page with message ids triggers a reactions request
 * through a fragment-scoped CommunityReactionsViewModel. Loaders 160 and 161 run only while the
 * account's shouldSync(1) holds; otherwise the reaction state is reset to empty. A
 * ComposeMessageLayout handles replies, with image attachments through a FileChooserHandler, and a
 * popup menu offers per-message actions. Reactions survive recreation through AppCache, and
 * onCreate reads the group, topic and tree-view arguments that the adapter, loader and view setup
 * depend on.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.webkit.ValueCallback;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountProfile;
import app.adapter2.ConsentListAdapter2;
import app.adapter2.MessageListAdapter;
import app.adapter2.OnPositionListener;
import app.adapter2.ParcelableActionListener;
import app.dispatch6.CallbackDispatcher;
import app.util.AbstractEncoder;
import compat.BundleUtils;
import app.loaders2.IdSetFilter;
import app.loaders2.MessageIdSetFilter;
import decoration.ListSpacingDecoration;
import app.dialog2.CommunityRoleDialogFragment;
import app.dialog2.ResultCallback;
import app.consent.util.IntentActions;
import app.ads.view.PhotoGalleryCallback;
import app.imageloader.BitmapShaders;
import app.imageloader.ImageLoader;
import app.loaders.AbstractPagedLoader;
import app.loaders.CommunityReactionsViewModel;
import app.loaders.PostPagedLoader;
import loaders.ReactionsProvider;
import app.consent2.IabConsentParser;
import app.feed.model.AccountSettings;
import app.feed.model.FeedPage;
import app.feed.model.FeedPageCache;
import app.feed.model.UserReactions;
import app.feed.model.Group2;
import app.feed.model.Message2;
import app.feed.model.Topic2;

import com.zennezo.R;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.feeding.AnchoredPopupWindow;
import com.zennezo.ui.feeding.FeedingDispatcher;
import com.zennezo.ui.feeding.FragmentCallbackHolder;
import com.zennezo.ui.fragment.discussion.CommunityMessagesTreeFragment;
import com.zennezo.ui.view.ComposeMessageLayout;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.CustomTabWrapper;
import com.zennezo.utils.CustomTabsProvider;
import com.zennezo.utils.FileChooserHandler;
import com.zennezo.utils.Outcome;

import java.util.ArrayList;
import java.util.LinkedList;

public class CommunitySearchMessagesFragment
        extends SearchResultsFragment2<Message2, MessageListAdapter>
        implements OnPositionListener, ParcelableActionListener, ResultCallback {
    /**
     * Argument keys read in onCreate, each prefixed with the class name.
     */
    public static final String GROUP_ARG =
            CommunitySearchMessagesFragment.class.getName() + ".GROUP";
    public static final String TOPIC_ARG =
            CommunitySearchMessagesFragment.class.getName() + ".TOPIC";
    public static final String TREE_VIEW_ENABLED_ARG =
            CommunitySearchMessagesFragment.class.getName() + ".TREE_VIEW_ENABLED";

    public static final String USER_REACTIONS_KEY =
            CommunitySearchMessagesFragment.class.getName() + ".USER_REACTIONS";

    public static final String ACTIVITY_RESULT_KEY =
            CommunitySearchMessagesFragment.class.getName() + ".ACTIVITY_RESULT";

    public static final String DELETE_CONFIRMATION_DIALOG_KEY =
            CommunitySearchMessagesFragment.class.getName() + "DELETE_CONFIRMATION_DIALOG";

    /**
     * Passed to addIgnoreMenuItem when building the message menu; reset to EMPTY whenever
     * reactions are not synced.
     */
    public MessageIdSetFilter userReactions = MessageIdSetFilter.EMPTY;

    public Group2 group;
    public Topic2 topic;
    public boolean treeViewEnabled;
    public FileChooserHandler attachmentHelper;
    public ComposeMessageLayout composeLayout;
    public CustomTabsProvider accountCallbacks;
    public ReactionsProvider messagesRepository;
    /**
     * Passed to addLikeMenuItem and reset to IdSetFilter.EMPTY together with userReactions.
     */
    public IdSetFilter reactionsState;
    public AnchoredPopupWindow surveyState;

    /**
     * Set as the view model's listener in onViewCreated and detached in onDestroyView.
     */
    public final ActionCallback onDataChanged = new ActionCallback(this, 1);

    /**
     * Passed to the adapter as its first, second and third callbacks in onAdapterAttached.
     */
    public final ActionCallback onReplyClick = new ActionCallback(this, 2);
    public final ActionCallback onLikeClick = new ActionCallback(this, 3);
    public final ActionCallback onMoreClick = new ActionCallback(this, 4);
    public final ActionCallback onRetryClick = new ActionCallback(this, 5);

    public final ValueCallback onImagePicked = new ValueCallback() {
        @Override
        public final void onReceiveValue(Object value) {
            // Appends the picked Uri to the compose layout's attachment list and notifies the
            // insertion at the old size, e.g. with two attachments the new one lands at index 2. A
            // null Uri, or a missing or disabled compose layout, adds nothing.
            final Uri u = (Uri)value;
            final ComposeMessageLayout composeLayout = CommunitySearchMessagesFragment.this.composeLayout;
            if (composeLayout != null && composeLayout.isEnabled() && u != null) {
                ConsentListAdapter2 attachments = composeLayout.attachmentAdapter;
                ArrayList items = (ArrayList) attachments.items;
                int size = items.size();
                items.add(u);
                attachments.notifyItemInserted(size);
                composeLayout.updateAttachmentVisibility();
                composeLayout.updateSendButton();
            }
        }
    };

    /**
     * Added to the compose layout in onViewCreated and removed in onDestroyView, so it is
     * registered only while the view exists.
     */
    public final PaddingLayoutChangeListener layoutChangeListener = new PaddingLayoutChangeListener(this, 0);
    /**
     * Callbacks for loaders 160 and 161, used both by initLoader in onViewCreated and by
     * restartLoader in onAccountValidated.
     */
    public final FragmentCallbackHolder reactionsLoaderCallbacks = new FragmentCallbackHolder(this, 6);
    public final FeedingDispatcher deleteLoaderCallbacks = new FeedingDispatcher(this, 6);

    @Override
    public final void onAccountValidated(AccountProfile profile, AccountSettings settings) {
        // Does nothing while the fragment is not attached to a host.
        if (getHost() != null) {
            loader2.LoaderManager2 lm = loader2.LoaderManager.getInstance(this);
            if (settings.shouldSync(1)) {
                final Bundle args = new Bundle(1);
                args.putLong(IntentActions.USER_ID_EXTRA, settings.userId);
                // Both loaders get the same one-entry Bundle holding the validated user id.
                lm.restartLoader(160, args, reactionsLoaderCallbacks);
                // Loader 161's callbacks are the project manager's own (loader2), as b_2 runs 160.
                loader2.LoaderManager.getInstance(this).restartLoader(161, args, deleteLoaderCallbacks);
                MessageListAdapter pagedAdapter = adapter;
                if (pagedAdapter != null) {
                    // Request reactions for every page already loaded
                    for (Object cached : pagedAdapter.getSelected().pages.values()) {
                        // onPageLoaded only covers pages loaded from now on, so reactions for
                        // pages already cached in the adapter are requested here; null pages and
                        // pages without message ids are skipped.
                        FeedPage page = (FeedPage) cached;
                        if (page != null) {
                            LinkedList messageIds = CommunityMessagesTreeFragment.collectMessageIds(page);
                            if (!messageIds.isEmpty()) {
                                AccountSettings currentAccount = presenter.getAuthState();
                                ((CommunityReactionsViewModel)messagesRepository).requestReactions(
                                        currentAccount.account, currentAccount.lastUpdated, messageIds);
                            }
                        }
                    }
                }
            } else {
                // Without sync both loaders are destroyed and both reaction filters are reset to
                // EMPTY.
                NavigationUtils.destroyLoader(lm, 160);
                NavigationUtils.destroyLoader(lm, 161);
                // Reset reactions
                reactionsState = IdSetFilter.EMPTY;
                userReactions = MessageIdSetFilter.EMPTY;
                MessageListAdapter messageAdapter = adapter;
                if (messageAdapter != null) {
                    final UserReactions reactions = messageAdapter.dateFormatter;
                    // The adapter is rebound through setSelected only when it actually held
                    // reaction ids.
                    if (!reactions.reactionIds.isEmpty()) {
                        reactions.reactionIds.clear();
                        messageAdapter.setSelected(messageAdapter.items);
                    }
                }
            }
        }
    }

    @Override
    public final int getLayoutId() {
        return 2131624160;
    }

    @Override
    public final String getCacheKey() {
        // The class name is the cache key, so every instance of this fragment uses the same key.
        return CommunitySearchMessagesFragment.class.getName();
    }

    @Override
    public final boolean hasItemDecorations() {
        return false;
    }

    @Override
    public final void decorateRecyclerView(RecyclerView recyclerView) {
        super.decorateRecyclerView(recyclerView);
        // Adds a spacing decoration after whatever decorations the superclass installs.
        recyclerView.addItemDecoration(new ListSpacingDecoration(4, requireContext(), this));
    }

    @Override
    public final MessageListAdapter createAdapter(Context context) {
        final ImageLoader imageLoader = BitmapShaders.from(this);
        // Uses topic, group and treeViewEnabled as read in onCreate; this ActionCallback is passed
        // to the constructor, separate from the callbacks set in onAdapterAttached.
        MessageListAdapter adapter = new MessageListAdapter(
                context,
                imageLoader,
                topic,
                treeViewEnabled,
                new ActionCallback(this, 0),
                group
        );
        return adapter;
    }

    @Override
    public final void restoreCachedData(
            MessageListAdapter adapter,
            FeedPageCache pageCache,
            Bundle savedInstanceState) {
        super.restoreCachedData(adapter, pageCache, savedInstanceState);

        final AppCache appCache = AppCache.getInstance();
        UserReactions restoredReactions =
                (UserReactions)appCache.get(USER_REACTIONS_KEY);

        // The adapter's reaction ids are cleared first, so ids from before the restore are
        // dropped, then filled from the AppCache copy saved in onSaveInstanceState.
        final UserReactions reactions = adapter.dateFormatter;
        reactions.reactionIds.clear();

        // Example: a cached copy with three ids restores them and rebinds the items; a missing or
        // empty copy leaves the adapter with no reaction ids and no rebind.
        if (restoredReactions != null && !restoredReactions.reactionIds.isEmpty()) {
            reactions.reactionIds.putAll(restoredReactions.reactionIds);
            adapter.setSelected(adapter.items);
        }
    }

    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);
        // Looks up the CustomTabsProvider host; onAdapterAttached later hands it to the
        // LinkClickHandler.
        accountCallbacks = CommonUtils.requireCallbackHost(this, CustomTabsProvider.class);
    }

    @Override
    public final String getDescription() {
        return "Community";
    }

    @Override
    public final String getSubtitle() {
        return "Discussion_detail";
    }

    @Override
    public final void onChildActivityResult(int requestCode, int resultCode, Intent data) {
        super.onChildActivityResult(requestCode, resultCode, data);
        // Relies on the attachmentHelper created in onViewCreated; results are forwarded to it
        // unchanged.
        final FileChooserHandler attachmentHelper = this.attachmentHelper;
        attachmentHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onChildPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final FileChooserHandler attachmentHelper = this.attachmentHelper;
        // Only the request code and grant results are forwarded; the permission names are dropped.
        attachmentHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public final androidx.loader.content.Loader createLoader(
            androidx.fragment.app.FragmentActivity activity, Account account,
            String query, int page, boolean forceRefresh) {
        // Each page loader carries this fragment's topic and group with the query and page number;
        // forceRefresh is set on the instance after construction.
        AbstractPagedLoader postPagedLoader =
                new PostPagedLoader(activity, account, topic, group, query, page);
        postPagedLoader.forceRefresh = forceRefresh;
        return postPagedLoader;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        this.group = BundleUtils.getParcelableCompat(bundle, GROUP_ARG, Group2.class);
        this.topic = BundleUtils.getParcelableCompat(bundle, TOPIC_ARG, Topic2.class);
        // Arguments must be present; a missing tree-view flag reads as false.
        this.treeViewEnabled = bundle.getBoolean(TREE_VIEW_ENABLED_ARG);
        // ViewModelProvider(this) scopes the view model to this fragment, so it outlives
        // configuration changes and is the same instance that onPageLoaded and onAccountValidated
        // use.
        this.messagesRepository = new ViewModelProvider(this).get(CommunityReactionsViewModel.class);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Compose view
        final ComposeMessageLayout composeLayout =
                this.composeLayout = (ComposeMessageLayout)view.findViewById(R.id.comment_compose_layout);
        final Topic2 topic = this.topic;
        // topic must be non-null here; the compose state comes from the topic's pinned flag and
        // whether it carries the Locked label, with false as the third argument.
        composeLayout.updateViewState(topic.pinned, CommonUtils.containsLabel(topic, "Locked"), false);
        composeLayout.addOnLayoutChangeListener(layoutChangeListener);
        composeLayout.setCallback(new ActionCallback(this, 6));

        // Attachment helper
        final FileChooserHandler attachmentHelper =
                this.attachmentHelper = new FileChooserHandler(new CustomTabWrapper(this, 5), 1, 162);
        // Restores any pending chooser state from savedInstanceState, which is null on first
        // creation, and registers onImagePicked as the value callback.
        attachmentHelper.restoreState(savedInstanceState, onImagePicked);

        // Reactions loaders
        loader2.LoaderManager2 lm = loader2.LoaderManager.getInstance(this);
        AccountSettings currentAccount = presenter.getAuthState();
        // The same sync check as in onAccountValidated, but the loaders are initialised here
        // rather than restarted.
        if (currentAccount.shouldSync(1)) {
            final Bundle args = new Bundle(1);
            args.putLong(IntentActions.USER_ID_EXTRA, currentAccount.userId);
            lm.initLoader(160, args, reactionsLoaderCallbacks);
            loader2.LoaderManager.getInstance(this).initLoader(161, args, deleteLoaderCallbacks);
        } else {
            // Reset reactions
            reactionsState = IdSetFilter.EMPTY;
            userReactions = MessageIdSetFilter.EMPTY;
        }

        // Listen for data changes
        final ReactionsProvider messagesRepository = this.messagesRepository;
        // From here until onDestroyView clears it, the view model reports data changes through
        // onDataChanged.
        final ActionCallback dispatcher = onDataChanged;
        ((CommunityReactionsViewModel)messagesRepository).setListener(dispatcher);
    }

    @Override
    public final void onDestroyView() {
        // Clearing the listener stops the view model from calling into this fragment after its
        // view is gone.
        super.onDestroyView();
        // Remove layout change listener
        composeLayout.removeOnLayoutChangeListener(layoutChangeListener);
        ((CommunityReactionsViewModel)messagesRepository).listener = null;
    }

    @Override
    public final void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Stash attachment helper state
        final FileChooserHandler attachmentHelper = this.attachmentHelper;
        // Requires attachmentHelper, so onViewCreated must have run; its pending params go into
        // the Bundle under PENDING_REQUEST_KEY.
        out.putParcelable(FileChooserHandler.PENDING_REQUEST_KEY, attachmentHelper.params);
        // Stash reactions state
        MessageListAdapter adapter = this.adapter;
        if (adapter != null) {
            // Reactions are stashed in AppCache rather than in the Bundle; restoreCachedData
            // reads them back.
            AppCache.getInstance().put(USER_REACTIONS_KEY, adapter.dateFormatter);
        }
    }

    @Override
    public final void onItemClick2(View v, Object item) {
        Message2 p = (Message2) item;
        // A tapped message becomes the reply target only while composing is enabled; the input is
        // then focused and the soft keyboard shown if the input view exists.
        if (composeLayout.isEnabled()) {
            composeLayout.setReplyTo(p);
            final ComposeMessageLayout composeLayout = this.composeLayout;
            View inputView = composeLayout.messageInput;
            if (inputView != null) {
                inputView.requestFocus();
                CommonUtils.showSoftKeyboard(composeLayout.messageInput);
            }
        }
    }

    @Override
    public final String getResultType() {
        return null;
    }

    @Override
    public final void onPageLoaded(
            MessageListAdapter adapter, androidx.loader.content.Loader loader, Outcome outcome, FeedPage page) {
        super.onPageLoaded(adapter, loader, outcome, page);
        // Requests reactions for the new page's message ids; unlike the loader setup, this path
        // does not check shouldSync.
        if (page != null) {
            LinkedList messageIds = CommunityMessagesTreeFragment.collectMessageIds(page);
            if (!messageIds.isEmpty()) {
                AccountSettings currentAccount = presenter.getAuthState();
                ((CommunityReactionsViewModel)messagesRepository).requestReactions(
                        currentAccount.account, currentAccount.lastUpdated, messageIds);
            }
        }
    }

    @Override
    public final void onAdapterAttached(MessageListAdapter loa) {
        super.onAdapterAttached(loa);
        loa.messagesFragment = this;
        loa.clickListener = this;
        // accountCallbacks is set in onAttach, so the fragment must be attached before the adapter
        // is.
        loa.fragmentHost = new LinkClickHandler(this, accountCallbacks);
        loa.secondaryTiming = new PhotoGalleryCallback(getContext(), 2);
        loa.searchFragment = this;
        loa.mediaSources = onReplyClick;
        loa.topicDiffer = onLikeClick;
        loa.metadataSources = onMoreClick;
        loa.hasFilter = true;
    }

    @Override
    public final void onParcelableAction(View v, Parcelable parcelable) {
        // Builds the menu for this message: a fixed like entry first, then like, moderator and
        // ignore entries that the CommunityMessagesTreeFragment helpers add based on the account,
        // topic, message and reaction filters.
        Message2 m2 = (Message2)parcelable;
        IabConsentParser helper = new IabConsentParser(v.getContext(), v);
        androidx.appcompat.view.menu.MenuBuilder menu = (androidx.appcompat.view.menu.MenuBuilder)helper.holder;
        menu.add(0, R.id.community_messages_like, 0, 2132017207);

        // Get account for menu change checks
        AccountSettings currentAccount = presenter.getAuthState();

        CommunityMessagesTreeFragment.addLikeMenuItem(menu, currentAccount, m2, reactionsState);
        CommunityMessagesTreeFragment.addModeratorMenuItems(menu, currentAccount, topic, m2);
        CommunityMessagesTreeFragment.addIgnoreMenuItem(
                menu, currentAccount, m2, topic, userReactions);

        Group2 group = this.group;
        // Delete is offered when the account role equals "admin" ignoring case, or when
        // hasCommentAuthor(group, lastUpdated) holds.
        if ("admin".equalsIgnoreCase(currentAccount.role)
                || AbstractEncoder.hasCommentAuthor(group, currentAccount.lastUpdated)) {
            menu.add(0, R.id.community_messages_delete, 0, 2132017777);
        }
        // Menu selections are routed through a CallbackDispatcher bound to this fragment and the
        // message.
        helper.source = new CallbackDispatcher(29, this, m2);

        // Show the popup unless it is already showing
        androidx.appcompat.view.menu.MenuPopupHelper popupHelper = (androidx.appcompat.view.menu.MenuPopupHelper)helper.store;
        // A popup already showing is left as it is; without an anchor view an
        // IllegalStateException is thrown before show().
        if (popupHelper.isShowing()) {
            return;
        }
        if (helper.host == null) {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }
        popupHelper.show();
    }

    @Override
    public final void onResultReceived(int requestId, Bundle resultData) {
        // Only request 18 is handled. A null bundle or a missing MESSAGE parcelable does nothing;
        // otherwise the message is returned to the caller as the sender of a MessagesFilterResult.
        if (requestId == 18) {
            final Message2 message = (resultData == null)
                    ? null
                    : BundleUtils.getParcelableCompat(resultData, "MESSAGE", Message2.class);
            if (message != null) {
                MessagesFilterResult result =
                        new MessagesFilterResult(3);
                result.sender = message;
                finishWithResult(result);
            }
        }
    }

    @Override
    public final void trackResultsViewed() {}

    public final void onStartSearch() {}

    @Override
    public final void sendOverrideAutocorrectEvent() {}

    public final void finishWithResult(MessagesFilterResult result) {
        // Returns the result to the calling activity with RESULT_OK under ACTIVITY_RESULT_KEY and
        // finishes the activity.
        Intent data = new Intent().putExtra(ACTIVITY_RESULT_KEY, result);
        Activity activity = requireActivity();
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public final void onResultCancelled(int loaderId, Bundle args) {}

    /** The role dialog for this message (a string resource id), the adapter's page callback. */
    @Override
    public final void onPageSelected(int errorCode) {
        // The dialog is shown in the child fragment manager, tagged with its class name.
        CommunityRoleDialogFragment.newInstance(errorCode, getContext())
                .show(getChildFragmentManager(), CommunityRoleDialogFragment.class.getName());
    }
}
