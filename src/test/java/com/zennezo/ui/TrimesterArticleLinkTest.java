/*
 * Checks that a trimester page address sent with the deep-link action is handled by the trimester
 * activity, which opens the article screen and closes. The setup step starts a backend in the
 * test's folder and stores a signed-in account. The test asserts how the intent resolves, builds
 * the deep activity and the article activity from the intent it recorded, then waits for the
 * article's headline. The article controller is a field, so the teardown closes it, signs out and
 * stops the backend, in that order.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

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
import app.consent.util.IntentActions;
import backend.BackendServer;
import host.Host;

/** A trimester's link, as the deep-link screen forwards it: the trimester's article shows natively. */
@RunWith(RobolectricTestRunner.class)
public class TrimesterArticleLinkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ArticleActivity> article;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Account account = AccountHelper.createAccount("ann@example.com");
        Bundle userData = new Bundle();
        userData.putString("sUserId", "1");
        AccountStore store = AccountHelper.getInstance(app);
        store.accountManager.addAccountExplicitly(account, null, userData);
        store.saveAccount(account);
    }

    @After
    public void stopBackend() {
        if (article != null) {
            article.pause().stop().destroy();
        }
        // Uses another test class's sign-out helper, so the account stored in setup is handled
        // before the backend stops.
        com.zennezo.consent.hardstop.HardStopConsentActivityTest.signOut();
        BackendServer.stopRunning();
    }

    @Test
    public void theForwardedLinkShowsTheTrimestersArticle() throws Exception {
        Intent link = new Intent(IntentActions.ACTION_DEEP_LINK, Uri.parse("https://www.zennezo.com/pregnancy/second-trimester"))
                .setPackage(app.getPackageName());
        // Checks that the manifest routes this action and address to the trimester activity before
        // the activity is built.
        assertEquals(DeepTrimesterArticleActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // setClass makes the intent explicit for the build; note that it changes link itself,
        // which has already been checked.
        DeepTrimesterArticleActivity deep = Robolectric.buildActivity(DeepTrimesterArticleActivity.class,
                link.setClass(app, DeepTrimesterArticleActivity.class)).setup().get();
        // The deep activity is a pass-through: it has finished by the end of setup, after starting
        // the article screen.
        assertTrue(deep.isFinishing());
        Intent next = shadowOf(deep).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());

        article = Robolectric.buildActivity(ArticleActivity.class, next).setup();
        // Waits for the headline, which appears only after the article content has loaded.
        assertTrue("the article did not show", Host.waitFor(() -> Host.shows(article.get().getWindow().getDecorView(), "The second trimester")));
    }
}
