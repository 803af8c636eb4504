/*
 * Checks that rows on tools page 2, opened through the app link, each lead to their calculator.
 * The sign-in step stores an account in the account manager and saves it as the current one; no
 * backend is started here. The tap helper follows the link through the deep-link entry into the
 * tools screen, waits for the named row, taps it and returns the intent it started. Each test then
 * checks where that intent resolves and builds each further screen from the recorded intent.
 */
package com.zennezo.ui;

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
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.qualalia.view.R;
import com.zennezo.recap.RecapBannerTest;
import com.zennezo.tools.DeepToolsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.account.AccountHelper;
import app.account.AccountStore;
import host.Host;

/** The calculators of the tools page (its app link tools/2): each row opens its calculator. */
@RunWith(RobolectricTestRunner.class)
public class ToolsCalculatorsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers an account with the user data "sUserId" set to "1" and no password, then saves it
     * as the store's account before any test runs.
     */
    @Before
    public void signIn() {
        Account account = AccountHelper.createAccount("ann@example.com");
        Bundle userData = new Bundle();
        userData.putString("sUserId", "1");
        AccountStore store = AccountHelper.getInstance(app);
        store.accountManager.addAccountExplicitly(account, null, userData);
        store.saveAccount(account);
    }

    @Test
    public void theOvulationCalculatorOpensItsPageInTheWebView() throws Exception {
        Intent link = tap("Ovulation calculator");
        // Checks that the package manager routes the tapped intent to the link activity before
        // building it. This tests the manifest's filter, not just the activity class.
        assertEquals(LinkWTEDeepLinkingActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(LinkWTEDeepLinkingActivity.class, link).setup();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // Lets queued work run for a while, so the web view has been handed its address before it
        // is checked.
        Host.idleFor(200);
        WebView view = web.findViewById(R.id.web_view);
        assertTrue(view.isShown());
        // Robolectric's WebView shadow records the last URL passed to it instead of loading it, so
        // the check reads that record.
        String loaded = shadowOf(view).getLastLoadedUrl();
        // A prefix match, so a trailing path or query on the page address still passes; the
        // address itself is the failure message.
        assertTrue(loaded, loaded.startsWith("https://www.zennezo.com/getting-pregnant/ovulation-calculator/"));
    }

    @Test
    public void theDueDateCalculatorOpensTheCalculator() throws Exception {
        Intent link = tap("Due date calculator");
        assertEquals(DeepCalculatorActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        DeepCalculatorActivity deep = Robolectric.buildActivity(DeepCalculatorActivity.class, link).setup().get();
        // The deep activity starts the calculator for a result; the shadow returns that request,
        // and its intent is the calculator's.
        Intent calculator = shadowOf(deep).getNextStartedActivityForResult().intent;
        assertEquals(CalculatorActivity.class.getName(), calculator.getComponent().getClassName());
        CalculatorActivity screen = Robolectric.buildActivity(CalculatorActivity.class, calculator).setup().get();
        assertTrue(screen.findViewById(R.id.choose_date).isShown());
        // she picks her last period (the picker opens on a week ago) and calculates: her due date shows
        screen.findViewById(R.id.choose_date).performClick();
        Host.idle(100);
        // getLatestDialog returns the dialog shown most recently, the date picker opened by the
        // tap above; confirm accepts the date it opened on.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Host.idle(100);
        // android.R.id.button1 is the platform's positive-button id; here it triggers the
        // calculation.
        screen.findViewById(android.R.id.button1).performClick();
        Host.idle(100);
        TextView dueDate = screen.findViewById(R.id.due_date);
        assertTrue(dueDate.isShown());
        assertTrue(dueDate.getText().length() > 0);
        // Done: the calculator's page of her due date (the site's results page) opens in the app
        screen.findViewById(R.id.done).performClick();
        // Robolectric does not pass results between activities. This hands the calculator's result
        // code and data back to the deep activity, which then starts the results page.
        shadowOf(deep).receiveResult(calculator, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Intent page = shadowOf(deep).getNextStartedActivity();
        assertEquals(LinkWTEDeepLinkingActivity.class.getName(), app.getPackageManager().resolveActivity(page, 0).activityInfo.name);
        // The data string is the failure message, so a wrong address shows in the report.
        assertTrue(page.getDataString(), page.getDataString().startsWith("https://www.zennezo.com/due-date-calculator/"));
    }

    /** The tools page of the app link, its row with the title tapped: the intent that the tap starts. */
    private Intent tap(String title) throws Exception {
        // Opens tools page 2 through the app link, with BROWSABLE and this package, as a browser
        // link would.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("wte-app://app/tools/2"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        Robolectric.buildActivity(WTEDeepLinkingActivity.class, view).setup();
        // Building from the next recorded start consumes the deep-link entry's forward, so the
        // read after the tap returns only the tap's intent.
        DeepToolsActivity tools = Robolectric.buildActivity(DeepToolsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewPager2 pages = tools.findViewById(R.id.view_pager);
        View[] row = new View[1];
        // The page's list loads asynchronously, so the condition is called until it finds the row.
        // The pager's findViewById searches whichever page it has attached.
        assertTrue("no " + title + " row", Host.waitForTimed(() -> {
            RecyclerView list = pages.findViewById(R.id.recycler_view);
            return list != null && (row[0] = RecapBannerTest.find(list, title)) != null;
        }));
        // Climbs from the text view to the first clickable ancestor, the row that handles the tap.
        while (!row[0].isClickable()) {
            row[0] = (View) row[0].getParent();
        }
        row[0].performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(title + " opened nothing", next);
        return next;
    }
}
