/*
 * Shows the feeding tracker promo article and turns its three buttons (start tracking, add child,
 * report birth) into navigation. When the cached account is not authorized, a button first shows
 * an authorization prompt. Once the view exists, loader 0 reads the current user's children and
 * feedings into a PromoChildrenFeedingsStatus. Both that load and the article display call
 * applyUserState, so the adapter gets the user state whichever of the two finishes last.
 * Authorization results come back through onAuthorizationComplete, are posted through
 * actionHandler, and reach onActionComplete, which maps the action code to a navigation method.
 * Starting tracking opens the single child's history, or a chooser dialog whose confirm button
 * opens the picked child's history.
 */
package com.zennezo.ui.feeding.promo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.appbar.AppBarLayout;
import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.content.model.Child;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.net.loaders.NativeArticlesLoader;
import com.zennezo.ui.ChildToolbarHandler;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.SettingsActivity;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.articles.BaseArticleAdapter;
import com.zennezo.ui.adapter.articles.BaseArticleBuilder;
import com.zennezo.ui.adapter.articles.BuilderFactory;
import com.zennezo.ui.adapter.articles.FeedingPromoAdapter;
import com.zennezo.ui.adapter.articles.FeedingPromoBuilder;
import com.zennezo.ui.feeding.FeedingActivity;
import com.zennezo.ui.fragment.ActionHandler;
import com.zennezo.ui.fragment.BaseNativeArticleFragment;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.Locale;

public class FeedingPromoFragment extends BaseNativeArticleFragment implements ActionHandler.Callback {

    /**
     * Also used as the prefix of the chooser dialog tag.
     */
    public static final String TAG = FragmentUtils.getTag(FeedingPromoFragment.class);

    /**
     * Fixed tag under which the chooser dialog is added to the child fragment manager;
     * showChooseChildDialog looks it up to avoid showing a second copy.
     */
    public static final String chooseChildDialogTag = TAG + ".DIALOG_CHOOSE_CHILD";

    /**
     * Taken from the host through CallbackUtils in onAttach; onCreateView uses it to attach the
     * toolbar, so it must be set before the view is built.
     */
    public ChildToolbarHandler toolbarHandler;
    /**
     * Created in onViewCreated with this fragment as its callback; onAuthorizationComplete posts
     * through it, so it is null before the view exists.
     */
    public ActionHandler<FeedingPromoFragment> actionHandler;

    /**
     * Null until the children loader delivers its first result; applyUserState and
     * openTrackerOrChooseChild skip their work while it is null.
     */
    public PromoChildrenFeedingsStatus childrenStatus;

    /**
     * Holds whatever the factory returned for the native type in the last onCreateArticleBuilder
     * call, which need not be a FeedingPromoBuilder.
     */
    public BaseArticleBuilder articleBuilder;

    /**
     * Final fields, so every builder created by this fragment receives the same listener
     * instances.
     */
    public final EntryClickListener<Void> startTrackingListener = this::onStartTrackingClick;
    public final EntryClickListener<Void> addChildListener = this::onAddChildClick;
    public final EntryClickListener<Void> reportBirthListener = this::onReportBirthClick;

    /**
     * An unauthorized user gets the auth prompt with action code 49375; its result returns through
     * onAuthorizationComplete and then onActionComplete.
     */
    private void onStartTrackingClick(@NonNull View view, @Nullable Void aVoid) {
        if (getCached().isAuthorized()) {
            openTrackerOrChooseChild();
        } else {
            requestAuthPrompt(49375, null);
        }
    }

    private void onAddChildClick(@NonNull View view, @Nullable Void aVoid) {
        if (getCached().isAuthorized()) {
            openAddChildSettings();
        } else {
            requestAuthPrompt(49375, null);
        }
    }

    /**
     * Report birth uses its own action code, 49376, and passes an empty bundle as the extra, while
     * the other two buttons pass null.
     */
    private void onReportBirthClick(@NonNull View view, @Nullable Void aVoid) {
        if (getCached().isAuthorized()) {
            openReportBirthSettings();
        } else {
            requestAuthPrompt(49376, Bundle.EMPTY);
        }
    }

    /**
     * Runs the navigation that matches the action code delivered through actionHandler; any code
     * other than 49375, 49376 and 49377 is ignored.
     */
    @Override
    public void onActionComplete(int action, @Nullable Bundle extra) {
        if (action == 49375) {
            openAddChildSettings();
        } else if (action == 49376) {
            openReportBirthSettings();
        } else if (action == 49377) {
            openTrackerOrChooseChild();
        }
    }

    /**
     * Reapplies the user state once the article adapter exists, in case the children loader
     * finished first.
     */
    @Override
    public void onArticleDisplayed(@NonNull NativeArticlesLoader.Response data) {
        super.onArticleDisplayed(data);
        applyUserState();
    }

    @Override
    public void addAdExtras(NativeArticle article, Bundle out) {
        // Do nothing
    }

    @Override
    @Nullable
    public String getSnowplowTrackingScreenId() {
        return "2ee73696814e4177b2e299a69fa53616";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        toolbarHandler = CallbackUtils.getCallback(this, ChildToolbarHandler.class);
    }

    /**
     * The three button listeners are wired only when the factory returns a FeedingPromoBuilder;
     * any other builder type is returned without them.
     */
    @Override
    @NonNull
    public BaseArticleBuilder onCreateArticleBuilder(@NonNull Context context,
                                                     int nativeType,
                                                     @NonNull NativeArticlesLoader.Response data) {
        articleBuilder = BuilderFactory.getFeedingPromoArticleBuilder(context, nativeType);
        if (articleBuilder instanceof FeedingPromoBuilder) {
            FeedingPromoBuilder builder = (FeedingPromoBuilder) articleBuilder;
            builder.setAddChildListener(addChildListener);
            builder.setReportBirthListener(reportBirthListener);
            builder.setStartTrackingListener(startTrackingListener);
        }
        return articleBuilder;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_feeding_promo, container, false);
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        // toolbarHandler was set in onAttach, which runs before onCreateView.
        toolbarHandler.attachToolbar(toolbar);
        Context context = root.getContext();

        ImageView background = root.findViewById(R.id.action_bar_header_image_background);

        // The header background is sized to the header image height dimension, center-cropped, and
        // not enlarged past its source size.
        UIUtils.getImageLoader(context)
                .load(R.drawable.baby_feeding_tracker_background)
                .resize(0, context.getResources().getDimensionPixelSize(R.dimen.feeding_promo_header_background_image_height))
                .centerCrop()
                .onlyScaleDown()
                .into(background);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A promo screen view is tracked only when tracking is allowed and the last tracked screen
        // is neither this screen's id nor the other fixed id compared here. With no last screen it
        // is always tracked, while returning from a screen with either id logs nothing.
        if (isTrackingAllowed()) {
            if (getTrackingManager().getLastSnowplowScreen() == null ||
                    (!getTrackingManager().getLastSnowplowScreen().getId().equals(getSnowplowTrackingScreenId()) &&
                    !getTrackingManager().getLastSnowplowScreen().getId().equals("8692447bf9174cbcb81a427c94b6041f"))) {
                trackPromoScreen();
            }
        }
    }

    @Override
    public boolean onSetupAdsCallback(@NonNull NativeArticle data) {
        return false;
    }

    /**
     * actionHandler was built with this fragment as its ActionHandler.Callback, whose
     * onActionComplete receives this action and extra.
     */
    @Override
    public void onAuthorizationComplete(int action, @Nullable Bundle extra) {
        actionHandler.postAction(action, extra);
    }

    @Override
    public void onLeftButtonClick(Dialogs dialog, Bundle args) {
        // NOP
    }

    @Override
    public void onRightButtonClick(Dialogs dialog, Bundle args) {
        // Only the feeding child chooser is handled; its confirm button carries the selected child
        // in args under the dialog's chosen-child key.
        if (dialog == Dialogs.FEEDING_CHOOSE_CHILD) {
            Child child = args.getParcelable(FeedingChooseChildDialogFragment.EXTRA_DIALOG_CHOSEN_CHILD);
            openFeedingHistory(child);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppBarLayout appBarLayout = view.findViewById(R.id.appbar);
        // Expands the app bar without animation each time the view is created.
        appBarLayout.setExpanded(true, false);

        actionHandler = new ActionHandler<>(this);
        initChildrenLoader();
    }

    /**
     * Id 0 is the only id onCreateLoader handles. A local user id above zero starts or reconnects
     * that loader with the id in args. Zero or a negative id destroys any existing loader, and
     * because onLoaderReset does nothing, childrenStatus keeps whatever it held before.
     */
    public final void initChildrenLoader() {
        Bundle loaderArgs = new Bundle();

        long localUserId = getCached().getLocalUserId();
        loaderArgs.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, localUserId);

        LoaderManager loaderManager = LoaderManager.getInstance(this);

        if (localUserId > 0) {
            loaderManager.initLoader(0, loaderArgs, loaderCallbacks);
        } else {
            LoaderUtils.destroyLoader(loaderManager, 0);
        }
    }

    public final void openFeedingHistory(@NonNull Child child) {
        // Logs the tap, then opens the history of the given child for the cached local user.
        getTrackingManager().trackFeedingHistoryTap(getTrackingSection(), getTrackingScreen());
        startActivity(FeedingActivity.buildHistoryIntent(
                requireContext(), getCached().getLocalUserId(), child.getLocalId())
        );
    }

    public final void applyUserState() {
        BaseArticleAdapter adapter = getAdapter();
        // Pushes the state only when the loaded status and a FeedingPromoAdapter both exist;
        // because both the article display and the loader call this, whichever comes later applies
        // it.
        if (childrenStatus != null && adapter instanceof FeedingPromoAdapter) {
            ((FeedingPromoAdapter) adapter).setUserState(childrenStatus.getUserState());
        }
    }

    public final void openAddChildSettings() {
        // Logs the add-child tap with fixed labels and the add-first-child string, then opens
        // settings with add-child args built from the feeding_tracker value.
        getTrackingManager().trackAddChildTap(
                getTrackingScreen(),
                "Add_child",
                "tools",
                "feeding_tracker",
                "tools",
                "tools",
                "tools",
                getString(R.string.action_add_first_child));

        Intent intent = SettingsActivity.getIntent(requireContext());
        intent.putExtras(SettingsActivity.prepareAddChildArgs("feeding_tracker"));
        startActivity(intent);
    }

    /**
     * Precondition: childrenStatus is not null, since its children fill the dialog args. If a
     * dialog with the tag is already attached, nothing is shown or tracked, so repeated taps do
     * not stack dialogs.
     */
    public final void showChooseChildDialog() {
        FragmentManager childFragmentManager = getChildFragmentManager();

        Fragment chooseChild = childFragmentManager.findFragmentByTag(chooseChildDialogTag);
        if (chooseChild == null) {
            Bundle extra = new Bundle(1);
            extra.putParcelableArrayList(FeedingChooseChildDialogFragment.EXTRA_DIALOG_CHILDREN, childrenStatus.getChildren());
            FeedingChooseChildDialogFragment newFragment = FeedingChooseChildDialogFragment.getInstance(extra);
            newFragment.show(childFragmentManager, chooseChildDialogTag);

            trackChildSelectionShown();
        }
    }

    public final void openReportBirthSettings() {
        // Logs the report-birth tap with fixed labels, then opens settings with report-birth args
        // built from the feeding_tracker value.
        getTrackingManager().trackReportBirthTap(
                "Feeding_tracker_promo",
                "Feeding_promo",
                "feeding_tracker");
        Intent intent = SettingsActivity.getIntent(requireContext());
        intent.putExtras(SettingsActivity.prepareReportBirthArgs("feeding_tracker"));
        startActivity(intent);
    }


    /**
     * Exactly one child opens that child's history directly. Zero or several children show the
     * chooser. Does nothing until childrenStatus has loaded.
     */
    public final void openTrackerOrChooseChild() {
        if (childrenStatus == null) {
            return;
        }
        if (childrenStatus.getChildren().size() == 1) {
            openFeedingHistory(childrenStatus.getFirstRecord().first);
        } else {
            showChooseChildDialog();
        }
    }

    public final void trackChildSelectionShown() {
        getTrackingManager().trackScreenChildSelectionSnowPlow(getTrackingSection());
    }

    /**
     * Builds the screen postfix from the account status; for example, PREGNANCY gives
     * baby_tracker_promo_pregnancy, and any status not listed uses an empty postfix.
     */
    public final void trackPromoScreen() {
        AccountInfo.AccountStatus accountStatus = getAccountInfo().getAccountStatus();
        String screenPostfix;
        switch (accountStatus) {
            case CHILD:
                screenPostfix = String.format(Locale.US, "baby_tracker_promo_%1$s", "baby");
                break;
            case PREGNANCY:
                screenPostfix = String.format(Locale.US, "baby_tracker_promo_%1$s", "pregnancy");
                break;
            case TRYING_TO_CONCEIVE_MODE:
                screenPostfix = String.format(Locale.US, "baby_tracker_promo_%1$s", "ttc");
                break;
            case HEALING_MODE:
                screenPostfix = String.format(Locale.US, "baby_tracker_promo_%1$s", "healing");
                break;
            default:
                screenPostfix = "";
                break;
        }
        getTrackingManager().trackScreenFeedingIntroSnowPlow(getTrackingSection(), screenPostfix);
    }

    public final LoaderManager.LoaderCallbacks<LoaderResponse<ChildrenFeedingsStatus>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<ChildrenFeedingsStatus>>() {

        @Override
        public void onLoadFinished(@NonNull Loader<LoaderResponse<ChildrenFeedingsStatus>> loader,
                                   LoaderResponse<ChildrenFeedingsStatus> data) {
            // The cast holds because onCreateLoader builds the loader with status type 2, which
            // GetChildrenFeedingsLoader turns into a PromoChildrenFeedingsStatus.
            childrenStatus = (PromoChildrenFeedingsStatus) data.getData();

            applyUserState();
        }

        // A reset leaves childrenStatus as it was.
        @Override
        public void onLoaderReset(@NonNull Loader<LoaderResponse<ChildrenFeedingsStatus>> loader) {
        }

        @Override
        @NonNull
        public Loader<LoaderResponse<ChildrenFeedingsStatus>> onCreateLoader(int id, @Nullable Bundle args) {
            @Nullable GetChildrenFeedingsLoader result;

            // Any id other than 0 returns null.
            switch (id) {
                case 0:
                    // args carries the local user id put in by initChildrenLoader; 2 selects the
                    // promo status type.
                    result = new GetChildrenFeedingsLoader(
                            requireContext(),
                            args.getLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID),
                            2);
                    break;
                default:
                    result = null;
                    break;
            }

            return result;
        }
    };
}
