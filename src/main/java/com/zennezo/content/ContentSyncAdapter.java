/*
 * Runs the content sync as one ordered batch of commands, under a lock shared by every instance in
 * the process. onPerformSync takes the lock and broadcasts a start state. It then queues the
 * legacy-cleanup commands, followed by the sync commands, and runs them one by one. A failing
 * command is reported and the batch goes on, and the last error decides whether the finish
 * broadcast reports success or failure. Cancellation, from onSyncCanceled or a thread interrupt,
 * is checked before each command. When it is seen, the rest of the batch is skipped through an
 * InterruptedException, and the flag is cleared once the sync ends.
 */
package com.zennezo.content;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.commands.DeprecatedProviderVideoMigrationCommand;
import com.zennezo.content.commands.HistoryCleanupCommand;
import com.zennezo.content.commands.RemoveExpiredSurveyAdTargetingParamsCommand;
import com.zennezo.content.commands.RemoveLegacyAmazonPrimeDataCommand;
import com.zennezo.content.commands.RemoveLegacyFilesCommand;
import com.zennezo.content.commands.RemoveLegacyPreferenceFileCommand;
import com.zennezo.content.commands.SaveParentingNotificationsConfigCommand;
import com.zennezo.content.commands.SaveParentingNotificationsLocalConfigCommand;
import com.zennezo.content.commands.SavePregnancyAdditionalNotificationsConfigCommand;
import com.zennezo.content.commands.SavePregnancyAdditionalNotificationsLocalConfigCommand;
import com.zennezo.content.commands.SavePregnancyWeeklyNotificationsConfigCommand;
import com.zennezo.content.commands.SavePregnancyWeeklyNotificationsLocalConfigCommand;
import com.zennezo.content.commands.SaveTestsScreeningCommand;
import com.zennezo.net.Status;
import com.zennezo.net.commands.SaveBabySizesServerConfigCommand;
import com.zennezo.net.commands.SaveParentingNotificationsServerConfigCommand;
import com.zennezo.net.commands.SavePregnancyAdditionalNotificationsServerConfigCommand;
import com.zennezo.net.commands.SavePregnancyWeeklyNotificationsServerConfigCommand;
import com.zennezo.utils.log.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class ContentSyncAdapter extends AbstractThreadedSyncAdapter {

    public static final String TAG = ContentSyncAdapter.class.getName();
    /**
     * Static, so syncs from different adapter instances in the same process run one at a time.
     */
    public static final ReentrantLock SYNC_LOCK = new ReentrantLock();

    /**
     * Set by onSyncCanceled and cleared at the end of each onPerformSync, so a cancel affects only
     * the sync that is running.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    public LocalBroadcastManager broadcastManager;

    public ContentSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        initBroadcastManager(context);
    }

    public ContentSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, false);
        initBroadcastManager(context);
    }

    public final void initBroadcastManager(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * The list order is the execution order; each wrapper name is handed with its result to
     * WTESyncAdapter.checkStatusBundle in runSyncOperations.
     */
    public final void addSyncCommands(@NonNull Account account, @NonNull List<ServiceCommandWrapper> cmds) {
        cmds.add(new ServiceCommandWrapper(new SaveTestsScreeningCommand(), SaveTestsScreeningCommand.ACTION)
                .setName("SaveTestsScreeningCommand"));
        final Context context = getContext();
        // Both migration commands are built for the account's local user id, read here once.
        final long userId = AccountManagerHelper.getAccountInfo(context, account).getLocalId();
        cmds.add(new ServiceCommandWrapper(DeprecatedProviderVideoMigrationCommand.getBrightcoveInstance(userId))
                .setName("DeprecatedProviderVideoMigrationCommand_BrightcoveToIgn"));
        cmds.add(new ServiceCommandWrapper(DeprecatedProviderVideoMigrationCommand.getIgnInstance(userId))
                .setName("DeprecatedProviderVideoMigrationCommand_IgnToJw"));
        cmds.add(new ServiceCommandWrapper(new SaveBabySizesServerConfigCommand(account))
                .setName("SaveBabySizesServerConfigCommand"));
        // Cleanup history.
        cmds.add(new ServiceCommandWrapper(new HistoryCleanupCommand())
                .setName("HistoryCleanupCommand"));
        // Each notification config comes as a local command queued before a server command, and
        // both carry the same action constant; the same pattern repeats for the additional and
        // parenting configs.
        cmds.add(new ServiceCommandWrapper(new SavePregnancyWeeklyNotificationsLocalConfigCommand(),
                SavePregnancyWeeklyNotificationsConfigCommand.ACTION)
                .setName("SavePregnancyWeeklyNotificationsLocalConfigCommand"));
        cmds.add(new ServiceCommandWrapper(new SavePregnancyWeeklyNotificationsServerConfigCommand(account),
                SavePregnancyWeeklyNotificationsConfigCommand.ACTION)
                .setName("SavePregnancyWeeklyNotificationsServerConfigCommand"));
        cmds.add(new ServiceCommandWrapper(new SavePregnancyAdditionalNotificationsLocalConfigCommand(),
                SavePregnancyAdditionalNotificationsConfigCommand.ACTION)
                .setName("SavePregnancyAdditionalNotificationsLocalConfigCommand"));
        cmds.add(new ServiceCommandWrapper(new SavePregnancyAdditionalNotificationsServerConfigCommand(account),
                SavePregnancyAdditionalNotificationsConfigCommand.ACTION)
                .setName("SavePregnancyAdditionalNotificationsServerConfigCommand"));

        cmds.add(new ServiceCommandWrapper(new SaveParentingNotificationsLocalConfigCommand(),
                SaveParentingNotificationsConfigCommand.ACTION)
                .setName("SaveParentingNotificationsLocalConfigCommand"));
        cmds.add(new ServiceCommandWrapper(new SaveParentingNotificationsServerConfigCommand(account),
                SaveParentingNotificationsConfigCommand.ACTION)
                .setName("SaveParentingNotificationsServerConfigCommand"));
    }

    public final void addCleanupCommands(@NonNull Context context, @NonNull Account account, @NonNull List<ServiceCommandWrapper> cmds) {
        if (RemoveLegacyPreferenceFileCommand.isCleanupRequired(context, "amazonprime_cache")) {
            // Queued only while the legacy cache still needs cleanup, checked when the list is
            // built.
            cmds.add(new ServiceCommandWrapper(new RemoveLegacyAmazonPrimeDataCommand()) {
                @Override
                public Bundle onPostExecute(Bundle result) {
                    // The cache preference file is removed only after the data removal reports
                    // SUCCESS; the result is passed on unchanged either way.
                    if (Status.getStatus(result) == Status.SUCCESS) {
                        new RemoveLegacyPreferenceFileCommand("amazonprime_cache")
                                .call(ContentSyncAdapter.this.getContext(), null);
                        ContentSyncAdapter.getTag();
                    }
                    return result;
                }
            }.setName("RemoveLegacyAmazonPrimeDataCommand"));
        }
        if (RemoveLegacyPreferenceFileCommand.isCleanupRequired(context, "com.zennezo.turorials")) {
            cmds.add(new ServiceCommandWrapper(new RemoveLegacyPreferenceFileCommand("com.zennezo.turorials"))
                    .setName("RemoveLegacyPreferenceFileCommand"));
        }
        if (RemoveLegacyFilesCommand.isCleanupRequired(context)) {
            cmds.add(new ServiceCommandWrapper(new RemoveLegacyFilesCommand()).setName("RemoveLegacyFilesCommand"));
        }
        // Unlike the commands above, this one has no precondition and is queued on every sync.
        cmds.add(new ServiceCommandWrapper(new RemoveExpiredSurveyAdTargetingParamsCommand(account))
                .setName("RemoveExpiredSurveyAdTargetingParams"));
    }

    @Nullable
    public final Exception runSyncOperations(@NonNull List<ServiceCommandWrapper> cmds, SyncResult syncResult, String name) throws InterruptedException {
        final Context context = getContext();
        Exception error = null;
        for (ServiceCommandWrapper cmd : cmds) {
            // Cancellation is checked only between commands; a command that has started runs to
            // completion.
            if (!isCancelled()) {
                try {
                    Bundle result = cmd.execute(context);
                    WTESyncAdapter.checkStatusBundle(result, cmd.getName());
                } catch (Exception e) {
                    reportSyncError(syncResult, error = e);
                }
            } else {
                throw new InterruptedException(name + " sync operation is interrupted");
            }
        }
        return error;
    }

    public final boolean isCancelled() {
        // True after onSyncCanceled or when the sync thread has been interrupted.
        return cancelled.get() || Thread.currentThread().isInterrupted();
    }

    @Override
    public void onSyncCanceled() {
        cancelled.set(true);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        Exception exception;
        try {
            // Held for the whole build-and-run phase, so a second sync waits here until the first
            // reaches the finally block.
            SYNC_LOCK.lock();
            // State 0 marks the start; reportSyncResult later sends 1 for success or 2 for
            // failure.
            sendSyncState(0, null);
            List<ServiceCommandWrapper> cmds = new LinkedList<>();
            // Cleanup commands go into the list before the sync commands, so they run first.
            addCleanupCommands(getContext(), account, cmds);
            addSyncCommands(account, cmds);
            exception = runSyncOperations(cmds, syncResult, "Content");
        } catch (InterruptedException e) {
            // An interruption is logged, reported to the SyncResult and becomes the exception
            // behind the failure broadcast.
            Log.e(TAG, "", exception = e);
            reportSyncError(syncResult, e);
        } finally {
            // Clearing the flag before releasing the lock means the next sync starts uncancelled.
            cancelled.set(false);
            SYNC_LOCK.unlock();
        }
        // The final state is broadcast after the lock is released.
        reportSyncResult(exception);
    }

    public final void reportSyncResult(Exception exception) {
        sendSyncState(exception == null ? 1 : 2, exception);
    }

    public final void sendSyncState(int state, Exception exception) {
        // A local broadcast, so only receivers in this process get it; the exception extra is null
        // on success.
        Intent intent = new Intent(ZenneZoConfig.Intent.ACTION_SYNC_STATE_REPORT_CONTENT);
        intent.putExtra("com.zennezo.SYNC_REPORT_STATE", state);
        intent.putExtra(ZenneZoConfig.Sync.EXTRA_SYNC_EXCEPTION_SERIALIZABLE, exception);
        broadcastManager.sendBroadcast(intent);
    }

    public final void reportSyncError(SyncResult syncResult, Exception e) {
        // TAG identifies this adapter to the shared handler in WTESyncAdapter.
        WTESyncAdapter.handleSyncException(TAG, syncResult, e);
    }
}
