package com.zennezo.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zennezo.R;
import com.zennezo.ZenneZoConfig;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.ui.ArticleActivity;
import com.zennezo.ui.DeepBabyGuideArticleActivity;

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

import java.util.ArrayList;

import app.account.AccountHelper;
import app.account.AccountStore;
import app.consent.util.IntentActions;
import backend.BackendServer;
import host.Host;

/**
 * A parent's First Year article, opened from its link: it shows with its video carousel row, and
 * the baby guide's carousel gets the article's playlist video, which opens the playlist screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleVideoCarouselTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        // A signed-in mother whose baby was born five weeks ago.
        Account account = AccountHelper.createAccount("ann@example.com");
        Bundle userData = new Bundle();
        userData.putString("sUserId", "1");
        userData.putString("cdd", String.valueOf(System.currentTimeMillis() - 5L * 7 * 24 * 3600 * 1000));
        userData.putString("ach_rb", "true");
        AccountStore store = AccountHelper.getInstance(app);
        store.accountManager.addAccountExplicitly(account, null, userData);
        store.saveAccount(account);
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    /** The week article opens with its video carousel row (type 32), which crashed the article before it was pinned. */
    @Test
    public void aParentsWeekArticleOpensWithItsCarouselRow() throws Exception {
        Intent link = new Intent(app, ArticleActivity.class)
                .setData(Uri.parse("https://www.zennezo.com/first-year/month-by-month/week-5.aspx"));
        ActivityController<ArticleActivity> controller = Robolectric.buildActivity(ArticleActivity.class, link).setup();
        ArticleActivity activity = controller.get();
        View content = activity.findViewById(R.id.fragment_container);
        assertTrue("no article", Host.waitForTimed(() -> Host.shows(content, "Your baby: week 5")));
        assertNotNull("no carousel row", activity.findViewById(R.id.playButtonPlaceholder));
        controller.pause().stop().destroy();
    }

    /** The month guide's carousel row gets the hero playlist's first video; a tap on it opens the playlist screen. */
    @Test
    public void theGuidesCarouselOpensItsPlaylist() throws Exception {
        Intent link = new Intent(IntentActions.ACTION_DEEP_LINK,
                Uri.parse("https://www.zennezo.com/first-year/month-by-month/month-3.aspx"))
                .setClass(app, DeepBabyGuideArticleActivity.class);
        ActivityController<DeepBabyGuideArticleActivity> controller =
                Robolectric.buildActivity(DeepBabyGuideArticleActivity.class, link).setup();
        DeepBabyGuideArticleActivity activity = controller.get();
        assertTrue("the carousel got no video", Host.waitForTimed(() -> {
            View play = activity.findViewById(R.id.playButton);
            return play != null && play.isShown();
        }));
        // The row's own image (other rows have images too).
        ((View) activity.findViewById(R.id.playButton).getParent()).findViewById(R.id.image).performClick();

        assertPlaylist(shadowOf(activity).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    /** Another First Year article's carousel gets the videos of the baby's week page; a tap opens the playlist screen. */
    @Test
    public void aFirstYearArticlesCarouselOpensTheWeeksPlaylist() throws Exception {
        Intent link = new Intent(app, ArticleActivity.class)
                .setData(Uri.parse("https://www.zennezo.com/first-year/baby-sleep"));
        ActivityController<ArticleActivity> controller = Robolectric.buildActivity(ArticleActivity.class, link).setup();
        ArticleActivity activity = controller.get();
        assertTrue("the carousel got no video", Host.waitForTimed(() -> {
            ViewGroup videos = activity.findViewById(R.id.items);
            return videos != null && videos.isShown() && videos.getChildCount() > 0;
        }));
        ((ViewGroup) activity.findViewById(R.id.items)).getChildAt(0).performClick();

        assertPlaylist(shadowOf(activity).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    private static void assertPlaylist(Intent playlist) {
        assertNotNull("no playlist screen", playlist);
        assertEquals(ZenneZoConfig.Intent.WTE_APP_URI_VIDEO_PLAYLIST, playlist.getData());
        ArrayList<PregnancyFeed.Entry> videos = playlist.getParcelableArrayListExtra(VideoActivity.EXTRA_ENTRIES);
        assertEquals("sleepbasics", videos.get(0).getGuid());
    }
}
