package com.zennezo.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        BackendServer.stopRunning();
    }

    @Test
    public void aQueryListsTheMatchingArticles() throws Exception {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra(SearchActivity.QUERY_TEXT, "sleep");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();

        View root = activity.getWindow().getDecorView();
        long end = System.currentTimeMillis() + 20000;
        while (!shows(root, "Sleeping well while pregnant") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(shows(root, "Sleeping well while pregnant"));
        assertTrue("the result's row is drawn narrow",
                rowOf(root, "Sleeping well while pregnant").getWidth() > root.getWidth() / 2);
    }

    /** The list row (a RecyclerView's child) that shows the text, or null. */
    private static View rowOf(View v, String text) {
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
