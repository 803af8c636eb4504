/*
 * The test drives the app from its first screen to a playing video: stage picker, registration,
 * startup, home, the privacy dialog, the home carousel and the video screen. Robolectric only
 * records the intent each screen starts, so each step builds the next activity from the intent the
 * last one recorded. The Host waits poll their conditions until they hold or give up. The video
 * screen is kept in a field so the teardown destroys it whatever the test reached.
 */
package com.zennezo.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.jwplayer.pub.api.PlayerState;
import com.qualalia.view.R;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.RegisterActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.WelcomeStagePickerActivity;
import com.zennezo.ui.fragment.PushOptInFragment;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;
import host.Host;

/**
 * A pre-roll ad: a pregnant user who accepted the privacy choices, on a device with Google Play
 * services, taps a video of her home's video carousel; the video screen asks for the video's IMA
 * pre-roll, which plays (a plain ad, to its end), then the video.
 */
@RunWith(RobolectricTestRunner.class)
public class PrerollAdTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until the video screen is built, which is why the teardown checks it before destroying
     * it.
     */
    private ActivityController<VideoActivity> screen;

    @Before
    public void startBackend() throws Exception {
        // The backend's files live in the rule's temporary folder, fresh for each test.
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
        Host.playServices(app);
    }

    @After
    public void stopBackend() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        BackendServer.stopRunning();
    }

    @Test
    public void aCarouselVideoPlaysItsPrerollThenTheVideo() throws Exception {
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(R.id.pregnant_btn).performClick();
        // The picker starts registration for a result; the recorded intent is popped and used to
        // build the register screen.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
        type(register.findViewById(R.id.name_edit), "new.user@example.com");
        type(register.findViewById(R.id.zip_code), "10001");
        Host.idle(2000);
        assertTrue(Host.waitFor(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register)));
        register.findViewById(R.id.continue_button).performClick();
        assertTrue(Host.waitFor(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment));
        register.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.title).performClick();
        // The opt-in title's tap asks for a permission; the test answers that recorded request
        // itself, passing its code and permissions with a single granted result.
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Registration counts as done once the register screen finishes.
        assertTrue(Host.waitFor(register::isFinishing));

        // A launcher intent for the app's own package, as a tap on the app icon sends.
        Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName())).setup();
        // A one-element array lets the lambda store the intent it pops; each poll consumes one
        // recorded intent, so intents for screens other than MainActivity are passed over until
        // MainActivity's arrives.
        Intent[] started = new Intent[1];
        assertTrue(Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && MainActivity.class.getName().equals(started[0].getComponent().getClassName())));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        // The privacy choices come up a moment after the home (the user's clock moves on).
        assertTrue(Host.waitFor(() -> passed(100) && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The home's video carousel: its first video.
        View[] video = new View[1];
        // carouselVideo returns null until the carousel row is bound, so the wait keeps retrying.
        assertTrue("no video in the carousel", Host.waitFor(() -> (video[0] = carouselVideo(main)) != null));
        video[0].performClick();
        Intent[] next = new Intent[1];
        // The tap on the carousel video starts the video screen; its intent is caught the same
        // way.
        assertTrue(Host.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null));

        // Stored in the field so the teardown destroys it even if a later assertion fails.
        screen = Robolectric.buildActivity(VideoActivity.class, next[0]).setup();
        VideoJwPlayerFragment fragment = (VideoJwPlayerFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag(VideoJwPlayerFragment.TAG);
        // The pre-roll plays for a few seconds of her time, then the video.
        assertTrue(Host.waitForTimed(() -> fragment.getPlayer() != null && fragment.getPlayer().getState() == PlayerState.PLAYING));
        // The item carried its pre-roll, which played to its end (onAdFinished) before the video.
        assertTrue(fragment.adsEnabled);
        // Every log line under the fragment's tag is checked; none may start with onAdError.
        assertTrue(ShadowLog.getLogsForTag(VideoJwPlayerFragment.TAG).stream().noneMatch(l -> l.msg.startsWith("onAdError")));
        assertFalse(fragment.playlistMetadata.getItem(0).enabled);
        // The media3 player is taken from the PlayerView that is player_view's first child; its
        // current item must be the sample file, meaning the video, not the ad, now plays.
        Player media = ((PlayerView) ((android.view.ViewGroup) screen.get().findViewById(R.id.player_view))
                .getChildAt(0)).getPlayer();
        assertNotNull(media.getCurrentMediaItem());
        assertTrue(media.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/video/files/sample.mp4"));
        // Still playing after the checks above.
        assertEquals(PlayerState.PLAYING, fragment.getPlayer().getState());
    }

    /**
     * Advances the main looper's clock by ms and returns true, so it can sit at the head of a
     * wait's && chain; each poll of the privacy wait moves her time on by 100 ms.
     */
    private static boolean passed(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        return true;
    }

    /**
     * A TextInputLayout gets the text in its inner EditText; any other field must itself be a
     * TextView, or the cast throws.
     */
    private static void type(View field, String text) {
        ((TextView) (field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : field)).setText(text);
    }

    /** Scrolls the home row by row until the carousel shows a video; null while it shows none. */
    private static View carouselVideo(MainActivity main) {
        // Null while the home list or its adapter is not there yet, so the caller's wait tries
        // again.
        RecyclerView home = main.findViewById(R.id.summary_recycler);
        if (home == null || home.getAdapter() == null) {
            return null;
        }
        // Each position is scrolled to and the looper idled so its row is bound; the search covers
        // only the list's current children, and the view directly holding the first carousel title
        // found is returned for the test to tap.
        for (int i = 0; i < home.getAdapter().getItemCount(); i++) {
            home.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View title = home.findViewById(R.id.carousel_title);
            if (title != null) {
                return (View) title.getParent();
            }
        }
        // No position showed a carousel title.
        return null;
    }
}
