/*
 * Opens only when launched with the deep tools action and a URI that, with its query removed,
 * equals the deep tools URI; any other launch finishes at once and sets nothing up. On a valid
 * launch it builds the toolbar layout, keeps the app bar and an ActivityHelper for the two
 * provider interfaces, attaches a FeedingController to the offline container, and adds one
 * DeepToolsFragment that receives the intent extras. The fragment is looked up by a fixed tag
 * first, so recreation does not stack a second copy.
 */
package com.zennezo.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;
import com.zennezo.R;
import com.zennezo.ui.feeding.FeedingLifecycleObserver;
import com.zennezo.ui.feeding.FeedingPresenter;
import com.zennezo.ui.fragment.DeepToolsFragment;
import com.zennezo.utils.ActivityHelper;
import com.zennezo.utils.HelperProvider;

import constants.IntentActions;
import controllers.FeedingController;

public class DeepToolsActivity extends SupportBaseActivity implements HelperProvider, AppBarProvider {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Stays null until onCreate passes the intent check, so getAppBarLayout returns null for an
     * activity that finished early.
     */
    public AppBarLayout appBarLayout;
    public ActivityHelper helper;

    @Override
    public final AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    @Override
    public final ActivityHelper getHelper() {
        return helper;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The comparison below drops the query with clearQuery, so the deep tools URI with any
        // query parameters appended still matches.
        Uri data = intent.getData();

        // Checking deep tools param
        if (!IntentActions.ACTION_DEEP_TOOLS.equals(intent.getAction())
                || data == null
                || !IntentActions.DEEP_TOOLS_URI.equals(data.buildUpon().clearQuery().build())) {
            // Finish immediately if the intent does not match
            finish();
            // Returning here keeps the layout, controller and fragment from being created for an
            // activity that is already finishing.
            return;
        }

        setContentView(R.layout.activity_toolbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is not null-checked, which holds because setSupportActionBar was
        // just given the layout's toolbar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.z(R.string.app_header);

        appBarLayout = findViewById(R.id.appbar);

        helper = new ActivityHelper(this);
        // Runs only on the first creation; after recreation from saved state this step is skipped.
        if (savedInstanceState == null) {
            onInitialCreate(true);
        }
        FeedingController controller = new FeedingController(this, 9);
        controller.presenter = new FeedingPresenter((ViewGroup) findViewById(R.id.offline_container), null, true);
        getLifecycle().a((FeedingLifecycleObserver) controller.lifecycleObserver);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment under this tag, so a new one
        // is built and committed only when none is found.
        Fragment f = fm.findFragmentByTag("com.zennezo.ui.DeepToolsActivity");
        if (f == null) {
            f = new DeepToolsFragment();
            // The whole intent extras bundle becomes the fragment's arguments.
            f.setArguments(intent.getExtras());
            androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.fragment_container, f, "com.zennezo.ui.DeepToolsActivity");
            transaction.commit();
        }

    }
}
