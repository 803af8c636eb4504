/*
 * Shows the share-with-partner screen: a background image, one SharePartnerFragment added under
 * the tag "share_with_partner" unless already present, and a tracking section taken from the
 * intent. The "by_reminder" extra is passed to the fragment, and the modal-appeared event is
 * tracked only on first creation. A back press that closes the activity reports the dismissal to
 * PartnerTracker.
 */
package com.zennezo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.zennezo.analytics.Analytics;
import com.zennezo.ui.fragment.SharePartnerCallbacks;
import com.zennezo.ui.fragment.SharePartnerFragment;
import com.zennezo.utils.ImageLoader;
import com.zennezo.utils.PartnerTracker;
import com.qualalia.view.R;

import java.util.Map;

public class ShareWithPartnerActivity extends BaseActivity implements
        SharePartnerCallbacks {
    private PartnerTracker partnerTracker;

    private String shareSection;

    /**
     * Set in onCreate, so it is null until then.
     */
    @Override
    public final String getShareSection() {
        return shareSection;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // onDismiss is called only when the back press actually finished the activity, not when
        // the default handling kept it open.
        if (isFinishing()) {
            Log.e("ShareWithPartnerActivity", "back");
            partnerTracker.onDismiss();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_with_partner);
        Intent intent = getIntent();
        // A missing extra counts as false.
        boolean byReminder = intent.getBooleanExtra("by_reminder", false);
        ImageView bg = (ImageView) findViewById(android.R.id.background);
        ImageLoader.with(this)
                .load(R.drawable.sharepartner_bg).fit()
                .centerCrop().into(bg);
        partnerTracker = new PartnerTracker(this);
        FragmentManager sfm = getSupportFragmentManager();
        // The tag check keeps recreation from adding a second fragment.
        if (sfm.findFragmentByTag("share_with_partner") == null) {
            sfm.a()
                    .b(R.id.content,
                            SharePartnerFragment
                                    .newInstance(byReminder),
                            "share_with_partner")
                    .b();
        }

        shareSection = intent.getStringExtra("share_track_section");
        // A missing or empty extra falls back to "Content".
        if (TextUtils.isEmpty(shareSection)) {
            shareSection = "Content";
        }

        // Skipped on recreation, so the event is sent once per launch.
        if (savedInstanceState == null) {
            Analytics analytics = getAnalytics();
            String section = shareSection;
            Analytics.checkInitialized();
            Analytics.checkInitialized();
            Map params = analytics.createParams("Share with partner/friend", section);
            Analytics.checkInitialized();
            analytics.trackEvent("share with partner/friend-modal appeared", params);
            Analytics.checkInitialized();
        }
    }
}
