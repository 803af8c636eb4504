/*
 * Builds one provider update for the account's user row and runs it as the only command of a
 * TypedLoader's batch. onLoadFinished does not read the loader's data: it destroys loader 0 and
 * closes the screen with RESULT_OK.
 */
package com.zennezo.ui;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.os.Bundle;

import app.community.CommandBatch;
import app.helpers.AppHelpers;
import app.loaders.TypedLoader;
import app.sync2.AccountUriUtils;
import app.sync2.Users;
import app.taskloader.Loader;
import com.zennezo.content.commands.ProviderBatchCommand;
import loader2.LoaderCallbacks;

/**
 * Loader 0 of the birthday screen: stores the picked birthday on the account's user row, marked
 * for the next sync. The screen finishes when the save completes.
 */
public final class BirthdaySaveLoaderCallbacks implements LoaderCallbacks {

    public final UserBirthdayCaptureActivity activity;

    public BirthdaySaveLoaderCallbacks(UserBirthdayCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Account account = AppHelpers.getParcelableCompat(args, UserBirthdayCaptureActivity.EXTRA_ACCOUNT, Account.class);
        long birthday = args.getLong(UserBirthdayCaptureActivity.EXTRA_USER_BIRTHDAY);
        ContentValues values = new ContentValues(2);
        values.put("Birthdate", birthday);
        values.put("mSyncStatusId", 1);
        // The URI carries the account's parameters, and the selection matches the row whose Email
        // equals account.name. A row stored under another address is left alone, and the update
        // then changes zero rows.
        ContentProviderOperation operation = ContentProviderOperation
                .newUpdate(AccountUriUtils.appendAccountParams(account, Users.CONTENT_URI))
                .withValues(values)
                .withSelection("Email=?", new String[]{account.name})
                .build();
        ProviderBatchCommand command = new ProviderBatchCommand("com.zennezo.provider",
                new ContentProviderOperation[]{operation});
        command.logTag = "UpdateUserBirthdateCommand";
        TypedLoader loader = new TypedLoader(activity);
        // The loader's payload is used as a CommandBatch. A null entry goes into commandArgs
        // alongside the command, since this command takes no arguments.
        CommandBatch batch = (CommandBatch) loader.payload;
        batch.commands.add(command);
        batch.commandArgs.add(null);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Destroying the loader before finishing means the result cannot be delivered a second
        // time.
        loader2.LoaderManager.getInstance(activity).destroyLoader(loader.getId());
        // RESULT_OK is set without reading data, so the caller sees success once the batch has
        // run.
        activity.setResult(android.app.Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
