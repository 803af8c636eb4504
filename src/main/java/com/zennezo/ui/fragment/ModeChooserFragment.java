/*
 * Lets the user pick a registration mode during initial registration, and offers a way to log in.
 * A change on the mode toggle goes first to a ModeListener looked up in onAttach, then to an
 * analytics event named for the mode. onCreateView picks the layout by theme. onViewCreated then
 * wires the toggle, the login button and the week-based title texts, so both layouts must supply
 * the same view ids.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.analytics.AnalyticsTracker;
import app.core.config.AppConfig;
import app.core.config.TitlePair;
import app.core.support.fragment.FragmentLocator;
import app.core.ui.RegistrationMode;
import app.core.ui.fragment.LoginClickListener;

import com.zennezo.ui.view.RegistrationModeToggle;
import com.qualalia.view.R;

public class ModeChooserFragment extends BaseFragment
        implements RegistrationModeToggle.ModeChangeListener {

    public interface ModeListener {
        void onModeChanged(RegistrationMode mode);
        void restoreState(Bundle savedInstanceState);
    }

    /**
     * Found through FragmentLocator when the fragment is attached; onModeChanged calls it without
     * a check, so toggle callbacks are expected only while attached.
     */
    public ModeListener modeListener;
    @Nullable
    public View login;
    @Nullable
    public RegistrationModeToggle mode;

    @Override
    public void onModeChanged(RegistrationMode mode) {
        // Every mode is forwarded, but only the first three ordinals below produce an event; any
        // further ordinal falls through the switch and logs nothing.
        modeListener.onModeChanged(mode);
        // Tracks the tapped registration mode by its position in RegistrationMode
        switch (mode.ordinal()) {
            case 0: {
                AnalyticsTracker analytics = getAnalytics();
                // Each event carries the same screen and secondary screen names that getScreenName
                // and getSecondaryScreenName return.
                analytics.trackEvent("Pregnancy_reg_tap", analytics.createParams(
                        "Initial_registration", "Additional_info"), null);
                break;
            }
            case 1: {
                AnalyticsTracker analytics = getAnalytics();
                analytics.trackEvent("Already_a_parent_tap", analytics.createParams(
                        "Initial_registration", "Additional_info"), null);
                break;
            }
            case 2: {
                AnalyticsTracker analytics = getAnalytics();
                analytics.trackEvent("TTC_reg_tap", analytics.createParams(
                        "Initial_registration", "Additional_info"), null);
                break;
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        modeListener = FragmentLocator.findCallback(this, ModeListener.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layoutId;
        // The light theme uses the white layout and any other theme uses the purple one; the view
        // is inflated unattached because the fragment manager adds it to the container.
        if (AppConfig.isLightTheme(getContext())) {
            layoutId = R.layout.fragment_mode_chooser_white;
        } else {
            layoutId = R.layout.fragment_mode_chooser_purple;
        }
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mode = view.findViewById(R.id.mode_toggle);
        mode.setOnChangeModeListener(this);
        login = view.findViewById(R.id.login_cta);
        login.setOnClickListener(new LoginClickListener(this));
        Context context = requireContext();
        // Title and subtitle come from the TitlePair built for the week stored in AppConfig.
        TitlePair titles = b.w.a_2.p(AppConfig.get(context).getWeek(), context);
        TextView title = view.findViewById(R.id.title);
        TextView text = view.findViewById(R.id.sub_title);
        title.setText(titles.title);
        text.setText(titles.subtitle);
    }

    @Override
    public String getSecondaryScreenName() {
        return "Additional_info";
    }

    @Override
    public String getScreenName() {
        return "Initial_registration";
    }

}
