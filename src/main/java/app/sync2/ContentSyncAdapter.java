/*
 * Runs one content sync pass for an account: onPerformSync takes a process-wide lock, broadcasts a
 * start report, builds a list of ContextRequest commands, runs them in order, and broadcasts a
 * finish report carrying the last error. addLegacyCleanupCommands queues steps that depend on
 * leftover data, then addSaveConfigCommands appends a fixed series of migration and configuration
 * commands, so cleanup always runs before them. runCommands executes each request, records each
 * failure in the SyncResult and keeps going. onSyncCanceled only sets a flag that runCommands
 * checks between commands, and onPerformSync clears it when the pass ends.
 */
package app.sync2;

import app.account.AccountUtil;
import app.community.WeekByWeekLoader;
import app.consent.util.IntentActions;
import app.consent.util.SyncExtras;
import app.log.CrashLog;
import app.notifications.AdditionalNotificationsLocalTask;
import app.notifications.AdditionalNotificationsTask;
import app.notifications.FetchNotificationsTask;
import app.notifications.LocalParentingNotificationsTask;
import app.notifications.LocalPostRegNotificationsTask;
import app.notifications.ParentingNotificationsJsonTask;
import app.notifications.PostRegNotificationsJsonTask;
import app.notifications.WeeklyNotificationsLocalTask;
import app.notifications.WeeklyNotificationsTask;
import com.zennezo.content.commands.BrightcoveVideoProvider;
import com.zennezo.content.commands.ClearWeekCacheCommand;
import com.zennezo.content.commands.HistoryCleanupCommand;
import com.zennezo.content.commands.IgnVideoProvider;
import com.zennezo.content.commands.JwPlayerVideoProvider;
import com.zennezo.content.commands.RemoveLegacyFilesCommand;
import com.zennezo.content.commands.RemovePrefsCommand;
import com.zennezo.content.commands.SaveScreeningsCommand;
import com.zennezo.content.commands.SurveyFilterCommand;
import com.zennezo.content.commands.VideoIdsMigrationCommand;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public final class ContentSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = "t6.i";

    /**
     * Static, so every adapter instance in the process shares it and passes run one at a time; a
     * second onPerformSync blocks in lock() until the first releases it in its finally block.
     */
    public static final ReentrantLock syncLock = new ReentrantLock();

    /**
     * Per-instance cancel request: set by onSyncCanceled, polled by runCommands before each
     * command, and cleared at the end of every onPerformSync.
     */
    public final AtomicBoolean canceled = new AtomicBoolean(false);

    /**
     * Carries the start and finish sync-report intents, which LocalBroadcastManager delivers only
     * inside this app's process.
     */
    public final LocalBroadcastManager broadcaster;

    public ContentSyncAdapter(Context context) {
        // The true flag lets the framework handle initialization-only sync requests itself,
        // marking the account syncable if that is not yet set, without calling onPerformSync.
        super(context, true);
        this.broadcaster = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Each file check queues its command only while the leftover data is present, so a pass where
     * it is gone queues nothing for it; the survey-parameter command at the end is queued on every
     * pass.
     */
    public final void addLegacyCleanupCommands(Context context, Account account, LinkedList<ContextRequest> requests) {
        final String legacyPrefFileName = "amazonprime_cache";
        if (RemovePrefsCommand.prefsExist(context, legacyPrefFileName)) {
            // The legacy cache preferences file selects a ClearWeekCacheCommand wrapped in
            // UserStatusCommandWrapper with this adapter, not a RemovePrefsCommand like the next
            // check.
            ContextRequest entityRequest = new UserStatusCommandWrapper(this, new ClearWeekCacheCommand());
            entityRequest.tag = "RemoveLegacyAmazonPrimeDataCommand";
            requests.add(entityRequest);
        }
        final String legacyTutorialsFileName = "com.zennezo.turorials";
        if (RemovePrefsCommand.prefsExist(context, legacyTutorialsFileName)) {
            ContextRequest entityRequest = new ContextRequest(new RemovePrefsCommand(legacyTutorialsFileName), null);
            entityRequest.tag = "RemoveLegacyPreferenceFileCommand";
            requests.add(entityRequest);
        }
        // Only the first name in RemoveLegacyFilesCommand.legacyFiles is probed, inside the app's
        // files directory; if that file is absent the command is not queued, whatever the other
        // entries.
        if (new File(context.getFilesDir(), RemoveLegacyFilesCommand.legacyFiles[0]).exists()) {
            ContextRequest entityRequest = new ContextRequest(new RemoveLegacyFilesCommand(), null);
            entityRequest.tag = "RemoveLegacyFilesCommand";
            requests.add(entityRequest);
        }
        // Cleanup expired ad targeting params
        ContextRequest entityRequest = new ContextRequest(new SurveyFilterCommand(account), null);
        entityRequest.tag = "RemoveExpiredSurveyAdTargetingParams";
        requests.add(entityRequest);
    }

    /**
     * Queue order is run order, since runCommands walks the list front to back: screenings, two
     * video-id migrations, size config, history cleanup, then for each notification kind the local
     * config before the server one. Nothing here is conditional, so every pass queues all
     * fourteen.
     */
    public final void addSaveConfigCommands(Account account, LinkedList<ContextRequest> requests) {
        ContextRequest entityRequest = new ContextRequest(new SaveScreeningsCommand(), SaveScreeningsCommand.ACTION_EXTRA);
        entityRequest.tag = "SaveTestsScreeningCommand";
        requests.add(entityRequest);
        // The profile row id is read once and passed to both migration commands, so both act on
        // the same profile; an exception here is not caught by onPerformSync.
        long profileId = AccountUtil.createProfile(getContext(), account).getRowId();
        entityRequest = new ContextRequest(new VideoIdsMigrationCommand(profileId,
                new BrightcoveVideoProvider(), new JwPlayerVideoProvider()), null);
        entityRequest.tag = "DeprecatedProviderVideoMigrationCommand_BrightcoveToIgn";
        requests.add(entityRequest);
        entityRequest = new ContextRequest(new VideoIdsMigrationCommand(profileId,
                new IgnVideoProvider(), new JwPlayerVideoProvider()), null);
        entityRequest.tag = "DeprecatedProviderVideoMigrationCommand_IgnToJw";
        requests.add(entityRequest);
        entityRequest = new ContextRequest(new WeekByWeekLoader(), null);
        entityRequest.tag = "SaveBabySizesServerConfigCommand";
        requests.add(entityRequest);
        entityRequest = new ContextRequest(new HistoryCleanupCommand(), null);
        entityRequest.tag = "HistoryCleanupCommand";
        requests.add(entityRequest);
        entityRequest = new ContextRequest(new WeeklyNotificationsLocalTask(), null);
        entityRequest.tag = "SavePregnancyWeeklyNotificationsLocalConfigCommand";
        requests.add(entityRequest);
        entityRequest = new ContextRequest(new WeeklyNotificationsTask("pregnancyweeklynotifications2"), null);
        entityRequest.tag = "SavePregnancyWeeklyNotificationsServerConfigCommand";
        requests.add(entityRequest);
        entityRequest = new ContextRequest(new AdditionalNotificationsLocalTask(), null);
        entityRequest.tag = "SavePregnancyAdditionalNotificationsLocalConfigCommand";
        requests.add(entityRequest);
        entityRequest = new ContextRequest(new AdditionalNotificationsTask("pregnancyadditionalnotifications2"), null);
        entityRequest.tag = "SavePregnancyAdditionalNotificationsServerConfigCommand";
        requests.add(entityRequest);
        entityRequest = new ContextRequest(new LocalParentingNotificationsTask(), null);
        entityRequest.tag = "SaveParentingNotificationsLocalConfigCommand";
        requests.add(entityRequest);
        entityRequest = new ContextRequest(new ParentingNotificationsJsonTask("parentingnotifications"), null);
        entityRequest.tag = "SaveParentingNotificationsServerConfigCommand";
        requests.add(entityRequest);
        entityRequest = new ContextRequest(new LocalPostRegNotificationsTask(), null);
        entityRequest.tag = "SavePostRegNotificationsLocalConfigCommand";
        requests.add(entityRequest);
        entityRequest = new ContextRequest(new PostRegNotificationsJsonTask("postregistrationnotifications"), null);
        entityRequest.tag = "SavePostRegNotificationsServerConfigCommand";
        requests.add(entityRequest);
        entityRequest = new ContextRequest(new FetchNotificationsTask("journalsymptomsnotifications"), null);
        entityRequest.tag = "SaveSymptomsNotificationsServerConfigCommand";
        requests.add(entityRequest);
    }

    /**
     * Returns the exception of the last failing command, or null when all succeeded or the list is
     * empty; earlier failures are only recorded in syncResult. For example, if the second and
     * fifth of eight commands throw, all eight still run and the fifth's exception is returned.
     */
    public final Exception runCommands(LinkedList<ContextRequest> requests, SyncResult syncResult) throws InterruptedException {
        final Context context = getContext();
        Exception err = null;
        for (ContextRequest command : requests) {
            // Cancellation and interruption are checked only between commands, so a command
            // already running finishes first; throwing here skips the rest of the list and drops
            // err.
            if (canceled.get() || Thread.currentThread().isInterrupted()) {
                throw new InterruptedException("Content sync operation is interrupted");
            }
            try {
                Bundle extras = command.execute3(context);
                // Any exception from running the command or from checkCommandResult is caught
                // below, so one failing command does not stop the others.
                WteSyncAdapter.checkCommandResult(extras, command.getTag());
            } catch (Exception e) {
                err = e;
                WteSyncAdapter.recordSyncError(TAG, syncResult, e);
            }
        }
        return err;
    }

    @Override
    public final void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        final LocalBroadcastManager broadcaster = this.broadcaster;
        final AtomicBoolean canceled = this.canceled;
        final ReentrantLock lock = syncLock;
        Exception throwable;
        try {
            // Waits for a pass running on another thread; finally releases the lock.
            lock.lock();
            // Send start broadcast
            {
                Intent i = new Intent(IntentActions.ACTION_SYNC_REPORT);
                // State 0 marks the start; the finish broadcast below sends 1 for success or 2 for
                // failure.
                i.putExtra("com.zennezo.SYNC_REPORT_STATE", 0);
                // The cast selects the Serializable overload, so the exception extra is present
                // but null.
                i.putExtra(SyncExtras.EXCEPTION, (Serializable) null);
                broadcaster.sendBroadcast(i);
            }
            Objects.toString(account);
            // Compose all the commands
            final Context context = getContext();
            LinkedList<ContextRequest> requests = new LinkedList<>();
            // Cleanup legacy data
            addLegacyCleanupCommands(context, account, requests);
            // Generate general commands
            addSaveConfigCommands(account, requests);
            // Run all the commands
            throwable = runCommands(requests, syncResult);
            Objects.toString(account);
        } catch (InterruptedException e) {
            // Only interruption from cancel or a thread interrupt is caught; any other exception
            // thrown while composing the list passes through finally and leaves with no finish
            // broadcast. Failures inside individual commands never reach here, since runCommands
            // catches them.
            throwable = e;
            int level = CrashLog.level;
            Log.e(TAG, "", e);
            WteSyncAdapter.recordSyncError(TAG, syncResult, throwable);
        } finally {
            // Clearing the flag here keeps a cancel that arrived during this pass from aborting
            // the next one, and it happens before unlock so the next pass starts with false.
            canceled.set(false);
            lock.unlock();
        }
        // Send finish
        {
            // Sent after the lock is released; throwable is the InterruptedException or the last
            // command error, so a pass where any command failed reports 2 even though the rest
            // ran.
            int state = throwable == null ? 1 : 2;
            Intent i = new Intent(IntentActions.ACTION_SYNC_REPORT);
            i.putExtra("com.zennezo.SYNC_REPORT_STATE", state);
            i.putExtra(SyncExtras.EXCEPTION, throwable);
            broadcaster.sendBroadcast(i);
        }
    }

    @Override
    public final void onSyncCanceled() {
        // Only raises the flag; the running pass notices it before its next command and ends with
        // an InterruptedException, reported as state 2.
        canceled.set(true);
    }
}
