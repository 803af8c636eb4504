// Stand-in for the renamed shared class n_2 (the appcompat library holds no such class): one object
// per (target, kind), the kind picking the role it plays for the screen that creates it. The target
// is kept in b, which the screens' adapters and holders read back (kinds 26 and 28).
// Roles written so far:
//   14 (LoginActivity), 15 (RegisterActivity): the expandable state that the screen's fragments set
//   while they work, shown as the activity's progress view (android.R.id.progress).
//   8 (ArticleActivity): the article's loader callbacks, loader 0 the native article at the URL
//   that the screen asks for (as FeedingPromoActivity's, i_2 kind 22).
//   11 (CommunityEditEntryActivity): loader 0 saves the edited entry (EditEntryCallbacks).
//   12 (DeepBabyGuideArticleActivity): loader 0, the baby guide's week or month article at the link's
//   URL (KEY_URL), shown by the screen's guide fragment; as kind 8.
//   13 (DeepSurveyResultArticleActivity): loader 0, the poll's result article at the link's article URL
//   (EXTRA_URL), shown by the screen's PollFragment; as kind 12.
//   16 (SearchPromptActivity): the prompt's suggestions, loader 0 the words that complete the typed
//   text (PostActionReceiver, under TEXT_KEY) and loader 1 the trending keywords, shown under their
//   header (TrendingKeywordsTask).
//   17 (SettingsCreateAccountActivity): loader 0, the account's user status (AccountStatusCallbacks).
//   19 (UpdateAvatarActivity): loader 0, the avatars to choose from (AvatarCallbacks).
//   21 (AbstractFeedingFragment, an entry editor): loader 3, the recommended reading widget for a
//   baby under 3 months (EntryWidgetCallbacks).
//   29 (BabySizeComparisonLegacyFragment): the size carousel's active-item listener, set on the
//   screen's ActiveItemScrollHelper; the screen selects the centred item (its own listener methods).
// The other kinds' roles (loader callbacks, promo and banner listeners, the consent SDK's UI reader)
// are not written yet; a kind asked for a role it does not play throws. The loader-callback kinds
// (11/16/17/19/21/23) are androidx's LoaderCallbacks, for androidx's LoaderManager.
package androidx.appcompat.view.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import android.content.IntentFilter;

import app.adapter2.SuggestionAdapter3;
import app.consent.util.IntentActions;
import app.loaders.NativeArticleLoader;
import app.loaders.PostActionReceiver;
import app.loaders.TrendingKeywordsTask;
import app.loaders.SpannableHolder;

import com.zennezo.ui.ActiveItemScrollHelper;
import com.zennezo.ui.ArticleActivity;
import com.zennezo.ui.DeepBabyGuideArticleActivity;
import com.zennezo.ui.SearchPromptActivity;
import com.zennezo.ui.fragment.NativeArticleFragment;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.Outcome;
import com.zennezo.utils.network.NetworkUtils;

import java.util.List;
import com.zennezo.ui.fragment.ExpandableState;

public final class n_2 implements ExpandableState, LoaderManager.LoaderCallbacks<Object>,
        ActiveItemScrollHelper.OnActiveItemChangedListener {
    public final Object b;
    public final int kind;

    public n_2(Object target, int kind) {
        this.b = target;
        this.kind = kind;
    }

    /**
     * The progress view of the kind's activity; an activity without one counts as collapsed.
     */
    private View progressView() {
        switch (kind) {
            case 14:
            case 15:
                return ((Activity) b).findViewById(android.R.id.progress);
            default:
                throw new UnsupportedOperationException("No expandable state for kind " + kind);
        }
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

    @Override
    @SuppressWarnings("unchecked")
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        if (kind == 19 && id == 0) {
            return com.zennezo.ui.AvatarCallbacks.createListLoader((com.zennezo.ui.UpdateAvatarActivity) b);
        }
        if (kind == 11 && id == 0) {
            return com.zennezo.ui.EditEntryCallbacks.createLoader((com.zennezo.ui.CommunityEditEntryActivity) b, args);
        }
        if (kind == 8 && id == 0) {
            return (Loader<Object>) (Loader<?>) new NativeArticleLoader((ArticleActivity) b, null,
                    args.getString(ArticleActivity.URL_EXTRA));
        }
        if (kind == 12 && id == 0) {
            return (Loader<Object>) (Loader<?>) new NativeArticleLoader((DeepBabyGuideArticleActivity) b,
                    (android.accounts.Account) args.getParcelable(IntentActions.EXTRA_ACCOUNT),
                    args.getString(DeepBabyGuideArticleActivity.KEY_URL));
        }
        if (kind == 13 && id == 0) {
            return (Loader<Object>) (Loader<?>) new NativeArticleLoader((com.zennezo.ui.DeepSurveyResultArticleActivity) b, null,
                    args.getString(com.zennezo.ui.DeepSurveyResultArticleActivity.EXTRA_URL));
        }
        if (kind == 16) {
            SearchPromptActivity activity = (SearchPromptActivity) b;
            if (id == 0) {
                return (Loader<Object>) (Loader<?>) new PostActionReceiver(activity,
                        args.getString(SearchPromptActivity.TEXT_KEY));
            }
            if (id == 1) {
                return (Loader<Object>) (Loader<?>) new TrendingKeywordsTask(activity,
                        new IntentFilter(TrendingKeywordsTask.ACTION_TRENDING_KEYWORDS));
            }
        }
        if (kind == 17 && id == 0) {
            return com.zennezo.ui.AccountStatusCallbacks.createLoader((com.zennezo.ui.SettingsCreateAccountActivity) b, args);
        }
        if (kind == 21 && id == 3) {
            return (Loader<Object>) (Loader<?>) com.zennezo.ui.feeding.EntryWidgetCallbacks.createWidgetLoader(
                    (com.zennezo.ui.feeding.AbstractFeedingFragment) b, args,
                    com.zennezo.ui.feeding.AbstractFeedingFragment.RECOMMENDED_READING_WIDGET_ID_KEY);
        }
        throw new UnsupportedOperationException("No loader " + id + " for kind " + kind);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        if (kind == 19) {
            com.zennezo.ui.AvatarCallbacks.onListLoaded((com.zennezo.ui.UpdateAvatarActivity) b, (com.zennezo.utils.Outcome) data);
            return;
        }
        if (kind == 11) {
            com.zennezo.ui.EditEntryCallbacks.onEdited((com.zennezo.ui.CommunityEditEntryActivity) b, loader, (Outcome) data);
            return;
        }
        if (kind == 8) {
            ArticleActivity activity = (ArticleActivity) b;
            Outcome<?> outcome = (Outcome<?>) data;
            activity.setProgressVisible(false);
            if (outcome.exception == null) {
                SpannableHolder article = (SpannableHolder) outcome.value;
                // The fragment is updated only when a different article instance arrives.
                if (activity.articleResult != article) {
                    activity.articleResult = article;
                    NativeArticleFragment fragment = activity.findArticleFragment();
                    if (fragment != null) {
                        fragment.showArticle(article);
                    }
                    activity.supportInvalidateOptionsMenu();
                }
            } else if (NetworkUtils.isRetryableStatus(outcome.code)) {
                CommonUtils.showToastMessage(activity, outcome.message);
            } else {
                // Not worth a retry: the link is opened as it is, as for an unavailable item.
                activity.onItemUnavailable(activity.articleResult);
            }
            return;
        }
        if (kind == 12) {
            DeepBabyGuideArticleActivity activity = (DeepBabyGuideArticleActivity) b;
            activity.article = showLinkedArticle(activity, activity.article, (Outcome<?>) data);
            return;
        }
        if (kind == 13) {
            com.zennezo.ui.DeepSurveyResultArticleActivity activity = (com.zennezo.ui.DeepSurveyResultArticleActivity) b;
            activity.surveyResult = showLinkedArticle(activity, activity.surveyResult, (Outcome<?>) data);
            return;
        }
        if (kind == 16) {
            Outcome<?> outcome = (Outcome<?>) data;
            SuggestionAdapter3 adapter = ((SearchPromptActivity) b).adapter;
            // A failed request leaves the list as it was.
            if (outcome.exception == null && outcome.value != null && adapter != null) {
                @SuppressWarnings("unchecked")
                List<String> words = (List<String>) outcome.value;
                adapter.setItems(words, loader.getId() == 1);
            }
            return;
        }
        if (kind == 17) {
            com.zennezo.ui.AccountStatusCallbacks.onStatusLoaded((com.zennezo.ui.SettingsCreateAccountActivity) b, (com.zennezo.utils.Outcome) data);
            return;
        }
        if (kind == 21) {
            com.zennezo.ui.feeding.EntryWidgetCallbacks.onRecommendedLoaded((com.zennezo.ui.feeding.AbstractFeedingFragment) b, (Outcome) data);
            return;
        }
        throw new UnsupportedOperationException("No loader for kind " + kind);
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    /**
     * Kinds 12 and 13: the article of a link's screen arrived (loader 0); the screen's article fragment (tagged with the
     * screen's class name) shows a different one. Returns the article that the screen keeps: the new one, or on a
     * failed load the one it had.
     */
    private static <A extends com.zennezo.ui.BaseOverlayActivity & com.zennezo.ui.fragment.FragmentActionListener>
            SpannableHolder showLinkedArticle(A activity, SpannableHolder shown, Outcome<?> outcome) {
        if (outcome.exception == null) {
            SpannableHolder article = (SpannableHolder) outcome.value;
            if (shown != article) {
                androidx.fragment.app.Fragment fragment = activity.getSupportFragmentManager()
                        .findFragmentByTag(activity.getClass().getName());
                if (fragment instanceof NativeArticleFragment) {
                    ((NativeArticleFragment) fragment).showArticle(article);
                }
            }
            return article;
        }
        if (NetworkUtils.isRetryableStatus(outcome.code)) {
            activity.setProgressVisible(false);
            CommonUtils.showToastMessage(activity, outcome.message);
        } else {
            // Not worth a retry: the link is opened as it is, as for an unavailable item.
            activity.onItemUnavailable(shown);
        }
        return shown;
    }

    private ActiveItemScrollHelper.OnActiveItemChangedListener activeItemListener() {
        if (kind != 29) {
            throw new UnsupportedOperationException("No active-item role for kind " + kind);
        }
        return (ActiveItemScrollHelper.OnActiveItemChangedListener) b;
    }

    @Override
    public void onActiveItemPositionChanged(int position) {
        activeItemListener().onActiveItemPositionChanged(position);
    }

    @Override
    public void onActiveItemCentered() {
        activeItemListener().onActiveItemCentered();
    }
}
