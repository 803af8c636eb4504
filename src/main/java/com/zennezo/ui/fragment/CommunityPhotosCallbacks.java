/*
 * Routes feed card events in a NativeArticleFragment2, and the results of its loaders, back into
 * that fragment. Card events become a photo viewer start, a scroll adjustment, a dialog, or calls
 * to the fragment's own video and link handling. Loader id 0 builds a PregnancyTimelineLoader; its
 * Outcome value, cast to Article, is spread into the fragment's page state, summary, banner loader
 * and message handler, and each load is framed by the progress indicator and a closing snackbar.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.zennezo.ui.CommunityPhotosActivity;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.Outcome;
import com.zennezo.utils.ParcelWebUriUtils;

import app.account.AccountProfile;
import app.ads2.VideoEntry;
import app.dialog2.BaseDialogFragment;
import com.zennezo.ui.view.ExpandableVerticalContainer;
import app.article.adapter.FeedCardListener;
import content.articles.Article;
import app.helpers.AppHelpers;
import app.consent.util.IntentActions;
import app.loaders.PlaylistShareLoader;
import app.loaders.PregnancyTimelineLoader;
import app.ads2.AdSection;
import app.ads2.PageState;
import app.taskloader.Loader;
import loader2.LoaderCallbacks;

public final class CommunityPhotosCallbacks implements LoaderCallbacks, FeedCardListener {
    /**
     * All callbacks read and write this fragment's public fields directly; this class holds no
     * other state.
     */
    public final NativeArticleFragment2 fragment;

    public CommunityPhotosCallbacks(NativeArticleFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextAction(View v, String urlOrTwin) {
        NativeArticleFragment2 fragment = this.fragment;
        // Assumes the fragment sits in an AppCompatActivity with a support action bar; its title
        // becomes the viewer title, or null when unset.
        ActionBar actionBar = ((AppCompatActivity) fragment.getActivity()).getSupportActionBar();
        CharSequence title = actionBar.getTitle();
        String[] names = fragment.trackingNames;
        int currentItem = -1;
        // With no tracking names the viewer gets a one-item list holding the tapped value at index
        // 0. Otherwise the index is the first exact match, e.g. names a, b, c and tapped b give 1;
        // a value not in the list leaves -1.
        if (names == null || names.length <= 0) {
            names = new String[]{urlOrTwin};
            currentItem = 0;
        } else {
            // Find current position
            for (int i = 0, len = names.length; i < len; i++) {
                String it = names[i];
                if (it.equals(urlOrTwin)) {
                    currentItem = i;
                    break;
                }
            }
        }
        Context context = v.getContext();
        // The viewer is started from the fragment, with the title, index and names packed by
        // putPhotoArgs.
        Intent intent = new Intent(context, CommunityPhotosActivity.class);
        Bundle args = new Bundle(3);
        CommunityPhotosActivity.putPhotoArgs(
                args,
                title != null ? title.toString() : null,
                currentItem,
                names
        );
        intent.putExtras(args);
        fragment.startActivity(intent);
    }

    /**
     * The card's text grew by (its height - the collapsed height): the page scrolls up by as much
     * (never above the top), as CommunityPostCallbacks does for NativeArticleFragment.
     */
    @Override
    public void onExpand(View content, ExpandableVerticalContainer container) {
        NestedScrollView scrollView = this.fragment.scrollView;
        // Nothing is done without a scroll view.
        if (scrollView != null) {
            // Example: scrollY 900, content height 800 and collapsed height 300 give y = 400 and a
            // scroll to 400; with scrollY 300, y is -200 and the page stays where it is.
            int y = scrollView.getScrollY() - (content.getHeight() - container.getCollapsedHeight());
            if (y > 0) {
                scrollView.scrollTo(0, y);
            }
        }
    }

    /** The same dialog (type 20) CommunityPostCallbacks shows. */
    @Override
    public void onCollapse() {
        NativeArticleFragment2 fragment = this.fragment;
        // The context must be non-null, since the title, description and button text are read from
        // it; the dialog goes into the fragment's child fragment manager.
        Context context = fragment.getContext();
        BaseDialogFragment dialog = new BaseDialogFragment();
        Bundle args = new Bundle();
        args.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 20);
        args.putCharSequence(BaseDialogFragment.TITLE_KEY, context.getString(2132018948));
        args.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, context.getString(2132018947));
        args.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, context.getString(2132018826));
        dialog.setArguments(args);
        dialog.show(fragment.getChildFragmentManager(), "com.bumptech.glide.c");
    }

    /** A video in the card: the fragment's own video tap (ArticleActionHandler opens VideoActivity). */
    @Override
    public void onItemAction(View view, VideoEntry item) {
        this.fragment.adEventListener.onItemAction(view, item);
    }

    /** A link in the card: the fragment's link handling (anchors in the page, the rest as deep links). */
    @Override
    public void onOpenUrl(String url) {
        this.fragment.handleLink(url);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        final NativeArticleFragment2 fragment = this.fragment;
        // Progress is shown and any snackbar dismissed before a loader is built; onLoadFinished
        // undoes both by hiding progress and showing the outcome.
        fragment.setProgressVisible(true);
        fragment.dismissSnackbar();
        Account account =
                AppHelpers.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account.class);
        // Id 0 reads count and now from args, now being Long.MIN_VALUE when absent, and the gender
        // from the fragment's current request; every other id returns null.
        if (id == 0) {
            return new PregnancyTimelineLoader(
                    fragment.requireContext(),
                    args.getInt(IntentActions.EXTRA_COUNT),
                    0,
                    fragment.getCurrentRequest().getChildGender(),
                    args.getLong(IntentActions.EXTRA_NOW, Long.MIN_VALUE)
            );
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object object) {
        Outcome result = (Outcome) object;
        // A null Article is treated as failure throughout the rest of this method.
        Article article = (Article) result.getValue();
        NativeArticleFragment2 fragment = this.fragment;
        // Updates apply only while the fragment is attached and the article is a different
        // instance; the same instance delivered again changes nothing, though progress and the
        // snackbar below still run.
        if (fragment.getHost() != null) {
            if (fragment.article != article) {
                fragment.article = article;
                String articleTitle = null;
                // Handle article ads
                PageState pageState = article == null ? null : article.settings;
                fragment.articleAds = pageState;
                // The ad slot is chosen by the fragment's mode; its subtitle and skin tone images
                // reach the summary only when a slot exists.
                AdSection adSection = NativeArticleFragment2.getAdSlot(pageState, fragment.mode);
                if (adSection != null) {
                    articleTitle = adSection.subtitle;
                }
                if (adSection != null) {
                    fragment.skinToneUrls = adSection.skinToneImages;
                    fragment.updateSummary(articleTitle, fragment.skinToneUrls);
                }
                // Outside your-body mode the banner loader gets the article's CTA label, link and
                // enabled flag; without an article the label and link are null and the flag stays
                // true. The URL passed with them is built from the fragment's current week.
                if (!fragment.isYourBodyMode()) {
                    String btnText = null;
                    String btnLinkUrl = null;
                    boolean isTelVisible = true;
                    if (article != null) {
                        btnText = article.ctaLabel;
                        btnLinkUrl = article.ctaUrl;
                        isTelVisible = article.enabled;
                    }
                    PlaylistShareLoader shareLoader = fragment.bannerAdLoader;
                    if (shareLoader != null) {
                        String uri = ParcelWebUriUtils.getWeekArticleUrl(fragment.currentWeek);
                        shareLoader.startLoad(
                                btnLinkUrl,
                                btnText,
                                uri,
                                true,
                                isTelVisible
                        );
                    }
                }
                // No page state clears the ad content at once; otherwise the work is handed to the
                // fragment's handler as message 0, with the page state and a baby gender that is
                // set only for pregnancy requests.
                if (pageState == null) {
                    // Just clear ad content.
                    fragment.setAdContent(null);
                } else {
                    Handler handler = fragment.handler;
                    final AccountProfile request = fragment.getCurrentRequest();
                    String babyGender = NativeArticleFragment2.isPregnancy(request) ?
                            request.getChildGender() : null;
                    Bundle args = new Bundle(2);
                    args.putParcelable(NativeArticleFragment2.SUMMARY_KEY, pageState);
                    args.putString(NativeArticleFragment2.BABY_GENDER_KEY, babyGender);
                    Message msg = handler.obtainMessage(0);
                    msg.setData(args);
                    handler.sendMessage(msg);
                }
            }
        }
        // After a null article the loader with this id is destroyed through NavigationUtils, while
        // the fragment is still attached.
        if (fragment.getHost() != null && article == null) {
            NavigationUtils.destroyLoader(loader2.LoaderManager.getInstance(fragment), loader.getId());
        }
        fragment.setProgressVisible(false);
        // The outcome message is shown either way, flagged as an error only when no article came
        // back.
        boolean success = article != null;
        fragment.showSnackbar(result.getMessage(), !success);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
