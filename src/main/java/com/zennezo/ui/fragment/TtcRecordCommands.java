package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads2.ConceptionAttempt;
import app.community.CommandBatch;
import app.community.JobSchedulingCommand;
import app.loaders.ListResultLoaderResult;
import app.loaders.TypedLoader;

import com.zennezo.content.commands.ChangeTryingToConceiveModeCommand;
import com.zennezo.content.model.TryingToConceive;
import com.zennezo.net.commands.StoredRecords;
import com.zennezo.utils.Outcome;

import java.util.List;

/**
 * The Trying To Conceive save as this version runs it (MultiCallbacks kind 18 does the same for
 * AddTtcFormFragment): the record command works on ConceptionAttempt and runs inside a
 * TypedLoader's CommandBatch, whose result carries one bundle per command. The older settings
 * fragments keep their TryingToConceive records; StoredRecords converts between the two.
 */
final class TtcRecordCommands {

    private TtcRecordCommands() {
    }

    /**
     * This version's record command always activates the record (and resets the child profile),
     * which is what every caller asks for with removeActiveChild true.
     */
    @NonNull
    static ChangeTryingToConceiveModeCommand getInstance(@NonNull Account account,
                                                         @Nullable Parcelable record,
                                                         boolean removeActiveChild) {
        return new ChangeTryingToConceiveModeCommand(account,
                StoredRecords.toStored((TryingToConceive) record));
    }

    /** The saved record from the record command's result bundle. */
    @Nullable
    static TryingToConceive getRecord(@NonNull Bundle result) {
        ConceptionAttempt stored =
                result.getParcelable(ChangeTryingToConceiveModeCommand.TRYING_TO_CONCEIVE_ENTRY_EXTRA);
        return StoredRecords.fromStored(stored);
    }

    /** A batch loader that keeps every command's result bundle. */
    @NonNull
    static TypedLoader newBatchLoader(@NonNull Context context, boolean stopOnError) {
        TypedLoader loader = new TypedLoader(context);
        CommandBatch batch = (CommandBatch) loader.payload;
        batch.collectResults = true;
        batch.stopOnError = stopOnError;
        return loader;
    }

    /** Appends a command; commandArgs runs parallel to commands, one null per command. */
    @SuppressWarnings("unchecked")
    static void add(@NonNull TypedLoader loader, @NonNull JobSchedulingCommand command) {
        CommandBatch batch = (CommandBatch) loader.payload;
        batch.commands.add(command);
        batch.commandArgs.add(null);
    }

    /** Only an outcome holding TRUE counts as success. */
    static boolean isSuccess(@Nullable Object data) {
        return data instanceof Outcome && Boolean.TRUE.equals(((Outcome<?>) data).getValue());
    }

    /** The per-command result bundles, in the order the commands were added; null if none. */
    @Nullable
    static List<Bundle> getResults(@Nullable Object data) {
        return data instanceof ListResultLoaderResult ? ((ListResultLoaderResult) data).items : null;
    }
}
