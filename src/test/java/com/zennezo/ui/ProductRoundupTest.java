package com.zennezo.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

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
import host.Host;

/**
 * A product roundup opened from its link (ArticleActivity, as DeepLinkingActivity starts it): each product
 * row shows its name, its seller and price, and its description under its header.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductRoundupTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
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
    public void theRoundupShowsItsProducts() throws Exception {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .setData(Uri.parse("https://www.zennezo.com/pregnancy/week-by-week/recommended-products-week-20.aspx"));
        org.robolectric.android.controller.ActivityController<ArticleActivity> controller =
                Robolectric.buildActivity(ArticleActivity.class, link).setup();
        ArticleActivity activity = controller.get();
        Host.waitFor(() -> activity.articleResult != null);
        shadowOf(Looper.getMainLooper()).idle();

        View content = activity.findViewById(com.zennezo.R.id.fragment_container);
        assertTrue(Host.shows(content, "Pregnancy pillow"));
        assertTrue(Host.shows(content, "Baby Shop: $39.99"));
        assertTrue(Host.shows(content, "About this product"));
        assertTrue(Host.shows(content, "A long pillow that supports your back"));
        controller.pause().stop().destroy();
    }
}
