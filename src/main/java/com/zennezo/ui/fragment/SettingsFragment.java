/*
 * Settings home screen that hosts six child fragments, each added once under its class name as
 * tag. A promo view is shown only when the account's due date gives a valid pregnancy week. On
 * creation, the visibility comes from the current AccountProfile. onRetryScheduled repeats the
 * same check with new values. The screen also supplies its own tracking link, label and page
 * context.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.account.AccountProfile;
import app.dialog2.ResultCallback;
import app.log.CrashLog;
import app.tracking4.ScreenSourceContext;

import com.zennezo.R;
import com.zennezo.ui.ScrollOffsetProvider;
import com.zennezo.utils.PhotoTransform;
import com.zennezo.utils.PregnancyProgress;
import com.zennezo.utils.PregnancyTimeline;

import java.lang.reflect.InvocationTargetException;

public class SettingsFragment extends BaseCallbackFragment
        implements ResultCallback, ScrollOffsetProvider {
    /**
     * Argument flag; when true, settings_frame gets a dark background color.
     */
    public static final String ARG_DARK_BACKGROUND_ENABLED =
            SettingsFragment.class.getName() + ".DARK_BACKGROUND_ENABLED";

    /**
     * Set in onViewCreated, so updatePromoVisibility must not run before the view exists.
     */
    public View promoView;


    @Override
    public int getScrollOffset() {
        return ContextCompat.getColor(requireContext(), R.color.primary_dark_alt);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle args = getArguments();
        if (args != null && args.getBoolean(ARG_DARK_BACKGROUND_ENABLED)) {
            view.findViewById(R.id.settings_frame)
                    .setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.primary_dark_alt));
        }

        promoView = view.findViewById(R.id.promo);

        final AccountProfile request = getCurrentRequest();
        updatePromoVisibility(request.getDueDateOrDefault(), request.isBabyBorn());

        // All missing children go into one transaction. After recreation the child manager already
        // holds them by tag, so nothing is added twice.
        final FragmentManager fm = getChildFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        addFragmentIfAbsent(fm, ft, UserProfileHeaderFragment.class, R.id.header);
        addFragmentIfAbsent(fm, ft, SettingsFragment2.class, R.id.fragment_settings);
        addFragmentIfAbsent(fm, ft, ToggleSettingsFragment.class, R.id.fragment_toggle_settings);
        addFragmentIfAbsent(fm, ft, PreferencesFragment.class, R.id.fragment_preferences);
        addFragmentIfAbsent(fm, ft, SettingsHelpFragment.class, R.id.fragment_settings_help);
        addFragmentIfAbsent(fm, ft, SettingsFragment3.class, R.id.frag_changelog);
        // Committing is skipped when every child already exists, which leaves the transaction
        // empty.
        if (!ft.isEmpty()) {
            ft.commit();
        }
    }

    /**
     * Instantiates the class by reflection through its public no-argument constructor and tags it
     * with the class name. If instantiation fails, the error is logged and that child is skipped
     * while the rest of the transaction goes ahead.
     */
    public static void addFragmentIfAbsent(
            FragmentManager fm,
            FragmentTransaction ft,
            Class clazz,
            int id
    ) {
        if (fm.findFragmentByTag(clazz.getName()) == null) {
            try {
                // operation 1: add
                ft.add(id, (Fragment) clazz.getDeclaredConstructor().newInstance(), clazz.getName());
            } catch (IllegalAccessException | java.lang.InstantiationException | NoSuchMethodException | InvocationTargetException e) {
                CrashLog.logErrorWithCause("SettingsFragment2", "Unable to create fragment", e);
            }
        }
    }

    @Override
    public final String getLink() {
        return "settings";
    }

    @Override
    public final String getLabel() {
        return "79a36303cbed4170860af2667385d6f9";
    }

    @Override
    public final String getDescription() {
        return "Settings";
    }

    @Override
    public final String getImageUrl() {
        return "settings";
    }

    @Override
    public final String getSubtitle() {
        return "Settings";
    }

    @Override
    public final void onFirstScreenView() {
        getTracker().trackScreenView(requireActivity(), getSubtitle(), getDescription(), null);
    }

    @Override
    public final void onScreenTracked() {
        getTracker().trackScreenViewPage(this);
    }

    @NonNull
    @Override
    public final ScreenSourceContext getTrackingInfo() {
        // Builds on the parent's tracking info and overrides the source, section, page type and
        // page id for the settings home.
        ScreenSourceContext info = new ScreenSourceContext(getParentTrackingInfo());
        info.subSource = "settings";
        info.section = "settings";
        info.pageType = "settings_home";
        info.pageId = "settings_home";
        return info;
    }

    /**
     * Result callbacks are accepted but ignored.
     */
    @Override
    public final void onResultReceived(int requestCode, @Nullable Bundle args) {

    }

    @Override
    public final void onResultCancelled(int requestCode, @Nullable Bundle args) {

    }

    /**
     * Long.MIN_VALUE means no due date, which hides the promo. Otherwise a timeline from the due
     * date to now decides visibility through isWeekValid(isBabyBorn). For example, a set due date
     * whose timeline reports a valid week shows the promo, and the same date with an invalid week
     * hides it.
     */
    public final void updatePromoVisibility(long dueDate, boolean isBabyBorn) {
        final View promoView = this.promoView;
        int visibility;
        if (dueDate != Long.MIN_VALUE) {
            long currentTimeMillis = System.currentTimeMillis();
            PregnancyProgress period = dueDate != Long.MIN_VALUE
                    ? new PregnancyTimeline(dueDate, currentTimeMillis) : PhotoTransform.TYPE_ONE;
            if (period.isWeekValid(isBabyBorn)) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
        } else {
            visibility = View.GONE;
        }
        promoView.setVisibility(visibility);
    }

    /**
     * Rechecks promo visibility with the new due date and birth flag.
     */
    @Override
    public final void onRetryScheduled(long dueDate, boolean isBabyBorn) {
        updatePromoVisibility(dueDate, isBabyBorn);
    }
}
