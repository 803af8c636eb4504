/*
 * Checks that, with the skin tone step turned on through Remote Config, the tone picked during a
 * pregnant user's sign-up becomes the profile's body tone. The test starts at the stage picker and
 * fills the register form. It allows notifications by answering the permission request itself,
 * then waits for the tone step's list to show rows. It picks the third row, continues, and reads
 * the saved profile. `step` returns the fragment currently shown in the register screen's content
 * area, and `laidOut` forces a layout so the list's rows exist.
 */
package com.zennezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.qualalia.view.R;
import com.zennezo.abtest.FirebaseABProvider;
import com.zennezo.ui.fragment.PushOptInFragment;
import com.zennezo.ui.fragment.RegistrationSkinTonePickerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import app.account.AccountUtil;
import backend.BackendServer;
import host.Host;

/**
 * The skin tone step of a pregnant user's sign-up (Remote Config turns it on): the tone she picks is her profile's
 * body tone.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinToneAtSignUpTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void thePickedToneIsHerBodyTone() throws Exception {
        // Sets the remote value before any screen is built, so sign-up reads the skin tone step as
        // enabled.
        FirebaseRemoteConfig.getInstance().setRemoteValues(Collections.singletonMap(
                FirebaseABProvider.RC_KEY_SKIN_TONE_PICKER_CONTENT_JSON, "{\"SkinTonePicker\":{\"IsEnabled\":true}}"));
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(R.id.pregnant_btn).performClick();
        // The register screen is started for a result, so its intent is read from the for-result
        // queue.
        Intent signUp = shadowOf(picker).getNextStartedActivityForResult().intent;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, signUp).setup().get();
        Host.type(register, R.id.name_edit, "new.user@example.com");
        Host.type(register, R.id.zip_code, "10001");
        // Runs pending work for 2000 ms so the form can react to the typed values before continue
        // is checked.
        Host.idleFor(2000);
        assertTrue(Host.waitForTimed(() -> register.findViewById(R.id.continue_button).getVisibility() == View.VISIBLE && host.Host.stateFilled(register)));
        register.findViewById(R.id.continue_button).performClick();
        // She allows notifications, and the skin tone step follows.
        assertTrue(Host.waitForTimed(() -> step(register) instanceof PushOptInFragment));
        // Tapping the push step's title view makes the screen request a permission, read back on
        // the next line.
        step(register).requireView().findViewById(R.id.title).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        // Answers the last request as granted, one result per requested permission, which moves
        // sign-up on to the tone step.
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(Host.waitForTimed(() -> step(register) instanceof RegistrationSkinTonePickerFragment));
        RecyclerView tones = step(register).requireView().findViewById(R.id.choices);
        // More than two rows are needed because the row at index 2 is clicked below.
        assertTrue(Host.waitForTimed(() -> laidOut(tones) > 2)); // once the tones have loaded

        // The third row is expected to save as body tone "tone3".
        tones.getChildAt(2).performClick();
        step(register).requireView().findViewById(R.id.continue_button).performClick();
        // The screen finishing marks the end of sign-up, after which the saved profile is read.
        assertTrue(Host.waitForTimed(register::isFinishing));
        assertEquals("tone3", AccountUtil.getProfile(app).getBodyToneId());
    }

    private static Fragment step(RegisterActivity register) {
        return register.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    /** The rows of the list once it is laid out on the screen. */
    private static int laidOut(RecyclerView list) {
        // Measures at an exact 1080 px width with an unspecified height, then lays out in a 1080
        // by 1920 box. The child count is then the rows placed on screen, which may be fewer than
        // the adapter's items.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildCount();
    }
}
