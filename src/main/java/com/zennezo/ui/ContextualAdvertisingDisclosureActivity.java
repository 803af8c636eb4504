/*
 * Shows the contextual advertising disclosure: styled text whose links open through
 * openDisclosureLink, and an entry that launches the system ads privacy settings. That entry stays
 * visible only if some activity on the device handles the settings action; otherwise it and its
 * divider are hidden. The activity is both the link listener passed to LinkSpans.linkify and the
 * click listener for the settings entry. The feeding tracker widget is attached through
 * SimpleFeedingTrackerViewController.attach.
 */
package com.zennezo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.zennezo.ui.feeding.SimpleFeedingTrackerViewController;
import com.zennezo.utils.ChromeCustomTabs;
import com.zennezo.utils.DisclosureLinkListener;
import com.zennezo.utils.LinkIntentBuilder;
import com.zennezo.utils.LinkSpans;
import com.qualalia.view.R;

import spans.SpanUtils;
import tracking.TrackerCallback;

public class ContextualAdvertisingDisclosureActivity extends BaseActivity implements
        DisclosureLinkListener, View.OnClickListener {

    public static final int NO_FLAGS = 0;

    /**
     * Created in onCreate and passed to every LinkIntentBuilder in openDisclosureLink.
     */
    public ChromeCustomTabs customTabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contextual_ads);

        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        customTabs = new ChromeCustomTabs(this);

        // The settings entry is shown only if the system ads privacy screen exists
        View go2Settings = findViewById(R.id.go_to_settings);
        Intent intent = new Intent("com.google.android.gms.settings.ADS_PRIVACY");
        // resolveActivity returns null when no installed activity handles the action, so the entry
        // would lead nowhere.
        if (null != intent.resolveActivity(getPackageManager())) {
            // The activity itself handles the click; onClick dispatches on the view id.
            go2Settings.setOnClickListener(this);
        } else {
            go2Settings.setVisibility(View.GONE);
            // The divider is hidden together with the entry so no separator is left next to a
            // missing row.
            findViewById(R.id.divider).setVisibility(View.GONE);
        }

        TextView disclosure = (TextView) findViewById(android.R.id.text2);
        SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.contextual_ads_disclosure_text));
        SpanUtils.applyStyle(sb, 3);
        LinkSpans.linkify(sb, this);
        disclosure.setText(sb);
        disclosure.setMovementMethod(LinkMovementMethod.getInstance());

        // The widget's callback is a TrackerCallback bound to this activity.
        SimpleFeedingTrackerViewController.attach(this,
                new TrackerCallback(this, 4));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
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
        Intent intent = lib.build(this);
        // A null intent from build means the link tap does nothing.
        if (null != intent) {
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the settings entry is handled; clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.go_to_settings:
                Intent settingsIntend = new Intent("com.google.android.gms.settings.ADS_PRIVACY");
                // The check is repeated at tap time because installed apps can change after
                // onCreate; startActivity with an intent nothing resolves would throw
                // ActivityNotFoundException.
                if (null != settingsIntend.resolveActivity(getPackageManager()))
                {
                    startActivity(settingsIntend);
                }
                break;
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
