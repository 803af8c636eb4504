/*
 * Opens ArticleActivity from an https article link against a local BackendServer stored in a
 * temporary folder. It then polls the view tree until the article text and an AdManagerAdView with
 * one child appear. Setup starts the backend and calls Host.connect and Host.playServices on the
 * application before any activity is built; teardown stops the backend. Two recursive helpers walk
 * the hierarchy depth first: one returns the first view of a given type, the other reports whether
 * any shown TextView contains a given text.
 */
package com.zennezo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.zennezo.ad.Ad;
import com.zennezo.ui.ArticleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import host.Host;

/**
 * An article's own ad settings (its zone and enabled tiles): a signed-up reader who accepted the
 * privacy choices, on a device with Google Play services, opens the article from a site link and
 * gets a plain ad in its body, asked for the ad unit of the article's zone.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleAdTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        // The backend keeps its data under the TemporaryFolder root, which JUnit creates before
        // each test and deletes after it.
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
        Host.playServices(app);
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void theArticleShowsAnAdInItsBody() throws Exception {
        PregnancyInterstitialAdTest.signUpAndAcceptAll(app);
        Intent link = new Intent(app, ArticleActivity.class).setData(Uri.parse("https://www.zennezo.com/pregnancy/exercise"));
        ActivityController<ArticleActivity> controller = Robolectric.buildActivity(ArticleActivity.class, link).setup();
        ArticleActivity activity = controller.get();
        View content = activity.findViewById(com.zennezo.R.id.fragment_container);
        assertTrue("no article", Host.waitFor(() -> shows(content, "Walking and swimming")));
        // The one-element array lets the polling lambda store the view it found, since a lambda
        // may only capture effectively final locals.
        AdManagerAdView[] banner = new AdManagerAdView[1];
        assertTrue("no ad", Host.waitFor(() -> (banner[0] = find(content, AdManagerAdView.class)) != null
                && banner[0].getChildCount() == 1)); // the blank banner
        // Asked for the ad unit of the article's own zone.
        assertEquals(Ad.createNativeArticlesUnitId("/pregnancy/wellness"), banner[0].getAdUnitId());
        // The controller is taken through pause, stop and destroy before the test ends, ahead of
        // the backend being stopped in teardown.
        controller.pause().stop().destroy();
    }

    /**
     * Pre-order search: the view itself is checked before its children, and the first child
     * subtree that returns a hit wins. Returns null when nothing in the tree is an instance of the
     * type.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T hit = find(((ViewGroup) v).getChildAt(i), type);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /**
     * Uses contains, so the text may sit inside a longer paragraph. isShown also checks the
     * ancestors, so a TextView under a hidden parent never matches.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
