package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.BackendServer;
import host.Host;

/** Read a discussion: a community link to a topic opens its opening post, its reply threads and their replies. */
@RunWith(RobolectricTestRunner.class)
public class ReadDiscussionTest {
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
    public void topicLinkOpensTheDiscussionWithItsThreads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://community.zennezo.com/forums/first-time-parents/topic/5001"))
                .setClass(app, DeepCommunityActivity.class);
        Robolectric.buildActivity(DeepCommunityActivity.class, link).setup();
        Intent[] started = new Intent[1];
        assertTrue("the link was not resolved",
                Host.waitForTimed(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(CommunityActivity.class.getName(), started[0].getComponent().getClassName());

        // The opening post, the reply thread under it and the reply nested in that thread, which names
        // the message it answers once: the list is scrolled row by row so that each row gets laid out.
        RecyclerView list = Robolectric.buildActivity(CommunityActivity.class, started[0]).setup().get()
                .findViewById(android.R.id.list);
        List<String> texts = Arrays.asList("Introduce yourself and tell us when you are due",
                "due in the spring with our first", "In reply to SunnyMorning: Congratulations! Same here.");
        Set<String> seen = new HashSet<>();
        int[] row = {0};
        boolean all = Host.waitForTimed(() -> {
            texts.stream().filter(t -> Host.shows(list, t) && !Host.shows(list, "In reply to " + t)).forEach(seen::add);
            int rows = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            if (rows > 0) {
                list.scrollToPosition(row[0]++ % rows);
            }
            return seen.size() == texts.size();
        });
        assertTrue("shown: " + seen, all);
    }
}
