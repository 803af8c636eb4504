package com.zennezo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.qualalia.view.R;
import com.zennezo.ui.MainActivity;
import com.zennezo.ui.RegisterActivity;
import com.zennezo.ui.SettingsActivity;
import com.zennezo.ui.StartupActivity;
import com.zennezo.ui.WelcomeStagePickerActivity;

import org.json.JSONObject;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.account.AccountProfile;
import app.account.AccountUtil;
import backend.BackendServer;
import host.Host;

/**
 * A member trying to conceive changes her plan: she signs up from the stage picker as trying to conceive, her Me tab's
 * trying-to-conceive row opens the record's settings (TtcDetailFragment), she picks IVF, and the server's profile and
 * the Me tab's row then say IVF.
 */
@RunWith(RobolectricTestRunner.class)
public class TryingToConceiveRecordTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
    }

    @After
    public void stopBackend() {
        if (main != null) {
            main.get().finish(); // its pages' loaders finish late
        }
        BackendServer.stopRunning();
    }

    @Test
    public void sheChangesHerPlanFromTheMeTab() throws Exception {
        signUp();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        MainActivity me = main.get();
        me.findViewById(R.id.bb_menu_consent).performClick();
        assertTrue(Host.waitForTimed(() -> me.findViewById(R.id.editProfile) != null && me.findViewById(R.id.editProfile).isShown()));
        me.findViewById(R.id.editProfile).performClick();

        Activity record = Robolectric.buildActivity(SettingsActivity.class, nextStarted()).setup().get();
        assertTrue(Host.waitForTimed(() -> record.findViewById(R.id.type) != null && record.findViewById(R.id.type).isEnabled()));
        Spinner plan = record.findViewById(R.id.type);
        for (int i = 0; i < plan.getCount(); i++) {
            if ("IVF".equals(plan.getItemAtPosition(i).toString())) {
                plan.setSelection(i);
            }
        }
        assertTrue(Host.waitForTimed(() -> AccountProfile.loadTryingToConceive(AccountUtil.getProfile(app)).conceptionType == 2));
        Host.sync(app, "com.zennezo.provider", System.out);
        assertEquals("IVF", user().getJSONObject("TTC").getString("PlannedConceptionMethod"));

        // Back on the Me tab, her row shows the new plan.
        record.finish();
        main.pause().resume();
        TextView shown = me.findViewById(R.id.editProfile).findViewById(android.R.id.text2);
        assertEquals("Planning IVF", shown.getText().toString());
    }

    /** A new user signs up from the stage picker (trying to conceive), as MainScreenTabsTest does. */
    private void signUp() throws Exception {
        WelcomeStagePickerActivity picker = Robolectric.buildActivity(WelcomeStagePickerActivity.class).setup().get();
        picker.findViewById(R.id.ttc_btn).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
        Host.type(register, R.id.name_edit, "tia@example.com");
        Host.type(register, R.id.zip_code, "10001");
        Host.idleFor(2000);
        register.findViewById(R.id.continue_button).performClick();
        assertTrue(Host.waitForTimed(() -> register.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PushOptInFragment));
        register.getSupportFragmentManager().findFragmentById(R.id.content_layout).requireView()
                .findViewById(R.id.title).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        register.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(Host.waitForTimed(register::isFinishing));
        shadowOf(app).clearNextStartedActivities();
    }

    /** Her user document on the server, read with the app's own token. */
    private JSONObject user() throws Exception {
        Account account = AccountManager.get(app).getAccounts()[0];
        HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT + "/userapi/user/"
                + AccountUtil.getProfile(app).getUserUid()).openConnection();
        get.setRequestProperty("x-wte-auth", AccountManager.get(app).peekAuthToken(account, "wte_auth_t"));
        return new JSONObject(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        assertTrue("no screen was started", Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        return started[0];
    }
}
