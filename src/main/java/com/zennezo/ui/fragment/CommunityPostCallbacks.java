/*
 * Routes loader results and feed card events from the article screen back into its
 * NativeArticleFragment. Card events adjust the scroll position, open a photo viewer, show a
 * dialog, open a video or open a link, each by calling into the fragment. For loader id 258 it
 * builds a TypedLoader from a URL argument. When that load finishes with two non-empty names, it
 * restarts loader 256 with a playlist bundle through the fragment's adsCallback; otherwise it
 * passes ids 256 and 258 to NavigationUtils.destroyLoader.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.ads2.VideoEntry;
import content.articles.Article;
import app.article.adapter.FeedCardListener;
import com.zennezo.ui.CommunityPhotosActivity;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.ui.view.ExpandableVerticalContainer;
import com.zennezo.utils.Outcome;
import app.dialog2.BaseDialogFragment;
import app.loaders.NameFlags;
import app.loaders.SpannableHolder;
import app.loaders.TypedLoader;

/**
 * Loader and feed card callbacks of a {@link NativeArticleFragment}.
 */
public final class CommunityPostCallbacks implements LoaderManager.LoaderCallbacks, FeedCardListener {

    /**
     * Screen that every callback acts on; set once in the constructor and read on each event.
     */
    public final NativeArticleFragment fragment;

    public CommunityPostCallbacks(@NonNull NativeArticleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onExpand(@NonNull View content, @NonNull ExpandableVerticalContainer container) {
        NestedScrollView scrollView = this.fragment.scrollView;
        // With no scroll view, expanding leaves the scroll position alone.
        if (scrollView != null) {
            int height = content.getHeight();
            int collapsedHeight = container.getCollapsedHeight();
            // Moves the scroll up by how much taller the content is than its collapsed height.
            // Example: scrollY 900, height 600 and collapsed height 200 give y = 900 - 400 = 500.
            // A result of zero or below causes no scroll.
            int y = scrollView.getScrollY() - (height - collapsedHeight);
            if (y > 0) {
                scrollView.scrollTo(0, y);
            }
        }
    }

    @Override
    public void onTextAction(@NonNull View view, @NonNull String url) {
        NativeArticleFragment f = this.fragment;
        SpannableHolder holder = f.currentItem;
        // Falls back to an empty body when the fragment has no current item.
        String body = holder != null ? holder.article.body : "";
        String[] urls = f.linkTexts;
        int index;
        // Finds the tapped URL among the link texts using equals. index ends at the first match,
        // or at -1 when nothing matches. Example: with urls {a, b, c}, url b gives 1, while url d
        // runs index up to 3, which is then reset to -1.
        if (urls != null && urls.length > 0) {
            index = 0;
            {
                for (String badge : urls) {
                    if (badge.equals(url)) {
                        break;
                    }
                    ++index;
                }
                if (index >= urls.length) {
                    index = -1;
                }
            }
        } else {
            // With no link texts, the viewer gets a one-element array holding the tapped URL, at
            // index 0.
            urls = new String[] {url};
            index = 0;
        }
        Intent intent = new Intent(view.getContext(), CommunityPhotosActivity.class);
        Bundle args = new Bundle(3);
        // The body, the found index and the URL array are packed together for
        // CommunityPhotosActivity.
        CommunityPhotosActivity.putPhotoArgs(args, body, index, urls);
        intent.putExtras(args);
        f.startActivity(intent);
    }

    @Override
    public void onCollapse() {
        Fragment fragment = this.fragment;
        // getContext() is used without a null check, so this needs the fragment to be attached.
        Context context = fragment.getContext();

        BaseDialogFragment dialog = new BaseDialogFragment();
        Bundle args = new Bundle();
        args.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 20);
        // The title, description and right button text are string resources resolved through that
        // context.
        args.putCharSequence(BaseDialogFragment.TITLE_KEY, context.getString(2132018948));
        args.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, context.getString(2132018947));
        args.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, context.getString(2132018826));
        dialog.setArguments(args);
        // Shown through the child fragment manager, so the dialog belongs to this fragment rather
        // than to its activity.
        dialog.show(fragment.getChildFragmentManager(),
                "com.bumptech.glide.c");
    }

    @Override
    public void onItemAction(@NonNull View view, @NonNull VideoEntry item) {
        NativeArticleFragment fragment = this.fragment;
        fragment.videoOpen(item, false);
    }

    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        Loader loader = null;
        // Only id 258 gets a loader; any other id returns null. args is read without a null check,
        // so a request for id 258 must pass a bundle that holds EXTRA_URL.
        if (id == 258) {
            String url = args.getString(NativeArticleFragment.EXTRA_URL);
            loader = new TypedLoader(fragment.requireContext(), url);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, @NonNull Object result) {
        Outcome oc = (Outcome) result;
        int id = loader.getId();
        if (id == 258) {
            NativeArticleFragment fragment = this.fragment;
            // Skips all work once the fragment is no longer hosted.
            if (fragment.getHost() != null) {
                String provider = null;
                String playlistId = null;
                // Defaults when the outcome has no value: no provider, no playlist id and flag
                // true. Otherwise names[0] and names[1] supply the two strings.
                boolean e = true;
                NameFlags result2 = (NameFlags) oc.getValue();
                if (result2 != null) {
                    provider = result2.names[0];
                    playlistId = result2.names[1];
                    e = result2.flag;
                }

                LoaderManager lm = LoaderManager.getInstance(fragment);
                // Both names must be non-empty to start the playlist load; otherwise both loaders
                // are dropped.
                if (!TextUtils.isEmpty(provider) && !TextUtils.isEmpty(playlistId)) {
                    Bundle extras = new Bundle(4);
                    extras.putString(NativeArticleFragment.EXTRA_PLAYLIST_PROVIDER, provider);
                    extras.putString(NativeArticleFragment.EXTRA_PLAYLIST_ID, playlistId);
                    Article article = fragment.getArticle();
                    if (article != null) {
                        extras.putString(NativeArticleFragment.EXTRA_VIDEO_SHARE_URL, article.summary);
                        // The value stored under SOURCE_TAG is the outcome's flag ANDed with the
                        // article's enabled, or the flag alone when there is no article. Example:
                        // flag true and enabled false give false.
                        e &= article.enabled;
                    }
                    extras.putBoolean(NativeArticleFragment.SOURCE_TAG, e);
                    // restartLoader discards any existing loader 256, so a new one always starts
                    // with these extras.
                    lm.restartLoader(256, extras, fragment.adsCallback);
                } else {
                    NavigationUtils.destroyLoader(lm, 256);
                    NavigationUtils.destroyLoader(lm, 258);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        // no-op
    }

    @Override
    public void onOpenUrl(@NonNull String url) {
        this.fragment.openLink(url);
    }
}
