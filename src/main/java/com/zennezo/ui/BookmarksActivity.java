/*
 * Shows a feed's saved entries and its recently viewed entries as two tabs in a pager. Each tab is
 * a content list fragment built for the feed id taken from the launching intent. Tapping an entry
 * opens it either through a view intent resolved within this app or in the in-app web view. The
 * shown tab is reported to the tracker on first creation, on every page selection and whenever a
 * launched screen returns. Leaving the screen plays a fade-in and slide-down transition.
 */
package com.zennezo.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.r;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.zennezo.constants.AppConstants;
import com.zennezo.content.ContentContract;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.ui.adapter.ItemClickListener;
import com.zennezo.ui.fragment.ContentListFragment;
import com.qualalia.view.R;

public class BookmarksActivity extends BaseActivity implements ItemClickListener {
    private static final String TAG = BookmarksActivity.class.getSimpleName();

    private ViewPager pager;

    // Overrides

    @Override
    public final void onItemClick(View v, Object e) {
        // The cast assumes the list only ever delivers feed entries; any other item type throws a
        // ClassCastException.
        PregnancyFeed.Entry entry = (PregnancyFeed.Entry) e;
        // Daily tips, screening tests and videos are opened by the app's own handler for the
        // entry's link; every other type falls through to the web view with bookmarking and
        // history enabled.
        switch (entry.type) {
            case DAILY_TIP:
            case TEST_SCREENING:
            case VIDEO_BRIGHTCOVE:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Restricting the intent to this package keeps the link from resolving to another
                // app.
                intent.setPackage(getPackageName());
                intent.setData(Uri.parse(entry.link));
                // Request code 0 is never checked; any return simply triggers onActivityResult,
                // which re-tracks the current tab.
                startActivityForResult(intent, 0);
                break;
            default:
                WebViewActivity.IntentBuilder builder = WebViewActivity.builder();
                builder.title = entry.title;
                builder.url = entry.link;
                builder.allowBookmark = true;
                builder.trackHistory = true;
                startActivityForResult(builder.build(this), 0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks a missing feed id; the activity closes before any layout is set, which leaves
        // pager null.
        long feedId = getIntent().getLongExtra(AppConstants.EXTRA_FEED_ID, -1);
        if (feedId == -1) {
            finish();
            return;
        }
        setContentView(R.layout.activity_bookmarks);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        e().a().a(true);

        TabsAdapter adapter = new TabsAdapter(this, getSupportFragmentManager(), feedId);

        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);

        pager.addOnPageChangeListener(pageChangeListener);

        // Runs only on first creation, so a recreated activity does not report the screen twice.
        if (savedInstanceState == null) {
            trackCurrentTab();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        trackCurrentTab();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pager stays null when onCreate ended early for a missing feed id.
        if (pager != null) {
            pager.removeOnPageChangeListener(pageChangeListener);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_down);
    }

    @Override
    public final boolean d() {
        boolean result = super.d();
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_down);
        return result;
    }

    // Callbacks

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // NOOP
        }

        @Override
        public void b(int position) {
            trackCurrentTab();
        }

        @Override
        public void a(int state) {
            // NOOP
        }
    };

    // Implementation

    private void trackCurrentTab() {
        if (pager != null) {
            int pageNum = pager.getCurrentItem();
            // Index 0 is the bookmarks tab; any other index is reported as history.
            String pageName = pageNum == 0 ? "Saved articles" : "Recently viewed";
            tracker.trackScreen(pageName, "Content");
        }
    }

    // Internal classes

    private static final class TabsAdapter extends r
    {
        /**
         * Passed unchanged to every fragment, so both tabs list entries for the same feed.
         */
        private final long feedId;
        private String[] titles;

        public TabsAdapter(Context context, FragmentManager p_fm, long feedId) {
            super(p_fm);

            this.feedId = feedId;

            titles = new String[2];
            titles[0] = context.getString(R.string.bookmark_tabs_bookmarks);
            titles[1] = context.getString(R.string.bookmark_tabs_history);
        }

        @Override
        public final Fragment getItem(int position) {
            // Position 0 lists bookmarks and any other position lists history, matching the order
            // of the titles array.
            Uri uri = position == 0 ? ContentContract.Bookmarks.CONTENT_URI : ContentContract.History.CONTENT_URI;
            return ContentListFragment.newInstance(uri, feedId);
        }

        @Override
        public final int getCount() {
            // Must stay equal to the titles length, since getPageTitle indexes that array
            // directly.
            return 2;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
