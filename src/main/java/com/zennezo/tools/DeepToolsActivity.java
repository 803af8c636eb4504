/*
 * Opens a tools screen from a deep link. The activity accepts only the deep-tools action with a
 * URI that maps to a tool index, then hosts one ToolsFragment2 that receives the intent extras
 * plus that index. Through its two provider interfaces it also gives fragments its app bar and a
 * custom-tabs helper, and it ties a mini timer view to its own lifecycle. The fragment is added
 * once under a fixed tag, so recreation reuses the restored fragment instead of adding a second
 * one.
 */
package com.zennezo.tools;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.AppBarLayout;
import com.zennezo.R;
import com.zennezo.ui.AppBarProvider;
import com.zennezo.ui.BaseActivity;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.utils.CustomTabsLifecycleObserver;
import com.zennezo.utils.CustomTabsProvider;

import app.consent.util.IntentActions;

import androidx.appcompat.app.ActionBar;

import app.consent.ConsentDataHelper;

import app.tools.ToolsFragment2;

public class DeepToolsActivity extends BaseActivity implements CustomTabsProvider, AppBarProvider {

    public CustomTabsLifecycleObserver pageHelper;
    public AppBarLayout appBarLayout;

    /**
     * Removes the query from the URI, then compares it with the known URIs. The first URI and its
     * alternate give 0, the second gives 1 and the third gives 2. Null or any other URI gives -1,
     * which onCreate treats as invalid. For example, the second URI with a query appended still
     * yields 1.
     */
    public static int getToolIndex(Uri uri) {
        if (uri != null) {
            // Removes possible query parameters.
            uri = uri.buildUpon().clearQuery().build();

            if (uri.equals(IntentActions.DEEP_TOOLS_FIRST_URI) ||
                    uri.equals(IntentActions.DEEP_TOOLS_FIRST_ALT_URI)) {
                return 0;
            } else if (uri.equals(IntentActions.DEEP_TOOLS_SECOND_URI)) {
                return 1;
            } else if (uri.equals(IntentActions.DEEP_TOOLS_THIRD_URI)) {
                return 2;
            }
        }

        return -1;
    }

    @Override
    public final AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    @Override
    public final CustomTabsLifecycleObserver getCustomTabsConnector() {
        return pageHelper;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        final int toolIndex = getToolIndex(intent.getData());
        // The activity closes unless the action matches and the URI maps to a tool. It returns
        // before setContentView, so no views, helpers or fragments are created.
        if (!IntentActions.ACTION_DEEP_TOOLS.equals(intent.getAction()) || (toolIndex == -1)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_deep_tools);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.tools_title);

        appBarLayout = findViewById(R.id.app_bar);

        pageHelper = new CustomTabsLifecycleObserver(this);

        // The referrer is tracked only on first creation, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            trackReferrer(true);
        }
        // The helper built with type 9 gets a MiniTimerView over the timer container as its
        // callbacks. Its observer is then added to the activity lifecycle, and the cast requires
        // that observer to be a LifecycleBinding.
        ConsentDataHelper timerBinder = new ConsentDataHelper(this, 9);
        timerBinder.callbacks = new MiniTimerView((ViewGroup) findViewById(R.id.timer_view), null, true);
        getLifecycle().addObserver((LifecycleBinding) timerBinder.observer);

        final FragmentManager fm = getSupportFragmentManager();

        // The fixed tag lets recreation find the fragment that the FragmentManager restored, so a
        // new fragment is built only when none exists.
        if (fm.findFragmentByTag("com.zennezo.tools.DeepToolsActivity") == null) {
            Fragment fragment = new ToolsFragment2();

            Bundle args = new Bundle();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                args.putAll(extras);
            }
            // The index is written after the extras are copied, so it replaces any extra stored
            // under the same key.
            args.putInt(ToolsFragment2.SELECT_TYPE_EXTRA, toolIndex);
            fragment.setArguments(args);

            FragmentTransaction fts = fm.beginTransaction();
            fts.add(R.id.fragment_container,
                    fragment, "com.zennezo.tools.DeepToolsActivity");

            fts.commit();
        }
    }
}
