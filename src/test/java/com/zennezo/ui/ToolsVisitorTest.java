/*
 * Checks that tools page 1, opened through its app link with no account and no backend, shows its
 * tracker rows. The test sends the link to the deep-link entry, builds the tools screen from the
 * intent it records, and waits for two rows on the pager's current page.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.qualalia.view.R;
import com.zennezo.recap.RecapBannerTest;
import com.zennezo.tools.DeepToolsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/** A visitor who is not signed in follows the tools page's app link (tools/1): the page shows its trackers. */
@RunWith(RobolectricTestRunner.class)
public class ToolsVisitorTest {

    /**
     * No account is stored, so the rows must appear for a visitor who is not signed in.
     */
    @Test
    public void theTrackersPageShowsWithoutAnAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("wte-app://app/tools/1"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        Robolectric.buildActivity(WTEDeepLinkingActivity.class, view).setup();
        DeepToolsActivity tools = Robolectric.buildActivity(DeepToolsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewPager2 pages = tools.findViewById(R.id.view_pager);
        assertTrue("no journal row", Host.waitForTimed(() -> {
            RecyclerView list = pages.findViewById(R.id.recycler_view);
            // Both rows must be present in the same call, so a page with only one of them keeps
            // the wait going.
            return list != null && RecapBannerTest.find(list, "My journal") != null
                    && RecapBannerTest.find(list, "Baby tracker") != null;
        }));
    }
}
