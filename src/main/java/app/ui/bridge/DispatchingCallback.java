package app.ui.bridge;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.os.BundleCompat;
import androidx.loader.app.LoaderManager;

import app.activity.BreastFeedingEvent;
import app.adapter2.ObjectClickListener;
import app.adapter2.OptionsListAdapter;
import app.adapter2.ViewActionListener;
import app.ads2.Child;
import app.consent.util.IntentActions;
import app.loaders.ProfileLoader;
import app.loaders.SpannableHolder;
import androidx.fragment.app.Fragment;
import com.zennezo.ui.DeepAuthorDetailsArticleActivity;
import com.zennezo.ui.fragment.NativeArticleFragment;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.network.NetworkUtils;
import app.deeplink.DeepLinkHandler;
import app.linkpreview.model.LinkPreview;
import com.zennezo.ui.CommunityCreateTopicActivity;
import com.zennezo.ui.DeepPregnancyWeekDetailsActivity;
import com.zennezo.ui.LinkPreviewController;
import com.zennezo.ui.AccountUserDataLoader;
import com.zennezo.ui.FilterMenuController;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.PostalAddressPromptActivity;
import com.zennezo.ui.SettingsCreateAccountActivity;
import com.zennezo.ui.SurveyActivity;
import com.zennezo.ui.SurveyLoaderCallbacks;
import com.zennezo.ui.TokenExtractorActivity;
import com.zennezo.ui.feeding.BaseFeedingEditFragment;
import com.zennezo.ui.feeding.DateTimeChangeListener;
import com.zennezo.ui.fragment.ExpandableState;
import com.zennezo.utils.Outcome;
import com.zennezo.ui.survey.SurveyAnswers;
import com.zennezo.ui.survey.SurveyHost;
import com.zennezo.ui.survey.SurveyOption;
import com.zennezo.ui.survey.SurveyQuestion;

import app.loaders.AccountTextLoader;
import app.loaders.PregnancyTimelineLoader;
import com.zennezo.ui.feeding.AbstractFeedingFragment;
import com.zennezo.ui.feeding.DiaperEntryFragment;
import com.zennezo.ui.feeding.EntryWidgetCallbacks;
import com.zennezo.ui.feeding.JournalFragment;
import app.breastfeeding.JournalSupportContentLoader;
import content.articles.ArticleMeta;
import content.articles.ArticleWidgetGroup;
import content.articles.Article;

import java.util.Objects;
import app.taskloader.Loader;
import loader2.LoaderCallbacks;

/**
 * One callback object per (target, kind); the kind picks the role it plays for its target.
 * <ul>
 * <li>1: JsBridge's callback, read back through {@link #target}.</li>
 * <li>14: FilterMenuController's list listener; the dropdown rows read the controller through
 * {@link #target}, and the profile rows switch the account's child or mode.</li>
 * <li>19 (PostalAddressPromptActivity) and 21 (SettingsCreateAccountActivity): the expandable
 * state their fragments set while they work, shown as the activity's progress view.</li>
 * <li>23: TokenExtractorActivity's loader 0, which fetches the picked account's token and replies
 * to the authenticator.</li>
 * <li>22: the survey screen's question pages' host: their events go to the screen's
 * {@link SurveyLoaderCallbacks} (the footer moves the survey on).</li>
 * <li>24: BaseFeedingEditFragment's date/time listener, which re-evaluates the save button.</li>
 * <li>15: CommunityCreateTopicActivity's link card listener: a tap on the card opens its link as
 * the community screens open links; its close view removes the card for that link.</li>
 * <li>17: DeepPregnancyWeekDetailsActivity's loader 1, the week's article (as the pregnancy
 * summary's timeline loader fetches it); the link's screen opens from it: baby (type 2, the lead
 * section), body (type 3, the trail section) or the baby science points.</li>
 * <li>28: DiaperEntryFragment's loader 8, the colour/consistency tagging widget: its link list's
 * items become the fragment's widget items (a load without a list keeps the ones it has), as the
 * older diaper screen's widget loader does.</li>
 * <li>25: an entry editor's loader 5, the child's daily reads (EntryWidgetCallbacks).</li>
 * <li>16: DeepAuthorDetailsArticleActivity's loader 0, the author's or reviewer's page at the link's
 * URL (KEY_URL) as an article (ProfileLoader), shown by the screen's bio fragment.</li>
 * <li>26: a journal entry screen's loader 8, the supporting content that Remote Config names for the
 * screen and journal mode (JournalSupportContentLoader), shown by the fragment's widget card.</li>
 * </ul>
 * A role asked of a kind that does not play it throws.
 */
public final class DispatchingCallback implements ExpandableState, DateTimeChangeListener, LoaderCallbacks,
        ViewActionListener, SurveyHost, ObjectClickListener {
    public final Object target;
    public final int kind;

    public DispatchingCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * The progress view of the kind's activity; absent views count as collapsed.
     */
    private View progressView() {
        switch (kind) {
            case 19:
                return ((PostalAddressPromptActivity) target).progressView;
            case 21:
                return ((SettingsCreateAccountActivity) target).mProgressView;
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

    /**
     * The picker has already written the new time into the session; only an existing session can
     * have unsaved changes, as in bindSession.
     */
    private void onSessionTimeChanged() {
        if (kind != 24) {
            throw new UnsupportedOperationException("No date listener for kind " + kind);
        }
        BaseFeedingEditFragment fragment = (BaseFeedingEditFragment) target;
        fragment.updateSaveEnabled(fragment.session != null);
    }

    @Override
    public void onDateSet() {
        onSessionTimeChanged();
    }

    @Override
    public void onTimeSet() {
        onSessionTimeChanged();
    }

    /**
     * Kind 14: a tap on a profile row of the main screen's dropdown closes the popup. A row other
     * than the current choice starts MainActivity's loader 2, which saves the child, or with no
     * child resets it and saves the fallback mode (0 trying to conceive, 1 healing), and keeps the
     * rows disabled until it is done. A sync already running is kept (initLoader), as MainActivity
     * does when it is recreated.
     */
    private void selectProfile(Child child, int fallbackMode) {
        if (kind != 14) {
            throw new UnsupportedOperationException("No profile picker for kind " + kind);
        }
        FilterMenuController controller = (FilterMenuController) target;
        controller.dismissPopup(false);
        OptionsListAdapter adapter = controller.adapter;
        Child selected = adapter.selectedOption;
        boolean current = child != null
                ? Objects.equals(selected, child)
                : (selected == null || !selected.isLive) && adapter.checkedIndex == fallbackMode;
        if (current) {
            return;
        }
        MainActivity activity = controller.activity;
        Bundle args = new Bundle(2);
        args.putParcelable(MainActivity.ACTIVE_CHILD_EXTRA, child);
        args.putInt(MainActivity.FALLBACK_MODE_EXTRA, fallbackMode);
        LoaderManager.getInstance(activity).initLoader(2, args, activity.loaderCallbacks);
    }

    /** The healing row (RadioHolder, checked for mode 1). */
    @Override
    public void onPrimaryAction(View anchorView) {
        selectProfile(null, 1);
    }

    /** The trying-to-conceive row (RadioViewHolder, checked for mode 0). */
    @Override
    public void onSecondaryAction(View anchorView) {
        selectProfile(null, 0);
    }

    @Override
    public void onItemClick(View view, Object item) {
        selectProfile((Child) item, -1);
    }

    /**
     * Kind 15: the link card's tap opens the previewed link (DeepLinkHandler, as the community
     * discussion screens open a message's link: in the app when it handles it, else outside).
     */
    @Override
    public void onItemClick2(View view, Object item) {
        if (kind != 15) {
            throw new UnsupportedOperationException("No link card listener for kind " + kind);
        }
        CommunityCreateTopicActivity activity = (CommunityCreateTopicActivity) target;
        DeepLinkHandler handler = new DeepLinkHandler();
        handler.setUrl(((LinkPreview) item).getUrl());
        handler.setType("android_app_community");
        Intent intent = handler.buildViewIntent(activity);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Kind 15's close view: the card's link becomes the screen's disabled URL, so the card is hidden
     * and the topic is posted without a preview (hasUnresolvedUrl), as a link without a preview is.
     */
    private void removeLinkCard(LinkPreview preview) {
        LinkPreviewController controller = ((CommunityCreateTopicActivity) target).attachmentController;
        if (controller == null) {
            return;
        }
        controller.disabledUrl = preview.getUrl();
        if (controller.previewHolder != null) {
            controller.previewHolder.itemView.setVisibility(View.GONE);
        }
    }

    /** The child row's action view opens the profile settings, as the "don't know" row does. */
    @Override
    public void onItemAction(View view, Object item) {
        if (kind == 15) {
            removeLinkCard((LinkPreview) item);
            return;
        }
        if (kind != 14) {
            throw new UnsupportedOperationException("No profile picker for kind " + kind);
        }
        FilterMenuController controller = (FilterMenuController) target;
        controller.dismissPopup(false);
        controller.activity.requestProfileSettings("mode_dropdown");
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (kind == 23 && id == 0) {
            TokenExtractorActivity activity = (TokenExtractorActivity) target;
            Account account = BundleCompat.getParcelable(args, IntentActions.EXTRA_ACCOUNT, Account.class);
            Intent picked = BundleCompat.getParcelable(args, AccountManager.KEY_INTENT, Intent.class);
            return new AccountUserDataLoader(activity, account, activity.authSource, picked);
        }
        if (kind == 17 && id == 1) {
            return new PregnancyTimelineLoader((DeepPregnancyWeekDetailsActivity) target,
                    args.getInt(IntentActions.EXTRA_WEEK),
                    args.getInt(DeepPregnancyWeekDetailsActivity.EXTRA_DAILY_TIP_ORDER),
                    args.getString(DeepPregnancyWeekDetailsActivity.EXTRA_BABY_GENDER),
                    args.getLong(IntentActions.EXTRA_DUE_DATE, Long.MIN_VALUE));
        }
        if (kind == 28 && id == 8) {
            DiaperEntryFragment fragment = (DiaperEntryFragment) target;
            return new AccountTextLoader(fragment.requireContext(),
                    BundleCompat.getParcelable(args, IntentActions.EXTRA_ACCOUNT, Account.class),
                    args.getString(DiaperEntryFragment.TAGGING_WIDGET_ID_ARG),
                    args.getBoolean(IntentActions.EXTRA_ENABLED, true));
        }
        if (kind == 25 && id == 5) {
            return EntryWidgetCallbacks.createDailyReadsLoader((AbstractFeedingFragment) target, args);
        }
        if (kind == 26 && id == 8) {
            return new JournalSupportContentLoader(((JournalFragment<?>) target).requireContext(),
                    BundleCompat.getParcelable(args, IntentActions.UPDATE_ID, Account.class),
                    args.getInt(JournalFragment.TARGET_MODE_KEY), args.getInt(JournalFragment.ACTIVITY_TYPE_KEY),
                    args.getBoolean(IntentActions.HANDLE_CONSENT_ACTION, true));
        }
        if (kind == 16 && id == 0) {
            return new ProfileLoader((DeepAuthorDetailsArticleActivity) target,
                    BundleCompat.getParcelable(args, IntentActions.EXTRA_ACCOUNT, Account.class),
                    args.getString(DeepAuthorDetailsArticleActivity.KEY_URL));
        }
        throw new IllegalArgumentException("Unsupported loader id=" + id + " kind=" + kind);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (kind == 17) {
            onWeekLoaded((DeepPregnancyWeekDetailsActivity) target, (Outcome) data);
            return;
        }
        if (kind == 28) {
            ArticleWidgetGroup widget = (ArticleWidgetGroup) ((Outcome) data).getValue();
            if (widget != null) {
                ((DiaperEntryFragment) target).widgetItems.clear();
                ((DiaperEntryFragment) target).widgetItems.addAll(widget.items);
                // The summary was drawn before the notes arrived: draw it again with them.
                BreastFeedingEvent entry =
                        (BreastFeedingEvent) ((DiaperEntryFragment) target).session;
                if (entry != null) {
                    ((DiaperEntryFragment) target).updateSummaryViews(entry.diaperType, entry.color,
                            entry.consistency);
                }
            }
            return;
        }
        if (kind == 25) {
            EntryWidgetCallbacks.onDailyReadsLoaded((AbstractFeedingFragment) target, (Outcome) data);
            return;
        }
        if (kind == 26) {
            ((JournalFragment<?>) target).bindWidget((ArticleMeta) data);
            return;
        }
        if (kind == 16) {
            onContributorLoaded((DeepAuthorDetailsArticleActivity) target, (Outcome) data);
            return;
        }
        if (kind != 23) {
            throw new UnsupportedOperationException("No loader for kind " + kind);
        }
        TokenExtractorActivity activity = (TokenExtractorActivity) target;
        Outcome outcome = (Outcome) data;
        String token = outcome.exception == null ? (String) outcome.value : null;
        // Without a token, finish replies "canceled" to the authenticator.
        if (!TextUtils.isEmpty(token)) {
            Account account = ((AccountUserDataLoader) loader).account;
            Bundle result = new Bundle(3);
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, token);
            activity.result = result;
            activity.setResult(Activity.RESULT_OK, new Intent().putExtras(result));
        }
        activity.finish();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Kind 16: the contributor's page goes to the screen's bio fragment; a page that can't be had
     * (not worth a retry) opens the link as it is, as for an unavailable item.
     */
    private static void onContributorLoaded(DeepAuthorDetailsArticleActivity activity, Outcome outcome) {
        if (outcome.exception == null) {
            Fragment fragment = activity.getSupportFragmentManager()
                    .findFragmentByTag(DeepAuthorDetailsArticleActivity.class.getName());
            if (fragment instanceof NativeArticleFragment) {
                ((NativeArticleFragment) fragment).showArticle((SpannableHolder) outcome.value);
            }
        } else if (NetworkUtils.isRetryableStatus(outcome.code)) {
            activity.setProgressVisible(false);
            CommonUtils.showToastMessage(activity, outcome.message);
        } else {
            activity.onItemUnavailable(null);
        }
    }

    /** Kind 17: the link's week screen opens from the week's article; without it the link closes. */
    private static void onWeekLoaded(DeepPregnancyWeekDetailsActivity activity, Outcome outcome) {
        Article article = outcome.exception == null ? (Article) outcome.value : null;
        boolean opened = false;
        if (article != null) {
            switch (activity.getLinkType()) {
                case 1:
                    opened = activity.openWeekDetailsWithImages(2, article);
                    break;
                case 2:
                    opened = activity.openWeekDetailsWithImages(3, article);
                    break;
                case 3:
                    opened = activity.openWeekDetailsWithPoints(article);
                    break;
                default:
                    break;
            }
        }
        if (!opened) {
            activity.finish();
        }
    }

    /** Kind 22: the survey screen's pages' host. */
    private SurveyLoaderCallbacks surveyHost() {
        if (kind != 22) {
            throw new UnsupportedOperationException("No survey host for kind " + kind);
        }
        return ((SurveyActivity) target).surveyCallbacks;
    }

    @Override
    public void onAnswerSelected(SurveyQuestion question, SurveyOption option) {
        surveyHost().onAnswerSelected(question, option);
    }

    @Override
    public void onRollupChanged(SurveyQuestion question, SurveyAnswers answers) {
        surveyHost().onRollupChanged(question, answers);
    }

    @Override
    public void onReset() {
        surveyHost().onReset();
    }
}
