/*
 * Header fragment whose title, icon and close button share one click handler. Title and icon
 * clicks open a sync-action dialog in the host's child fragment manager. The host is resolved in
 * onAttach and the views are bound in onCreateView. Listeners and the close-button tint are
 * applied in onViewCreated, which relies on those bound views.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;

import java.util.Objects;

import consent.webview.BootstrapHelper;

/**
 * Fragment with a clickable header {@link #titleView}, its icon {@link #iconView}
 * and a close button {@link #closeButton}.
 */
public class ClickableHeaderFragment extends Fragment implements View.OnClickListener  {
    /**
     * Set in onAttach; the host must implement MarkerInterface.
     */
    public MarkerInterface presenter;
    public TextView titleView;
    public ImageView iconView;
    public ImageView closeButton;

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.presenter = CommonUtils.requireCallbackHost(this, MarkerInterface.class);
    }

    /**
     * Common listener for the title {@link #titleView}, icon {@link #iconView} and close {@link #closeButton} views.
     */
    @Override
    public final void onClick(View v) {
        final int id = v.getId();
        if (id == android.R.id.icon || id == android.R.id.text1) {
            // The presenter is cast to SyncReportFragment, so title and icon clicks need that host
            // type; any other MarkerInterface host throws ClassCastException here.
            Fragment fragment = (SyncReportFragment) this.presenter;
            final FragmentManager fm = fragment.getChildFragmentManager();
            final String tag = SyncReportFragment.DIALOG_SYNC_ACTION;
            // Showing the dialog only when no fragment holds the tag keeps repeated taps from
            // stacking dialogs.
            if (fm.findFragmentByTag(tag) == null) {
                BootstrapHelper.newInstance(fragment.getActivity()).show(fm, tag);
            }
        } else if (id == R.id.close) {
            // Close clicks only require an attached host.
            Objects.requireNonNull(presenter);
        }
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clickable_header, container, false);
        titleView = view.findViewById(android.R.id.text1);
        iconView = view.findViewById(android.R.id.icon);
        closeButton = view.findViewById(R.id.close);
        return view;
    }

    /**
     * Sets {@link #onClick(View)} as the listener of all component views and tints the close button.
     */
    @CallSuper
    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton.setOnClickListener(this);
        iconView.setOnClickListener(this);
        titleView.setOnClickListener(this);

        Context context = view.getContext();
        // The tint colour is the theme's colorOnSecondary, read from the view's context.
        int color = CommonUtils.getThemeColor(R.attr.colorOnSecondary, context);
        Drawable drawable = closeButton.getDrawable();
        CommonUtils.tintDrawable(drawable, color);
        closeButton.setImageDrawable(drawable);
    }
}
