package com.zennezo.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.PeriodicSync;
import android.content.SyncResult;

import com.zennezo.recap.RecapBannerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendServer;
import host.Host;

/**
 * The account sync of a member who has just signed up: her user row has nothing left to send, so the user update
 * (UpdateUserV2Command) makes no request, and the sync ends without an error.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMemberSyncTest {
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
    public void aNewMembersAccountSyncEndsWithoutAnError() throws Exception {
        RecapBannerTest.signUpPregnantDueIn(20 * 7);
        SyncResult result = Host.sync(app, "com.zennezo.provider", System.out);
        assertFalse(result.toString(), result.hasError());
    }

    /** Her sign-up turns on her account's sync, which then runs every three hours (the period is in seconds). */
    @Test
    public void aNewMembersAccountSyncsEveryThreeHours() throws Exception {
        RecapBannerTest.signUpPregnantDueIn(20 * 7);
        Account account = AccountManager.get(app).getAccountsByType("com.zennezo")[0];
        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(account, "com.zennezo.provider");
        assertEquals(1, syncs.size());
        assertEquals(3 * 60 * 60, syncs.get(0).period);
    }
}
