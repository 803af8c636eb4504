/*
 * Checks the trying-to-conceive feed opened from the getting-pregnant address with the deep-link
 * action, for a signed-in user with no due date. Each test builds the feed activity from the same
 * explicit intent and keeps its controller in a field for the teardown. It then waits until the
 * named content is bound before checking the article, the journal card's button, and the community
 * discussion's count, text and link. The shared helper at the end matches exact, visible text
 * anywhere under a view.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import com.zennezo.recap.RecapBannerTest;
import com.zennezo.ui.feeding.TrackerActivity;

import app.account.AccountHelper;
import app.account.AccountStore;
import app.consent.util.IntentActions;
import backend.BackendServer;
import host.Host;

/** A link to the trying-to-conceive section, as the app forwards it (DEEP_LINK), for a user trying to conceive: her feed shows, and its journal card's button opens her journal. */
@RunWith(RobolectricTestRunner.class)
public class TtcFeedLinkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by each test; the teardown closes it before the backend stops.
     */
    private ActivityController<DeepTryingToConceiveFeedActivity> controller;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        // A signed-in user trying to conceive (no due date).
        Account account = AccountHelper.createAccount("tia@example.com");
        Bundle userData = new Bundle();
        userData.putString("sUserId", "1");
        // Long.MIN_VALUE is stored as a decimal string because account user data holds only
        // strings.
        userData.putString("cdd", String.valueOf(Long.MIN_VALUE));
        userData.putString("attc_ia", "true");
        AccountStore store = AccountHelper.getInstance(RuntimeEnvironment.getApplication());
        store.accountManager.addAccountExplicitly(account, null, userData);
        store.saveAccount(account);
    }

    @After
    public void stopBackend() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void theGettingPregnantLinkShowsHerFeed() throws Exception {
        // setClass makes the intent explicit, so the activity is built without resolution.
        Intent link = new Intent(IntentActions.ACTION_DEEP_LINK, Uri.parse("https://www.zennezo.com/getting-pregnant/"))
                .setClass(RuntimeEnvironment.getApplication(), DeepTryingToConceiveFeedActivity.class);
        controller = Robolectric.buildActivity(DeepTryingToConceiveFeedActivity.class, link).setup();
        RecyclerView feed = controller.get().findViewById(android.R.id.list);
        assertTrue("her section's article is not listed", Host.waitFor(() -> shows(feed, "Getting ready to conceive")));
        // Row width guards the layout: for a 1080-pixel list, the first row must be wider than
        // 540, so rows measured at their content's width fail.
        assertTrue("the feed's rows span the screen", feed.getChildAt(0).getWidth() > feed.getWidth() / 2);
    }

    @Test
    public void theJournalCardsButtonOpensHerJournal() throws Exception {
        Intent link = new Intent(IntentActions.ACTION_DEEP_LINK, Uri.parse("https://www.zennezo.com/getting-pregnant/"))
                .setClass(RuntimeEnvironment.getApplication(), DeepTryingToConceiveFeedActivity.class);
        controller = Robolectric.buildActivity(DeepTryingToConceiveFeedActivity.class, link).setup();
        RecyclerView feed = controller.get().findViewById(android.R.id.list);
        View[] button = new View[1];
        // find returns the view labelled Journal, which is tapped directly as the card's button.
        assertTrue("no journal card", Host.waitFor(() -> (button[0] = RecapBannerTest.find(feed, "Journal")) != null));
        button[0].performClick();
        // Reads what the feed activity itself started, the journal's intent.
        Intent journal = shadowOf(controller.get()).getNextStartedActivity();
        // The journal is built from that intent and must not be finishing right after setup, as it
        // would if it closed at once.
        assertFalse("her journal closed at once", Robolectric.buildActivity(TrackerActivity.class, journal).setup().get().isFinishing());
    }

    @Test
    public void theCommunityCardsDiscussionShowsItsPostCount() throws Exception {
        Intent link = new Intent(IntentActions.ACTION_DEEP_LINK, Uri.parse("https://www.zennezo.com/getting-pregnant/"))
                .setClass(RuntimeEnvironment.getApplication(), DeepTryingToConceiveFeedActivity.class);
        controller = Robolectric.buildActivity(DeepTryingToConceiveFeedActivity.class, link).setup();
        RecyclerView feed = controller.get().findViewById(android.R.id.list);
        View[] title = new View[1];
        assertTrue("no discussion on the Community card",
                Host.waitFor(() -> (title[0] = RecapBannerTest.find(feed, "How long did it take you?")) != null));
        // The count label is looked up among the title's siblings, so it belongs to this
        // discussion and not to another card.
        TextView label = ((View) title[0].getParent()).findViewById(com.qualalia.view.R.id.label);
        // The whole label must be digits: "12" passes, while "12 posts" or an empty label fails,
        // and the message shows what was there.
        assertTrue("the discussion's label is '" + label.getText() + "'", label.getText().toString().matches("[0-9]+"));
    }

    @Test
    public void theCommunityCardsDiscussionShowsItsText() throws Exception {
        Intent link = new Intent(IntentActions.ACTION_DEEP_LINK, Uri.parse("https://www.zennezo.com/getting-pregnant/"))
                .setClass(RuntimeEnvironment.getApplication(), DeepTryingToConceiveFeedActivity.class);
        controller = Robolectric.buildActivity(DeepTryingToConceiveFeedActivity.class, link).setup();
        RecyclerView feed = controller.get().findViewById(android.R.id.list);
        View[] title = new View[1];
        assertTrue("no discussion on the Community card",
                Host.waitFor(() -> (title[0] = RecapBannerTest.find(feed, "How long did it take you?")) != null));
        assertTrue("the discussion's text is not shown",
                shows((View) title[0].getParent(), "Share how long you have been trying and what helped."));
    }

    @Test
    public void theCommunityCardsDiscussionOpensIt() throws Exception {
        Intent link = new Intent(IntentActions.ACTION_DEEP_LINK, Uri.parse("https://www.zennezo.com/getting-pregnant/"))
                .setClass(RuntimeEnvironment.getApplication(), DeepTryingToConceiveFeedActivity.class);
        controller = Robolectric.buildActivity(DeepTryingToConceiveFeedActivity.class, link).setup();
        RecyclerView feed = controller.get().findViewById(android.R.id.list);
        View[] title = new View[1];
        assertTrue("no discussion on the Community card",
                Host.waitFor(() -> (title[0] = RecapBannerTest.find(feed, "How long did it take you?")) != null));
        View row = title[0];
        // Climbs from the title to the first clickable ancestor, the row that handles the tap.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        // The null check comes first, so a tap that starts nothing fails with the message instead
        // of a NullPointerException.
        assertTrue("the discussion's row opened " + opened,
                opened != null && opened.getDataString().endsWith("/forums/trying-to-conceive/topic/5009"));
    }

    /**
     * Depth-first search for a visible TextView whose text equals the given string exactly; a
     * partial match does not count.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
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
