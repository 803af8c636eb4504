/*
 * Each test builds a browsable VIEW intent limited to the app's own package and checks which
 * router activity the package manager resolves it to. It then runs that router, checks the router
 * finishes during setup, and reads the intent it forwarded from the application shadow. Site links
 * go through LinkWTEDeepLinkingActivity to WebViewActivity, while wte-app links go through
 * WTEDeepLinkingActivity to the tools, notification settings or widget instruction screens. No
 * backend is started; the tools test signs in by storing an account directly.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.qualalia.view.R;
import app.alarm.settings.CommunityNotificationsFragment;
import com.zennezo.notification.ui.NotificationPreferencesActivity;
import com.zennezo.tools.DeepToolsActivity;
import com.zennezo.widget.WidgetInstructionActivity;
import com.zennezo.ui.fragment.WebViewFragment;

import app.account.AccountHelper;
import app.account.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Links opened from another app: a link to the site shows the page in the app's web view, an app link its screen. */
@RunWith(RobolectricTestRunner.class)
public class OpenWebLinkTest {

    /**
     * The runner creates a new test instance for each test, so this field is read once per test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void siteLinkOpensThePageInTheWebView() {
        Uri link = Uri.parse("https://www.zennezo.com/pregnancy/hospital-bag");
        // setPackage limits resolution to this app's manifest, so the assertion below tests the
        // app's own intent filter and not some other handler.
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(LinkWTEDeepLinkingActivity.class.getName(), handler.activityInfo.name);

        // setup runs onCreate, where the router starts the page and finishes, so it must already
        // be finishing when setup returns.
        LinkWTEDeepLinkingActivity router = Robolectric.buildActivity(LinkWTEDeepLinkingActivity.class, view).setup().get();
        assertTrue(router.isFinishing());
        // Activities started by any screen are recorded on the application shadow and taken off in
        // order, so this returns the router's forward.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // Idling the main looper runs the posted fragment transaction and page load before the
        // checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof WebViewFragment);
        WebView webView = web.findViewById(R.id.web_view);
        assertNotNull(webView);
        assertEquals(View.VISIBLE, web.findViewById(R.id.fragment).getVisibility());
        assertTrue(webView.isShown());
        // Only the prefix is checked, so the loaded URL may carry more after the link, such as a
        // query appended to .../hospital-bag.
        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(link.toString()));

        // a second link reaches the open page, which keeps it for when the phone turns
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, page).setup();
        // newIntent hands a copy of the page intent with a title extra to the activity that is
        // already running.
        controller.newIntent(new Intent(page).putExtra(WebViewActivity.EXTRA_TITLE, "Car seats"));
        assertEquals("Car seats", controller.get().getSupportActionBar().getTitle().toString());
        // Reading the title back from getIntent shows the activity replaced its stored intent with
        // the new one, which is the intent it would be recreated with.
        assertEquals("Car seats", controller.get().getIntent().getCharSequenceExtra(WebViewActivity.EXTRA_TITLE).toString());
    }

    @Test
    public void appLinkOpensItsToolsPage() {
        // A signed-in user (the tools pages read her profile).
        Account account = AccountHelper.createAccount("ann@example.com");
        // The tools pages read the user id from the account's "sUserId" user data. The account is
        // added with a null password, and saveAccount then makes it the store's account.
        Bundle userData = new Bundle();
        userData.putString("sUserId", "1");
        AccountStore store = AccountHelper.getInstance(app);
        store.accountManager.addAccountExplicitly(account, null, userData);
        store.saveAccount(account);

        Uri link = Uri.parse("wte-app://app/tools/2");
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        // Link resolution is checked first, so a broken intent filter fails here and not inside
        // the router.
        assertEquals(WTEDeepLinkingActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        WTEDeepLinkingActivity router = Robolectric.buildActivity(WTEDeepLinkingActivity.class, view).setup().get();
        assertTrue(router.isFinishing());
        Intent forwarded = shadowOf(app).getNextStartedActivity();
        // The forwarded intent is resolved through the package manager rather than read with
        // getComponent, so it may be either implicit or explicit.
        assertEquals(DeepToolsActivity.class.getName(), app.getPackageManager().resolveActivity(forwarded, 0).activityInfo.name);

        DeepToolsActivity tools = Robolectric.buildActivity(DeepToolsActivity.class, forwarded).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen staying open shows it found the signed-in profile it needs.
        assertTrue(!tools.isFinishing());
        ViewPager2 pages = tools.findViewById(R.id.view_pager);
        // The 2 in the link lands on item 1, because the link counts from one and pager items
        // count from zero.
        assertEquals(1, pages.getCurrentItem()); // tools/2: the ovulation page
        RecyclerView list = pages.findViewById(R.id.recycler_view);
        // Rows attached to the page's list after idling show its adapter was filled.
        assertTrue("the page lists no tools", list.getChildCount() > 0);
    }

    @Test
    public void appLinkOpensItsNotificationSettings() {
        // The trailing 1 in the link selects the community notifications fragment, which the
        // assertion below expects in main_container.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("wte-app://app/notification-settings/1"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        WTEDeepLinkingActivity router = Robolectric.buildActivity(WTEDeepLinkingActivity.class, view).setup().get();
        assertTrue(router.isFinishing());
        Intent forwarded = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationPreferencesActivity.class.getName(), app.getPackageManager().resolveActivity(forwarded, 0).activityInfo.name);

        NotificationPreferencesActivity settings = Robolectric.buildActivity(NotificationPreferencesActivity.class, forwarded).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up only after idling, because the screen adds it in a transaction
        // that runs on the looper.
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof CommunityNotificationsFragment);
    }

    @Test
    public void appLinkOpensTheWidgetInstructions() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("wte-app://app/widget-instructions"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        WTEDeepLinkingActivity router = Robolectric.buildActivity(WTEDeepLinkingActivity.class, view).setup().get();
        assertTrue(router.isFinishing());
        Intent forwarded = shadowOf(app).getNextStartedActivity();
        // Only the forward is checked here; the instructions screen itself is never built.
        assertEquals(WidgetInstructionActivity.class.getName(), app.getPackageManager().resolveActivity(forwarded, 0).activityInfo.name);
    }
}
