/*
 * Shows one community discussion topic as a paged, flat list of messages with a compose bar, and
 * runs the loaders, sign-in-gated actions and tracking around it. The topic and group come from
 * the arguments or from saved state in onCreate. onViewCreated builds the compose helpers and
 * starts the topic, reply, pinned-reply, ad and message-send loaders; each has a fixed loader id
 * and is answered by one of the callback objects held in final fields. Actions that need a
 * signed-in account run directly when presenter's auth state allows it, and otherwise go through
 * executeRequest with a request code that onResult later handles. Search results are parked in
 * filterResult and acted on in onResume, and scroll targets wait in pendingPosition until a loaded
 * page contains them.
 */
package com.zennezo.ui.fragment.discussion;

import app.account.AccountProfile;
import app.consent.MessageControllerBuilder;
import app.consent.util.IntentActions;
import app.loaders.VideoPair;
import com.zennezo.ui.decoration.CommunityInlineVideoItemDecoration;
import app.decor.SpacingDecoration;
import app.decor.SpacingItemDecoration;
import app.decor.VideoOverlayDecoration;
import app.deeplink.DeepLinkHandler;
import app.dialog2.ResultCallback;
import app.ads.view.PhotoGalleryCallback;
import app.helpers.AppHelpers;
import app.imageloader.BitmapShaders;
import app.imageloader.ImageLoader;
import app.stories.InstallerLoaderCallbacks;
import app.loaders.CodedTextLoader;
import app.log.CrashLog;
import app.adapter2.ConsentListAdapter2;
import app.adapter2.CommunityMessagesAdapter;
import app.feed.model.AccountSettings;
import app.feed.model.Author;
import content.articles.ArticleMeta;
import app.feed.model.FeedPage;
import app.feed.model.FeedPageCache;
import app.feed.model.Group2;
import app.feed.model.GroupTypeCodec;
import app.feed.model.Message2;
import app.feed.model.PositionData;
import app.feed.model.Topic2;
import app.loaders2.IdSetFilter;
import app.loaders2.ItemKeySet;
import app.loaders2.MessageIdSetFilter;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingHelper;
import app.tracking4.TrackingManager;
import app.util.AbstractEncoder;
import app.feed.ui.StatusViews;
import app.feed.ui.SpacingItemDecoration2;

import android.accounts.Account;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.zennezo.R;
import com.zennezo.ad.AdUtils;
import com.zennezo.ad.CorrelatorProvider;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.content.commands.AuthorRecordUpdateOrInsertCommand;
import com.zennezo.content.commands.SaveRecordPositionCommand;
import com.zennezo.content.commands.TopicStateCommand;
import com.zennezo.ui.ActionBarHelper;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.fragment.CommunityDiscussionFilter;
import com.zennezo.ui.BaseMenuActivity;
import com.zennezo.ui.CommunityEditEntryActivity;
import com.zennezo.ui.CommunityReportViolationActivity;
import com.zennezo.ui.ContentMarker;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.LinkPreviewController;
import com.zennezo.ui.SearchActivity;
import com.zennezo.ui.SearchPromptActivity;
import com.zennezo.ui.ViewClickDispatcher;
import com.zennezo.ui.fragment.CommunityMessagesLoader;
import com.zennezo.ui.fragment.CommunitySearchMessagesFragment;
import com.zennezo.ui.fragment.ErrorReceiver;
import com.zennezo.ui.fragment.FragmentMessageHandler;
import com.zennezo.ui.fragment.HeaderProvider;
import com.zennezo.ui.fragment.LinkClickHandler;
import com.zennezo.ui.fragment.MessagesFilterResult;
import com.zennezo.ui.fragment.PaddingLayoutChangeListener;
import com.zennezo.ui.fragment.RequestActionsFragment;
import com.zennezo.ui.fragment.ResultListener;
import com.zennezo.ui.fragment.SnackbarListFragment;
import com.zennezo.ui.view.ComposeMessageLayout;
import com.zennezo.ui.view.RotateImageView;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.CustomTabWrapper;
import com.zennezo.utils.CustomTabsLifecycleObserver;
import com.zennezo.utils.CustomTabsProvider;
import com.zennezo.utils.FileChooserHandler;
import com.zennezo.utils.Outcome;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeMap;
import loader2.LoaderCallbacks;

public class CommunityMessagesLinearFragment
        extends SnackbarListFragment<Message2, CommunityMessagesAdapter>
        implements HeaderProvider, ResultCallback, DiscussionScreen, ContentMarker, ResultListener {
    public CorrelatorProvider correlatorProvider;

    /**
     * Every key below is prefixed with this class's name, so its entries cannot clash with keys
     * other screens put into the same Bundle or Intent. This dialog tag is built with concat and
     * has no dot separator, unlike the keys that follow.
     */
    public static final String deleteConfirmationDialogTag =
            CommunityMessagesLinearFragment.class.getName().concat("DELETE_CONFIRMATION_DIALOG");
    public static final String urlKey = CommunityMessagesLinearFragment.class.getName() + ".URL";
    public static final String pendingItemKey =
            CommunityMessagesLinearFragment.class.getName() + ".PENDING_ITEM";
    public static final String textKey =
            CommunityMessagesLinearFragment.class.getName() + ".TEXT";
    public static final String replyItemIdKey =
            CommunityMessagesLinearFragment.class.getName() + ".REPLY_ITEM_ID";
    public static final String groupTypeKey =
            CommunityMessagesLinearFragment.class.getName() + ".GROUP_TYPE";
    public static final String groupTitleKey =
            CommunityMessagesLinearFragment.class.getName() + ".GROUP_TITLE";
    public static final String topicTitleKey =
            CommunityMessagesLinearFragment.class.getName() + ".TOPIC_TITLE";
    public static final String isTopicReplyKey =
            CommunityMessagesLinearFragment.class.getName() + ".IS_TOPIC_REPLY";
    public static final String imagesKey =
            CommunityMessagesLinearFragment.class.getName() + ".IMAGES";
    public static final String scrollDirectionKey =
            CommunityMessagesLinearFragment.class.getName() + ".SCROLL_DIRECTION";
    public static final String groupIdKey =
            CommunityMessagesLinearFragment.class.getName() + ".GROUP_ID";
    public static final String messageIdKey =
            CommunityMessagesLinearFragment.class.getName() + ".MESSAGE_ID";
    public static final String topicIdKey =
            CommunityMessagesLinearFragment.class.getName() + ".TOPIC_ID";
    public static final String authorKey =
            CommunityMessagesLinearFragment.class.getName() + ".AUTHOR";
    public static final String booleanFlagKey =
            CommunityMessagesLinearFragment.class.getName() + ".BOOLEAN_FLAG";
    public static final String adsCountCommunityMessagesBannerKey =
            CommunityMessagesLinearFragment.class.getName() + ".ADS_COUNT_COMMUNITY_MESSAGES_BANNER";
    public static final String adsCountCommunityMessagesNativeKey =
            CommunityMessagesLinearFragment.class.getName() + ".ADS_COUNT_COMMUNITY_MESSAGES_NATIVE";
    public static final String adsZdCoreContentUrlKey =
            CommunityMessagesLinearFragment.class.getName() + ".ADS_ZD_CORE_CONTENT_URL";
    public static final String lockFlagKey =
            CommunityMessagesLinearFragment.class.getName() + ".LOCK_FLAG";

    /*
     * Instance State
     */
    public static final String scrollDownKey =
            CommunityMessagesLinearFragment.class.getName() + ".SCROLL_DOWN";
    public static final String isPreviewEnabledKey =
            CommunityMessagesLinearFragment.class.getName() + ".IS_PREVIEW_ENABLED";

    public static final String messageKey =
            CommunityMessagesLinearFragment.class.getName() + ".MESSAGE";
    public static final String taggingWidgetIdKey =
            CommunityMessagesLinearFragment.class.getName() + ".TAGGING_WIDGET_ID";

    public static final String pendingScrollKey = CommunityMessagesLinearFragment.class.getName()
            + ".PENDING_SCROLL";

    /**
     * Obtained from the host in onAttach and again in onCreateView, and set to null in
     * onDestroyView. Code that runs between those points, such as shareText, must allow for null.
     */
    public CustomTabsProvider navigationHelper;
    /**
     * Created in onViewCreated. It receives the request code and params forwarded from
     * onAuthResultReceived and onAuthError, and its pending messages are cleared in onDestroyView.
     */
    public FragmentMessageHandler messageHandler;
    /**
     * Read from saved state in preference to the arguments in onCreate, and written back in
     * onSaveInstanceState. Most methods dereference it without a null check, so it must be present
     * in the arguments of a fresh fragment.
     */
    public Topic2 topic;
    public boolean isReadOnly;
    /**
     * The topics the user follows, as loaded for a signed-in user. Null means not yet known, which
     * makes onPrepareMenuItems disable the follow item. After sign-out it is ItemKeySet.EMPTY
     * rather than null.
     */
    public ItemKeySet followStatus;
    public IdSetFilter filterOrder = IdSetFilter.EMPTY;
    public MessageIdSetFilter sortOrder = MessageIdSetFilter.EMPTY;
    public ComposeMessageLayout composeLayout;
    public FileChooserHandler imagePicker;
    /**
     * A page and offset still to scroll to. It is set by setPendingPosition, survives rotation
     * under pendingScrollKey, and is cleared only when scrollToPendingPosition finds it in the
     * adapter.
     */
    public MessageRange pendingPosition;
    public View loadingView;
    public RotateImageView expandArrow;
    /**
     * A result returned by the search screen. It is stored in onChildActivityResult and consumed
     * once in onResume, which sets it back to null.
     */
    public MessagesFilterResult filterResult;
    public CommunityDiscussionFilter trackingParams;
    public Group2 sourceParams;
    public CommunityMessagesLinearLoader linkHelper;
    public VideoOverlayDecoration itemDecoration;
    public CommunityMessagesLoader interactionHelper;

    /** The topic's sponsored video with the link it came from, once loaded. */
    public VideoPair pendingRequest;
    /**
     * The sign-in state last acted on. updateLoaderState compares against it, so the account-bound
     * loaders are only restarted or destroyed when that state actually flips.
     */
    public boolean isLoggedIn;
    public LocalBroadcastManager broadcastManager;
    public CustomSnackbar snackbar;
    public boolean hasNativeAds;
    public boolean hasBannerAds;
    /**
     * When true, loadAdsAndCounters asks loader 173 for one more unit of the count it calls
     * bannerCount.
     */
    public boolean isAdCountEnabled;
    /**
     * The flag last passed to loadTopicByUrl, kept across rotation under scrollDownKey.
     */
    public boolean scrollDown;
    public SpacingItemDecoration2 dividerDecoration;
    public boolean isVaccinesTopic;
    public LinkPreviewController composeState;
    /**
     * Starts at 2 and is replaced by the value restored in onCreate. State 1 turns the expand
     * arrow to 180 degrees; any other value leaves it at 0 degrees.
     */
    public int expandState = 2;
    /**
     * Only 0 or 1, because onCreate clamps every other remote value to 0. Mode 1 skips loader 162,
     * changes the counts sent to loader 173, and makes createAdapter pass false for its visibility
     * flag.
     */
    public int pageLoadMode = 0;
    public final ArrayList<Uri> attachments = new ArrayList<>();
    /** The topic's related articles (MessageCallbacks' default kind fills it; one may become the header). */
    public final ArrayList<ArticleMeta> articleMetas = new ArrayList<>();

    // holds lp config status
    public boolean isLpEnabled = false;

    public final MessageCallbacks composeLoaderCallback = new MessageCallbacks(this, 4);
    public final ErrorReceiver syncReceiver = new ErrorReceiver(
            2, new CommunityMessagesListener(this, 0));
    public final CommunityMessagesLinearCallbacks replyListener = new CommunityMessagesLinearCallbacks(this, 4);
    public final DiscussionCallbacks actionListener = new DiscussionCallbacks(this, 5);

    /**
     * Receives the files picked through imagePicker, which restores it as its callback in
     * onViewCreated. It appends each Uri to the compose layout's attachment list.
     */
    public final ValueCallback filePathCallback = new ValueCallback() {
        @Override
        public final void onReceiveValue(Object value) {
            Uri uri = (Uri) value;
            ComposeMessageLayout layout = CommunityMessagesLinearFragment.this.composeLayout;
            // Picks are dropped while the compose layout is missing or disabled (setSendingState
            // disables it during a send), and when the picker returns a null Uri.
            if (layout != null && layout.isEnabled() && uri != null) {
                ConsentListAdapter2 attachmentsAdapter = layout.attachmentAdapter;
                ArrayList items = (ArrayList) attachmentsAdapter.items;
                // The size is taken before the add so that it is the index of the new item. With 2
                // attachments, the Uri lands at index 2 and notifyItemInserted(2) animates just
                // that row.
                int size = items.size();
                items.add(uri);
                attachmentsAdapter.notifyItemInserted(size);
                layout.updateAttachmentVisibility();
                layout.updateSendButton();
            }
        }
    };

    public final DiscussionCallbacks onOpenUrlListener = new DiscussionCallbacks(this, 0);
    public final MessageCallbacks onOpenUserListener = new MessageCallbacks(this, 0);
    public final DetailCallbacks onMenuListener = new DetailCallbacks(this, 0);
    public final CommunityMessagesLinearCallbacks pinnedRepliesCallback = new CommunityMessagesLinearCallbacks(this, 0);
    public final DiscussionCallbacks pendingReplyCallback = new DiscussionCallbacks(this, 1);
    public final MessageCallbacks sendMessageCallback = new MessageCallbacks(this, 1);
    public final NativeAdLoaderCallbacks loadCountCallback = new NativeAdLoaderCallbacks(this);
    public final BannerAdLoaderCallbacks adsLoadCallback = new BannerAdLoaderCallbacks(this);
    public final DetailCallbacks likeCallback = new DetailCallbacks(this, 1);
    public final DiscussionCallbacks topicLoadCallback = new DiscussionCallbacks(this, 2);
    public final MessageCallbacks topicDetailCallback = new MessageCallbacks(this, 2);
    public final DetailCallbacks groupLoadCallback = new DetailCallbacks(this, 2);
    public final CommunityMessagesLinearCallbacks replyLoadCallback = new CommunityMessagesLinearCallbacks(this, 2);
    public final DiscussionCallbacks replyCountCallback = new DiscussionCallbacks(this, 3);
    public final PaddingLayoutChangeListener layoutChangeListener =
            new PaddingLayoutChangeListener(this, 1);
    public final InstallerLoaderCallbacks lifecycleCallbacks;
    public final CommunityMessagesListener bottomBarListener;
    public final CommunityMessagesListener scrollListener;
    public final MessageCallbacks pageChangeListener;
    public final DetailCallbacks attachmentListener;
    public final CommunityMessagesListener messageClickListener;
    public final CommunityMessagesLinearCallbacks loadedDataCallback;
    public final RequestActionsFragment impressionTracker;
    public final DiscussionCallbacks viewHolderListener;

    /**
     * These callbacks are created here rather than where they are declared, but they belong to the
     * same set of listener objects that onAdapterAttached, onStart and the loader calls hand out.
     */
    public CommunityMessagesLinearFragment() {
        CommunityMessagesListener listener = new CommunityMessagesListener(this, 1);
        lifecycleCallbacks = new InstallerLoaderCallbacks(listener);
        bottomBarListener = new CommunityMessagesListener(this, 2);
        scrollListener = new CommunityMessagesListener(this, 3);
        pageChangeListener = new MessageCallbacks(this, 3);
        attachmentListener = new DetailCallbacks(this, 3);
        messageClickListener = new CommunityMessagesListener(this, 4);
        loadedDataCallback = new CommunityMessagesLinearCallbacks(this, 3);
        impressionTracker = new RequestActionsFragment();
        viewHolderListener = new DiscussionCallbacks(this, 4);
    }

    /**
     * When the auth state syncs (shouldSync(1)), the ignore or un-ignore command runs at once,
     * with 16 for ignore and 32 for un-ignore, and only an ignore is tracked. Otherwise the author
     * and flag are nested in a Bundle under pendingItemKey and sent as request 8. onResult's case
     * 8 unpacks them and calls this method again.
     */
    public final void ignoreUser(Author author, boolean ignore) {
        if (presenter.getAuthState().shouldSync(1)) {
            Account account = presenter.getAuthState().account;
            new AuthorRecordUpdateOrInsertCommand(account, ignore ? 16 : 32, author).execute(requireContext(), null);
            if (ignore) {
                TrackingManager tracker = getTracker();
                tracker.dispatchEvent(null, "Ignore_user",
                        tracker.buildScreenParams("Community", "Discussion_detail"));
            }
            return;
        }
        Bundle args = new Bundle(2);
        args.putParcelable(authorKey, author);
        args.putBoolean(booleanFlagKey, ignore);
        Bundle params = new Bundle(1);
        params.putBundle(pendingItemKey, args);
        executeRequest(8, 0, params);
    }

    @Override
    public final void onAuthResultReceived(int requestCode, Bundle params) {
        // The auth flow may have changed the sign-in state, so the account-bound loaders are
        // brought in line before the original request is replayed.
        updateLoaderState(presenter.getAuthState(), loader2.LoaderManager.getInstance(this));
        messageHandler.sendWithBundle(requestCode, params);
    }

    /**
     * Works only on a change of sign-in state. On sign-in, followStatus becomes null until the
     * reloads finish, loader 160 restarts for the current topic, and loaders 169 and 170 restart
     * for the new user id. On sign-out, loaders 160, 161, 169 and 170 are destroyed and the three
     * sets are reset to their non-null EMPTY values.
     */
    public final void updateLoaderState(AccountSettings settings, loader2.LoaderManager2 lm) {
        boolean accountSynced = settings.shouldSync(1);
        if (isLoggedIn == accountSynced) return;
        isLoggedIn = accountSynced;
        if (settings.shouldSync(1)) {
            followStatus = null;
            Topic2 async = topic;
            long uid = settings.userId;
            if (async != null) {
                lm.restartLoader(160, createTopicArgs(uid, async), pendingReplyCallback);
            }
            Bundle b = new Bundle(1);
            b.putLong(IntentActions.USER_ID, uid);
            lm.restartLoader(169, b, replyLoadCallback);
            lm.restartLoader(170, b, replyCountCallback);
            return;
        }
        NavigationUtils.destroyLoader(lm, 160);
        NavigationUtils.destroyLoader(lm, 161);
        NavigationUtils.destroyLoader(lm, 169);
        NavigationUtils.destroyLoader(lm, 170);

        followStatus = ItemKeySet.EMPTY;
        filterOrder = IdSetFilter.EMPTY;
        sortOrder = MessageIdSetFilter.EMPTY;
    }

    /**
     * Only a failed sign-in for request 3 (sending a message) gets a reply. It sends code 4, the
     * same code onResult's case 4 uses to take the compose bar out of its sending state, so the
     * send spinner is not left running.
     */
    @Override
    public final void onAuthError(int requestCode) {
        if (requestCode != 3) {
            return;
        }
        messageHandler.sendWithBundle(4, Bundle.EMPTY);
    }

    @Override
    public final void onAccountReady(AccountProfile profile) {
        updateLoaderState(presenter.getAuthState(), loader2.LoaderManager.getInstance(this));
    }

    @Override
    public final void onAccountValidated(AccountProfile profile, AccountSettings settings) {
        // Unlike onAccountReady, this also refreshes the inline video data. When that feature is
        // off remotely, it tears down loader 171 on the androidx LoaderManager.
        loader2.LoaderManager2 lm = loader2.LoaderManager.getInstance(this);
        updateLoaderState(settings, lm);
        if (RemoteConfigReader.getProvider(requireContext()).isCommunityInlineVideosEnabled()) {
            CommunityMessagesLoader helper = this.interactionHelper;
            if (helper != null) {
                helper.loadWithAccount(presenter.getAuthState().account, topic.ctaText, true);
            }
            return;
        }
        NavigationUtils.destroyLoader(LoaderManager.getInstance(this), 171);
    }

    @Override
    public final void onCreateMenuItems(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_community, menu);
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_search_in_topic) {
            Intent intent = new Intent(getContext(), SearchPromptActivity.class);
            intent.putExtra(SearchPromptActivity.AUTOCOMPLETE_ENABLED_KEY, false);
            intent.putExtra(SearchPromptActivity.SEARCH_HINT_KEY,
                    getString(R.string.search_forum_hint));
            intent.putExtra(SearchPromptActivity.TRACKING_ACTION_KEY, trackingParams);
            handleActivityResult(REQUEST_CODE_SEARCH_PROMPT, intent);
            return true;
        } else if (id == R.id.menu_follow) {
            // The value is true when the topic is not yet followed, so the action toggles: it
            // follows an unfollowed topic and unfollows a followed one. If followStatus is null
            // the value would be false, but onPrepareMenuItems keeps the item disabled in that
            // case.
            boolean isFollowed = (followStatus != null) && !followStatus.containsItem(topic);
            // This check uses shouldSync(2). When it fails, the choice is kept under
            // pendingItemKey and sent as request 2, which onResult's case 2 carries out.
            if (presenter.getAuthState().shouldSync(2)) {
                setFollowState(topic, isFollowed);
            } else {
                Bundle args = new Bundle(1);
                args.putBoolean(pendingItemKey, isFollowed);
                executeRequest(2, 4, args);
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onPrepareMenuItems(Menu menu) {
        // Update follow menu
        MenuItem menuItem = menu.findItem(R.id.menu_follow);
        // Both menu items are hidden while topic.visible is true, the same flag updateTopicState
        // uses to hide the expand arrow. Until the follow set and the topic are known, the follow
        // item stays visible but disabled.
        if ((followStatus != null) && (topic != null)) {
            menuItem.setVisible(!topic.visible);
            if (followStatus.containsItem(topic)) {
                menuItem.setTitle(R.string.menu_unfollow_topic);
                menuItem.setIcon(R.drawable.ic_unfollow_topic);
            } else {
                menuItem.setTitle(R.string.menu_follow_topic);
                menuItem.setIcon(R.drawable.ic_follow_topic);
            }
            menuItem.setEnabled(true);
        } else {
            menuItem.setVisible(true);
            menuItem.setEnabled(false);
        }
        // Show search menu
        menuItem = menu.findItem(R.id.menu_search_in_topic);
        if (topic != null) {
            menuItem.setVisible(!topic.visible);
            menuItem.setEnabled(true);
        } else {
            menuItem.setVisible(true);
            menuItem.setEnabled(false);
        }
    }

    @Override
    public final String getSubtitle() {
        return "Discussion_detail";
    }

    @Override
    public final String getDescription() {
        return "Community";
    }

    @Override
    public final void onChildActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the four request codes of this screen; any other code is offered to imagePicker
        // first and reaches super only if the picker does not claim it.
        switch (requestCode) {
            case REQUEST_CODE_SEARCH_PROMPT:
                if (resultCode == Activity.RESULT_OK) {
                    // The search prompt only collects the query. The full search screen is then
                    // opened with the prompt's settings again in SEARCH_PROMPT_CONFIG, so it can
                    // reopen the same prompt for this topic and group.
                    Intent i = new Intent(getContext(), SearchActivity.class);
                    i.putExtra(SearchActivity.QUERY_TEXT,
                            data.getStringExtra(SearchPromptActivity.TEXT_KEY));
                    i.putExtra(SearchActivity.SEARCH_METHOD_EXTRA,
                            data.getStringExtra(SearchPromptActivity.SEARCH_METHOD_KEY));
                    i.putExtra(SearchActivity.PZN_ENTRY_TYPE, 16);
                    i.putExtra(SearchActivity.ITEM, topic);
                    i.putExtra(SearchActivity.GROUP, sourceParams);
                    Bundle hint = new Bundle();
                    hint.putBoolean(SearchPromptActivity.AUTOCOMPLETE_ENABLED_KEY, false);
                    hint.putString(SearchPromptActivity.SEARCH_HINT_KEY,
                            getString(R.string.search_forum_hint));
                    hint.putParcelable(SearchPromptActivity.TRACKING_ACTION_KEY, trackingParams);
                    i.putExtra(SearchActivity.SEARCH_PROMPT_CONFIG, hint);
                    handleActivityResult(REQUEST_CODE_SEARCH, i);
                }
                return;
            case REQUEST_CODE_SEARCH:
                if (resultCode == Activity.RESULT_OK) {
                    // The result is not acted on here but parked for onResume, which also runs
                    // after this callback.
                    MessagesFilterResult result = CommonUtils.getParcelableExtraCompat(
                            data, CommunitySearchMessagesFragment.ACTIVITY_RESULT_KEY, MessagesFilterResult.class);
                    if (result != null) {
                        filterResult = result;
                    }
                }
                return;
            case REQUEST_CODE_REPORT:
                if (resultCode == Activity.RESULT_OK) {
                    // The snackbar is parented to loadingView and anchored to the compose bar, the
                    // same pair that getListView and getAnchorView return.
                    StatusViews.showMessage(R.string.feedback_report_sent_message,
                            -1, 0, loadingView).setAnchorView(composeLayout).show();
                    Bundle extras = data.getExtras();
                    String violationType = extras != null
                            ? extras.getString(CommunityReportViolationActivity.EXTRA_VIOLATION_TYPE)
                            : null;
                    TrackingManager tracker = getTracker();
                    Topic2 t = topic;
                    LinkedHashMap params = tracker.buildDiscussionParams(
                            "Community",
                            "Discussion_detail",
                            t.category,
                            t.title,
                            null, t.pinned);
                    TrackingHelper.putIfNotEmpty("Violation_type", violationType, params);
                    tracker.dispatchEvent(null, "Report_violation", params);

                    // When the report screen returned extras, the list moves to the page holding
                    // the reported message, found by its GUID.
                    if (extras != null) {
                        String messageId = data.getStringExtra(
                                CommunityReportViolationActivity.EXTRA_ITEM_GUID);
                        scrollToMessage(messageId);
                    }
                }
                return;
            case REQUEST_CODE_ADD_EDIT_ENTRY:
                if (resultCode == Activity.RESULT_OK) {
                    String accountKey;
                    if (data == null) {
                        accountKey = CommunityEditEntryActivity.EXTRA_ACCOUNT;
                        accountKey = null;
                    } else {
                        accountKey = data.getStringExtra(CommunityEditEntryActivity.EXTRA_MESSAGE_ID);
                    }
                    scrollToMessage(accountKey);
                }
                return;
            default:
                // The image picker sees unknown request codes before super, so results for its own
                // requests are not lost to the base class.
                if (!imagePicker.onActivityResult(requestCode, resultCode, data)) {
                    super.onChildActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    @Override
    public final void onChildPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        imagePicker.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public final void onResultReceived(int requestId, Bundle result) {
        // Only request 18 is handled; its result carries the message under "MESSAGE", and a
        // missing Bundle or message does nothing.
        if (requestId == 18) {
            Message2 message;
            if (result == null) {
                message = null;
            } else {
                message = AppHelpers.getParcelableCompat(result, "MESSAGE", Message2.class);
            }
            if (message != null) {
                startMessageAction(message);
            }
        }
    }

    @Override
    public final void onResultCancelled(int requestId, Bundle result) {
    }

    /**
     * The codes here are the request codes this class passes to executeRequest (1, 2, 3, 8) and to
     * messageHandler (4). A null Bundle is ignored, so every case may read from data.
     */
    @Override
    public final void onResult(int what, Bundle data) {
        if (data == null) {
            return;
        }
        switch (what) {
            case 1:
                startReportViolation(AppHelpers.getParcelableCompat(data, pendingItemKey, Message2.class));
                break;
            case 2:
                if (topic != null) {
                    boolean follow = data.getBoolean(pendingItemKey);
                    setFollowState(topic, follow);
                }
                break;
            case 3:
                if (getHost() != null) {
                    // Request 3 carries the Bundle built in sendNewMessage, which becomes loader
                    // 161's arguments as they are.
                    setSendingState(true);
                    loader2.LoaderManager.getInstance(this).initLoader(161, data, sendMessageCallback);
                }
                break;
            case 4:
                if (getHost() != null) {
                    setSendingState(false);
                }
                break;
            case 8: {
                Bundle pending = data.getBundle(pendingItemKey);
                // Unlike the other cases, the nested Bundle is read without a null check. It
                // relies on ignoreUser having stored it under pendingItemKey.
                if (getHost() != null) {
                    ignoreUser(AppHelpers.getParcelableCompat(pending, authorKey, Author.class),
                            pending.getBoolean(booleanFlagKey));
                }
                break;
            }
            case 9: {
                loader2.LoaderManager2 lm = loader2.LoaderManager.getInstance(this);
                // Loader 176 starts only when none is registered, so repeating request 9 while one
                // runs does nothing.
                if (lm.getLoader(176) == null) {
                    lm.initLoader(176, data, loadedDataCallback);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final ScreenSourceContext getTrackingInfo() {
        ScreenSourceContext context = new ScreenSourceContext(getParentTrackingInfo());
        context.subSource = "community";
        return context;
    }

    @Override
    public final void onPageLoaded(CommunityMessagesAdapter adapter,
                                   Loader loader, Outcome type, FeedPage page) {
        // Both branches hand the page to super. Only a non-null page is followed by an attempt to
        // reach pendingPosition, because only then can new rows contain the target.
        if (page != null) {
            super.onPageLoaded(adapter, loader, type, page);
            scrollToPendingPosition();
        } else {
            super.onPageLoaded(adapter, loader, type, page);
        }
    }

    @Override
    public final boolean isItemSelectable(int position) {
        if (getHost() == null) {
            return false;
        }
        Account user = presenter.getAuthState().account;
        Topic2 t = topic;
        Bundle args = new Bundle(3);
        args.putParcelable(CommunityMessagesArgs.USER_EXTRA, user);
        args.putInt(CommunityMessagesArgs.PAGE_EXTRA, position);
        args.putParcelable(CommunityMessagesArgs.TOPIC_EXTRA, t);
        startLoader(args);
        return true;
    }

    @Override
    public final Loader createLoader(Bundle args) {
        Account account = AppHelpers.getParcelableCompat(args, CommunityMessagesArgs.USER_EXTRA, Account.class);
        Topic2 t = AppHelpers.getParcelableCompat(args, CommunityMessagesArgs.TOPIC_EXTRA, Topic2.class);
        return new CodedTextLoader(getContext(), account, t.groupType, t.subtitle, t.shortTitle,
                t.pinned, hasNativeAds, args.getInt(CommunityMessagesArgs.PAGE_EXTRA));
    }

    public final void onUserChanged(long userId, boolean changed) {
        LoaderManager lm = LoaderManager.getInstance(this);
        if (RemoteConfigReader.getProvider(requireContext()).isCommunityInlineVideosEnabled()) {
            CommunityMessagesLoader helper = this.interactionHelper;
            if (helper != null) {
                helper.loadWithAccount(presenter.getAuthState().account, topic.ctaText, true);
            }
        } else {
            NavigationUtils.destroyLoader(lm, 171);
        }
        // The ad loaders are restarted by force here, so their requests are rebuilt after the user
        // change.
        loadAdsAndCounters(loader2.LoaderManager.getInstance(this), true);
    }

    /**
     * Locks navigation through setNavigationLocked before starting loader 168. onViewCreated locks
     * it again when it finds loader 168 still running after rotation.
     */
    public final void startMessageAction(Message2 data) {
        if (getHost() == null) return;
        String item = data.messageId;
        setNavigationLocked(true);
        Account account = presenter.getAuthState().account;
        Bundle args = new Bundle(3);
        args.putParcelable(CommunityMessagesArgs.USER_EXTRA, account);
        args.putString(messageIdKey, data.messageId);
        args.putString(groupTypeKey, GroupTypeCodec.toGroupTypeName(data.messageType));
        loader2.LoaderManager.getInstance(this).initLoader(168, args, groupLoadCallback);
    }

    public final Bundle createTopicArgs(long uid, Topic2 topic) {
        Bundle args = new Bundle(2);
        args.putLong(IntentActions.USER_ID, uid);
        args.putParcelable(CommunityMessagesArgs.TOPIC_EXTRA, topic);
        return args;
    }

    /**
     * Loads messages of the group of the given topic.
     *
     * @param loaderId id of the loader to start.
     * @param topic    an item to load messages for.
     */
    public final void loadGroupMessages(int loaderId, Topic2 topic) {
        Bundle args = new Bundle(2);
        String groupId = topic.slug;
        args.putString(groupIdKey, groupId);
        AccountSettings settings = presenter.getAuthState();
        if (settings.shouldSync(1)) {
            args.putParcelable(CommunityMessagesArgs.USER_EXTRA, settings.account);
        }
        setNavigationLocked(true);
        loader2.LoaderManager.getInstance(this).initLoader(loaderId, args, topicDetailCallback);
    }

    /**
     * Builds the arguments for loader 161. Without a quote, the reply targets the topic
     * (topic.subtitle and its group type); with a quote, it targets the quoted message's id and
     * type. When the auth state does not allow a send (shouldSync(2)), the Bundle travels as
     * request 3 and onResult starts the same loader later.
     */
    public final void sendNewMessage(Message2 quote, CharSequence text, Uri[] attachments) {
        setSendingState(true);
        if (getHost() == null) return;
        AccountSettings settings = presenter.getAuthState();
        Account account = settings.account;
        Topic2 topic = this.topic;
        String groupType;
        LinkPreviewController state = composeState;
        // The preview flag sent with the message is true only while the compose controller still
        // holds an unresolved URL.
        boolean isLinkPreviewEnabled = state != null && state.hasUnresolvedUrl();

        Bundle bundle = new Bundle();
        // The text is stored as a plain String copy, so later edits in the compose field do not
        // change the queued request.
        bundle.putCharSequence(textKey, text.toString());
        bundle.putParcelableArray(imagesKey, attachments);

        bundle.putParcelable(CommunityMessagesArgs.USER_EXTRA, account);
        bundle.putString(groupTitleKey, topic.category);
        bundle.putString(topicTitleKey, topic.title);

        if (quote == null) {
            bundle.putString(replyItemIdKey, topic.subtitle);
            groupType = GroupTypeCodec.toGroupTypeName(topic.groupType);
            bundle.putString(groupTypeKey, groupType);
        } else {
            bundle.putString(replyItemIdKey, quote.messageId);
            groupType = GroupTypeCodec.toGroupTypeName(quote.messageType);
            bundle.putString(groupTypeKey, groupType);
        }

        bundle.putBoolean(isPreviewEnabledKey, isLinkPreviewEnabled);

        if (settings.shouldSync(2)) {
            setSendingState(true);
            loader2.LoaderManager.getInstance(this).initLoader(161, bundle, sendMessageCallback);
        } else {
            executeRequest(3, 4, bundle);
        }
    }

    /**
     * Passes the pinned flag, the "Locked" label and topic.visible to the compose layout. The
     * arrow is hidden when topic.visible is true, and the options menu is invalidated so
     * onPrepareMenuItems re-reads the topic.
     */
    public final void updateTopicState(Topic2 topic) {
        boolean hidden = topic.visible;
        boolean isLocked = CommonUtils.containsLabel(topic, "Locked");
        composeLayout.updateViewState(topic.pinned, isLocked, hidden);
        expandArrow.setVisibility(hidden ? View.GONE : View.VISIBLE);
        requireActivity().invalidateOptionsMenu();
    }

    public final void shareText(String url) {
        CustomTabsProvider provider = navigationHelper;
        // navigationHelper is null between onDestroyView and onCreateView; the handler then gets
        // no custom tab observer.
        CustomTabsLifecycleObserver observer =
                provider != null ? provider.getCustomTabsConnector() : null;

        DeepLinkHandler handler = new DeepLinkHandler();
        handler.setUrl(url);
        handler.setProviderData(this);
        handler.setCustomTabConfig(observer);
        handler.setType("android_app_community");

        Intent intent = handler.buildViewIntent(requireContext());
        // buildViewIntent can return null, and in that case nothing is started.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        navigationHelper = 
                CommonUtils.requireCallbackHost(this, CustomTabsProvider.class);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        // Always read from the arguments, because this flag is not written to saved state.
        isReadOnly = args.getBoolean(CommunityMessagesArgs.FROM_GROUP_DETAILS_EXTRA);

        // After a restart, the group and topic come from onSaveInstanceState rather than the
        // arguments, so the values held at save time win.
        Bundle source = savedInstanceState == null ? args : savedInstanceState;
        sourceParams = AppHelpers.getParcelableCompat(
                source, CommunityMessagesArgs.GROUP_EXTRA, Group2.class);
        topic = AppHelpers.getParcelableCompat(
                source, CommunityMessagesArgs.TOPIC_EXTRA, Topic2.class);

        // The search prompt's tracking action: a search inside this discussion's group, tracked as
        // the discussion filter under Community / Discussion_detail.
        trackingParams = new CommunityDiscussionFilter(
                topic.category,
                "Community",
                "Discussion_detail",
                null);
        Context context = requireContext();
        hasNativeAds = RemoteConfigReader.getProvider(context).isCommunityDiscussionCommerceTagsDisclaimerEnabled();
        hasBannerAds = RemoteConfigReader.getProvider(context).isCommunityDiscussionContentDisclaimerEnabled();
        isAdCountEnabled = RemoteConfigReader.getProvider(context).isCommunityDiscussionBannerAd320x50Enabled();
        int loadMode = RemoteConfigReader.getProvider(context).getCommunityDiscussionFirstAdType();
        // Remote values other than 0 and 1 fall back to 0, so pageLoadMode is always one of the
        // two modes loadAdsAndCounters and createAdapter expect.
        if (loadMode == 0 || loadMode == 1) {
            pageLoadMode = loadMode;
        } else {
            pageLoadMode = 0;
        }
        isVaccinesTopic = CommonUtils.containsLabel(topic, "Vaccines");

        if (savedInstanceState != null) {
            scrollDown = savedInstanceState.getBoolean(scrollDownKey);
            int mode = 2;
            String scrollMode = savedInstanceState.getString(scrollDirectionKey);
            // A missing or empty saved value keeps mode 2. A non-empty one replaces it, and an
            // exception during that step also leaves 2.
            if (!TextUtils.isEmpty(scrollMode)) {
                try {
                    mode = com.lansano.otpublishers.headless.Internal.Helper.b_2.G(scrollMode);
                } catch (Exception ex) {
                    mode = 2;
                }
            }
            expandState = mode;
        }

        // get account's profile object
        AccountProfile profile = getAccountProfile();

        if (RemoteConfigReader.isSetting47Enabled(requireContext())) {
            isLpEnabled = profile.hasAccount() ? profile.getBoolean(
                    profile.account, "lp_enabled", true) : true;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Fetched again because onDestroyView clears it, and a view can be recreated without a new
        // onAttach.
        navigationHelper = 
                CommonUtils.requireCallbackHost(this, CustomTabsProvider.class);
        View v = super.onCreateView(inflater, container, savedInstanceState);
        CommonUtils.requireCallbackHost(this, ActionBarHelper.class)
                .setupToolbar((Toolbar) v.findViewById(R.id.toolbar));
        composeLayout = v.findViewById(R.id.compose_layout);
        loadingView = v.findViewById(R.id.loading_view);
        expandArrow = v.findViewById(R.id.expand_arrow);
        // Runs before onViewCreated, so the compose layout and arrow match the topic before any
        // loader returns.
        updateTopicState(topic);

        // init tagging args
        Bundle args = new Bundle(3);

        // init widget id
        String id = requireContext().getString(R.string.taggingWidgetIdKey);

        // update values
        args.putString(taggingWidgetIdKey, id);
        // Loader 175 gets the tagging widget id, the current account and SHOW_ACTION, and
        // composeLoaderCallback receives the results.
        args.putParcelable(IntentActions.ACCOUNT, presenter.getAuthState().account);
        args.putBoolean(IntentActions.SHOW_ACTION, true);

        loader2.LoaderManager.getInstance(this).initLoader(175, args, composeLoaderCallback);
        return v;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Pending messages are cleared so that none are delivered against a destroyed view.
        // navigationHelper is set again in onCreateView.
        messageHandler.clearPendingMessages();
        // Removes the listener added in onViewCreated, so a recreated view does not end up with a
        // second copy.
        composeLayout.removeOnLayoutChangeListener(layoutChangeListener);
        navigationHelper = null;
        RequestActionsFragment tracker = impressionTracker;
        tracker.runRetry();
        tracker.unregisterAll();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The reading position is saved only for a signed-in user (userId > 0) with a known topic
        // and at least one cached page.
        impressionTracker.runRetryAlt();
        AccountSettings settings = presenter.getAuthState();
        long userId = settings.userId;
        if (topic != null && userId > 0L) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            CommunityMessagesAdapter a = adapter;
            if (lm instanceof LinearLayoutManager && a != null && a.getSelected().pages.size() > 0) {
                // The first fully visible row is preferred. If no row is fully visible (for
                // example, one tall message fills the screen), the first partly visible row is
                // used instead.
                int pos = ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    pos = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                }
                if (pos != RecyclerView.NO_POSITION) {
                    // The adapter maps the row back to a message position. A negative result, such
                    // as when no earlier message row exists, saves nothing.
                    int prevItem = a.findPreviousMessagePosition(pos);
                    if (prevItem >= 0) {
                        new SaveRecordPositionCommand(userId,
                                topic.subtitle,
                                GroupTypeCodec.toGroupTypeName(topic.groupType),
                                new PositionData(prevItem, -1, -1))
                                .execute(getContext(), null);
                    }
                }
            }
        }
        // Paired with the registration at the end of onResume, so the sync receiver is only
        // registered while the fragment is resumed.
        broadcastManager.unregisterReceiver(syncReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        messageHandler.resume();
        impressionTracker.runReload();
        MessagesFilterResult result = this.filterResult;
        if (result != null) {
            // The type chosen in the search screen selects the action: 1 report, 2 edit, 3 message
            // action, 4 send a reply, 5 ignore the author, 6 un-ignore the author. Unknown types
            // are only logged, and the result is cleared afterwards in every case, so it never
            // runs twice.
            switch (result.type) {
                case 1:
                    startReportViolation(result.sender);
                    break;
                case 2:
                    Message2 message = result.sender;
                    if (getHost() != null) {
                        CommunityEditEntryActivity.start(this, presenter.getAuthState().account,
                                topic, message);
                    }
                    break;
                case 3:
                    startMessageAction(result.sender);
                    break;
                case 4:
                    sendNewMessage(result.recipient,
                            result.text,
                            result.attachments);
                    break;
                case 5:
                    ignoreUser(result.sender.author, true);
                    break;
                case 6:
                    ignoreUser(result.sender.author, false);
                    break;
                default:
                    String text = "Unsupported messages filter result: " + result;
                    Log.e("com.zennezo.ui.fragment.discussion.CommunityMessagesLinearFragment", text);
                    break;
            }
            this.filterResult = null;
        }
        broadcastManager.registerReceiver(syncReceiver, new IntentFilter(
                IntentActions.BROADCAST_ACTION));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the picker's pending request along with the scroll target, expand state, topic,
        // group and scroll flag. onCreate and onViewCreated read these back, and the compose
        // controller adds its own state.
        outState.putParcelable(FileChooserHandler.PENDING_REQUEST_KEY, imagePicker.params);
        outState.putParcelable(pendingScrollKey, pendingPosition);
        outState.putString(scrollDirectionKey,
                com.lansano.otpublishers.headless.Internal.Helper.b_2.C(expandState));
        outState.putParcelable(CommunityMessagesArgs.TOPIC_EXTRA, topic);
        outState.putParcelable(CommunityMessagesArgs.GROUP_EXTRA, sourceParams);
        outState.putBoolean(scrollDownKey, scrollDown);

        if (composeState != null) composeState.saveState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The network callback lives from onStart to onStop, and the matching unregister is in
        // onStop.
        AbstractEncoder.registerNetworkCallback(requireActivity(), lifecycleCallbacks);
        impressionTracker.runRefresh();
    }

    @Override
    public final void onStop() {
        super.onStop();
        AbstractEncoder.unregisterNetworkCallback(requireActivity(), lifecycleCallbacks);
        impressionTracker.runPrivacy();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toggleMenuProvider(true);
        // Item animations are turned off for this list.
        recyclerView.setItemAnimator(null);
        // Add OnLayoutChangeListener to handle layout changes
        composeLayout.addOnLayoutChangeListener(layoutChangeListener);
        // Add listener to trigger request to send a new message
        composeLayout.setCallback(new CommunityMessagesLinearCallbacks(this, 1));
        // The picker must exist before restoreState, because onChildActivityResult,
        // onChildPermissionsResult and onSaveInstanceState all use it without a null check.
        imagePicker = new FileChooserHandler(
                new CustomTabWrapper(this, 5), 10, 177);
        imagePicker.restoreState(savedInstanceState, filePathCallback);
        messageHandler = new FragmentMessageHandler(this, 0);
        recyclerView.addOnScrollListener(new ScrollListener(this, 0));
        expandArrow.setOnClickListener(new ViewClickDispatcher(this, 28));
        int state = expandState;
        expandArrow.setDegree(state == 1 ? 180.0F : 0.0F);

        Context context = requireContext();
        broadcastManager = LocalBroadcastManager.getInstance(context);

        if (savedInstanceState == null) {
            pendingPosition = null;
        } else {
            pendingPosition = AppHelpers.getParcelableCompat(savedInstanceState, pendingScrollKey,
                    MessageRange.class);
        }
        loader2.LoaderManager2 lm = loader2.LoaderManager.getInstance(this);
        AccountSettings settings = presenter.getAuthState();
        isLoggedIn = settings.shouldSync(1);
        Bundle arg = requireArguments();
        long uid = settings.userId;
        // A fresh start with a positive PAGE_EXTRA jumps straight to that message position. For
        // example, position 45 becomes page 3, offset 5, and page 3 is loaded. Otherwise, a
        // signed-in user starts or reconnects loader 164 for the topic. After a restart without a
        // running loader 164, or for a signed-out user, the paginator is reset.
        if (savedInstanceState == null
                && arg.getInt(CommunityMessagesArgs.PAGE_EXTRA) > 0) {
            setPendingPosition(pageForPosition(arg.getInt(CommunityMessagesArgs.PAGE_EXTRA), 20));
        } else {
            if (uid > 0L && (savedInstanceState == null
                    || lm.getLoader(164) != null)) {
                lm.initLoader(164, createTopicArgs(uid, topic), topicLoadCallback);
            } else {
                paginator.reset();
            }
        }
        // Set compose message helper
        MessageControllerBuilder builder = new MessageControllerBuilder();
        builder.label = composeLayout.getEditText();
        builder.store = this;
        new CommunityMessagesListener(this, 5);
        builder.listener = new CommunityMessagesListener(this, 6);
        composeState = builder.buildMessageController();
        composeState.restoreState(savedInstanceState);

        // For a signed-in user, this starts loaders 160, 169 and 170, the same ones
        // updateLoaderState restarts after a sign-in. A signed-out user gets empty sets, and the
        // options menu is refreshed right away.
        if (settings.shouldSync(1)) {
            lm.initLoader(160, createTopicArgs(uid, topic), pendingReplyCallback);
            Bundle b = new Bundle(1);
            b.putLong(IntentActions.USER_ID, uid);
            lm.initLoader(169, b, replyLoadCallback);
            lm.initLoader(170, b, replyCountCallback);
            // Resume a message that is still being sent
            if (lm.getLoader(161) != null) {
                setSendingState(true);
                lm.initLoader(161, Bundle.EMPTY, sendMessageCallback);
            }
        } else {
            followStatus = ItemKeySet.EMPTY;
            filterOrder = IdSetFilter.EMPTY;
            sortOrder = MessageIdSetFilter.EMPTY;
            requireActivity().invalidateOptionsMenu();
        }
        loadAdsAndCounters(lm, true);
        // Loader 167 is skipped for topics labelled "Vaccines".
        if (!isVaccinesTopic) {
            Topic2 async = topic;
            Group2 temp = sourceParams;
            Bundle b = new Bundle(3);
            b.putParcelable(CommunityMessagesArgs.USER_EXTRA, settings.account);
            b.putParcelable(CommunityMessagesArgs.TOPIC_EXTRA, async);
            b.putParcelable(CommunityMessagesArgs.GROUP_EXTRA, temp);
            lm.initLoader(167, b, pinnedRepliesCallback);
        }

        // Reconnect to a running message action
        if (lm.getLoader(168) != null) {
            setNavigationLocked(true);
            lm.initLoader(168, null, groupLoadCallback);
        }

        // The helpers run their loaders on androidx's manager (their base takes it).
        interactionHelper = new CommunityMessagesLoader(this, context, LoaderManager.getInstance(this));
        linkHelper = new CommunityMessagesLinearLoader(this, context, LoaderManager.getInstance(this));

        // On first setup the inline video load is requested with false, whereas onAccountValidated
        // and onUserChanged pass true.
        if (RemoteConfigReader.getProvider(requireContext()).isCommunityInlineVideosEnabled()) {
            CommunityMessagesLoader helper = this.interactionHelper;
            if (helper != null) helper.loadWithAccount(
                    presenter.getAuthState().account, topic.ctaText, false);
        }
    }

    /**
     * Converts a zero-based message index into a one-based page and an in-page offset. With
     * pageSize 20, position 45 gives 45 / 20 + 1 = 3 and 45 % 20 = 5, and position 19 gives page
     * 1, offset 19. A pageSize of 0 throws ArithmeticException.
     */
    public static MessageRange pageForPosition(int position, int pageSize) {
        return new MessageRange(position / pageSize + 1, position % pageSize);
    }

    @Override
    public final void decorateRecyclerView(RecyclerView recyclerView) {
        Context c = recyclerView.getContext();
        Resources r = c.getResources();
        recyclerView.addItemDecoration(new SpacingItemDecoration(
                r.getDimensionPixelSize(R.dimen.forum_details_divider_height)));
        recyclerView.addItemDecoration(new SpacingDecoration(c, 0, 1));
        Resources res = c.getResources();

        int mobileVideoSpacing = res.getDimensionPixelSize(R.dimen.spacing_low);
        int webVideoSpacing = res.getDimensionPixelSize(R.dimen.spacing_low_plus);

        Drawable divider = CommonUtils.getDrawableCompat(c, R.drawable.dotted_divider);
        // The dotted divider decoration is kept in a field, so other code can reach it after the
        // list is built.
        recyclerView.addItemDecoration(dividerDecoration = new SpacingItemDecoration2(
                divider, mobileVideoSpacing, webVideoSpacing));

        // add horizontal spacing
        int rightSpacing = r.getDimensionPixelSize(R.dimen.video_ad_spacing);
        recyclerView.addItemDecoration(new CommunityInlineVideoItemDecoration(12, rightSpacing, 0, 0));
        int leftSpacing = r.getDimensionPixelSize(R.dimen.default_title_left_margin);
        recyclerView.addItemDecoration(new CommunityInlineVideoItemDecoration(4, leftSpacing, 0, 0));
        recyclerView.addItemDecoration(new SpacingItemDecoration(r, 10));

        itemDecoration = VideoOverlayDecoration.create(c);
        recyclerView.addItemDecoration(itemDecoration);
        // Add debug info if needed
        AdUtils.addDebugInfo(recyclerView);
    }

    @Override
    public final CommunityMessagesAdapter createAdapter(Context c) {
        ImageLoader loader = BitmapShaders.getImageLoader(this);
        boolean linkEnabled = false;

        if (isLpEnabled) linkEnabled = true;

        Topic2 async = topic;
        boolean nativeEnabled = hasNativeAds;
        boolean bannerEnabled = hasBannerAds;
        // Mode 1 makes the adapter's visibility flag false, the same mode in which
        // loadAdsAndCounters skips loader 162.
        boolean isVisible = pageLoadMode != 1;
        return new CommunityMessagesAdapter(c, loader,
                async, nativeEnabled, bannerEnabled, isVisible, linkEnabled,
                viewHolderListener, new CommunityMessagesListener(this, 7), sourceParams);
    }

    @Override
    public final String getPageSection() {
        return "community";
    }

    @Override
    public final int getLayoutId() {
        return 2131624164;
    }

    @Override
    public final String getFragmentTag() {
        return "com.zennezo.ui.fragment.discussion.CommunityMessagesLinearFragment";
    }

    @Override
    public final String getPageType() {
        return "discussion";
    }

    @Override
    public final String getCacheKey() {
        // The cached pages belong to one topic (as the tree screen keys them).
        return CommunityMessagesLinearFragment.class.getName() + ".PAGES." + topic.subtitle;
    }

    @Override
    public final Topic2 getTopic() {
        return topic;
    }

    @Override
    public final View getAnchorView() {
        return composeLayout;
    }

    @Override
    public final View getListView() {
        // Snackbars in this class use loadingView as their parent view, so this returns that view
        // rather than the RecyclerView.
        return loadingView;
    }

    /**
     * Scroll to the pending position.
     *
     * @return true if scrolled to the pending position.
     * @see #setPendingPosition(MessageRange)
     */
    public final boolean scrollToPendingPosition() {
        // The target stays pending when its row is not loaded yet, and onPageLoaded tries again
        // after each new page.
        MessageRange pending = pendingPosition;
        if (pending == null) return false;
        int pos = adapter.findItemPosition(pending);

        // When the topic is pinned, a match at row 1 scrolls to row 0 instead. Other positions are
        // used as found.
        if (pos == 1 && topic.pinned) {
            pos--;
        }
        if (pos >= 0) {
            pendingPosition = null;
            layoutManager.scrollToPositionWithOffset(pos, 0);
            return true;
        }
        return false;
    }

    @Override
    public final void onAdapterAttached(CommunityMessagesAdapter a) {
        // The adapter's fields of the same types (CommunityMessagesAdapter): the parcelable
        // action, the link handler, the gallery, the contact rows (ContactInfo taps) and the
        // related discussion rows (Topic2 taps).
        a.delegateListener = replyListener;
        a.discussionView = new LinkClickHandler(this, navigationHelper);
        a.tagLoader = new PhotoGalleryCallback(getContext(), 2);
        a.itemListener = onOpenUrlListener;
        a.messageListener = onOpenUserListener;
        // The rows' action callback (an ActionCallback) and link callback (an ObjectClickListener).
        a.viewState = actionListener;
        a.linkHandler = onMenuListener;
        a.onBannerCloseListener = bottomBarListener;
        a.onNativeCloseListener = scrollListener;
        a.nativeAdProvider = pageChangeListener;
        a.videoTracker = attachmentListener;
        a.actionHandler = messageClickListener;
    }

    /**
     * Repeating the current state does nothing. Otherwise the arrow rotates from its current angle
     * to 180 degrees for state 1, or 0 degrees for any other state, over the platform's short
     * animation time. The starting angle set in onViewCreated follows the same rule.
     */
    public final void setExpanded(int expandState) {
        if (this.expandState == expandState) {
            return;
        }
        this.expandState = expandState;
        float startDeg = expandArrow.getDegree();
        float endDeg = expandState == 1 ? 180f : 0f;
        ObjectAnimator a = ObjectAnimator.ofFloat(expandArrow,
                "degree", startDeg, endDeg);
        int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        a.setDuration(duration);
        a.addListener(new androidx.appcompat.widget.d_2(this, 5));
        a.start();
    }

    @Override
    public final void onScreenTracked() {
        TrackingManager tracker = getTracker();
        // The group and topic ids are put into the map first. The LinkedHashMap keeps that order,
        // and putAll replaces either entry if the screen params use the same key.
        String section = sourceParams.groupId;
        String pageId = topic.subtitle;
        LinkedHashMap map = new LinkedHashMap<>();
        map.put("internal_section", section);
        map.put("internal_page_id", pageId);
        map.putAll(tracker.buildScreenParams(getDescription(), getSubtitle()));
        tracker.dispatchEvent(null, "community_discussion_details_screen_view", map);
    }

    @Override
    public final void onFirstScreenView() {
        getTracker().trackScreenView(getActivity(), "Discussion_detail", "Community", null);
        TrackingManager tracker = getTracker();
        Topic2 t = topic;
        LinkedHashMap params = tracker.buildDiscussionParams(
                "Community",
                "Discussion_detail",
                t.category,
                t.title, null, null);
        tracker.dispatchEvent(null, "Discussion_view", params);
    }

    /**
     * Disables the compose bar while its progress indicator shows, and re-enables it afterwards.
     * Before the view exists it does nothing.
     */
    public final void setSendingState(boolean sending) {
        ComposeMessageLayout cl = composeLayout;
        if (cl != null) {
            cl.setProgressEnabled(sending);
            cl.setEnabled(!sending);
        }
    }

    public final void setNavigationLocked(boolean lock) {
        ((BaseMenuActivity) requireActivity()).setMenuItemVisible(lock);
    }

    /**
     * Passing the same reference does nothing, and null clears the target. A new target is
     * accepted only when it differs by equals and its start page is at least 1. For example,
     * MessageRange(3, 5) resets the paginator to page 1 and asks it for page 3, whereas a start of
     * 0 is ignored.
     */
    public final void setPendingPosition(MessageRange position) {
        MessageRange current = pendingPosition;
        if (current == position) return;
        if (position == null
                || (!position.equals(current) && position.start >= 1)) {
            pendingPosition = position;
            if (position != null) {
                paginator.page = 1;
                paginator.loadPage(position.start);
            }
        }
    }

    public final void setFollowState(Topic2 topic, boolean follow) {
        Account user = presenter.getAuthState().account;
        // Following runs TopicStateCommand with 16 and tracks a bookmark. Unfollowing runs the
        // leave command and tracks the removal. The confirming snackbar appears only while
        // loadingView exists.
        if (follow) {
            new TopicStateCommand(user, 16, topic).execute(getContext(), null);
            getTracker().trackBookmarkDiscussion("Discussion_detail",
                    topic.category, topic.title, topic.pinned);
        } else {
            TopicStateCommand.createLeave(user, topic).execute(getContext(), null);
            getTracker().trackRemoveBookmark("Discussion_detail",
                    topic.category, topic.title, topic.pinned);
        }
        View a = loadingView;
        if (a != null) {
            int message = follow ? R.string.follow_added : R.string.follow_deleted;
            StatusViews.createSnackbar(a, requireContext().getText(message), -1, 2)
                    .setAnchorView(composeLayout)
                    .show();
        }
    }

    /**
     * Without a group, only the group messages are loaded (loader 166) and no ad loaders start. In
     * mode 0, loader 162 is requested with the topic's ctaText and the counts become native 1,
     * banner 0; in mode 1 they stay native 0, banner 1. isAdCountEnabled adds 1 to banner, so mode
     * 0 without it gives banner 0 and skips loader 173, while mode 1 with it requests 2. When
     * forceRestart is false, a loader that is already registered is left alone.
     */
    public final void loadAdsAndCounters(loader2.LoaderManager2 lm, boolean forceRestart) {
        // Without a group only the group messages are loaded
        if (sourceParams == null) {
            loadGroupMessages(166, topic);
            return;
        }
        int bannerCount = 1;
        int nativeCount = 0;
        if (pageLoadMode != 1) {
            if (forceRestart || lm.getLoader(162) == null) {
                Bundle args = new Bundle(1);
                args.putString(adsZdCoreContentUrlKey, topic.ctaText);
                lm.restartLoader(162, args, loadCountCallback);
            }
            nativeCount = 1;
            bannerCount = 0;
        }
        if (isAdCountEnabled) bannerCount += 1;

        if (bannerCount > 0 && (forceRestart || lm.getLoader(173) == null)) {
            Bundle args = new Bundle(3);
            args.putInt(adsCountCommunityMessagesNativeKey, nativeCount);
            args.putInt(adsCountCommunityMessagesBannerKey, bannerCount);
            args.putString(adsZdCoreContentUrlKey, topic.ctaText);
            lm.restartLoader(173, args, adsLoadCallback);
        }
    }

    @Override
    public final void setMenuVisibility(boolean visible) {
        // A snackbar held here is shown again when the menu becomes visible and dismissed when it
        // is hidden, so it only appears while this fragment's menu is visible.
        super.setMenuVisibility(visible);
        BaseTransientBottomBar bar = snackbar;
        if (bar != null) {
            if (visible) {
                if (!bar.isShownOrQueued()) {
                    bar.show();
                }
            } else if (bar.isShownOrQueued()) {
                bar.dismiss();
            }
        }
    }

    /**
     * Empty or null ids are ignored. The cached pages are joined in ascending page order, searched
     * for the id, and the match's index is turned into a page relative to the first cached page.
     * For example, with 20 items per page, a first cached page of 3 and a match at index 45, page
     * 3 + 2 = 5 is loaded. An id that is not cached does nothing.
     */
    public final void scrollToMessage(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        int itemsPerPage = paginator.itemsPerPage;
        FeedPageCache cache = adapter.getSelected();
        // This version's page cache holds only the pages (the adapter adds its header rows).
        ArrayList list = new ArrayList<>();
        TreeMap pages = cache.pages;
        for (Integer key : (Set<Integer>) pages.keySet()) {
            list.addAll(((FeedPage) pages.get(key)).getItems());
        }
        int index = 0;
        while (true) {
            if (index >= list.size()) {
                index = -1;
                break;
            }
            if (TextUtils.equals(messageId, ((Message2) list.get(index)).messageId)) {
                break;
            }
            index++;
        }
        if (index >= 0) {
            int page = index / itemsPerPage;
            paginator.loadPage(cache.getFirstPageNumber() + page);
        }
    }

    public final void startReportViolation(Message2 message) {
        if (getHost() != null) {
            AccountSettings settings = presenter.getAuthState();
            // A signed-in user goes straight to the report screen, whose result returns under
            // REQUEST_CODE_REPORT. Otherwise the message is kept under pendingItemKey with the
            // "VIOLATION" action and sent as request 1, which onResult's case 1 passes back here.
            if (settings.shouldSync(1)) {
                Intent intent = new Intent(getContext(), CommunityReportViolationActivity.class);
                Bundle extras = new Bundle();
                CommunityReportViolationActivity.putReportArgs(extras, message, 1, settings);
                intent.putExtras(extras);
                handleActivityResult(REQUEST_CODE_REPORT, intent);
                return;
            }
            Bundle args = new Bundle(1);
            args.putString(CommunityMessagesTreeFragment.pendingActionKey, "VIOLATION");
            args.putParcelable(pendingItemKey, message);
            executeRequest(1, 0, args);
        }
    }

    /**
     * Loads the topic from its ctaText URL, adding the account only when the auth state syncs.
     * With scrollDown true, initLoader leaves a loader 163 that is already registered in place;
     * with false, restartLoader always starts it over with the new arguments.
     */
    public final void loadTopicByUrl(boolean scrollDown) {
        this.scrollDown = scrollDown;
        Bundle args = new Bundle(2);
        String url = topic.ctaText;
        args.putString(urlKey, url);
        AccountSettings settings = presenter.getAuthState();
        if (settings.shouldSync(1)) {
            args.putParcelable(CommunityMessagesArgs.USER_EXTRA, settings.account);
        }
        DetailCallbacks callback = likeCallback;
        if (scrollDown) {
            loader2.LoaderManager.getInstance(this).initLoader(163, args, callback);
            return;
        }
        loader2.LoaderManager.getInstance(this).restartLoader(163, args, callback);
    }

    /**
     * Request codes for the child activities started through handleActivityResult.
     * onChildActivityResult sends every other code to imagePicker, so these must not overlap with
     * the picker's own codes.
     */
    private static final int REQUEST_CODE_REPORT = 1;
    private static final int REQUEST_CODE_SEARCH_PROMPT = 5;
    private static final int REQUEST_CODE_SEARCH = 6;
    private static final int REQUEST_CODE_ADD_EDIT_ENTRY = 7;
}
