package app.consent2;

import android.accounts.Account;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.os.BundleCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ad.viewholders.OnNativeAdCloseListener;
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.fragment.CommunityGroupDetailFragment;
import com.zennezo.ui.fragment.CommunityMessagesLoader;
import com.zennezo.ui.fragment.FragmentLifecycleListener;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.ui.fragment.discussion.CommunityMessagesLinearFragment;
import com.zennezo.ui.fragment.discussion.CommunityMessagesTreeFragment;
import com.zennezo.utils.Outcome;

import app.adapter2.BaseFeedAdapter;
import app.adapter2.CommunityMessagesAdapter;
import app.adapter2.FeedAdapter3;
import app.adapter2.ShareListener;
import app.adapter2.SuggestionAdapter;
import app.ads2.VideoEntry;
import app.consent.util.IntentActions;
import app.dialog2.TopicCollectionDialogFragment;
import app.linkpreview.LinkPreviewLoaderHolder;
import app.loaders.VideoPair;
import app.loaders.VideoResolveLoader;
import supplier.AccountSupplier;

/**
 * One class for several small roles, picked by kind when created:
 * <ul>
 * <li>32, 33, 48: a dialog's arguments, filled by the caller into {@link #bundle}; the kind is the
 * dialog's type, which its result carries back (the tracker editors: 32 discard changes, 33 delete).</li>
 * <li>6, 8, 19: a handle on its owner (the controls registry, the discussion adapter, the child
 * picker adapter), which the holders given it read through {@link #owner}.</li>
 * <li>7: supplies the link-preview loader to the rows of a community messages adapter.</li>
 * <li>9: the image rows' clicks of a suggestion adapter, handed to its share listener.</li>
 * <li>10: a feed adapter's native ad closed: the ad row goes and the adapter's listener hears.</li>
 * <li>18: the loader of a community screen's sponsored video.</li>
 * <li>23: registers a topic collection dialog's image holders with its lifecycle.</li>
 * <li>24: a player's set of {@link #listeners}, filled by the creator.</li>
 * </ul>
 */
public final class ArgsBuilder implements ItemCallback, ShareListener, OnNativeAdCloseListener,
        AccountSupplier, LoaderManager.LoaderCallbacks<Object> {

    public final int kind;
    public final Object owner;
    public Object bundle;
    public Object listeners;

    public ArgsBuilder(int kind) {
        this.kind = kind;
        this.owner = null;
        // Dialog kinds start with their type only; their creators fill the rest.
        Bundle args = new Bundle();
        args.putInt(app.dialog2.BaseDialogFragment.DIALOG_TYPE_KEY, kind);
        this.bundle = args;
    }

    public ArgsBuilder(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Without an owner; the creator sets the fields it needs.
     */
    public ArgsBuilder(char unused, int kind) {
        this.kind = kind;
        this.owner = null;
    }

    // Kind 23

    @Override
    public void onItemSelected(FragmentLifecycleListener item) {
        // A holder registers once when it first binds, and is removed again when it is released.
        ((TopicCollectionDialogFragment) owner).lifecycleTracker.register(item);
    }

    @Override
    public void onItemUpdated(FragmentLifecycleListener item) {
        ((TopicCollectionDialogFragment) owner).lifecycleTracker.unregister(item);
    }

    // Kind 9

    @Override
    public void onShare(View parent, String action, String subject, String[] targets, String extras) {
        ShareListener listener = ((SuggestionAdapter) owner).headerListener;
        if (listener != null) {
            listener.onShare(parent, action, subject, targets, extras);
        }
    }

    // Kind 10

    @Override
    public void onCloseAd(@NonNull AbstractAdEntry<?> ad) {
        BaseFeedAdapter adapter = (BaseFeedAdapter) owner;
        // The closed ad's row is dropped, as when its loader goes away.
        if (adapter.nativeAd != null) {
            adapter.nativeAd = null;
            adapter.setSelected(adapter.items);
        }
        if (adapter.adCloseListener != null) {
            adapter.adCloseListener.onCloseAd(ad);
        }
    }

    // Kind 7

    @Override
    public Object get() {
        return LinkPreviewLoaderHolder.getInstance(((CommunityMessagesAdapter) owner).context);
    }

    // Kind 18

    @NonNull
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        CommunityMessagesLoader helper = (CommunityMessagesLoader) owner;
        Account account = BundleCompat.getParcelable(args, IntentActions.EXTRA_ACCOUNT, Account.class);
        // The link of the topic's video; a missing flag lets the request be made signed in.
        String link = args.getString(IntentActions.EXTRA_TEXT);
        boolean enabled = args.getBoolean(IntentActions.EXTRA_ENABLED, true);
        return new VideoResolveLoader(1, account, helper.getContext(), link, enabled);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
        CommunityMessagesLoader helper = (CommunityMessagesLoader) owner;
        Outcome outcome = (Outcome) data;
        VideoPair pair = null;
        if (outcome.exception != null) {
            // A failed load is dropped, so that the next load starts a new one.
            LoaderUtils.destroyLoader(helper.getLoaderManager(), loader.getId());
        } else {
            pair = (VideoPair) outcome.value;
        }
        VideoEntry video = pair != null ? pair.details : null;
        // The pair stays on the screen for the video's ad extras; the adapter shows the video.
        switch (helper.mode) {
            case 0: {
                CommunityGroupDetailFragment fragment = (CommunityGroupDetailFragment) helper.mFragment;
                fragment.recyclerAdapter = pair;
                FeedAdapter3 adapter = fragment.adapter;
                if (adapter != null) {
                    adapter.video = video;
                    adapter.setSelected(adapter.items);
                }
                break;
            }
            case 1: {
                CommunityMessagesLinearFragment fragment = (CommunityMessagesLinearFragment) helper.mFragment;
                fragment.pendingRequest = pair;
                showVideo(fragment.adapter, video);
                break;
            }
            default: {
                CommunityMessagesTreeFragment fragment = (CommunityMessagesTreeFragment) helper.mFragment;
                fragment.loadingHelper = pair;
                showVideo(fragment.adapter, video);
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> loader) {
    }

    private static void showVideo(CommunityMessagesAdapter adapter, VideoEntry video) {
        if (adapter != null && adapter.articleItem != video) {
            adapter.articleItem = video;
            adapter.notifyDataChanged();
        }
    }
}
