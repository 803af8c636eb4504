/*
 * Checks the cold start of a new user from the launcher to the register screen on a fixed 411 by
 * 860 dp, xhdpi screen with native graphics. It resolves the launcher intent to `StartupActivity`
 * and checks that notification channels "ch_0" and "ch_1" exist. It then builds each started
 * screen in turn: startup, the splash, and the stage picker, whose labels are checked. Choosing
 * pregnancy must start the register screen with the pregnancy mode. `nextStarted` advances the
 * main looper until the next screen is queued.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.qualalia.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: the launcher opens StartupActivity, which takes a new user through the splash to the stage picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp-xhdpi")
public class StartupRoutingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newUserGoesFromTheLauncherThroughTheSplashToTheStagePicker() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving through the package manager checks the manifest's launcher entry, not just a
        // class name.
        ResolveInfo start = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(StartupActivity.class.getName(), start.activityInfo.name);

        // the app's start made the notification channels that its notifications post on
        android.app.NotificationManager notifications = app.getSystemService(android.app.NotificationManager.class);
        // Checked before any activity is built, so the channels are created during application
        // startup.
        assertNotNull(notifications.getNotificationChannel("ch_0"));
        assertNotNull(notifications.getNotificationChannel("ch_1"));

        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        Intent splash = nextStarted();
        assertEquals(AnimationStubActivity.class.getName(), splash.getComponent().getClassName());

        // Building the splash lets its animation run as the looper advances, and the picker is
        // started when it ends.
        Robolectric.buildActivity(AnimationStubActivity.class, splash).setup();
        Intent picker = nextStarted(); // when the splash animation ends
        assertEquals(WelcomeStagePickerActivity.class.getName(), picker.getComponent().getClassName());

        WelcomeStagePickerActivity stages = Robolectric.buildActivity(WelcomeStagePickerActivity.class, picker).setup().get();
        TextView pregnant = stages.findViewById(R.id.pregnant_btn);
        assertEquals(app.getString(R.string.welcome_stage_picker_pregnancy), pregnant.getText().toString());
        assertEquals(app.getString(R.string.welcome_stage_picker_title),
                ((TextView) stages.findViewById(R.id.text0)).getText().toString());

        pregnant.performClick();
        Intent register = nextStarted();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // Register receives the chosen stage as the enum's name string in `EXTRA_MODE`.
        assertEquals(ContentCategory.PREGNANCY.name(), register.getStringExtra(RegisterActivity.EXTRA_MODE));
    }

    /** The next screen the app starts, waiting for its loaders and animations (up to 15 s). */
    private Intent nextStarted() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        Intent next;
        // Each pass moves the main looper's clock forward 100 ms, running due work and animations,
        // then sleeps 50 ms of real time; the loop ends at the first queued screen or after 15
        // seconds of wall-clock time.
        while ((next = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNotNull("no screen was started", next);
        return next;
    }
}
