/*
 * Sends one TryingToConceive record to the user endpoint through the base PUT flow. The body is
 * built from that record, with lead source and consent snapshot, instead of from the fixed body,
 * which is passed as an empty string. onReadEntry parses the response into a record and keeps it
 * in entry. After the base sets the status, onEntry stores that record under ENTRY_KEY for
 * getEntry to read back. getLastError is overridden so the base onEntry copies this class's own
 * parse errors into the status.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.content.model.TryingToConceive;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTryingToConceiveV2ServerCommand extends UpdateUserV2BaseCommand {

    public static final String ENTRY_KEY = UpdateTryingToConceiveV2ServerCommand.class.getName()
        + ".ENTRY";

    public static final Parcelable.Creator<UpdateTryingToConceiveV2ServerCommand> CREATOR = new Parcelable.Creator<UpdateTryingToConceiveV2ServerCommand>() {
        @Override
        public UpdateTryingToConceiveV2ServerCommand createFromParcel(Parcel source) {
            return new UpdateTryingToConceiveV2ServerCommand(source);
        }

        @Override
        public UpdateTryingToConceiveV2ServerCommand[] newArray(int size) {
            return new UpdateTryingToConceiveV2ServerCommand[size];
        }
    };

    @NonNull
    public final TryingToConceive tryingToConceive;
    /**
     * Set by onReadEntry; neither it nor entry is written to the parcel, so a recreated command
     * starts with both null.
     */
    public BadRequestHandler lastError2;
    public TryingToConceive entry;

    public UpdateTryingToConceiveV2ServerCommand(@NonNull final Account account,
                                                 final int userPath2,
                                                 @NonNull final String userPath,
                                                 @NonNull final TryingToConceive ttc) {
        super(account, userPath2, userPath, "");
        tryingToConceive = ttc;
    }

    @Override
    public @NonNull String onBuildJSON() throws JSONException, CommandExecutionException {
        UserV2RequestBodyBuilder requestBuilder = new UserV2RequestBodyBuilder();
        requestBuilder.setTryingToConceive(tryingToConceive);
        JSONObject result = requestBuilder.build();
        addLeadSource(result);
        addConsentSnapshot(result);
        return result.toString();
    }

    public UpdateTryingToConceiveV2ServerCommand(Parcel in) {
        super(in);
        // Read after the base fields, mirroring writeToParcel, which writes the record after
        // super.
        tryingToConceive = in.readParcelable(TryingToConceive.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(tryingToConceive, flags);
    }

    @Override
    public @Nullable BadRequestHandler getLastError() {
        return lastError2;
    }

    @Override
    public void onEntry(@Nullable Boolean success, int statusCode, Bundle response) {
        super.onEntry(success, statusCode, response);
        response.putParcelable(ENTRY_KEY, entry);
    }

    @Override
    public Boolean onReadEntry(final JsonReader reader, final Bundle aggregate) throws JSONException, IOException {
        // Both are reset first, so a reused command never reports the previous response's error or
        // record.
        lastError2 = null;
        this.entry = null;
        // First check for possible bad request errors
        BadRequestHandler errMessageHandler = getBadRequestHandler();
        TryingToConceive tryingToConceive = UserJsonParser.readTryingToConceive(reader, errMessageHandler);
        if (errMessageHandler.hasError()) {
            this.lastError2 = errMessageHandler;
            logException("", new CommandExecutionException("UpdateTryingToConceiveV2ServerCommandError: " + HttpURLConnection.HTTP_OK + " - " + errMessageHandler.getErrorDescription()));
            return Boolean.FALSE;
        }
        if (tryingToConceive != null) {
            // The parsed record gets the local id of the record that was sent, so callers can
            // match it to their local copy.
            tryingToConceive.setLocalId(this.tryingToConceive.getLocalId());
            this.entry = tryingToConceive;
            return Boolean.TRUE;
        }
        // No entry in the response: accepted only when the sent entry is inactive
        if (!this.tryingToConceive.isActive()) {
            this.entry = this.tryingToConceive;
            return Boolean.TRUE;
        } else return Boolean.FALSE;
    }

    @Nullable
    public static TryingToConceive getEntry(@NonNull Bundle result) {
        return result.getParcelable(ENTRY_KEY);
    }

    /**
     * Uses path type 2, which takes a user uid as the user path.
     */
    @NonNull
    public static UpdateTryingToConceiveV2ServerCommand getInstance(
        @NonNull final Account account,
        @NonNull final String userUid,
        @NonNull final TryingToConceive tryingToConceive) {
        return new UpdateTryingToConceiveV2ServerCommand(account,
            2, userUid, tryingToConceive);
    }
}
