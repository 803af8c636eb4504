/*
 * Checks article search in two ways. The first goes from the main screen's search menu through the
 * prompt into the results screen. The second starts SearchActivity directly with a query extra.
 * The first test follows each started intent by hand and hands the prompt's result back to
 * MainActivity with receiveResult. The second idles the looper in its own loop. shows and rowOf
 * walk the view tree depth first to find visible text and the list row that holds it.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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

import backend.BackendServer;
import com.zennezo.R;
import com.zennezo.recap.RecapBannerTest;
import host.Host;

/**
 * Searching articles: the query that the search prompt hands back opens SearchActivity, whose
 * articles tab lists the matching pages from the services host.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchArticlesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
    }

    @After
    public void stopBackend() {
        // Only the first test sets main, so after the second test this is skipped.
        if (main != null) {
            main.finish();
        }
        BackendServer.stopRunning();
    }

    /**
     * Kept as a field so teardown can finish the main screen.
     */
    private MainActivity main;

    @Test
    public void aSearchFromTheMainScreenListsTheMatchingArticles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.connect(app);
        // Signs up a pregnant user due in 80 days before the launch, so that startup moves on to
        // the main screen.
        RecapBannerTest.signUpPregnantDueIn(80);
        Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName())).setup();
        Intent[] started = new Intent[1];
        // waitFor's result is not checked here, so a screen that never started surfaces in the
        // steps that follow.
        Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();

        shadowOf(main).clickMenuItem(R.id.action_search);
        // The prompt is started for a result. This same intent is passed back to receiveResult so
        // the shadow matches the prompt's result to the request.
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        SearchPromptActivity prompt = Robolectric.buildActivity(SearchPromptActivity.class, ask).setup().get();
        Host.waitFor(() -> prompt.searchView != null);
        // Passing true submits the query, after which the prompt is awaited until it finishes with
        // its result.
        prompt.searchView.setQuery("sleep", true);
        Host.waitFor(prompt::isFinishing);
        shadowOf(main).receiveResult(ask, shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());

        // Handing the result back makes MainActivity start SearchActivity, which is then read from
        // the main screen's own queue.
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<SearchActivity> results =
                Robolectric.buildActivity(SearchActivity.class, search).setup();
        // The decor view covers the whole window, including the tabs and the pager.
        View root = results.get().getWindow().getDecorView();
        assertTrue("no matching article", Host.waitForTimed(() -> shows(root, "Sleeping well while pregnant")));
        // Its Questions tab lists discussions; back closes the results, whose rows are recycled.
        ((com.google.android.material.tabs.TabLayout) root.findViewById(R.id.tabs)).getTabAt(1).select();
        // the pager's page at once: its smooth scroll's frames are not always drawn here
        ((androidx.viewpager2.widget.ViewPager2) root.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        assertTrue("no discussions", Host.waitForTimed(() -> shows(root, "Bedtime routine ideas")));
        // Back goes through the dispatcher, and the screen must be finishing right after.
        results.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(results.get().isFinishing());
        // Ends the results screen's lifecycle before the backend stops.
        results.pause().stop().destroy();
    }

    @Test
    public void aQueryListsTheMatchingArticles() throws Exception {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra(SearchActivity.QUERY_TEXT, "sleep");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();

        View root = activity.getWindow().getDecorView();
        // A 20-second deadline on the wall clock. Each pass idles the main looper and then sleeps
        // 50 ms so background loads can post back.
        long end = System.currentTimeMillis() + 20000;
        while (!shows(root, "Sleeping well while pregnant") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(shows(root, "Sleeping well while pregnant"));
        // A row laid out at less than half the window's width fails this.
        assertTrue("the result's row is drawn narrow",
                rowOf(root, "Sleeping well while pregnant").getWidth() > root.getWidth() / 2);
    }

    /** The list row (a RecyclerView's child) that shows the text, or null. */
    private static View rowOf(View v, String text) {
        // Stops at the first view whose parent is a RecyclerView and whose subtree shows the text,
        // so the match is a whole list row and not one of its children.
        if (v.getParent() instanceof androidx.recyclerview.widget.RecyclerView && shows(v, text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View row = rowOf(g.getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * Depth first, true for a visible TextView whose text contains the string. Only that
     * TextView's own visibility is checked, not its parents'.
     */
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
