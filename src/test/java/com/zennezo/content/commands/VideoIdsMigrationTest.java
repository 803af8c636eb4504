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
 * providers (Brightcove, IGN) move to the JW player's ids that the app's id maps give them; one
 * that the user has also watched with the JW player leaves, and the JW player's stays.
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
        watched(app, user, "79fcd9e85e0fa2433d4291de8b5ed422", "ign");
        watched(app, user, "wk12growth", "jwplayer");

        assertFalse(Host.sync(app, "com.zennezo.provider.content", System.out).hasError());

        try (Cursor c = app.getContentResolver().query(VideoHistoryContract.CONTENT_URI,
                new String[] {"video_id", "video_provider"}, "user_id=?", new String[] {String.valueOf(user)}, "video_id")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("wk12growth", c.getString(0));
            assertEquals("jwplayer", c.getString(1));
            c.moveToNext();
            assertEquals("wk13checkup", c.getString(0));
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
