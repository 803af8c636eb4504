/*
 * Walks users through onboarding or sign-in into MainActivity under Robolectric, backed by a local
 * server, and checks which home page each user's stage gets and that each bottom-bar tab opens its
 * page. Accounts come either from the stage picker and registration form (signUpAndRestart) or
 * from direct HTTP calls to the user service (call) followed by the login form (signIn). Both
 * paths then run StartupActivity with a launcher intent and build MainActivity from the intent it
 * starts, keeping it in the main field so that stopBackend can finish it. openTab checks each tab
 * switch. waitFor and idle move the main looper's clock forward while background threads run, and
 * findText scrolls lists to reach rows not yet laid out.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.qualalia.view.R;
import com.zennezo.consent.hardstop.HardStopConsentActivity;
import com.zennezo.ui.fragment.HealingFeedFragment;
import com.zennezo.ui.fragment.ParentingFeedFragment;
import com.zennezo.ui.fragment.PregnancySummaryFragment;
import com.zennezo.ui.fragment.PushOptInFragment;
import com.zennezo.ui.fragment.SearchEntryFragment;
import com.zennezo.ui.fragment.SettingsFragment;
import com.zennezo.ui.fragment.SettingsMenuFragment;
import com.zennezo.ui.fragment.TabbedFragment;
import com.zennezo.ui.fragment.TtcFeedFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import app.registry.RegistryFeedFragment;
import app.tools.ToolsFragment2;
import backend.BackendServer;

/** A new user signs up from the stage picker; on the app's next start she reaches the main screen, whose tabs open their pages. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTabsTest {
    /**
     * The backend keeps its files in this folder, which JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The application under test, shared by the helpers for resources, started intents and package
     * lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        // The application is connected to the running backend before any screen is built, since
        // every test starts from a screen that talks to the server.
        host.Host.connect(app);
    }

    /**
     * Set by signIn and signUpAndRestart so that stopBackend can finish the main screen. The tests
     * also keep their own local of the same name.
     */
    private MainActivity main;

    @After
    public void stopBackend() {
        // The field stays null if a test fails before reaching the main screen.
        if (main != null) {
            main.finish(); // its pages' loaders finish late
        }
        BackendServer.stopRunning();
    }

    @Test
    public void newUserReachesTheMainScreenAndEachTabOpensItsPage() throws Exception {
        // The trying-to-conceive stage button leads to TtcFeedFragment as the home page.
        MainActivity main = signUpAndRestart(R.id.ttc_btn);
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof TtcFeedFragment);
        // her sign-up holds an account with an auth token: the local mode prompt's icon stays hidden (LmpPrompt.shouldShow)
        assertFalse(main.findViewById(R.id.main_overlay).isShown());

        openTab(main, R.id.bb_menu_saved, TabbedFragment.class);
        openTab(main, R.id.bb_menu_tools, ToolsFragment2.class);
        // openTab has already idled one second, so the tools list must have laid out at least one
        // row by now.
        RecyclerView tools = main.getCurrentFragment().requireView().findViewById(R.id.recycler_view);
        assertTrue("the tools page lists no tools", tools.getChildCount() > 0);
        openTab(main, R.id.bb_menu_consent, SettingsFragment.class);
        // The settings page must have placed a child fragment in its header container.
        assertNotNull(main.getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.header));
        openTab(main, R.id.bb_menu_registry, RegistryFeedFragment.class);
        openTab(main, R.id.bb_menu_home, TtcFeedFragment.class);
    }

    @Test
    public void pregnantUserReachesHerWeeksHomeFeed() throws Exception {
        MainActivity main = signUpAndRestart(R.id.pregnant_btn);
        // The fragment type alone is not enough. The adapter's recommendedBannersAlt turning
        // non-null is taken as the point where the feed's data has arrived.
        waitFor(() -> main.getCurrentFragment() instanceof PregnancySummaryFragment
                && ((PregnancySummaryFragment) main.getCurrentFragment()).adapter.recommendedBannersAlt != null);
        PregnancySummaryFragment home = (PregnancySummaryFragment) main.getCurrentFragment();
        assertNotNull("the week's article did not load", home.article);
        RecyclerView feed = home.recyclerView;
        assertTrue("the home feed shows nothing", feed.getChildCount() > 0);
        // The daily reads must be loaded before the scan, or the row that shows the week's title
        // would not yet exist.
        waitFor(() -> !home.adapter.dailyReads.isEmpty());
        View trimester = null;
        boolean weeksReads = false, resources = false;
        // each of the feed's rows shows when she scrolls to it
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            feed.measure(View.MeasureSpec.makeMeasureSpec(feed.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(feed.getHeight(), View.MeasureSpec.EXACTLY));
            feed.layout(feed.getLeft(), feed.getTop(), feed.getRight(), feed.getBottom());
            View row = feed.getLayoutManager().findViewByPosition(i);
            if (i == 1 && row != null) {
                // On a list 1080 px wide, 1080 * 9 / 10 = 972 in integer math, so row 1 must be
                // wider than 972 px.
                assertTrue("the feed's rows span the screen", row.getWidth() > feed.getWidth() * 9 / 10);
            }
            if (row != null && feed.getChildViewHolder(row) instanceof app.feed.ui.WeeksToGoViewHolder) {
                trimester = row;
            }
            // her week's daily reads, and the resources module under its own words
            weeksReads |= row != null && feed.getChildViewHolder(row) instanceof app.feed.ui.FeedListHolder
                    && host.Host.shows(row, "Pregnancy week " + home.selectedWeek);
            resources |= row != null && feed.getChildViewHolder(row) instanceof app.ads.view.ResourcePillsViewHolder
                    && host.Host.shows(row, "Your resources");
        }
        assertTrue("no daily reads of her week", weeksReads);
        assertTrue("no resources module", resources);
        // her trimester's row opens the trimester's article in the app
        assertNotNull("no trimester row", trimester);
        trimester.performClick();
        // The trimester row starts an implicit intent. The package manager must resolve it to
        // DeepTrimesterArticleActivity, which is then built with that class set explicitly.
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(DeepTrimesterArticleActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        DeepTrimesterArticleActivity deep = Robolectric.buildActivity(DeepTrimesterArticleActivity.class, link.setClass(app, DeepTrimesterArticleActivity.class)).setup().get();
        // The deep-link activity's own next started intent opens ArticleActivity. The test then
        // waits until host.Host.shows finds the trimester text in its window.
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, shadowOf(deep).getNextStartedActivity()).setup().get();
        waitFor(() -> host.Host.shows(article.getWindow().getDecorView(), " trimester"));
        // Only main is finished by stopBackend, so the article is finished here.
        article.finish();
    }

    @Test
    public void newParentReachesTheParentingFeedAndItsTabs() throws Exception {
        MainActivity main = signUpAndRestart(R.id.parent_btn);
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof ParentingFeedFragment);
        ParentingFeedFragment home = (ParentingFeedFragment) main.getCurrentFragment();
        // A newly signed-up parent's feed opens on its first period, whose header title reads Week
        // 1.
        assertEquals("Week 1", home.header.titleView.getText().toString()); // the period the feed shows
        RecyclerView feed = home.recyclerView;
        // The first laid-out row must be wider than nine tenths of the list, as in the pregnancy
        // feed's check.
        assertTrue("the feed's rows span the screen", feed.getChildAt(0).getWidth() > feed.getWidth() * 9 / 10);

        openTab(main, R.id.bb_menu_tools, ToolsFragment2.class);
        openTab(main, R.id.bb_menu_home, ParentingFeedFragment.class);
    }

    @Test
    public void memberAfterALossReachesTheHealingFeedAndItsTabs() throws Exception {
        // Mia's pregnancy, on the server, ended in a loss; she signs in and the app starts again
        lossOnServer(false);
        MainActivity main = signIn();

        // her home is the healing feed; its tabs (no registry in healing) open their pages
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof HealingFeedFragment);
        // a TimeOfLoss above 0 is the age of a child lost: her stage's feed and its group's featured discussion show
        View home = main.getCurrentFragment().requireView();
        // All three texts must be found, scrolling lists as needed, before the tabs are tried.
        waitFor(() -> findText(home, "Remembering your child") != null && findText(home, "Coping after a loss") != null
                && findText(home, "Remembering our babies") != null);
        openTab(main, R.id.bb_menu_saved, TabbedFragment.class);
        openTab(main, R.id.bb_menu_tools, ToolsFragment2.class);
        openTab(main, R.id.bb_menu_consent, SettingsFragment.class);
        // In healing, the bottom bar has no registry item at all, so findViewById returns null.
        assertEquals(null, main.findViewById(R.id.bb_menu_registry));
        openTab(main, R.id.bb_menu_home, HealingFeedFragment.class);
    }

    @Test
    public void memberAfterALossWithHealingOffReachesTheNoPregnancyTabs() throws Exception {
        // true turns the healing content off, so she has no stage feed.
        lossOnServer(true);
        MainActivity main = signIn();

        // no stage: her home is the menu to add a pregnancy or a child; the other tabs open their pages
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof SettingsMenuFragment);
        // The notifications entry of the settings menu must be visible as proof that the menu page
        // is really shown.
        assertTrue(main.findViewById(R.id.settings_menu_notifications).isShown());
        openTab(main, R.id.bb_menu_saved, TabbedFragment.class);
        openTab(main, R.id.bb_menu_consent, SettingsFragment.class);
        openTab(main, R.id.bb_menu_tools, ToolsFragment2.class);
        openTab(main, R.id.bb_menu_registry, RegistryFeedFragment.class);
        openTab(main, R.id.bb_menu_home, SettingsMenuFragment.class);
    }

    /** Mia's pregnancy, on the server, ended in a loss (with or without the healing content). */
    private void lossOnServer(boolean healingOff) throws Exception {
        android.content.ContentResolver.setMasterSyncAutomatically(true); // the phone's auto-sync is on
        // No token exists yet for this first POST. call returns the new user's JSON with the
        // session token added under token.
        JSONObject user = call("POST", "/userapi/user", null, new JSONObject().put("Email", "mia@example.com").put("Password", "secret123"));
        String path = "/userapi/user/" + user.getString("UserId") + "/pregnancy";
        String token = user.getString("token");
        // Sets the due date 20 weeks ahead: 20 * 7 * 24 * 3600 * 1000 = 12,096,000,000 ms. The 20L
        // keeps the product in long arithmetic, since it exceeds the int range.
        String pregnancy = call("POST", path, token, new JSONObject().put("ExpectedDueDate", System.currentTimeMillis() + 20L * 7 * 24 * 3600 * 1000))
                .getJSONObject("Pregnancies").keys().next();
        // Adds a child named Bean under the pregnancy before it is marked as a loss.
        call("POST", path + "/" + pregnancy + "/child", token, new JSONObject().put("Name", "Bean"));
        call("PUT", path + "/" + pregnancy + "/child/" + pregnancy, token, new JSONObject().put("IsLoss", true));
        // Records the loss as of now and sets DisableHealingContent from the argument, which picks
        // between the healing feed and the no-stage menu.
        call("PUT", path + "/" + pregnancy, token, new JSONObject().put("TimeOfLoss", System.currentTimeMillis()).put("DisableHealingContent", healingOff));
    }

    @Test
    public void parentOfAFourYearOldReachesTheHardStopTabs() throws Exception {
        // Mia's child, on the server, was born four years ago (past the app's parenting span); she signs in
        android.content.ContentResolver.setMasterSyncAutomatically(true);
        JSONObject user = call("POST", "/userapi/user", null, new JSONObject().put("Email", "mia@example.com").put("Password", "secret123"));
        String path = "/userapi/user/" + user.getString("UserId") + "/pregnancy";
        // Four years of 365 days is 126,144,000,000 ms, with leap days not counted. The 4L keeps
        // the product in long arithmetic.
        long born = System.currentTimeMillis() - 4L * 365 * 24 * 3600 * 1000;
        // The due date and the actual birth date are the same instant, so the child counts as born
        // four years ago.
        String pregnancy = call("POST", path, user.getString("token"), new JSONObject().put("ExpectedDueDate", born).put("ActualBirthDate", born))
                .getJSONObject("Pregnancies").keys().next();
        call("POST", path + "/" + pregnancy + "/child", user.getString("token"), new JSONObject().put("Name", "Leo"));
        MainActivity main = signIn();

        // no home feed: she opens on search; the other tabs open their pages
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof SearchEntryFragment);
        // Past the parenting span, the bottom bar has no home item. The explore item opens the
        // search page.
        assertEquals(null, main.findViewById(R.id.bb_menu_home));
        openTab(main, R.id.bb_menu_saved, TabbedFragment.class);
        openTab(main, R.id.bb_menu_consent, SettingsFragment.class);
        openTab(main, R.id.bb_menu_tools, ToolsFragment2.class);
        openTab(main, R.id.bb_menu_registry, RegistryFeedFragment.class);
        openTab(main, R.id.bb_menu_explore, SearchEntryFragment.class);
    }

    @Test
    public void pregnantMemberSignsInAndHerHomeShowsHerWeekOnceHerPregnancySyncs() throws Exception {
        android.content.ContentResolver.setMasterSyncAutomatically(true);
        JSONObject user = call("POST", "/userapi/user", null, new JSONObject().put("Email", "mia@example.com").put("Password", "secret123"));
        call("POST", "/userapi/user/" + user.getString("UserId") + "/pregnancy", user.getString("token"),
                new JSONObject().put("ExpectedDueDate", System.currentTimeMillis() + 20L * 7 * 24 * 3600 * 1000));
        // Passing false skips the sync after sign-in, so the phone has no pregnancy when the main
        // screen first opens.
        MainActivity main = signIn(false);
        // her pregnancy is not on this phone yet: her home offers to add one
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof SettingsMenuFragment);
        // Syncing the main provider brings the pregnancy down. The same MainActivity must then
        // switch its home to PregnancySummaryFragment without being rebuilt.
        host.Host.sync(app, "com.zennezo.provider", System.out);
        waitFor(() -> main.getCurrentFragment() instanceof PregnancySummaryFragment);
    }

    private MainActivity signIn() throws Exception {
        return signIn(true);
    }

    /** Mia signs in (her data synced now, or left to a later sync); the app's next start (after the privacy choices) opens the main screen. */
    private MainActivity signIn(boolean syncNow) throws Exception {
        // LoginActivity is built with no intent and is not kept for teardown. The test only waits
        // for it to finish.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_text_email)).setText("mia@example.com");
        ((TextView) login.findViewById(R.id.login_text_password)).setText("secret123");
        login.findViewById(R.id.sign_in_button).performClick();
        waitFor(login::isFinishing);
        if (syncNow) {
            host.Host.sync(app, "com.zennezo.provider", System.out);
        }
        // Intents started during sign-in are dropped, so next() sees only what StartupActivity
        // starts.
        shadowOf(app).clearNextStartedActivities();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        StartupActivity start = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
        // StartupActivity either routes straight to the main screen or first starts the hard-stop
        // consent screen, handled below.
        Intent started = next();
        // When consent is asked first, the test waits for the primary button to be enabled and
        // labelled, then taps it. The consent screen's result code and intent are fed back to
        // StartupActivity, whose next started intent is then read.
        if (HardStopConsentActivity.class.getName().equals(started.getComponent().getClassName())) {
            Activity consent = Robolectric.buildActivity(HardStopConsentActivity.class, started).setup().get();
            TextView accept = consent.findViewById(R.id.hard_stop_primary_button);
            waitFor(() -> accept.isEnabled() && accept.length() > 0);
            accept.performClick();
            waitFor(consent::isFinishing);
            shadowOf(start).receiveResult(started, shadowOf(consent).getResultCode(), shadowOf(consent).getResultIntent());
            started = next();
        }
        main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // idle(2000) runs 20 steps of 100 ms of main looper time, so the pages can start their
        // first loads before the test uses the screen.
        idle(2000);
        return main;
    }

    /**
     * Pops the next intent started anywhere in the application, polling for up to waitFor's 20
     * seconds.
     */
    private Intent next() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** A call to the server's user service, its answer's JSON (with the session's token). */
    private static JSONObject call(String method, String path, String token, JSONObject body) throws Exception {
        // The server is reached on loopback at BackendServer.PORT. setDoOutput lets every method,
        // including PUT, send a body, and the body is always written, so body must not be null.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            // The token goes in the x-wte-auth request header when one is given.
            c.setRequestProperty("x-wte-auth", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test before the answer is read.
        assertEquals(200, c.getResponseCode());
        // The answer's x-wte-auth header is added under token. If the header is absent, org.json's
        // put with a null value leaves no token key, and a later getString("token") throws.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .put("token", c.getHeaderField("x-wte-auth"));
    }

    @Test
    public void savedTabsCategoryListsItsGroupsUnderTheirSubcategories() throws Exception {
        MainActivity main = signUpAndRestart(R.id.ttc_btn);
        openTab(main, R.id.bb_menu_saved, TabbedFragment.class);
        View discover = main.getWindow().getDecorView();
        TextView[] category = new TextView[1];
        // findText may scroll the saved tab's lists, so it is polled until the category label is
        // laid out and shown.
        waitFor(() -> (category[0] = findText(discover, "United States")) != null);
        View row = category[0];
        // Climbs from the label to its first clickable ancestor, so the tap lands on the row that
        // handles it.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The category row must start CommunityActivity, read from the main screen's own shadow.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CommunityActivity.class.getName(), opened.getComponent().getClassName());

        View page = Robolectric.buildActivity(CommunityActivity.class, opened).setup().get().getWindow().getDecorView();
        waitFor(() -> findText(page, "Parents Downtown") != null);
        View group = findText(page, "Parents Downtown");
        // Climbs from the group's name up to the list's direct child, which is the whole row.
        while (!(group.getParent() instanceof RecyclerView)) {
            group = (View) group.getParent();
        }
        // The row must span more than half of its list, for example more than 540 px of a 1080 px
        // list.
        assertTrue("the group's row spans the list", group.getWidth() > ((View) group.getParent()).getWidth() / 2);
        assertEquals("4 members", ((TextView) group.findViewById(R.id.first_stat)).getText().toString());
        // the group's subcategory heads its rows
        TextView header = findText(page, "New York");
        assertNotNull("no subcategory header", header);
        // Subcategory headers use the platform's android.R.id.text1 view id.
        assertEquals(android.R.id.text1, header.getId());
    }

    @Test
    public void creatingTheAccountFromTheCommunitysPromptShowsItsGroupsToJoin() throws Exception {
        MainActivity main = signUpAndRestart(R.id.pregnant_btn);
        openTab(main, R.id.bb_menu_saved, TabbedFragment.class);
        // The saved tab shows a create account button for a member without a community account,
        // once it has loaded.
        waitFor(() -> main.findViewById(R.id.create_account_bt) != null);
        main.findViewById(R.id.create_account_bt).performClick();
        Intent asked = next();
        // Other intents may start before the authorization screen. Each one is popped until a
        // component naming SettingsAuthorizationActivity appears. String.valueOf keeps a null
        // component from throwing.
        while (!String.valueOf(asked.getComponent()).contains(SettingsAuthorizationActivity.class.getName())) {
            asked = next();
        }
        // The authorization activity is set up but not kept. Its started intent, read by next(),
        // opens the account form.
        Robolectric.buildActivity(SettingsAuthorizationActivity.class, asked).setup();
        Activity form = Robolectric.buildActivity(SettingsCreateAccountActivity.class, next()).setup().get();
        // The form's positive button must exist and be enabled before its fields are filled.
        waitFor(() -> form.findViewById(android.R.id.button1) != null && form.findViewById(android.R.id.button1).isEnabled());
        type(form, R.id.input_email_not_encrypted, "newmama");
        type(form, R.id.input_password, "Secret123!");
        // After submitting, the main screen's saved tab must lose the create account button and
        // show a Join text.
        form.findViewById(android.R.id.button1).performClick();

        // Signed in to the community: the prompt gives way to its groups, which she can join.
        waitFor(() -> main.findViewById(R.id.create_account_bt) == null && findText(main.getWindow().getDecorView(), "Join") != null);
    }

    @Test
    public void herActivitysSeeAllDiscussionsShowsNoEndlessSpinner() throws Exception {
        MainActivity main = signUpAndRestart(R.id.pregnant_btn);
        openTab(main, R.id.bb_menu_saved, TabbedFragment.class);
        View screen = main.getWindow().getDecorView();
        // BookmarksListTest.find returns the first TabLayout under the screen. Tab index 1 is its
        // second tab.
        BookmarksListTest.find(screen, TabLayout.class).getTabAt(1).select();
        String seeAll = app.getString(R.string.bookmarks_footer_action);
        waitFor(() -> findText(screen, seeAll) != null);
        findText(screen, seeAll).performClick();
        Activity discussions = Robolectric.buildActivity(CommunityActivity.class, next()).setup().get();
        // The Discussions screen is given three seconds of looper time (30 steps of 100 ms) to
        // finish loading before its spinner is checked.
        idle(3000);
        assertFalse("the Discussions screen's spinner keeps turning", discussions.findViewById(android.R.id.progress).isShown());
    }

    /** The shown text view that holds the text, scrolling the screen's lists through their rows to find it. */
    private static TextView findText(View root, String text) {
        // First looks for a shown match anywhere without scrolling. Only if none is found does it
        // walk the tree breadth-first, since pop takes from the front and add appends at the back.
        TextView found = shownText(root, text);
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(root));
        while (found == null && !views.isEmpty()) {
            View v = views.pop();
            // A list under a ViewPager2 holds pages rather than rows, so it is walked as a plain
            // view group instead of being scrolled.
            if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null
                    && !(v.getParent() instanceof androidx.viewpager2.widget.ViewPager2)) { // a pager's list is its pages
                RecyclerView list = (RecyclerView) v;
                // Each row of the list is scrolled to, measured and laid out as in the pregnancy
                // feed test. Scrolling stops at the first shown match. Children of a list are
                // searched through shownText and are never queued.
                for (int i = 0; found == null && i < list.getAdapter().getItemCount(); i++) {
                    list.scrollToPosition(i);
                    list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                    list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                    found = shownText(list, text);
                }
            } else if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        return found;
    }

    private static TextView shownText(View v, String text) {
        // The match is exact and case-sensitive. isShown also requires the view and every ancestor
        // to be visible and attached.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        // Depth-first in child order, so the first matching view in layout order is returned.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                TextView found = shownText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A new user picks her stage and signs up; the app's next start (a returning user) opens the main screen. */
    private MainActivity signUpAndRestart(int stage) throws Exception {
        // The picker's stage button starts registration for a result. That started intent is what
        // RegisterActivity is built from.
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(stage).performClick();
        Intent signUp = shadowOf(picker).getNextStartedActivityForResult().intent;

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, signUp).setup().get();
        type(register, R.id.name_edit, "new.user@example.com");
        type(register, R.id.zip_code, "10001");
        idle(2000); // the form takes in the typed fields (posted checks) before the tap, as between a user's steps
        // Continue must be visible and host.Host.stateFilled must report the form as filled before
        // the tap.
        waitFor(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register));
        register.findViewById(R.id.continue_button).performClick();
        waitFor(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment);
        // Tapping the push opt-in page's title makes the activity request a permission.
        register.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.title).performClick();
        // Robolectric only records the permission request, so the grant is delivered by calling
        // onRequestPermissionsResult directly. That call holds a single PERMISSION_GRANTED entry.
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(register::isFinishing);
        // Registration must end with RESULT_OK and hand back the typed email as the account name.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("new.user@example.com",
                shadowOf(register).getResultIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME));

        // The app's next start routes the signed-up user to the main screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The startup activity is not kept. Only the intent it starts is used.
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Unlike signIn, this path expects no consent screen: the first started intent must be
        // MainActivity's.
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());

        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        idle(2000);
        return main;
    }

    private static void openTab(MainActivity main, int tab, Class<?> page) throws InterruptedException {
        // A missing item fails with the page's class name, which is how the tests check that a tab
        // is absent for a stage.
        View item = main.findViewById(tab);
        assertNotNull("the bottom bar has no tab " + page.getSimpleName(), item);
        item.performClick();
        // One second of looper time (10 steps) lets the fragment transaction run and the page
        // resume.
        idle(1000);
        assertTrue(String.valueOf(main.getCurrentFragment()), page.isInstance(main.getCurrentFragment()));
        assertTrue(main.getCurrentFragment().isResumed());
        for (Fragment other : main.getSupportFragmentManager().getFragments()) {
            // Every other fragment must be the current page, sit outside R.id.content, or have no
            // view, so no earlier page is left drawn in the content area.
            assertTrue(other + " is drawn over the page", other == main.getCurrentFragment() || other.getId() != R.id.content || other.getView() == null);
        }
        ViewGroup appBar = main.findViewById(R.id.app_bar);
        // Counts TabLayout children of the app bar. More than one means an earlier page left its
        // tab row behind.
        int tabRows = 0;
        for (int i = 0; i < appBar.getChildCount(); i++) {
            tabRows += appBar.getChildAt(i) instanceof TabLayout ? 1 : 0;
        }
        assertTrue("an earlier page's tabs stay in the app bar", tabRows <= 1);
    }

    private static void type(Activity activity, int id, String text) {
        View field = activity.findViewById(id);
        // A field may be a TextInputLayout wrapper, in which case the text goes into its inner
        // EditText.
        TextView edit = field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : (TextView) field;
        edit.setText(text);
    }

    private static void idle(long ms) throws InterruptedException {
        // Moves the looper forward in 100 ms steps, sleeping 20 ms of real time per step so
        // background loaders can post their results. A request of 150 ms runs 2 steps, 200 ms in
        // all.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Lets the app's time pass (its loaders run on background threads) until the condition holds, up to 20 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 s of wall-clock time. Each failed check adds 100 ms of looper time
        // and 50 ms of real sleep. A condition that already holds returns without idling, and the
        // assertion fails the test once the deadline passes with the condition still false.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
