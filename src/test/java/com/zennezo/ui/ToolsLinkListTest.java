/*
 * Checks that the Baby products row on tools page 3 opens a link-list screen with the backend's
 * links. The setup step starts a backend in the test's folder, connects the app and signs in an
 * account. The test follows the app link through the deep-link entry into the tools screen, waits
 * for the row, taps it and builds the list activity from the intent the tap recorded. The list
 * controller is kept in a field so the teardown can close it before the backend stops.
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
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.qualalia.view.R;
import com.zennezo.recap.RecapBannerTest;
import com.zennezo.tools.DeepToolsActivity;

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

/** The tools page's link lists: the baby products row opens the list of its widget (the backend's link list). */
@RunWith(RobolectricTestRunner.class)
public class ToolsLinkListTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<LinkListWidgetActivity> list;

    /**
     * The backend is started and the app connected before the account is stored, so the signed-in
     * user exists before any screen is built.
     */
    @Before
    public void signIn() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
        Account account = AccountHelper.createAccount("ann@example.com");
        Bundle userData = new Bundle();
        userData.putString("sUserId", "1");
        AccountStore store = AccountHelper.getInstance(app);
        store.accountManager.addAccountExplicitly(account, null, userData);
        store.saveAccount(account);
    }

    @After
    public void stopBackend() {
        if (list != null) {
            list.pause().stop().destroy();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void babyProductsOpensItsLinkList() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("wte-app://app/tools/3"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        Robolectric.buildActivity(WTEDeepLinkingActivity.class, view).setup();
        // Building from the next recorded start consumes the deep-link forward, so the read after
        // the tap below sees only the tap's intent.
        DeepToolsActivity tools = Robolectric.buildActivity(DeepToolsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewPager2 pages = tools.findViewById(R.id.view_pager);
        View[] row = new View[1];
        // The row arrives asynchronously; the pager's findViewById searches its attached page on
        // each call.
        assertTrue("no baby products row", Host.waitForTimed(() -> {
            RecyclerView rows = pages.findViewById(R.id.recycler_view);
            return rows != null && (row[0] = RecapBannerTest.find(rows, "Baby products")) != null;
        }));
        // Climbs from the text view to the first clickable ancestor, the row that handles the tap.
        while (!row[0].isClickable()) {
            row[0] = (View) row[0].getParent();
        }
        row[0].performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LinkListWidgetActivity.class.getName(), next.getComponent().getClassName());

        // Kept in the field so the teardown closes this screen even if the assertions below fail.
        list = Robolectric.buildActivity(LinkListWidgetActivity.class, next).setup();
        RecyclerView links = list.get().findViewById(R.id.list);
        // Waits until two link titles from the backend's list are shown in the screen's list.
        assertTrue("the list did not show its links", Host.waitForTimed(() -> Host.shows(links, "Strollers") && Host.shows(links, "Car seats")));
        // The screen's title must be the row's label, as carried by the tapped row's intent.
        assertEquals("Baby products", list.get().getTitle().toString());
    }
}
