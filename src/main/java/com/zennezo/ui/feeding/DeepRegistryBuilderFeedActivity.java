/*
 * Opens the registry feed from a deep link. Intents with another action, no data, or a URI that
 * does not equal the registry builder URI once its query is dropped are finished at once.
 * Otherwise it sets the title, tracks the referrer on first creation, connects a timer view to a
 * lifecycle-bound consent helper, and adds the registry feed fragment once.
 */
package com.zennezo.ui.feeding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;


import app.consent.ConsentDataHelper;
import app.consent.util.IntentActions;
import app.registry.RegistryFeedFragment;
import com.zennezo.R;
import com.zennezo.ui.BaseOverlayActivity;

import java.util.Objects;

public class DeepRegistryBuilderFeedActivity extends BaseOverlayActivity {
    public static final int DEFAULT_TYPE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri data = intent.getData();
        String action = intent.getAction();
        if (!isRegistryBuilderIntent(action, data)) {
            finish();
            return;
        }

        Objects.toString(data);

        var actionBar2 = getSupportActionBar();
        actionBar2.setTitle(2132018740);

        // Null saved state means a fresh launch, so the referrer is tracked once and not again
        // after recreation.
        if (savedInstanceState == null) {
            trackReferrer(true);
        }

        var delegate = new ConsentDataHelper(this, 9);

        MiniTimerView viewHolder = new MiniTimerView((ViewGroup) findViewById(R.id.incl_timer), null, true);
        // The timer view receives the helper's callbacks, and the helper's observer follows this
        // activity's lifecycle.
        delegate.callbacks = viewHolder;
        getLifecycle().addObserver((LifecycleBinding) delegate.observer);

        var fragmentManager = getSupportFragmentManager();
        // Checking the tag keeps a recreated activity from adding a second fragment when the
        // fragment manager has restored the first.
        if (fragmentManager.findFragmentByTag("com.zennezo.ui.feeding.DeepRegistryBuilderFeedActivity") == null) {
            var transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content, new RegistryFeedFragment(), "com.zennezo.ui.feeding.DeepRegistryBuilderFeedActivity");
            transaction.commit();
        }
    }

    private static boolean isRegistryBuilderIntent(String action, Uri data) {
        if (!IntentActions.ACTION_OPEN_TRACKER.equals(action)) {
            return false;
        }

        if (data == null) {
            return false;
        }

        // The query is dropped before comparing, so the registry builder URI with any query
        // parameters appended still matches.
        data = data.buildUpon().clearQuery().build();
        return IntentActions.REGISTRY_BUILDER_URI.equals(data);
    }
}
