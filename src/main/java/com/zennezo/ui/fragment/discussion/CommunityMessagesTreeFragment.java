package com.zennezo.ui.fragment.discussion;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.content.Loader;

import app.adapter2.DiscussionAdapter;
import app.community2.FragmentLoaderCallbacks;
import app.community2.TransientBarDismissListener;
import app.deeplink.DeepLinkHandler;
import app.consent.util.IntentActions;
import app.feed.model.AccountSettings;
import app.feed.model.Author;
import app.feed.model.FeedPage;
import app.feed.model.FeedPageCache;
import app.feed.model.Group2;
import app.feed.model.GroupTypeCodec;
import app.feed.model.Message2;
import app.feed.model.Topic2;
import app.feed.ui.StatusViews;
import app.dialog2.ResultCallback;
import app.helpers.AppHelpers;
import app.imageloader.BitmapShaders;
import app.imageloader.ImageLoader;
import app.loaders.CommunityReactionsViewModel;
import app.loaders.PlaylistLoaderResult;
import app.loaders.VideoPair;
import app.loaders2.IdSetFilter;
import app.loaders2.MessageIdSetFilter;
import app.tracking4.TrackingManager;
import app.util.AbstractEncoder;

import com.zennezo.R;
import com.zennezo.content.commands.AuthorRecordUpdateOrInsertCommand;
import com.zennezo.content.commands.GroupStateCommand;
import com.zennezo.ui.BaseMenuActivity;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.ViewActionListener2;
import com.zennezo.ui.fragment.EndlessScrollHelper;
import com.zennezo.ui.fragment.RequestActionsFragment;
import com.zennezo.ui.fragment.SnackbarListFragment;
import com.zennezo.ui.view.ComposeMessageLayout;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.CustomTabWrapper;
import com.zennezo.utils.DelegatingOutcome;
import com.zennezo.utils.FileChooserHandler;
import com.zennezo.utils.Outcome;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The messages of a topic as a tree: the opening post, its replies, and the replies to each reply
 * nested under it (DiscussionAdapter keeps one page cache per thread). Archived topics use the
 * flat {@link CommunityMessagesLinearFragment} instead (see CommunityMessagesFragmentFactory).
 */
public class CommunityMessagesTreeFragment
        extends SnackbarListFragment<Message2, DiscussionAdapter> implements ResultCallback {

    /*
     * Arguments of the loaders and dialogs. Each key is prefixed with the class name, so these
     * entries do not collide with other keys in the same bundle.
     */
    public static final String deleteConfirmationDialogTag =
            CommunityMessagesTreeFragment.class.getName().concat("DELETE_CONFIRMATION_DIALOG");
    public static final String tagDialogBlockKey =
            CommunityMessagesTreeFragment.class.getName().concat("BLOCK_DIALOG");
    public static final String reportUserDialogKey =
            CommunityMessagesTreeFragment.class.getName().concat("REPORT_USER_DIALOG");
    public static final String topicIdKey =
            CommunityMessagesTreeFragment.class.getName() + ".TOPIC_ID";
    public static final String groupTypeKey =
            CommunityMessagesTreeFragment.class.getName() + ".GROUP_TYPE";
    public static final String groupTitleKey =
            CommunityMessagesTreeFragment.class.getName() + ".GROUP_TITLE";
    public static final String topicTitleKey =
            CommunityMessagesTreeFragment.class.getName() + ".TOPIC_TITLE";
    public static final String messageKey =
            CommunityMessagesTreeFragment.class.getName() + ".MESSAGE";
    public static final String usernameKey =
            CommunityMessagesTreeFragment.class.getName() + ".USERNAME";
    public static final String textKey =
            CommunityMessagesTreeFragment.class.getName() + ".TEXT";
    public static final String reactionTypeKey =
            CommunityMessagesTreeFragment.class.getName() + ".REACTION_TYPE";
    public static final String pendingItemKey =
            CommunityMessagesTreeFragment.class.getName() + ".PENDING_ITEM";
    public static final String itemIdKey =
            CommunityMessagesTreeFragment.class.getName() + ".ITEM_ID";
    public static final String lockFlagKey =
            CommunityMessagesTreeFragment.class.getName() + ".LOCK_FLAG";
    public static final String deleteIdKey =
            CommunityMessagesTreeFragment.class.getName() + ".DELETE_ID";
    public static final String imagesKey =
            CommunityMessagesTreeFragment.class.getName() + ".IMAGES";
    public static final String isTopicReplyKey =
            CommunityMessagesTreeFragment.class.getName() + ".IS_TOPIC_REPLY";
    public static final String taggingWidgetIdKey =
            CommunityMessagesTreeFragment.class.getName() + ".TAGGING_WIDGET_ID";

    /*
     * Instance state
     */
    public static final String previewEnabledKey =
            CommunityMessagesTreeFragment.class.getName() + ".IS_PREVIEW_ENABLED";
    public static final String pendingActionKey =
            CommunityMessagesTreeFragment.class.getName() + ".PENDING_ACTION";

    /*
     * Extras of the messages loaders (LoadMessagesAction writes them, FragmentLoaderCallbacks
     * reads them) and of the report screen.
     */
    public static final String TOPIC_ID_EXTRA =
            CommunityMessagesTreeFragment.class.getName() + ".EXTRA_TOPIC_ID";
    public static final String GROUP_TYPE_EXTRA =
            CommunityMessagesTreeFragment.class.getName() + ".EXTRA_GROUP_TYPE";
    public static final String MESSAGE_ID_KEY =
            CommunityMessagesTreeFragment.class.getName() + ".EXTRA_MESSAGE_ID";
    public static final String EXTRA_COMMENT_ID =
            CommunityMessagesTreeFragment.class.getName() + ".EXTRA_COMMENT_ID";
    public static final String EXTRA_MESSAGE_TYPE =
            CommunityMessagesTreeFragment.class.getName() + ".EXTRA_MESSAGE_TYPE";

    /** The discussion shown: its opening post's topic (id, title, labels such as "Locked"). */
    public Topic2 discussion;
    /** The group the discussion belongs to (its owner and moderators decide the menu items). */
    public Group2 topic;
    /** Authors the account ignores (by role); their messages are hidden. */
    public IdSetFilter hiddenUsers = IdSetFilter.EMPTY;
    /** Messages the account reported (by id); loader 169 refreshes them. */
    public MessageIdSetFilter hiddenMessages = MessageIdSetFilter.EMPTY;
    /** A load waiting for the account or the first page (kept across recreation). */
    public TreeLoadAction pendingAction;
    /** The snackbar on screen, dropped when it is dismissed. */
    public CustomSnackbar visibleSnackbar;
    /** The reply box at the bottom of the screen. */
    public ComposeMessageLayout composeLayout;
    /** Whether the message pages are loaded with ad slots. */
    public boolean isAdsEnabled;
    /** Whether the screen was opened from a notification: going up then just closes it. */
    public boolean isFromNotification;
    /** The reactions popup over a message; the one open is dismissed before another is shown. */
    public PopupWindow tooltipPopup;
    /** The reaction picker's listener: a picked reaction is sent (reactToMessage). */
    public final BackToTopProvider popupListener = new CommunityMessagesTreeListener(this, 8);

    /** The topic's sponsored video with the link it came from, once loaded. */
    public VideoPair loadingHelper;
    /**
     * The rows that follow the screen's lifecycle (video and ad holders register through the adapter's item
     * callback, CommunityMessagesCallbacks kind 1), told of each step after the super call, as the other list
     * screens do (RegistryFeedFragment, TopicCollectionDialogFragment).
     */
    public final RequestActionsFragment lifecycleHelper = new RequestActionsFragment();
    /** Loads the message being edited and saves the edit (loader 175). */
    public final ComposeMessageCallbacks loaderCallbacks = new ComposeMessageCallbacks(this, 4);

    /** Callbacks of loader 162: the message a load action starts from (see LoadMessagesAction). */
    public final DiscussionDetailCallbacks messagesCallback = new DiscussionDetailCallbacks(this, 2);

    /**
     * Callbacks of loader 166, the topic's pages of the tree: each page is merged into its thread
     * and handed to the pending action (see FragmentLoaderCallbacks, type 3). Made with the
     * adapter, on the first page requested.
     */
    public FragmentLoaderCallbacks pageCallbacks;

    /** The message to scroll to once its rows are built (see applyPendingScroll). */
    public RangeLoadRequest pendingTarget;

    /** The account's reactions to the messages shown, asked per page (see loadReactions). */
    public CommunityReactionsViewModel reactionsModel;

    /** Callbacks of loader 179, a reaction sent for a message (CommunityMessagesCallbacks2 kind 0). */
    public final CommunityMessagesCallbacks2 reactionCallbacks = new CommunityMessagesCallbacks2(this, 0);

    /** Callbacks of the report loaders 177 and 178 (see reportMessage). */
    public final DiscussionDetailCallbacks reportCallbacks = new DiscussionDetailCallbacks(this, 0);

    /** Callbacks of loader 161, the reply the compose bar sends (see postMessage). */
    public final ReplyLoaderCallbacks replyCallbacks = new ReplyLoaderCallbacks(this);

    /** Picks the images a reply carries (the compose bar's attach button, ComposeMessageCallbacks). */
    public FileChooserHandler paginator2;

    /**
     * A picked image joins the compose bar's attachments, unless the bar is gone or disabled (while
     * a reply is sent), as on the linear screen.
     */
    public final ValueCallback fileCallback = value -> {
        Uri uri = (Uri) value;
        ComposeMessageLayout layout = composeLayout;
        if (layout != null && layout.isEnabled() && uri != null) {
            ArrayList items = (ArrayList) layout.attachmentAdapter.items;
            items.add(uri);
            layout.attachmentAdapter.notifyItemInserted(items.size() - 1);
            layout.updateAttachmentVisibility();
            layout.updateSendButton();
        }
    };

    /**
     * Where a message sits when the messages come in pages of pageSize: start is the one-based
     * page number (what the load actions match against FeedPage.pageNumber), end the offset inside
     * that page. For example, position 24 with a page size of 10 gives page 3, offset 4. Null when
     * the position lies outside 0..count-1, that is, when there is no such message.
     */
    @Nullable
    public static MessageRange computePagePosition(int position, int count, int pageSize) {
        if (position < 0 || position >= count) {
            return null;
        }
        return new MessageRange(position / pageSize + 1, position % pageSize);
    }

    /**
     * The ids of the messages of one page, in page order: what the reactions request asks about.
     */
    @NonNull
    public static LinkedList<String> collectMessageIds(@NonNull FeedPage page) {
        LinkedList<String> ids = new LinkedList<>();
        for (Object item : page.items) {
            if (item instanceof Message2) {
                String id = ((Message2) item).messageId;
                if (id != null) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /**
     * True when the signed-in account wrote the message: authors carry the user id in role (as
     * CommunityMessagesAdapter compares them).
     */
    public static boolean isOwnMessage(@NonNull AccountSettings account, @NonNull Message2 message) {
        return isAccount(account, message.author);
    }

    /**
     * True when the message replies to a message of the signed-in account.
     */
    public static boolean isReplyToAccount(@NonNull AccountSettings account, @NonNull Message2 message) {
        return isAccount(account, message.replyTo);
    }

    private static boolean isAccount(@NonNull AccountSettings account, @Nullable Author author) {
        return author != null && account.shouldSync(1)
                && TextUtils.equals(String.valueOf(account.userId), author.role);
    }

    /**
     * Share, then block or unblock the author (by role, the key of the ignored users' filter) on
     * messages of others.
     */
    public static void addLikeMenuItem(@NonNull Menu menu, @NonNull AccountSettings account,
                                       @NonNull Message2 message, @NonNull IdSetFilter ignoredUsers) {
        menu.add(0, R.id.share, 0, R.string.menu_item_share);
        if (message.author != null && !isOwnMessage(account, message)) {
            if (ignoredUsers.containsItem(message.author)) {
                menu.add(0, R.id.unblock, 0, R.string.community_menu_unblock);
            } else {
                menu.add(0, R.id.block, 0, R.string.menu_block_user);
            }
        }
    }

    /**
     * Edit and delete: the author edits and deletes own messages; admins delete any message. The
     * opening post (its id is the topic's subtitle) is deleted with the topic, not here.
     */
    public static void addModeratorMenuItems(@NonNull Menu menu, @NonNull AccountSettings account,
                                             @Nullable Topic2 topic, @NonNull Message2 message) {
        boolean own = isOwnMessage(account, message);
        boolean opening = topic != null && message.messageId != null
                && message.messageId.equals(topic.subtitle);
        if (own && !message.edited) {
            menu.add(0, R.id.edit, 0, R.string.community_menu_edit);
        }
        if (!opening && (own || "admin".equalsIgnoreCase(account.role))) {
            menu.add(0, R.id.delete, 0, R.string.community_menu_delete);
        }
    }

    /**
     * Report a message of someone else, unless the account already reported it (the reported
     * messages' filter holds message ids).
     */
    public static void addIgnoreMenuItem(@NonNull Menu menu, @NonNull AccountSettings account,
                                         @NonNull Message2 message, @Nullable Topic2 topic,
                                         @NonNull MessageIdSetFilter reportedMessages) {
        if (!isOwnMessage(account, message) && !reportedMessages.ids.contains(message.messageId)) {
            menu.add(0, R.id.report_offensive, 0, R.string.community_menu_report);
        }
    }

    /**
     * Lock or unlock the discussion (the "Locked" label of the topic): for admins and the
     * group's moderators (its comment authors).
     */
    public static void addLockMenuItem(@NonNull Menu menu, @NonNull AccountSettings account,
                                       @Nullable Topic2 topic, @Nullable Group2 group) {
        if (topic == null) {
            return;
        }
        boolean moderator = "admin".equalsIgnoreCase(account.role)
                || (group != null && AbstractEncoder.hasCommentAuthor(group, account.lastUpdated));
        if (moderator) {
            boolean locked = CommonUtils.containsLabel(topic, "Locked");
            menu.add(0, R.id.disable_topic, 0,
                    locked ? R.string.community_menu_unlock_topic : R.string.community_menu_lock_topic);
        }
    }

    /**
     * Makes action the pending load step and requests its load at once. When the request already
     * applies (the pages it needs are there), nothing stays pending; otherwise the loader
     * callbacks hand it each delivered page until it applies (see FragmentLoaderCallbacks).
     */
    public final void setPendingAction(@NonNull TreeLoadAction action) {
        pendingAction = action;
        if (action.onLoadRequested(this) && pendingAction == action) {
            pendingAction = null;
        }
    }

    /**
     * Makes request the pending scroll target and scrolls to it when its rows are built. Otherwise
     * the topic's page holding request.first is loaded when it isn't cached (loader 166); a reply
     * (request.second) arrives with its parent's thread. Returns whether it scrolled; if not, the
     * pending action tries again as the pages arrive (scrollToPendingTarget).
     */
    public final boolean applyPendingScroll(@NonNull RangeLoadRequest request) {
        pendingTarget = request;
        if (scrollToPendingTarget()) {
            return true;
        }
        MessageRange top = request.first;
        if (top != null && adapter.getMessageAt(top, discussion.subtitle) == null) {
            loadTopicPage(top.start);
        }
        return false;
    }

    /**
     * Scrolls to the pending target when its row is in the list, and clears it. Returns false
     * when there is no target or its pages are not there yet; the target is then kept.
     */
    public final boolean scrollToPendingTarget() {
        RangeLoadRequest target = pendingTarget;
        if (target == null || adapter == null) {
            return false;
        }
        int position = adapter.toAdapterPosition(target);
        if (position < 0) {
            return false;
        }
        pendingTarget = null;
        scrollToItem(position);
        return true;
    }

    /**
     * Keeps action's ranges as the next scroll target: the action reloads the pages and, once they
     * are there, scrolls (the snackbar's "view" button after a message was sent).
     */
    public final void setPendingTarget(@NonNull InitialLoadAction action) {
        setPendingAction(action);
    }

    /** Brings the row at this adapter position to the top of the list. */
    public final void scrollToItem(int position) {
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    /** Loads this page of the topic's replies into the tree (loader 166). */
    public final void loadTopicPage(int page) {
        if (pageCallbacks == null) {
            pageCallbacks = new FragmentLoaderCallbacks(this, this, adapter, 3);
        }
        Bundle args = new Bundle(3);
        args.putString(GROUP_TYPE_EXTRA, GroupTypeCodec.encode(discussion.groupType));
        args.putString(MESSAGE_ID_KEY, discussion.subtitle);
        args.putInt(CommunityMessagesArgs.PAGE_EXTRA, page);
        loader2.LoaderManager.getInstance(this).restartLoader(166, args, pageCallbacks);
    }

    /**
     * The paging of the pages loaded for this message id (FragmentLoaderCallbacks type 3 records
     * the delivered page on it): the tree loads its pages by the topic's opening message
     * (loadTopicPage, loader 166), and those are the list's pages, so this is the list's
     * paginator; a thread's replies come in with their parent's page and are not paged alone.
     */
    public final EndlessScrollHelper getPageLoader(String messageId) {
        return paginator;
    }

    /**
     * Asks the service for the signed-in account's reactions to the messages of a delivered page
     * (the search screen does the same per page); the answer goes into the adapter's reaction
     * store and the rows are bound again. Without a synced account nothing is asked.
     */
    public final void loadReactions(@NonNull FeedPage page) {
        AccountSettings account = presenter.getAuthState();
        LinkedList<String> ids = collectMessageIds(page);
        if (!account.shouldSync(1) || ids.isEmpty()) {
            return;
        }
        if (reactionsModel == null) {
            reactionsModel = new ViewModelProvider(this).get(CommunityReactionsViewModel.class);
            // The tree listener takes the answer into the adapter's reaction store.
            reactionsModel.setListener(new CommunityMessagesTreeListener(this, 3));
        }
        reactionsModel.requestReactions(account.account, account.lastUpdated, ids);
    }

    /**
     * Sends the signed-in user's reaction to a message (loader 179; reaction 0 takes it back). The
     * adapter keeps the new reaction once the service has it (CommunityMessagesCallbacks2 kind 0).
     */
    public final void reactToMessage(@NonNull Message2 message, int reaction) {
        Bundle args = new Bundle(3);
        args.putParcelable(CommunityMessagesArgs.USER_EXTRA, presenter.getAuthState().account);
        args.putString(itemIdKey, message.messageId);
        args.putInt(reactionTypeKey, reaction);
        loader2.LoaderManager.getInstance(this).restartLoader(179, args, reactionCallbacks);
    }

    /**
     * Takes the topic and group that loader 162 loaded with the message's page (a discussion
     * opened from a notification may carry only ids), for the adapter's topic row too.
     */
    public final void applyTopicLoadResult(@NonNull Outcome out) {
        Outcome result = out instanceof DelegatingOutcome ? ((DelegatingOutcome) out).delegate : out;
        if (result instanceof PlaylistLoaderResult) {
            PlaylistLoaderResult loaded = (PlaylistLoaderResult) result;
            if (loaded.detail != null) {
                discussion = loaded.detail;
                if (adapter != null) {
                    adapter.currentUser = loaded.detail;
                }
            }
            if (loaded.filter != null) {
                topic = loaded.filter;
            }
        }
    }

    /**
     * Brings the compose bar and the menu in line with the topic's pinned, locked ("Locked"
     * label) and hidden state, as the linear screen's updateTopicState does.
     */
    public final void updateViewsForTopic(@NonNull Topic2 t) {
        if (composeLayout != null) {
            composeLayout.updateViewState(t.pinned, CommonUtils.containsLabel(t, "Locked"), t.visible);
        }
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Shows or hides the activity's progress item in the action bar while a message is loaded,
     * sent or removed (the linear screen's setNavigationLocked does the same).
     */
    public final void setActivityProgress(boolean show) {
        ((BaseMenuActivity) requireActivity()).setMenuItemVisible(show);
    }

    /**
     * Adds the author to the account's ignored users (16) or takes them off it again (32); the
     * ignored-users filter then hides or shows their messages. Without a signed-in account the
     * sign-in request (8) is started instead.
     */
    public final void toggleIgnoreUser(Author author, boolean ignore) {
        AccountSettings settings = presenter.getAuthState();
        if (!settings.shouldSync(1)) {
            startRequest(8);
            return;
        }
        new AuthorRecordUpdateOrInsertCommand(settings.account, ignore ? 16 : 32, author)
                .execute(requireContext(), null);
        if (ignore) {
            TrackingManager tracker = getTracker();
            tracker.dispatchEvent(null, "Ignore_user",
                    tracker.buildScreenParams("Community", "Discussion_detail"));
        }
    }

    /**
     * A message changed on the service: reacted to, reported or edited (gone false), or deleted
     * (gone true). A deleted message leaves every cached page; then the rows are built again, so
     * each shows its current state (the reaction store, the hidden messages and users).
     */
    public final void removeMessage(String messageId, boolean gone) {
        DiscussionAdapter adapter = this.adapter;
        if (adapter == null || messageId == null) {
            return;
        }
        if (gone) {
            for (FeedPageCache cache : adapter.threads.values()) {
                for (Object page : cache.pages.values()) {
                    ((FeedPage) page).items.removeIf(
                            item -> messageId.equals(((Message2) item).messageId));
                }
            }
        }
        adapter.notifyDataChanged();
    }

    /**
     * Opens a link from a message (or a contact address) like the other community links: as a
     * deep link when the app handles it, otherwise in the browser. Nothing opens when no intent
     * can be built.
     */
    public final void openDeepLink(String url) {
        DeepLinkHandler handler = new DeepLinkHandler();
        handler.setUrl(url);
        handler.setProviderData(this);
        handler.setType("android_app_community");
        Intent intent = handler.buildViewIntent(requireContext());
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Shows a message (for example after a reply was posted from a notification). With withAction
     * the snackbar gets the "view" button, which scrolls to the target range or keeps it pending
     * (ViewActionListener2 mode 3), as the linear screen does after sending. Like onError's
     * snackbar it is kept in visibleSnackbar and shown only while the menu is visible.
     */
    public final void showSnackbar(int messageRes, @NonNull InitialLoadAction target, boolean withAction) {
        View root = getView();
        if (root == null) {
            return;
        }
        CustomSnackbar snackbar = withAction
                ? StatusViews.showActionMessage(root, messageRes, 0, 0,
                        R.string.community_message_sent_view, new ViewActionListener2(this, target, 3))
                : StatusViews.createSnackbar(root, StatusViews.getMessageText(messageRes, root), 0, 1);
        if (composeLayout != null) {
            snackbar.setAnchorView(composeLayout);
        }
        visibleSnackbar = null;
        snackbar.addCallback(new TransientBarDismissListener(this, 13));
        if (isMenuVisible()) {
            snackbar.show();
        }
        visibleSnackbar = snackbar;
    }

    /**
     * Loads the discussion's first page again (loader 166) when forced or when none is loading:
     * the tree listener asks for it once the network is back, so a page that failed offline comes.
     */
    public final void loadTopicDetails(@NonNull loader2.LoaderManager2 lm, boolean forceRestart) {
        if (forceRestart || lm.getLoader(166) == null) {
            loadTopicPage(1);
        }
    }

    /**
     * Joins the discussion's group (the group footer's join button) or leaves it, as the group
     * screen's setJoined does. Without a signed-in account the sign-in request (8) is started
     * instead.
     */
    public final void requestGroupAction(boolean join) {
        Group2 group = topic;
        if (group == null) {
            return;
        }
        AccountSettings settings = presenter.getAuthState();
        if (!settings.shouldSync(1)) {
            startRequest(8);
            return;
        }
        if (join) {
            GroupStateCommand.createJoin(settings.account, group).execute(requireContext(), null);
            getTracker().trackJoinGroup("Community", "Discussion_detail",
                    String.valueOf(group.title), group.attachments);
        } else {
            new GroupStateCommand(settings.account, 32, group, true).execute(requireContext(), null);
        }
    }

    /**
     * Reports a message as offensive (reason 1, loader 177) or reports its author (reason 2,
     * loader 178, which also ignores the author once the report is taken); see
     * DiscussionDetailCallbacks. Without a signed-in account the sign-in request (8) is started.
     */
    public final void reportMessage(@NonNull Message2 message, int reason) {
        AccountSettings settings = presenter.getAuthState();
        if (!settings.shouldSync(1)) {
            startRequest(8);
            return;
        }
        Bundle args = new Bundle(3);
        args.putParcelable(CommunityMessagesArgs.USER_EXTRA, settings.account);
        args.putParcelable(messageKey, message);
        args.putString(usernameKey, message.author != null ? message.author.name : null);
        androidx.loader.app.LoaderManager.getInstance(this)
                .restartLoader(reason == 2 ? 178 : 177, args, reportCallbacks);
    }

    /**
     * The block dialog's confirm button (type 40, the message menu's block item) reports the
     * message's author, which ignores them once the report is taken (loader 178); the delete
     * dialog's (type 18) deletes the message (loader 168).
     */
    @Override
    public void onResultReceived(int type, Bundle result) {
        Message2 message = result == null ? null
                : AppHelpers.getParcelableCompat(result, DiscussionDetailArgs.MESSAGE_EXTRA, Message2.class);
        if (type == 40 && message != null) {
            reportMessage(message, 2);
        }
        Message2 deleted = result == null ? null : AppHelpers.getParcelableCompat(result, "MESSAGE", Message2.class);
        if (type == 18 && deleted != null) { // the delete item's confirm (ConfigHelpers.createConsentDialog): loader 168
            Bundle args = new Bundle(3);
            args.putParcelable(CommunityMessagesArgs.USER_EXTRA, presenter.getAuthState().account);
            args.putString(itemIdKey, deleted.messageId);
            args.putInt(groupTypeKey, deleted.messageType);
            loader2.LoaderManager.getInstance(this).restartLoader(168, args, reactionCallbacks);
        }
    }

    @Override
    public void onResultCancelled(int type, Bundle result) {
    }

    /**
     * Sends the compose bar's reply (loader 161, ReplyLoaderCallbacks): to the message it answers,
     * or to the topic's opening post when it answers none. Without a signed-in account the
     * sign-in request (8) is started instead.
     */
    public final void postMessage(@Nullable Message2 replyTo, @NonNull CharSequence text, @Nullable Uri[] attachments) {
        AccountSettings settings = presenter.getAuthState();
        if (!settings.shouldSync(2)) {
            startRequest(8);
            return;
        }
        Topic2 t = discussion;
        Bundle args = new Bundle();
        args.putParcelable(CommunityMessagesArgs.USER_EXTRA, settings.account);
        args.putCharSequence(textKey, text.toString());
        args.putParcelableArray(imagesKey, attachments);
        args.putString(groupTitleKey, t.category);
        args.putString(topicTitleKey, t.title);
        args.putBoolean(isTopicReplyKey, replyTo == null);
        args.putString(itemIdKey, replyTo == null ? t.subtitle : replyTo.messageId);
        args.putInt(groupTypeKey, replyTo == null ? t.groupType : replyTo.messageType);
        args.putBoolean(previewEnabledKey, false);
        androidx.loader.app.LoaderManager.getInstance(this).restartLoader(161, args, replyCallbacks);
    }

    /**
     * The discussion and its group come with the screen's arguments (CommunityMessagesArgs), as the
     * community screen hands them to the linear screen too; loader 162 may replace them later.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        discussion = AppHelpers.getParcelableCompat(args, CommunityMessagesArgs.TOPIC_EXTRA, Topic2.class);
        topic = AppHelpers.getParcelableCompat(args, CommunityMessagesArgs.GROUP_EXTRA, Group2.class);
    }

    /** The list with the reply box under it; the community screen gives the toolbar. */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_community_messages_tree;
    }

    /** The reply box sends through this screen's loader callbacks (ComposeMessageCallbacks.onSend). */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        composeLayout = view.findViewById(R.id.compose_layout);
        composeLayout.setCallback(loaderCallbacks);
        if (discussion != null) {
            updateViewsForTopic(discussion);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        paginator2 = new FileChooserHandler(new CustomTabWrapper(this, 5), 10, 177);
        paginator2.restoreState(savedInstanceState, fileCallback);
        // The endless scroller starts from the topic's first page, as the linear screen's does.
        paginator.reset();
        AccountSettings settings = presenter.getAuthState();
        if (settings.shouldSync(1)) { // the authors the account ignores (loader 160): their messages are hidden
            Bundle args = new Bundle(1);
            args.putLong(IntentActions.EXTRA_ID, settings.userId);
            loader2.LoaderManager.getInstance(this).initLoader(160, args, reactionCallbacks);
        }
    }

    @Override
    public void onChildActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7 && resultCode == android.app.Activity.RESULT_OK) {
            paginator.reset(); // an edited message (CommunityEditEntryActivity.start) shows its new text
        } else if (paginator2 == null || !paginator2.onActivityResult(requestCode, resultCode, data)) {
            super.onChildActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (paginator2 == null || !paginator2.onRequestPermissionsResult(requestCode, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (paginator2 != null) {
            outState.putParcelable(FileChooserHandler.PENDING_REQUEST_KEY, paginator2.params);
        }
    }

    /**
     * The tree's messages, with ad slots when the pages load with them. The tree listener of kind
     * 3 hands the adapter the account settings; the tree shows no link previews.
     */
    @Override
    public void onStart() {
        super.onStart();
        lifecycleHelper.runRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleHelper.runReload();
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleHelper.runRetryAlt();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleHelper.runPrivacy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lifecycleHelper.runRetry();
        lifecycleHelper.unregisterAll();
    }

    @Override
    public final DiscussionAdapter createAdapter(@NonNull Context c) {
        ImageLoader loader = BitmapShaders.getImageLoader(this);
        CommunityMessagesCallbacks callbacks = new CommunityMessagesCallbacks(this, 1);
        CommunityMessagesTreeListener treeListener = new CommunityMessagesTreeListener(this, 3);
        DiscussionAdapter adapter = new DiscussionAdapter(c, loader, discussion, isAdsEnabled, isAdsEnabled, false,
                callbacks, treeListener, topic);
        // A message's more button opens its menu through the callbacks (onParcelableAction).
        adapter.delegateListener = callbacks;
        // The rows show their reactions: the react button (and its long press) opens the reaction
        // picker, or takes the account's reaction back (kind 8); the reactions count opens the
        // reactions screen (kind 3).
        adapter.expanded = true;
        CommunityMessagesTreeListener picker = (CommunityMessagesTreeListener) popupListener;
        adapter.likeListener = picker;
        adapter.replyListener = picker;
        adapter.reportListener = treeListener;
        return adapter;
    }

    /** The cached pages belong to one discussion. */
    @Override
    public final String getCacheKey() {
        return CommunityMessagesTreeFragment.class.getName() + ".PAGES." + discussion.subtitle;
    }

    /**
     * The list's pages are the discussion's: page 1 brings the opening post, which the adapter shows
     * first, with its topic and group (loader 162, LoadMessagesAction), and each page the reply
     * threads of that page (loader 166). Returns false only when the fragment is detached.
     */
    @Override
    public final boolean isItemSelectable(int position) {
        if (getHost() == null) {
            return false;
        }
        if (position == 1) {
            new LoadMessagesAction().onLoadRequested(this);
        }
        loadTopicPage(position);
        return true;
    }

    /** The tree starts no list loader (159): its pages load through isItemSelectable. */
    @Override
    public final Loader createLoader(Bundle args) {
        return null;
    }
}
