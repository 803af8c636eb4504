/*
 * Settings screen with two rows, each opening its own preferences activity. Its tracking getters
 * all report the parent screen's values rather than values of their own.
 */
package com.zennezo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.R;
import com.zennezo.notification.ui.NotificationPreferencesActivity;
import com.zennezo.ui.EmailPreferencesActivity;

public class PreferencesFragment extends BaseCallbackFragment
        implements View.OnClickListener {

    @Override
    public final String getCategory() {
        return getParentScreenKey();
    }

    @Override
    public final String getText2() {
        return getParentPageViewId();
    }

    @Override
    public final String getLabel() {
        return getParentTrackingId();
    }

    @Override
    public final void onClick(View v) {
        // Only the two row ids are handled; a click from any other view does nothing.
        final int id = v.getId();
        if (id == R.id.settingsAppPreferences) {
            startActivity(new Intent(getActivity(), NotificationPreferencesActivity.class));
        } else if (id == R.id.settingsEmailPreferences) {
            startActivity(new Intent(getActivity(), EmailPreferencesActivity.class));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_preferences, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both rows share this fragment as their click listener, and onClick tells them apart by
        // view id.
        view.findViewById(R.id.settingsAppPreferences).setOnClickListener(this);
        view.findViewById(R.id.settingsEmailPreferences).setOnClickListener(this);
    }
}
