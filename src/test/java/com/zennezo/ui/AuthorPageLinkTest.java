/*
 * Drives the author screen through both routes into it, against a local backend whose data lives
 * in a temporary folder. Before each test, setup registers an account with user data and saves it
 * in the app's account store. One test resolves a deep-link intent through the manifest and
 * launches the activity it resolves to. The other taps the author link inside an article, captures
 * the intent that tap starts, and launches that. Both then search the view tree for the biography
 * text, and teardown destroys the author screen before stopping the backend.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

/**
 * An author's page link, as a deep link forwards it and as an article's author line opens it: the
 * author screen loads the author's page and shows her name, title and biography.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorPageLinkTest {
    /**
     * Gives each test a fresh folder for the backend's data, deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by whichever test opens the author screen; teardown destroys it only when non-null,
     * since a test that fails earlier never sets it.
     */
    private ActivityController<DeepAuthorDetailsArticleActivity> controller;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        // A signed-in mother.
        Account account = AccountHelper.createAccount("ann@example.com");
        Bundle userData = new Bundle();
        userData.putString("sUserId", "1");
        // Now minus ten weeks in milliseconds, stored as text. The 10L makes the product a long,
        // because 10 × 7 × 24 × 3600 × 1000 = 6,048,000,000, which is above int's maximum of
        // 2,147,483,647.
        userData.putString("cdd", String.valueOf(System.currentTimeMillis() - 10L * 7 * 24 * 3600 * 1000));
        AccountStore store = AccountHelper.getInstance(RuntimeEnvironment.getApplication());
        store.accountManager.addAccountExplicitly(account, null, userData);
        store.saveAccount(account);
    }

    @After
    public void stopBackend() {
        if (controller != null) {
            // Ends the screen's lifecycle while the backend is still running.
            controller.pause().stop().destroy();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void theAuthorLinkShowsTheAuthorsPage() throws Exception {
        // Forwarded in the app as WTEDeepLinkingActivity forwards a link: the screen that takes it
        // comes from the manifest.
        Intent link = new Intent(IntentActions.ACTION_DEEP_LINK,
                Uri.parse("https://www.pregnancy-guide.example/authors/dana-whitfield-42"))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(IntentActions.EXTRA_SOURCE, "Deep Linking");
        // Resolves the implicit link (package set, no class) through the manifest, proving the
        // manifest routes it to the author screen; a null result would fail here on activityInfo.
        ResolveInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(DeepAuthorDetailsArticleActivity.class.getName(), taker.activityInfo.name);
        // The intent is made explicit only after resolving, so Robolectric builds exactly that
        // activity with the link's data and extras.
        link.setClass(RuntimeEnvironment.getApplication(), DeepAuthorDetailsArticleActivity.class);
        controller = Robolectric.buildActivity(DeepAuthorDetailsArticleActivity.class, link).setup();
        DeepAuthorDetailsArticleActivity activity = controller.get();

        View screen = activity.getWindow().getDecorView();
        // Polls until the biography text shows; its result is not used, because the next line
        // checks the screen again and fails with a message.
        host.Host.waitFor(() -> shows(screen, "written about pregnancy, birth"));
        assertTrue("the author's page did not show", shows(screen, "written about pregnancy, birth"));
        // Her author line: her name, and no review date (her page is not an article that was reviewed).
        assertTrue(shows(screen, "Written by Dana Whitfield"));
        assertFalse(shows(screen, "Medically reviewed"));
        // The screen keeps the link it was opened with as articleUri, unchanged.
        assertEquals("https://www.pregnancy-guide.example/authors/dana-whitfield-42", activity.articleUri.toString());
    }

    @Test
    public void theAuthorLineOfAnArticleOpensTheAuthorsPage() throws Exception {
        ActivityController<ArticleActivity> article = Robolectric.buildActivity(ArticleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                        .setData(Uri.parse("https://www.zennezo.com/pregnancy/sleep-tips"))).setup();
        View page = article.get().getWindow().getDecorView();
        // A one-element array lets the lambda below hand back the author line it found, since
        // locals captured by a lambda must be effectively final.
        TextView[] line = new TextView[1];
        assertTrue("no author line", host.Host.waitForTimed(() -> (line[0] = find(page, "Written by Dana Whitfield")) != null));
        System.gc(); // the phone collects garbage while she reads: the article keeps what its author link needs
        Spanned text = (Spanned) line[0].getText();
        // Taps the first link span on the author line by calling its onClick with the line's view,
        // as a tap would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(line[0]);
        // The application's shadow records the intent the tap started; it is read before the
        // article is destroyed.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The article is closed before the author screen opens, so the author screen cannot lean
        // on the article screen being alive.
        article.pause().stop().destroy();
        ResolveInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(DeepAuthorDetailsArticleActivity.class.getName(), taker.activityInfo.name);

        link.setClass(RuntimeEnvironment.getApplication(), DeepAuthorDetailsArticleActivity.class);
        controller = Robolectric.buildActivity(DeepAuthorDetailsArticleActivity.class, link).setup();
        View screen = controller.get().getWindow().getDecorView();
        assertTrue("the author's page did not show", host.Host.waitForTimed(() -> shows(screen, "written about pregnancy, birth")));
    }

    /**
     * True when some shown TextView under v contains the text.
     */
    private static boolean shows(View v, String text) {
        return find(v, text) != null;
    }

    /**
     * Searches depth-first, parent before children, and returns the first TextView that is shown
     * (it and all its ancestors visible and attached) and whose text contains the given text; null
     * when none matches. For example, a line reading "Written by X, Editor" matches "Written by
     * X".
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
