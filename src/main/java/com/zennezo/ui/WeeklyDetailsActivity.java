/*
 * Shows one weekly content section (the baby, body, symptoms or ask-doctor fragment) on its own
 * screen in single-panel layouts, and reports session tracking data back to the caller. Callers
 * first put a Data record into a Bundle with one of the start* helpers, then call start(Fragment,
 * Bundle), which starts this activity for a result. onCreate turns the Data type into the matching
 * fragment and sets the toolbar title. The tracking data is created on first creation, kept across
 * recreation through saved state, and returned in the result intent, which callers read with
 * isResultOk and getTrackingData.
 */
package com.zennezo.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.zennezo.tracking.WeeklySessionTrackingData;
import com.zennezo.tracking.TrackingCallbacks;
import com.zennezo.ui.fragment.SymptomsFragment;
import com.zennezo.ui.fragment.BodyDetailsFragment;
import com.zennezo.ui.fragment.BabyDetailsFragment;
import com.zennezo.ui.fragment.AskDoctorFragment;
import com.zennezo.utils.ContentUrls;
import com.zennezo.utils.share.ShareHelper;
import com.qualalia.view.R;

public class WeeklyDetailsActivity extends BaseActivity implements TrackingCallbacks {
    private static final String TAG = WeeklyDetailsActivity.class.getSimpleName();

    /**
     * Extra keys are prefixed with the class's simple name to keep them apart from other keys in
     * the shared argument bundle.
     */
    private static final String EXTRA_DATA = TAG + ".DATA";
    private static final String EXTRA_TRACKING_DATA = TAG + ".TRACKING_DATA";

    private static final int DETAILS_REQUEST_CODE = 49374;

    private Data details;
    private WeeklySessionTrackingData trackingData;

    /**
     * Call this only after one of the start* helpers has filled args. The request code lets the
     * calling fragment recognize this activity's result through isDetailsRequest or isResultOk.
     */
    public static void start(Fragment f,Bundle args) {
        Intent i = new Intent(f.getContext(),WeeklyDetailsActivity.class);
        i.putExtras(args);
        f.startActivityForResult(i,DETAILS_REQUEST_CODE);
    }

    /**
     * This and the other start* helpers only store a Data record in args; nothing is launched
     * until start is called.
     */
    public static void startBabyDetails(Bundle args, int week, String title, String url) {
        launchDetails(args, 0, week, title, url, "Your baby", "your baby");
    }

    public static void startBodyDetails(Bundle args, int week, String title, String url) {
        launchDetails(args, 1, week, title, url, "Your body", "your body");
    }

    public static void startSymptoms(Bundle args, int week, String title, String url) {
        launchDetails(args, 2, week, title, url, "Symptoms", "common symptoms");
    }

    public static void startAskDoctor(Bundle args, int week, String title, String url) {
        launchDetails(args, 3, week, title, url, "Ask your doctor", "ask your doctor");

    }

    /**
     * The type values 0 to 3 must match the cases in onCreate, which throws for any other value.
     * category is used for page-view and share tracking, and action for share tracking.
     */
    private static void launchDetails(Bundle args, int type, int week, String title, String url, String category, String action) {
        Data data = new Data();
        data.type = type;
        data.week = week;
        data.title = title;
        data.anchor = url;
        data.category = category;
        data.action = action;
        args.putParcelable(EXTRA_DATA, data);
    }

    /**
     * True only when the request code is this activity's and the result is RESULT_OK. The
     * cancelled finish from onCreate fails this check.
     */
    public static boolean isResultOk(int resultCode,int requestCode) {
        return resultCode == RESULT_OK && DETAILS_REQUEST_CODE == requestCode;
    }

    public static boolean isDetailsRequest(int requestCode) {
        return DETAILS_REQUEST_CODE == requestCode;
    }

    /**
     * Returns null for a null intent or for one without the tracking extra.
     */
    public static WeeklySessionTrackingData getTrackingData(Intent i) {
        WeeklySessionTrackingData data = null;
        if (i != null) {
            data = i.getParcelableExtra(EXTRA_TRACKING_DATA);
        }
        return data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In a two-panel layout this screen is not used, so it finishes at once with
        // RESULT_CANCELED. The result intent then carries null tracking data, because trackingData
        // has not been set yet.
        boolean hasTwoPanels = getResources().getBoolean(R.bool.fragment_current_weekly_feed_two_panels);
        Bundle args = getIntent().getExtras();
        details = args.getParcelable(EXTRA_DATA);
        if (hasTwoPanels || details == null) {
            setResult(RESULT_CANCELED,createResultIntent());
            finish();
        } else {
            setContentView(R.layout.activity_actiontoolbar_simple);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            a(toolbar);
            ActionBar ab = e().a();
            ab.a(details.title);
            ab.a(true);

            FragmentManager fm = getSupportFragmentManager();
            if (fm.findFragmentByTag(TAG) == null) {
                Fragment fragment;
                // Each type code stored by a start* helper selects one fragment; for example,
                // startSymptoms stores 2, which selects SymptomsFragment.
                switch (details.type) {
                case 0:
                    fragment = new BabyDetailsFragment();
                    break;
                case 1:
                    fragment = new BodyDetailsFragment();
                    break;
                case 2:
                    fragment = new SymptomsFragment();
                    break;
                case 3:
                    fragment = new AskDoctorFragment();
                    break;
                default:
                    throw new IllegalArgumentException("Type is not supported:" + details.type);
                }
                // The fragment receives the whole extras bundle, including the Data record and
                // anything else the caller put there.
                fragment.setArguments(args);
                fm.beginTransaction().a(R.id.content,fragment,TAG).b();
            }

            // The page view is tracked and new tracking data created only on first creation. A
            // recreated activity restores the saved tracking data instead and does not count the
            // view again.
            if (savedInstanceState == null) {
                getTracker().trackPageView(details.category, "Content");
                trackingData = new WeeklySessionTrackingData(details.week,false,false);
            } else {
                trackingData = savedInstanceState.getParcelable(EXTRA_TRACKING_DATA);
            }
            // Asks for the menu to be prepared again now that details is set, so
            // onPrepareOptionsMenu sees the anchor.
            supportInvalidateOptionsMenu();
        }

    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Saved so that onCreate's restore branch, and the result intent after recreation, keep
    	// the same session data.
    	outState.putParcelable(EXTRA_TRACKING_DATA, trackingData);
    }

    @Override
    public final boolean d() {
        // Leaving through this path, like the back key, reports RESULT_OK with the current
        // tracking data before finishing.
        setResult(RESULT_OK,createResultIntent());
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK,createResultIntent());
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.weekly_details_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The non-short-circuit | makes super.onPrepareOptionsMenu run even when an anchor is
        // present. The result is true if there is an anchor or if super returns true.
        return (details != null && !TextUtils.isEmpty(details.anchor)) | super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int itemId = item.getItemId();
        if (itemId == R.id.share) {
            String url = ContentUrls.getWeekUrl(this, details.week);
            // For a week URL u and anchor x the shared link becomes u#x, replacing any fragment u
            // already had. A null or empty anchor shares the plain week URL.
            if (!TextUtils.isEmpty(details.anchor)) {
                // Append the content element ID as the URL fragment.
                url = Uri.parse(url).buildUpon().fragment(details.anchor).build().toString();
            }
            ShareHelper.create(details.title,url).show(this);

            // The share is tracked under the same category as the page view, with the section's
            // action chosen by its start* helper.
            getTracker().trackShare(details.category,details.action);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Built fresh each time so the current trackingData reference goes back to the caller, who
     * reads it with getTrackingData.
     */
    private Intent createResultIntent() {
        Intent result = new Intent();
        result.putExtra(EXTRA_TRACKING_DATA,trackingData);
        return result;
    }

    @Override
    public final void onSessionStarted(int weeks, WeeklySessionTrackingData trackingData) {
    }

    /**
     * Only resumption is recorded here; the other TrackingCallbacks methods do nothing.
     */
    @Override
    public final void onSessionResumed(int weeks) {
        trackingData.markResumed();
    }

    @Override
    public final void onSessionStopped(int weeks) {
    }

    @Override
    public final void onSessionPaused(int weeks) {
    }

    @Override
    public final void onContentViewed(int weeks, int module, int duration, String tagName) {
    }

    @Override
    public final void onSessionUpdated(WeeklySessionTrackingData trackingData) {
    }

    /**
     * Parcelable so it can travel in the intent extras and the fragment arguments. Only this class
     * can construct it, through launchDetails or CREATOR.
     */
    private static final class Data implements Parcelable {
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public final Data createFromParcel(Parcel parcel) {
                // Reads in the same order writeToParcel writes: type, week, title, anchor, action,
                // category. Changing one side alone misassigns every later field.
                Data data = new Data();
                data.type = parcel.readInt();
                data.week = parcel.readInt();
                data.title = parcel.readString();
                data.anchor = parcel.readString();
                data.action = parcel.readString();
                data.category = parcel.readString();
                return data;
            }

            @Override
            public final Data[] newArray(int size) {
                return new Data[size];
            }
        };

        int type;
        int week;
        String title;
        String anchor;
        String action;
        String category;

        private Data() {
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(this.type);
            parcel.writeInt(this.week);
            parcel.writeString(this.title);
            parcel.writeString(this.anchor);
            parcel.writeString(this.action);
            parcel.writeString(this.category);
        }
    }
}
