package com.zennezo.ui.video;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.zennezo.R;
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

import app.account.AccountHelper;
import app.account.AccountStore;
import backend.BackendServer;
import host.Host;

/**
 * A parent's First Year week article, opened from its link: it shows with its video carousel row.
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
}
