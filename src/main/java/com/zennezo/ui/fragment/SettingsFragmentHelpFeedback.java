/*
 * Settings screen with help, legal and sharing links. Each row click either opens a URL through
 * `openUrl`, shares the app, starts account deletion or opens the store listing. `onViewCreated`
 * first gets the consent `settingsProvider`, then binds the views, then starts loader 0. That
 * loader decides whether the do-not-sell row and its divider are shown. `onDestroyView` lets the
 * consent provider release its views.
 */
package com.zennezo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.consent.ConsentManager;
import com.zennezo.consent.SettingsProvider;
import com.zennezo.net.loaders.DontSellInfoVisibilityLoader;
import com.zennezo.ui.BaseActivity;
import com.zennezo.ui.DeleteAccountActivity;
import com.zennezo.ui.fragment.dialogs.DialogClickListener;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.utils.ParcelWebUriUtils;
import com.zennezo.utils.UriOpenHelper;
import com.zennezo.utils.share.ShareUtils;
import com.qualalia.view.R;

public class SettingsFragmentHelpFeedback extends
        BaseFragment
implements DialogClickListener, View.OnClickListener {
    /**
     * Set in `onViewCreated` and used by `bindViews` to inflate consent settings, so it must be
     * assigned before `bindViews` runs; stays null if the view was never created.
     */
    public SettingsProvider settingsProvider;

    /**
     * Kept as fields so the loader callback can show or hide the row after binding; null until
     * `bindViews` runs.
     */
    public View doNotSellView;
    public View doNotSellDivider;

    /**
     * Wires every row to this fragment's `onClick`, so each listed id needs a matching case there
     * to do anything. Ends by inflating the consent provider's views into
     * `consent_manager_container`.
     */
    public final void bindViews(@NonNull View view) {
        view.findViewById(R.id.faq).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        view.findViewById(R.id.accessibility).setOnClickListener(this);
        view.findViewById(R.id.rate_app).setOnClickListener(this);
        view.findViewById(R.id.privacy_policy).setOnClickListener(this);
        view.findViewById(R.id.settings_terms_of_use).setOnClickListener(this);
        view.findViewById(R.id.delete_account).setOnClickListener(this);
        view.findViewById(R.id.share_app).setOnClickListener(this);
        view.findViewById(R.id.software_attribution).setOnClickListener(this);

        doNotSellView = view.findViewById(R.id.settings_do_not_sell);
        doNotSellDivider = view.findViewById(R.id.settings_do_not_sell_divider);

        doNotSellView.setOnClickListener(this);

        settingsProvider.inflate(LayoutInflater.from(view.getContext()),
                (ViewGroup) view.findViewById(R.id.consent_manager_container));
    }

    /**
     * Builds the open-URL intent with this fragment as tracking provider, and passes the title
     * text on to the builder; null means no title.
     */
    public final void openUrl(@NonNull String url, @Nullable String messageTitleContext) {
        Intent intent = UriOpenHelper.getInstance()
                .uri(url)
                .title(messageTitleContext)
                .trackingProvider(this)
                .build(requireContext());
        // When the builder returns null, nothing is started and the click is silently ignored.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onLeftButtonClick(Dialogs dialog, Bundle dialogData) {

    }

    @Override
    public void onRightButtonClick(Dialogs dialog, Bundle dialogData) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The do-not-sell link passes a null title, unlike the other links.
            case R.id.settings_do_not_sell:
                openUrl(getString(R.string.url_ccpa), null);
                break;

            case R.id.faq:
                openUrl(getString(R.string.url_faq), getString(R.string.ask_question));

                break;
            case R.id.feedback:
                openUrl(getString(R.string.url_send_feedback_settings),
                        getString(R.string.feedback));

                break;
            case R.id.accessibility:
                openUrl(getString(R.string.url_accessibility),
                        getString(R.string.accessibility));

                break;
            case R.id.privacy_policy:
                openUrl(getString(R.string.url_privacy_policy),
                        getString(R.string.title_activity_privacy_policy));

                break;
            case R.id.settings_terms_of_use:
                openUrl(getString(R.string.url_terms_of_use),
                        getString(R.string.title_activity_terms_of_use));

                break;
            case R.id.software_attribution:
                openUrl(getString(R.string.url_software_attribution),
                        getString(R.string.software_attribution));

                break;
            case R.id.share_app:
                // The share intent is built and launched first; the tracking event is only
                // recorded after `share` returns.
                ShareUtils.createShareAppFromSettingsShareIntent(requireContext())
                        .share(requireContext());
                getTrackingManager().trackShareAppFromTheSettings(
                        getTrackingSection(), getTrackingScreen()
                );
                break;
            case R.id.delete_account:
                // The tap is tracked before the delete-account screen is launched.
                getTrackingManager().tapDeleteAccount(getTrackingSection(),
                        getTrackingScreen());
                startActivity(DeleteAccountActivity.getIntent(getContext()));
                break;
            case R.id.rate_app:
                ParcelWebUriUtils.openAppInStore(requireContext());

                break;
        }
    }

    @Nullable
    @Override
    public String getTrackingSubSource() {
        // Constant sub-source reported to tracking for every event from this fragment.
        return "settings";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_feedback, parent, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Null when the view was destroyed without `onViewCreated` having assigned the provider.
        if (settingsProvider != null) {
            settingsProvider.onDestroyView();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needs the host to be a `BaseActivity`; any other activity fails this cast.
        settingsProvider = ConsentManager
                .getInstance(view.getContext())
                .getSettingsProvider((BaseActivity) requireActivity());

        // Must follow the provider lookup, because `bindViews` calls `settingsProvider.inflate`.
        bindViews(view);

        // Id 0 is the only id `onCreateLoader` maps to a loader.
        LoaderManager
                .getInstance(this)
                .initLoader(0, null, doNotSellLoaderCallbacks);
    }

    public final LoaderManager.LoaderCallbacks<Boolean> doNotSellLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Boolean>() {
                @NonNull
                @Override
                public Loader<Boolean> onCreateLoader(int id, @Nullable Bundle args) {
                    Loader<Boolean> loader = null;
                    switch (id) {
                        case 0:
                            loader = new DontSellInfoVisibilityLoader(requireContext());
                            break;
                    }
                    return loader;
                }

                @Override
                public void onLoadFinished(@NonNull Loader<Boolean> loader, Boolean data) {
                    // Guards against results arriving before `bindViews` has found the views.
                    if (doNotSellView != null) {
                        // Only an explicit true shows the row; false or a null result hides the
                        // row and its divider together, for example null gives `View.GONE`.
                        int visibility = Boolean.TRUE.equals(data)
                                ? View.VISIBLE
                                : View.GONE;
                        doNotSellView.setVisibility(visibility);
                        doNotSellDivider.setVisibility(visibility);
                    }
                }

                @Override
                public void onLoaderReset(@NonNull Loader<Boolean> loader) {
                }
            };
}
