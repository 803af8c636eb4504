/*
 * A Robolectric test for the privacy link in the breastfeeding panel. It registers an exported
 * browser activity that resolves ACTION_VIEW for the policy URL. It then opens the tracker through
 * DeepTrackerActivity and finds the single ClickableSpan over the terms_link label in the
 * sub_title note. After clicking that span, it checks that the started intent views exactly the
 * policy URL.
 */
package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.qualalia.view.R;

import app.consent.util.IntentActions;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The breastfeeding panel's legal note links the privacy policy: a tap opens the policy's page in the browser. */
@RunWith(RobolectricTestRunner.class)
public class TrackerLegalLinkTest {

    @Test
    public void thePrivacyPolicyLinkOpensThePolicyPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BreastfeedingTimerTest.signIn(app);
        // The URL is read from resources, so the test follows whatever the string holds.
        String policy = app.getString(R.string.privacy_url);
        // The device's browser (another program), which opens web pages.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        // Exported lets another app's activity be started by this app.
        browser.activityInfo.exported = true;
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        browser.activityInfo.applicationInfo.packageName = "com.example.browser";
        // This exact ACTION_VIEW intent now resolves to the browser entry, as it would on a device
        // that has one installed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(policy)), browser);

        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/breastfeeding"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        TrackerActivity screen = Robolectric.buildActivity(TrackerActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        // A short idle before the note's text is read.
        Host.idle(100);
        TextView note = screen.findViewById(R.id.sub_title);
        Spanned text = (Spanned) note.getText();
        String label = app.getString(R.string.terms_link);
        int start = text.toString().indexOf(label);
        // getSpans returns every span overlapping the label's range; exactly one means the label
        // carries a single link.
        ClickableSpan[] links = text.getSpans(start, start + label.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // Clearing earlier starts makes the next started activity the one the tap produced.
        shadowOf(app).clearNextStartedActivities();
        links[0].onClick(note);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // getDataString is compared with the resource string, so the URL must be passed on
        // unchanged.
        assertEquals(policy, opened.getDataString());
    }
}
