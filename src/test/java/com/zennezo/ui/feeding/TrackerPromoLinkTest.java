package com.zennezo.ui.feeding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.zennezo.ZenneZoConfig;
import com.zennezo.ui.feeding.promo.FeedingPromoActivity;

import app.consent.util.IntentActions;
import app.dialog.FeedingPromoFragment;

import backend.BackendServer;
import host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tracker's app link without a born child (a new user): the link that WTEDeepLinkingActivity
 * forwards opens the tracker promo with its page and the tracker the user asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerPromoLinkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void breastfeedingLinkWithoutChildOpensThePromoPage() {
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/breastfeeding"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        assertTrue(deep.isFinishing());

        Intent promo = shadowOf(deep).getNextStartedActivity();
        assertEquals(FeedingPromoActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals(FeedingPromoActivity.DEFAULT_PROMO_URI, promo.getData());
        assertEquals(1, promo.getIntExtra(FeedingPromoFragment.TARGET_ACTIVITY_TYPE_ARG, -1));

        FeedingPromoActivity screen = Robolectric.buildActivity(FeedingPromoActivity.class, promo).setup().get();
        // The promo page's own fragment (its content loader may already have moved on to the article).
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag(FeedingPromoActivity.class.getName()));
    }

    /** The promo's own link, which names no page: the promo shows its default page. */
    @Test
    public void promoLinkOpensTheDefaultPromoPage() {
        Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/tools-promo"));
        DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
        Intent promo = shadowOf(deep).getNextStartedActivity();
        assertEquals(FeedingPromoActivity.DEFAULT_PROMO_URI, promo.getData());
        FeedingPromoActivity screen = Robolectric.buildActivity(FeedingPromoActivity.class, promo).setup().get();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag(FeedingPromoActivity.class.getName()));
    }

    /** The feeding section's promo link, which names no page, as DeepFeedingActivity forwards it: the promo screen opens. */
    @Test
    public void feedingPromoLinkWithoutPageOpensThePromoScreen() {
        Intent link = new Intent(ZenneZoConfig.Intent.ACTION_VIEW, Uri.parse("wte-app://app/feeding/tools-promo"));
        DeepFeedingActivity deep = Robolectric.buildActivity(DeepFeedingActivity.class, link).setup().get();
        Intent promo = shadowOf(deep).getNextStartedActivity();
        assertEquals(FeedingPromoActivity.class.getName(), promo.getComponent().getClassName());
        FeedingPromoActivity screen = Robolectric.buildActivity(FeedingPromoActivity.class, promo).setup().get();
        assertNotNull(screen.deepLinkOverlay);
    }

    /** A new user, not signed up yet, follows the promo link: the promo's article shows. */
    @Test
    public void aNewUsersPromoLinkShowsThePromoArticle() throws Exception {
        BackendServer.start(tmp.getRoot());
        try {
            Host.connect(RuntimeEnvironment.getApplication());
            Intent link = new Intent(IntentActions.ACTION_OPEN_TRACKER, Uri.parse("wte-app://app/feeding/tools-promo"));
            DeepTrackerActivity deep = Robolectric.buildActivity(DeepTrackerActivity.class, link).setup().get();
            FeedingPromoActivity screen = Robolectric.buildActivity(FeedingPromoActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
            Host.shown(screen);
            assertTrue(Host.waitFor(() -> Host.shows(screen.getWindow().getDecorView(), "Time each breastfeeding session")));
        } finally {
            BackendServer.stopRunning();
        }
    }
}
