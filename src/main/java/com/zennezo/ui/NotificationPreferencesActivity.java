/*
 * Hosts the notification preferences fragment under a toolbar whose Up button closes the screen,
 * and attaches the feeding mini timer to the layout's widget container. The fragment is reused by
 * tag after recreation and is asked to reload each time this activity becomes the top resumed
 * activity.
 */
package com.zennezo.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.zennezo.ui.feeding.SimpleFeedingTrackerViewController;
import com.zennezo.ui.fragment.NotificationPreferencesFragment;
import com.qualalia.view.R;

public class NotificationPreferencesActivity extends BaseActivity {

    public static final String FRAGMENT_TAG =
            NotificationPreferencesFragment.class.getName();

    public NotificationPreferencesFragment fragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_actiontoolbar_simple);

        Toolbar actionToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(actionToolbar);

        ActionBar actionBar = getSupportActionBar();

        //noinspection ConstantConditions
        actionBar.setDisplayHomeAsUpEnabled(true);

        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager has already restored the fragment, so
        // it is looked up by tag first; adding it every time would stack a second copy.
        fragment = (NotificationPreferencesFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new NotificationPreferencesFragment();
            fm.beginTransaction().add(R.id.content, fragment, FRAGMENT_TAG).commit();
        }

        // attachTo asks the provider for the container at once and binds the timer to this
        // activity's lifecycle.
        SimpleFeedingTrackerViewController.attachTo(this,
                () -> findViewById(R.id.widget));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        fragment = null;
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onTopResumedActivityChanged(boolean topResumedActivity) {
        // Only gaining top position triggers a reload; the null check covers calls after onDestroy
        // cleared the field.
        if (topResumedActivity && fragment != null) {
            fragment.onLoad();
        }
    }
}
