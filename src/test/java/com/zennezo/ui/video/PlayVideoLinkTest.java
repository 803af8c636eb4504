package com.zennezo.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.jwplayer.pub.api.PlayerState;
import com.qualalia.view.R;
import com.zennezo.content.WTEContract;
import com.zennezo.content.commands.InsertUserCommand;
import com.zennezo.content.model.User;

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

import backend.BackendServer;
import host.Host;

/**
 * A video link (wte-app://app/videos/PROVIDER/ID?playlist_id=PLAYLIST, as video notifications open
 * it): the link screen resolves the video in its playlist on the video host and opens the video
 * screen, which plays the video's file with its captions and puts it in the signed-in viewer's
 * video history.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoLinkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        // A signed-in viewer, stored as the app stores a signed-in user; watched videos go into
        // the viewer's video history.
        User user = new User();
        user.mServerId = 7;
        user.mServerUid = "u7";
        user.mEmail = "ann@example.com";
        user.mScreenName = "ann";
        new InsertUserCommand(user, true).call(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void aVideoLinkPlaysTheVideo() throws Exception {
        ActivityController<VideoActivity> screen = playVideoLink();
        VideoJwPlayerFragment fragment = (VideoJwPlayerFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag(VideoJwPlayerFragment.TAG);
        Player media = ((PlayerView) ((android.view.ViewGroup) screen.get().findViewById(R.id.player_view))
                .getChildAt(0)).getPlayer();
        // The video screen is full screen.
        assertTrue((screen.get().getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The video plays first in its playlist: the next one can be chosen.
        assertEquals(android.view.View.VISIBLE,
                screen.get().findViewById(R.id.center_next_playlist_item_btn).getVisibility());
        MediaItem.LocalConfiguration item = media.getCurrentMediaItem().localConfiguration;
        assertTrue(item.uri.toString().endsWith("/video/files/sample.mp4"));
        assertTrue(item.subtitleConfigurations.get(0).uri.toString().endsWith("/video/files/sample-en.vtt"));

        // The played video is in the viewer's history (a command that the job scheduler runs).
        long end = System.currentTimeMillis() + 10000;
        boolean watched = false;
        while (!watched && System.currentTimeMillis() < end) {
            Host.runJobs(RuntimeEnvironment.getApplication(), System.out);
            shadowOf(Looper.getMainLooper()).idle();
            try (Cursor c = screen.get().getContentResolver().query(WTEContract.VideoHistory.CONTENT_URI, null,
                    "video_id = 'wk12growth' AND video_provider = 'jwplayer'", null, null)) {
                watched = c != null && c.moveToFirst();
            }
            Thread.sleep(50);
        }
        assertTrue("the video is not in the history", watched);
        screen.pause().stop().destroy();
    }

    /** The video screen's Next button plays the playlist's next video, under that video's title. */
    @Test
    public void theNextButtonPlaysThePlaylistsNextVideo() throws Exception {
        ActivityController<VideoActivity> screen = playVideoLink();
        VideoJwPlayerFragment fragment = (VideoJwPlayerFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag(VideoJwPlayerFragment.TAG);
        assertTrue(Host.waitFor(() -> "Week 12: how your baby grows".equals(String.valueOf(screen.get().getSupportActionBar().getTitle()))));
        screen.get().findViewById(R.id.center_next_playlist_item_btn).performClick();
        assertTrue("the next video does not play", Host.waitFor(() -> fragment.getPlayer().getPlaylistIndex() == 1
                && fragment.getPlayer().getState() == PlayerState.PLAYING
                && "Week 13: your next checkup".equals(String.valueOf(screen.get().getSupportActionBar().getTitle()))));
        screen.pause().stop().destroy();
    }

    /** Skip, on a video whose file can't be had, plays the playlist's next video, not the same one again. */
    @Test
    public void skipOnAnUnplayableVideoPlaysTheNextVideo() throws Exception {
        Intent next = videoScreenIntent();
        java.util.ArrayList<com.zennezo.content.model.PregnancyFeed.Entry> entries =
                next.getParcelableArrayListExtra(VideoActivity.EXTRA_ENTRIES);
        entries.get(0).setLink(entries.get(0).getLink().replace("sample.mp4", "missing.mp4"));
        next.putParcelableArrayListExtra(VideoActivity.EXTRA_ENTRIES, entries);
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, next).setup();
        VideoJwPlayerFragment fragment = (VideoJwPlayerFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag(VideoJwPlayerFragment.TAG);
        android.view.View skip = screen.get().findViewById(R.id.video_error_controls_holder).findViewById(android.R.id.button1);
        assertTrue("no skip button", Host.waitForTimed(skip::isShown));
        skip.performClick();
        assertTrue("the next video does not play", Host.waitFor(() -> fragment.getPlayer().getPlaylistIndex() == 1
                && fragment.getPlayer().getState() == PlayerState.PLAYING));
        screen.pause().stop().destroy();
    }

    /** Previous, after the playlist moved on, plays the first video again under its own title. */
    @Test
    public void thePreviousButtonPlaysThePreviousVideoUnderItsTitle() throws Exception {
        ActivityController<VideoActivity> screen = playVideoLink();
        VideoJwPlayerFragment fragment = (VideoJwPlayerFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag(VideoJwPlayerFragment.TAG);
        screen.get().findViewById(R.id.center_next_playlist_item_btn).performClick();
        assertTrue(Host.waitFor(() -> fragment.getPlayer().getState() == PlayerState.PLAYING
                && "Week 13: your next checkup".equals(String.valueOf(screen.get().getSupportActionBar().getTitle()))));
        screen.get().findViewById(R.id.center_previous_playlist_item_btn).performClick();
        assertTrue("the title stays", Host.waitFor(() -> fragment.getPlayer().getPlaylistIndex() == 0
                && fragment.getPlayer().getState() == PlayerState.PLAYING
                && "Week 12: how your baby grows".equals(String.valueOf(screen.get().getSupportActionBar().getTitle()))));
        screen.pause().stop().destroy();
    }

    /** Leaving the screen while its video plays keeps the video playing in picture-in-picture. */
    @Test
    public void leavingThePlayingVideoKeepsItInPictureInPicture() throws Exception {
        ActivityController<VideoActivity> screen = playVideoLink();
        screen.userLeaving();
        assertTrue("not in picture-in-picture", screen.get().isInPictureInPictureMode());
        screen.pause().stop().destroy();
    }

    /** The captions button lists the video's captions and turns them on; the quality menu plays the picked level. */
    @Test
    public void captionsAreTurnedOnAndAQualityIsPicked() throws Exception {
        ActivityController<VideoActivity> screen = playVideoLink();
        VideoJwPlayerFragment fragment = (VideoJwPlayerFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag(VideoJwPlayerFragment.TAG);
        android.view.View player = screen.get().findViewById(R.id.player_view);
        player.findViewById(androidx.media3.ui.R.id.exo_subtitle).performClick();
        tapInPopup("english");
        assertTrue("no captions", Host.waitFor(() -> fragment.getPlayer().getCurrentCaptions() == 0));

        tap(find(player, "Quality: Auto"));
        tapInPopup("180p");
        assertNotNull(find(player, "Quality: 180p"));
        Player media = ((PlayerView) ((android.view.ViewGroup) player).getChildAt(0)).getPlayer();
        assertEquals(180, media.getTrackSelectionParameters().maxVideoHeight);
        screen.pause().stop().destroy();
    }

    /** Taps the row of the popup on top (a menu's list or the player's settings list) that shows text. */
    private static void tapInPopup(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<android.view.View> windows = org.robolectric.util.ReflectionHelpers.getField(
                android.view.WindowManagerGlobal.getInstance(), "mViews");
        tap(find(windows.get(windows.size() - 1), text));
    }

    private static void tap(android.view.View v) {
        android.view.View row = v;
        while (!(row.getParent() instanceof android.widget.AbsListView) && !row.isClickable()) {
            row = (android.view.View) row.getParent();
        }
        if (row.getParent() instanceof android.widget.AbsListView) {
            android.widget.AbsListView list = (android.widget.AbsListView) row.getParent();
            list.performItemClick(row, list.getPositionForView(row), 0);
        } else {
            row.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown text view whose text is text (in any case). */
    private static android.widget.TextView find(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && v.isShown() && text.equalsIgnoreCase(((android.widget.TextView) v).getText().toString())) {
            return (android.widget.TextView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.TextView hit = find(((android.view.ViewGroup) v).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** Opens the video link in the link screen, then the video screen that it starts, until its video plays. */
    private ActivityController<VideoActivity> playVideoLink() throws Exception {
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, videoScreenIntent()).setup();
        VideoJwPlayerFragment fragment = (VideoJwPlayerFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag(VideoJwPlayerFragment.TAG);
        // The media player prepares the file on its own thread.
        long end = System.currentTimeMillis() + 20000;
        while ((fragment.getPlayer() == null || fragment.getPlayer().getState() != PlayerState.PLAYING)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(fragment.getPlayer());
        assertEquals(PlayerState.PLAYING, fragment.getPlayer().getState());
        return screen;
    }

    /** The intent of the video screen that the link screen starts for the video link. */
    private Intent videoScreenIntent() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wte-app://app/videos/jwplayer/wk12growth?playlist_id=pregnancy1"))
                .setClass(RuntimeEnvironment.getApplication(), DeepVideoActivity.class);
        DeepVideoActivity deep = Robolectric.buildActivity(DeepVideoActivity.class, link).setup().get();

        Intent next = null;
        long end = System.currentTimeMillis() + 20000;
        while ((next = shadowOf(deep).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("the video screen did not open", next);
        assertTrue(deep.isFinishing());
        return next;
    }
}
