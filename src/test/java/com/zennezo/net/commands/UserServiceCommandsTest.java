/*
 * Runs the secure-token command against a backend started in process, with a fresh data folder for
 * every test. The same command is called twice: once with the id the app uses for itself, which
 * must yield a token, and once with an id the backend has no user for, which must be refused.
 */
package com.zennezo.net.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zennezo.net.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/**
 * The app's own user service commands against the backend stand-in, started in process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserServiceCommandsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        // A fresh folder per test means each backend starts with an empty store.
        BackendServer.start(tmp.getRoot());
    }

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    /** The content services' secure token: given to the app, refused for a user nobody knows. */
    @Test
    public void secureTokenIsGivenToTheAppAndRefusedForAnUnknownUser() {
        // The call runs synchronously, so its result bundle can be checked straight away.
        Bundle app = new GetJwtTokenCommand2(-1L).call(context);
        assertEquals(Status.SUCCESS, Status.getStatus(app));
        assertFalse(TextUtils.isEmpty(app.getString(AccountManager.KEY_AUTHTOKEN)));

        // 424242 is simply an id the freshly started backend has no user for.
        Bundle stranger = new GetJwtTokenCommand2(424242L).call(context);
        assertEquals(Status.ERROR, Status.getStatus(stranger));
        // The refusal comes back as an error status carrying the HTTP code 400, and the token
        // extra is left empty.
        assertEquals(400, Status.getStatusCode(stranger));
        assertTrue(TextUtils.isEmpty(stranger.getString(AccountManager.KEY_AUTHTOKEN)));
    }
}
