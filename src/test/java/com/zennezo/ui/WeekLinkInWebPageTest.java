/*
 * Runs the web view screen against a local backend with a signed-up pregnant user and checks two
 * paths. In the first, the web view client intercepts a tapped week link and starts an intent that
 * resolves first to DeepWeeklyFeedActivity, which then loads that week's feed. In the second, a
 * page whose load failed with a host-lookup error makes the rebuilt screen finish. Every test
 * relies on startBackend running first and on stopBackend signing out and stopping the server. The
 * tap helper builds the request that both paths hand to the web view client.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.qualalia.view.R;
import com.zennezo.ui.fragment.CommunityFragment;
import com.zennezo.ui.fragment.PregnancySummaryFragment;
import com.zennezo.utils.ParcelWebUriUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import app.consent.util.IntentActions;
import backend.BackendServer;
import host.Host;

/** A week's link inside a site page shown in the app opens that week's feed in the app, not the page. */
@RunWith(RobolectricTestRunner.class)
public class WeekLinkInWebPageTest {
    /**
     * Gives the backend server a fresh data folder for each test, which the rule deletes
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The order matters: the server is started before Host.connect, and the sign-up comes last
     * because it needs both. A due date 196 days (28 × 7) away leaves 28 of 40 weeks, which makes
     * it week 12.
     */
    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
        // a pregnant user in her week 12 (due in 28 weeks)
        com.zennezo.recap.RecapBannerTest.signUpPregnantDueIn(28 * 7);
    }

    @After
    public void stopBackend() {
        // Signs out before the server stops, undoing the set-up in reverse order.
        com.zennezo.consent.hardstop.HardStopConsentActivityTest.signOut();
        BackendServer.stopRunning();
    }

    @Test
    public void aWeekLinkInASitePageOpensThatWeeksFeed() throws Exception {
        // a site page (the FAQ), opened as the app opens its own site's pages
        Uri page = Uri.parse(app.getString(R.string.url_faq));
        // The SSO extra is computed from whether the page's host counts as the app's own for this
        // context, so the screen gets the flag it would get for a site page.
        Intent open = new Intent(app, WebViewActivity.class).putExtra(IntentActions.KEY_URL, page.toString())
                .putExtra(WebViewActivity.EXTRA_IS_SSO_ENABLED, ParcelWebUriUtils.isAppHostForContext(app, page));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        // A site page must be hosted by a CommunityFragment; if it is not, the web view found next
        // belongs to a different setup.
        assertTrue(web.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof CommunityFragment);

        // she taps the link to week 20 in it
        WebView view = web.findViewById(R.id.web_view);
        Uri week = Uri.parse("https://www.zennezo.com/pregnancy/week-by-week/week-20.aspx");
        // A true result means the client takes the week link itself instead of loading it in the
        // view.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, tap(week)));
        // A one-element array lets the lambda store the intent it finds, because locals captured
        // by a lambda must be effectively final.
        Intent[] opened = new Intent[1];
        // (the page may start other screens first, e.g. its sign-in check)
        assertTrue("the link did not open", Host.waitForTimed(() -> (opened[0] = shadowOf(web).getNextStartedActivity()) != null
                && week.equals(opened[0].getData())));
        // the week's screen takes it before the web view's catch-all (a phone would not ask which)
        List<ResolveInfo> takers = app.getPackageManager().queryIntentActivities(opened[0], PackageManager.MATCH_DEFAULT_ONLY);
        // The first taker must be the week screen. The loop then requires every other taker to
        // have a strictly lower priority, so a tie fails the test.
        assertEquals(DeepWeeklyFeedActivity.class.getName(), takers.get(0).activityInfo.name);
        for (ResolveInfo other : takers.subList(1, takers.size())) {
            assertTrue(other.activityInfo.name, other.priority < takers.get(0).priority);
        }

        // setClass pins the started intent to the week screen but keeps its data URI, so the
        // screen reads the same link.
        DeepWeeklyFeedActivity screen = Robolectric.buildActivity(DeepWeeklyFeedActivity.class,
                opened[0].setClass(app, DeepWeeklyFeedActivity.class)).setup().get();
        PregnancySummaryFragment[] feed = new PregnancySummaryFragment[1];
        // Waits until the fragment exists and its article is loaded, because the fragment can be
        // present before its content is.
        assertTrue("the week's feed did not load", Host.waitForTimed(() -> (feed[0] = (PregnancySummaryFragment)
                screen.getSupportFragmentManager().findFragmentById(R.id.fragment_holder)) != null && feed[0].article != null));
        // Week 20 is taken from the link's path.
        assertEquals(20, feed[0].selectedWeek);
        assertTrue(feed[0].recyclerView.getChildCount() > 0);
        // Closes the week screen before stopBackend stops the server.
        screen.finish();
    }

    @Test
    public void aPageThatFailedOfflineIsReopenedWhenTheScreenIsRebuilt() throws Exception {
        Uri page = Uri.parse(app.getString(R.string.url_faq));
        // Here the SSO flag is forced on instead of being derived from the host.
        Intent open = new Intent(app, WebViewActivity.class).putExtra(IntentActions.KEY_URL, page.toString())
                .putExtra(WebViewActivity.EXTRA_IS_SSO_ENABLED, true);
        org.robolectric.android.controller.ActivityController<WebViewActivity> screen =
                Robolectric.buildActivity(WebViewActivity.class, open).setup();
        WebView view = screen.get().findViewById(R.id.web_view);
        // Waits until the view has a URL, so the error is reported against a page that is already
        // loading.
        assertTrue(Host.waitForTimed(() -> view.getUrl() != null));
        // the phone is offline: the page's host is not found
        shadowOf(view).getWebViewClient().onReceivedError(view, tap(page), new android.webkit.WebResourceError() {
            // ERROR_HOST_LOOKUP is the code for a host name that cannot be resolved, as happens
            // when the phone is offline; the description matches that code.
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // she turns the phone: the rebuilt screen hands the failed page on and closes
        screen.recreate();
        // After recreate, the rebuilt screen is expected to finish at once rather than show the
        // failed page again.
        assertTrue(screen.get().isFinishing());
    }

    /**
     * Builds a main-frame GET with a user gesture, no redirect and no headers, the shape of a tap
     * on a link; both tests pass it to the web view client.
     */
    private static WebResourceRequest tap(Uri url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
