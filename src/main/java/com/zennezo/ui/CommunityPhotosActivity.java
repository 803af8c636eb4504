/*
 * Shows a swipeable full-screen gallery of the community photo URLs passed in the launching
 * intent, with the author as the action bar title and the current page number as the subtitle.
 * onCreate reads the extras and finishes at once when the image array is null or empty. Otherwise
 * it builds a FullscreenController whose mode depends on a feature flag, then installs either a
 * system UI visibility listener on the pager or a window insets listener on the decor view.
 * onDestroy undoes whichever branch onCreate chose, keyed on the same mode, and the page and tap
 * listeners are fields that hold this activity.
 */
package com.zennezo.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import app.adapter2.CommunityPhotosPagerAdapter;
import app.build.FeatureFlags;
import androidx.core.view.WindowCompat;
import app.consent.ConsentDataHelper;
import app.imageloader.ImageLoaderHolder;
import app.tracking4.TrackingManager;
import com.zennezo.R;
import com.zennezo.ui.feeding.LifecycleBinding;
import com.zennezo.ui.feeding.MiniTimerView;
import com.zennezo.ui.view.ViewPagerWithControllableSwipe;
import com.zennezo.utils.FullscreenController;
import com.zennezo.utils.MiscHelpers;
import com.zennezo.utils.SystemUiVisibilityListener;
import com.zennezo.utils.WindowInsetsListener;

import java.util.LinkedHashMap;

public class CommunityPhotosActivity extends BaseMenuActivity implements VisibilityListener {
    /**
     * Each key is prefixed with the fully qualified class name, which keeps it apart from keys
     * that other classes put in the same bundle.
     */
    public static final String EXTRA_AUTHOR_NAME = CommunityPhotosActivity.class.getName() + ".AUTHOR_NAME";
    public static final String EXTRA_GROUP_CATEGORY = CommunityPhotosActivity.class.getName() + ".GROUP_CATEGORY";
    public static final String EXTRA_IMAGES = CommunityPhotosActivity.class.getName() + ".IMAGES";
    public static final String EXTRA_POSITION = CommunityPhotosActivity.class.getName() + ".POSITION";
    /**
     * Both listeners are built when the activity object is created, so they exist before onCreate.
     * The page listener is added to the pager and the tap listener is set on the decor view.
     */
    public final CommunityPhotosPageListener pageChangeListener = new CommunityPhotosPageListener(this);
    public final CommunityPhotosTapListener touchListener = new CommunityPhotosTapListener(this);
    public ViewPagerWithControllableSwipe photoPager;
    /**
     * Stays null when onCreate finishes early for missing images, which is why onDestroy, onResume
     * and onVisibilityChanged check it first.
     */
    public FullscreenController uiVisibilityHelper;
    public String authorName;
    public String groupCategory;

    /**
     * Writes the author, start position and image URLs under the keys onCreate reads.
     * EXTRA_GROUP_CATEGORY is not written here, so groupCategory stays null unless the caller adds
     * that key separately.
     */
    public static void putPhotoArgs(@NonNull Bundle outState, @NonNull String authorName, int position, @NonNull String[] images) {
        outState.putString(EXTRA_AUTHOR_NAME, authorName);
        outState.putInt(EXTRA_POSITION, position);
        outState.putStringArray(EXTRA_IMAGES, images);
    }

    @Override
    public final String getLabel() {
        return "e8c261b5769e4a17bcc8b54720554ee6";
    }

    /**
     * getImageUrl and getLink return fixed screen identifiers, which trackScreenView passes to
     * buildScreenParams.
     */
    @Override
    public final String getImageUrl() {
        return "community";
    }

    @Override
    public final String getLink() {
        return "all_groups_list";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent must carry extras: getExtras returns null for an intent without any, and the
        // next line would then throw.
        Bundle extras = getIntent().getExtras();
        authorName = extras.getString(EXTRA_AUTHOR_NAME);
        groupCategory = extras.getString(EXTRA_GROUP_CATEGORY);
        final String[] images = extras.getStringArray(EXTRA_IMAGES);

        // Do we have any data?
        if (images == null || images.length == 0) {
            Log.e(CommunityPhotosActivity.class.getName(), "Missing images");
            finish();
            return;
        }

        // The layout is inflated only after the image check, so an activity that is about to
        // finish never builds its views.
        setContentView(R.layout.v_c_activity);

        photoPager = findViewById(R.id.pager);

        // The flag picks mode 1 (window insets) over mode 0 (system UI visibility), and the switch
        // below installs the matching listener.
        uiVisibilityHelper = FeatureFlags.useWindowInsets ?
                new FullscreenController(this, photoPager, 1) :
                new FullscreenController(this, photoPager, 0);
        Object listener = uiVisibilityHelper.listener;
        // Mode 0 follows system UI visibility on the pager, other modes follow window insets.
        switch (uiVisibilityHelper.mode) {
            case 0:
                uiVisibilityHelper.viewPager.setOnSystemUiVisibilityChangeListener((SystemUiVisibilityListener) listener);
                break;
            default:
                Window window = uiVisibilityHelper.activity.getWindow();
                // Passing false lets the content draw behind the system bars, so the decor view's
                // insets listener receives the insets and applies them itself.
                WindowCompat.setDecorFitsSystemWindows(window, false);
                window.getDecorView().setOnApplyWindowInsetsListener((WindowInsetsListener) listener);
                break;
        }
        photoPager.setOnDispatchTouchListener(new CommunityPhotosTouchListener(this));

        getWindow().getDecorView().setOnTouchListener(touchListener);

        // Add adapter to pager.
        photoPager.setAdapter(new CommunityPhotosPagerAdapter(this,
                ImageLoaderHolder.getImageLoader(this),
                images));

        // Set initial pager position.
        if (savedInstanceState == null && extras.containsKey(EXTRA_POSITION)) {
            int position = extras.getInt(EXTRA_POSITION);
            if (position >= 0 && position < images.length) {
                photoPager.setCurrentItem(position, false);
            }
        }

        // Add listener for user action.
        photoPager.addOnPageChangeListener(pageChangeListener);

        // Binds a mini timer view to the R.id.mini_timer container and ties the helper's observer
        // to this activity's lifecycle. The other activities here use the same three steps.
        ConsentDataHelper helper = new ConsentDataHelper(this, 9);
        helper.callbacks = new MiniTimerView((ViewGroup) findViewById(R.id.mini_timer), null, true);
        getLifecycle().addObserver((LifecycleBinding) helper.observer);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        FullscreenController controller = uiVisibilityHelper;
        // The controller is null when onCreate finished early. Otherwise the pending message 1 is
        // removed from the hide handler, and the listener set by the matching onCreate branch is
        // cleared, so the pager or decor view no longer calls into this destroyed activity.
        if (controller == null) {
            return;
        }
        switch (controller.mode) {
            case 0:
                controller.hideHandler.removeMessages(1);
                controller.viewPager.setOnSystemUiVisibilityChangeListener(null);
                break;
            default:
                controller.hideHandler.removeMessages(1);
                controller.activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
                break;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Android skips onStart and onResume when onCreate calls finish, so photoPager is set
        // here.
        // The pager takes the window insets again (the bars may have changed while paused).
        androidx.core.view.ViewCompat.requestApplyInsets(photoPager);
        if (uiVisibilityHelper != null) {
            // The current visibility is applied again to the bars.
            uiVisibilityHelper.onVisibilityChanged(uiVisibilityHelper.uiVisible);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The subtitle is built from the pager's current item, so after recreation it matches the
        // restored page. The cast relies on the adapter that onCreate installed.
        updateActionBarTitle(photoPager.getCurrentItem(), ((CommunityPhotosPagerAdapter)
                photoPager.getAdapter()).images.length);
    }

    /** The bars follow the screen's fullscreen controller. */
    @Override
    public final void onVisibilityChanged(boolean visible) {
        if (uiVisibilityHelper != null) {
            uiVisibilityHelper.onVisibilityChanged(visible);
        }
    }

    public final void updateActionBarTitle(int position, int pageCount) {
        ActionBar actionBar = getSupportActionBar();
        // The author is the title, the picture's place in the set the subtitle.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(authorName);
        // The position is zero-based, so it is shifted by one: item 2 of 5 images passes 3 and 5
        // to the fileNum format.
        actionBar.setSubtitle(getString(R.string.fileNum, position + 1, pageCount));
    }

    @Override
    public final void trackScreenView() {
        TrackingManager tracker = getTracker();
        // A LinkedHashMap keeps insertion order, so internal_page_id comes first. If
        // buildScreenParams returns a key with the same name, putAll overwrites it.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("internal_page_id", groupCategory);
        map.putAll(tracker.buildScreenParams(getImageUrl(), getLink()));
        tracker.dispatchEvent(null, "community_photo_detail_screen_view", map);
    }
}
