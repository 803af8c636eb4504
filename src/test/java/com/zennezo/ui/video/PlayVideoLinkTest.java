package com.zennezo.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.PlayerState;
import com.qualalia.view.R;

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

/**
 * A video link (wte-app://app/videos/PROVIDER/ID, as video notifications open it): the link screen
 * resolves the provider's video on the video host and opens the video screen, which plays its file.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoLinkTest {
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
    public void aVideoLinkPlaysTheVideo() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wte-app://app/videos/jwplayer/wk12growth"))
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

        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, next).setup();
        VideoJwPlayerFragment fragment = (VideoJwPlayerFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag(VideoJwPlayerFragment.TAG);
        // The media player prepares the file on its own thread.
        end = System.currentTimeMillis() + 20000;
        while ((fragment.getPlayer() == null || fragment.getPlayer().getState() != PlayerState.PLAYING)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        JWPlayer player = fragment.getPlayer();
        assertNotNull(player);
        assertEquals(PlayerState.PLAYING, player.getState());
        Player media = ((PlayerView) ((android.view.ViewGroup) screen.get().findViewById(R.id.player_view))
                .getChildAt(0)).getPlayer();
        assertTrue(media.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/video/files/sample.mp4"));
        screen.pause().stop().destroy();
    }
}
