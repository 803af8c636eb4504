package com.zennezo.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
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


import app.account.AccountHelper;
import app.account.AccountStore;
import backend.BackendServer;

/**
 * Reading an article: for a signed-in reader, a site link opens ArticleActivity (as DeepLinkingActivity starts it), which
 * loads the page from the services host and shows its body natively.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadArticleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        // A signed-in reader: the app's saved account, with the user id it reads.
        Account account = AccountHelper.createAccount("ann@example.com");
        Bundle userData = new Bundle();
        userData.putString("sUserId", "1");
        AccountStore store = AccountHelper.getInstance(RuntimeEnvironment.getApplication());
        store.accountManager.addAccountExplicitly(account, null, userData);
        store.saveAccount(account);
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void aLinkOpensTheArticleWithItsBody() throws Exception {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .setData(Uri.parse("https://www.zennezo.com/pregnancy/sleep-tips"));
        org.robolectric.android.controller.ActivityController<ArticleActivity> controller =
                Robolectric.buildActivity(ArticleActivity.class, link).setup();
        ArticleActivity activity = controller.get();

        host.Host.waitFor(() -> activity.articleResult != null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("the article did not load", activity.articleResult != null);
        View content = activity.findViewById(com.zennezo.R.id.fragment_container);
        assertTrue(shows(content, "Try sleeping on your side"));
        // The author line under the title: who wrote it, who reviewed it and when.
        assertTrue(shows(content, "Written by Dana Whitfield"));
        assertTrue(shows(content, "Medically reviewed by Dr. Samuel Okafor"));
        assertTrue(shows(content, "on January 15, 2024"));
        // The screen closes: its loaders deliver nothing into a later test.
        controller.pause().stop().destroy();
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE
                && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
