/*
 * Shows the ad choices settings screen: a switch for the ad tracking preference, a styled
 * disclosure text with tappable links, and a small feeding tracker widget. The switch starts from
 * the stored preference, or from AdPrefs' default when nothing is stored. A user toggle saves the
 * new value, reports it to analytics when there is anything to report, and shows a notice when
 * tracking is turned off. The activity, which implements DisclosureLinkListener, is passed to
 * LinkSpans.linkify; openDisclosureLink turns a URL into an intent using the shared custom tabs
 * helper.
 */
package com.zennezo.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;

import com.zennezo.ui.feeding.FeedingTrackerView;
import com.zennezo.ui.feeding.SimpleFeedingTrackerViewController;
import com.zennezo.ui.view.SwitchCompat;
import com.zennezo.utils.AppUtils;
import com.zennezo.utils.ChromeCustomTabs;
import com.zennezo.utils.DisclosureLinkListener;
import com.zennezo.utils.LinkIntentBuilder;
import com.zennezo.utils.LinkSpans;
import com.qualalia.view.R;

import java.util.LinkedHashMap;
import java.util.Map;

import adsettings.AdPrefs;
import analytics.AnalyticsTracker;
import preferences.Prefs;
import spans.SpanUtils;

public class AdChoicesDisclosureActivity extends BaseActivity implements DisclosureLinkListener {

    public static final int NO_FLAGS = 0;

    /**
     * Assigned in onCreate before the switch is set up; the listener reads and writes it with the
     * key from AdPrefs.getTrackingKey.
     */
    public SharedPreferences prefs;
    /**
     * Created in onCreate and handed to every LinkIntentBuilder in openDisclosureLink.
     */
    public ChromeCustomTabs customTabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ad_choices);

        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        ActionBar actionBar = getSupportActionBar();
        // The Up arrow this enables arrives in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);

        prefs = Prefs.getDefaultPrefs(this);
        customTabs = new ChromeCustomTabs(this);

        SwitchCompat trackingSwitch = (SwitchCompat) findViewById(R.id.zd_tracking_enabled);
        // The listener is attached only after this, so setting the stored value here neither
        // writes the preference back nor sends an analytics event.
        trackingSwitch.setCheckedInternal(prefs.getBoolean(AdPrefs.getTrackingKey(this),
                AdPrefs.getTrackingDefault(this)), false);
        trackingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() saves asynchronously, so the toggle does not wait for disk.
                prefs.edit().putBoolean(AdPrefs.getTrackingKey(AdChoicesDisclosureActivity.this), isChecked).apply();
                // Report the new tracking state, if it yields any parameters
                AnalyticsTracker tracker = getAnalyticsTracker();
                // The map stays empty unless putTrackingEnabled adds an entry; in that case no
                // settings event is sent.
                Map<String, String> params = new LinkedHashMap<>();
                tracker.settingsParams.putTrackingEnabled(params, isChecked);
                if (!params.isEmpty()) {
                    tracker.trackSettingsChanged(params);
                }
                // The notice appears only when tracking is switched off, never when it is switched
                // on.
                if (!isChecked) {
                    AppUtils.showMessage(AdChoicesDisclosureActivity.this, R.string.ad_choices_zd_switch_info);
                }
            }
        });

        TextView disclosure = (TextView) findViewById(android.R.id.text2);
        SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.ad_choices_disclosure_text));
        SpanUtils.applyStyle(sb, 3);
        LinkSpans.linkify(sb, this);
        disclosure.setText(sb);
        // LinkMovementMethod is what makes the clickable spans that linkify added respond to taps.
        disclosure.setMovementMethod(LinkMovementMethod.getInstance());

        SimpleFeedingTrackerViewController ftc = new SimpleFeedingTrackerViewController(this);
        ViewGroup widgetContainer = (ViewGroup) findViewById(R.id.feeding_tracker_small_container);
        // The tracker view is built inside the small container of this layout and stored on the
        // controller before its lifecycleObserver is handed to the activity's Lifecycle.
        ftc.trackerView = new FeedingTrackerView(widgetContainer, null);
        Lifecycle lifecycle = getLifecycle();
        lifecycle.a(ftc.lifecycleObserver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up closes this screen instead of navigating to a declared parent.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void openDisclosureLink(View v, String url) {
        LinkIntentBuilder lib = LinkIntentBuilder.create();
        lib.setUrl(url);
        lib.setContext(this);
        lib.setCustomTabs(customTabs);
        // build may return null, in which case the tap opens nothing.
        Intent intent = lib.build(this);
        if (null != intent) {
            startActivity(intent);
        }
    }

    @Override
    public String getScreenName() {
        // The screen name and the analytics name are both reported as the same settings label.
        return "Settings";
    }

    @Override
    public String getAnalyticsName() {
        return "Settings";
    }
}
