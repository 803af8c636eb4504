package app.sync2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.content.SyncResult;
import android.database.Cursor;

import com.zennezo.content.commands.RemovePrefsCommand;
import com.zennezo.ui.survey.SurveyItem;
import com.zennezo.ui.feeding.BreastfeedingTimerTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.account.AccountUtil;
import backend.BackendServer;
import host.Host;

/**
 * The content sync of a signed-in user, as the sync manager runs it: it removes the legacy
 * preference files that are left, and stores the notification configs (the app's own, then the
 * server's) in the provider, with no command failing.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stopBackend() {
        BackendServer.stopRunning();
    }

    @Test
    public void syncCleansUpLegacyPreferencesAndStoresTheNotificationConfigs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
        BreastfeedingTimerTest.signIn(app);
        File tutorials = new File(RemovePrefsCommand.getPrefsPath(app, "com.zennezo.turorials") + ".xml");
        tutorials.getParentFile().mkdirs();
        Files.write(tutorials.toPath(), "<map />".getBytes(StandardCharsets.UTF_8));

        SyncResult result = Host.sync(app, "com.zennezo.provider.content", System.out);

        assertFalse(result.toString(), result.hasError());
        assertFalse("the legacy preferences are left", tutorials.exists());
        try (Cursor c = app.getContentResolver().query(PregnancyAdditionalNotifications.CONTENT_URI,
                new String[] {"title"}, "week=? AND day=?", new String[] {"20", "4"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Halfway there", c.getString(0));
        }
    }

    /**
     * The ad targeting that survey answers give is kept until it expires: the content sync drops an
     * expired parameter and keeps one still active (RemoveExpiredSurveyAdTargetingParams).
     */
    @Test
    public void syncDropsExpiredSurveyAdTargeting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start(tmp.getRoot());
        Host.connect(app);
        BreastfeedingTimerTest.signIn(app);
        Account account = new Account("mom@example.com", "com.zennezo");
        long now = System.currentTimeMillis();
        AccountUtil.createProfile(app, account).setServiceTokens(List.of(
                new SurveyItem(now - 60000, "mood", "tired"), new SurveyItem(now + 86400000, "stage", "nesting")));

        SyncResult result = Host.sync(app, "com.zennezo.provider.content", System.out);

        assertFalse(result.toString(), result.hasError());
        List<SurveyItem> kept = AccountUtil.createProfile(app, account).getServiceTokens();
        assertEquals(1, kept.size());
        assertEquals("stage", kept.get(0).key);
    }
}
