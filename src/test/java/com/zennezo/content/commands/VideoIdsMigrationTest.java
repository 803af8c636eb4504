package com.zennezo.content.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.zennezo.ui.feeding.BreastfeedingTimerTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.AccountUtil;
import app.sync2.VideoHistoryContract;
import backend.BackendServer;
import host.Host;

/**
 * The video id migration of the content sync: videos that the user watched with the older
 * providers (Brightcove, IGN) move to the JW player's ids; the app ships no id for them, so they
 * leave the watched videos, and the JW player's stay.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoIdsMigrationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void syncMovesWatchedVideosOffTheOldProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
        BreastfeedingTimerTest.signIn(app);
        long user = AccountUtil.getProfile(app).getRowId();
        watched(app, user, "2502984784001", "brightcove");
        watched(app, user, "54c65cbefbfa21f47df26651dfe83743", "ign");
        watched(app, user, "wk12growth", "jwplayer");

        assertFalse(Host.sync(app, "com.zennezo.provider.content", System.out).hasError());

        try (Cursor c = app.getContentResolver().query(VideoHistoryContract.CONTENT_URI,
                new String[] {"video_id", "video_provider"}, "user_id=?", new String[] {String.valueOf(user)}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("wk12growth", c.getString(0));
            assertEquals("jwplayer", c.getString(1));
        }
    }

    /** A watched video as an earlier version of the app stored it. */
    private static void watched(Application app, long user, String id, String provider) {
        ContentValues v = new ContentValues();
        v.put("user_id", user);
        v.put("video_id", id);
        v.put("video_provider", provider);
        v.put("date_watched", System.currentTimeMillis());
        app.getContentResolver().insert(VideoHistoryContract.CONTENT_URI, v);
    }
}
