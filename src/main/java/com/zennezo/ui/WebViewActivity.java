/*
 * Shows a web page fragment configured by intent extras: CommunityFragment when
 * EXTRA_IS_SSO_ENABLED is set, otherwise WebViewFragment. onCreate and onNewIntent both read the
 * extras into fields, set the toolbar title and show the fragment. onNewIntent always replaces the
 * fragment, while onCreate keeps one that is already present. When sharing is enabled, a menu item
 * shares the tracked URL as text and dispatches a Share event. The tracking getters return the
 * values read from the extras.
 */
package com.zennezo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zennezo.R;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.ui.fragment.CommunityFragment;
import com.zennezo.ui.fragment.WebViewFragment;

import app.consent.ConsentDataHelper;
import app.view.insets.EdgeToEdgeKt;
import app.consent.util.IntentActions;
import com.zennezo.utils.share.ShareIntent;
import app.tracking4.ScreenSourceContext;
import app.tracking4.TrackingManager;
import app.util.AbstractEncoder;

import java.util.LinkedHashMap;

public class WebViewActivity extends BaseMenuActivity implements WebPageHost {

    /**
     * Tag used to find an existing web fragment and to replace it.
     */
    private static final String FRAGMENT_TAG = "com.zennezo.ui.WebViewActivity";

    public static final String EXTRA_TITLE = "com.zennezo.ui.WebViewActivity.EXTRA_TITLE";
    public static final String EXTRA_IS_SHARE_ENABLED = "com.zennezo.ui.WebViewActivity.EXTRA_IS_SHARE_ENABLED";
    public static final String EXTRA_IS_SSO_ENABLED = "com.zennezo.ui.WebViewActivity.EXTRA_IS_SSO_ENABLED";
    public static final String EXTRA_IS_DEBUG_ENABLED = "com.zennezo.ui.WebViewActivity.EXTRA_IS_DEBUG_ENABLED";
    public static final String EXTRA_IS_HOME_TO_PARENT = "com.zennezo.ui.WebViewActivity.EXTRA_IS_HOME_TO_PARENT";

    public boolean mIsTitleEmpty;
    public String mUrl;
    public CharSequence mTitle;
    public boolean mIsShareEnabled;
    public boolean mIsCommunity;
    public boolean mHomeToParent;
    public String mShareDescription;
    public String mShareSubtitle;
    public String mShareUrl;
    public String mShareImageUrl;

    public final void showFragment(Bundle extras, boolean reset) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Without reset, a fragment the manager already holds under this tag is kept, so an
        // activity being recreated does not get a second copy.
        if (!reset && fragmentManager.findFragmentByTag(FRAGMENT_TAG) != null) {
            return;
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment;
        if (mIsCommunity) {
            fragment = new CommunityFragment();
        } else {
            fragment = new WebViewFragment();
        }
        // The whole extras bundle becomes the fragment's arguments, so the fragment can read keys
        // this activity does not.
        fragment.setArguments(extras);
        ft.replace(R.id.fragment, fragment, FRAGMENT_TAG);
        ft.commit();
    }

    public final void readExtras(Bundle extras) {
        mTitle = extras.getCharSequence(EXTRA_TITLE);
        // Cached so that code can test for a missing title without checking mTitle again.
        mIsTitleEmpty = TextUtils.isEmpty(mTitle);

        // Null when the extra is missing; the share action passes this value on as it is.
        mUrl = extras.getString(IntentActions.KEY_URL);

        mIsShareEnabled = extras.getBoolean(EXTRA_IS_SHARE_ENABLED, false);
        mIsCommunity = extras.getBoolean(EXTRA_IS_SSO_ENABLED, false);
        mHomeToParent = extras.getBoolean(EXTRA_IS_HOME_TO_PARENT, false);

        // The key to field mapping: tracking category goes to mShareDescription, share path to
        // mShareSubtitle, tracking source to mShareUrl and tracking id to mShareImageUrl.
        // WebViewLauncher writes these same four keys.
        mShareDescription = extras.getString(IntentActions.KEY_TRACKING_CATEGORY, null);
        mShareSubtitle = extras.getString(IntentActions.KEY_SHARE_PATH, null);
        mShareUrl = extras.getString(IntentActions.KEY_TRACKING_SOURCE, null);
        mShareImageUrl = extras.getString(IntentActions.KEY_TRACKING_ID, null);
    }

    /**
     * This getter and the next two return the tracking values stored by readExtras, unchanged and
     * possibly null.
     */
    @Override
    public final String getSubtitle() {
        return mShareSubtitle;
    }

    @Override
    public final String getDescription() {
        return mShareDescription;
    }

    @Override
    public final String getImageUrl() {
        return mShareImageUrl;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131624017);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        EdgeToEdgeKt.setupEdgeToEdge(findViewById(R.id.fragment));
        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to show, so the activity finishes and returns before any
        // further setup.
        if (extras == null) {
            finish();
            return;
        }
        readExtras(extras);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(mTitle);
        }
        // reset is false here, so a fragment the manager has restored is kept.
        showFragment(extras, false);

        // A mini timer is placed over main_content, and its observer is added to this activity's
        // lifecycle so that it follows it.
        ConsentDataHelper timerHelper = new ConsentDataHelper(this, 9);
        timerHelper.callbacks = new MiniTimerView((ViewGroup) findViewById(R.id.main_content), null, true);
        getLifecycle().addObserver((LifecycleBinding) timerHelper.observer);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Clearing before super stops items from an earlier menu build from being added twice when
        // the menu is invalidated.
        menu.clear();
        super.onCreateOptionsMenu(menu);
        if (mIsShareEnabled) {
            MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.menu_share,
                    Menu.NONE, 2132017207);
            shareMenuItem.setIcon(2131231568).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later calls to getIntent see it rather than the launch
        // intent.
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras == null) {
            finish();
            return;
        }
        readExtras(extras);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(mTitle);
        }

        // reset is true so the fragment is rebuilt from the new extras, and the menu is
        // invalidated so the share item matches mIsShareEnabled.
        showFragment(extras, true);
        supportInvalidateOptionsMenu();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Starts the parent activity declared for this one, or StartupActivity when none is
            // declared, and then finishes. WebViewLauncher always sets this flag to false.
            if (mHomeToParent) {
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (upIntent == null) {
                    upIntent = new Intent(this, StartupActivity.class);
                }
                startActivity(upIntent);
                finish();
            } else {
                finish();
            }
            return true;
        }
        if (itemId == R.id.menu_share) {
            CharSequence title = mTitle;
            // Falls back to a string resource when no title was given.
            String shareTitle = (title != null) ? title.toString() : getString(2132017237);
            ShareIntent.Builder shareBuilder = new ShareIntent.Builder();
            ShareIntent.ShareParams shareData = shareBuilder.params;
            shareData.mimeType = "text/plain";
            shareData.subject = shareTitle;
            // The shared text is a string resource formatted with mUrl after addShareTracking.
            shareData.text = getString(2132019225, AbstractEncoder.addShareTracking(mUrl));
            shareBuilder.buildChooser(0).share(this);

            TrackingManager tracker = getTracker();
            String category = mShareDescription;
            String subpath = mShareSubtitle;
            String url = mUrl;
            String id = null;
            // The Share event is built from the category and share path extras, plus fields taken
            // from the page URL, with a null id.
            LinkedHashMap params = tracker.buildScreenParams(category, subpath);
            TrackingManager.putUrlFields(url, params);
            tracker.dispatchEvent(id, "Share", params);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final ScreenSourceContext defaultScreenInfo() {
        // The screen's subSource is the tracking-source extra.
        ScreenSourceContext ssc = new ScreenSourceContext(0);
        ssc.subSource = mShareUrl;
        return ssc;
    }

}
