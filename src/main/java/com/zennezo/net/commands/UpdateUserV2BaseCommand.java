/*
 * Base command that PUTs a JSON body to user/{userPath}, with the id type added by addUserIdType,
 * and reads the response object into a Boolean. Subclasses override onBuildJSON to build the body
 * when the request is made; by default it is the jsonBody given at construction. onReadEntry runs
 * the bad-request handler over every field and returns false when the handler reports an error.
 * onEntry turns that Boolean into SUCCESS or ERROR, copying the message and custom code from
 * getLastError, which subclasses override to supply their own handler. notifySuccessAction then
 * runs and sends a tracking broadcast for one action.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.net.Status;
import com.zennezo.tracking.TrackingBroadcastReceiver;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;

public class UpdateUserV2BaseCommand extends AuthenticatedServiceCommand<Boolean> {

    /**
     * Fixed body returned by onBuildJSON; subclasses that build their own body pass an empty
     * string.
     */
    public final String jsonBody;
    public BadRequestHandler lastError;
    public String successNotificationAction;
    @Nullable
    public Bundle successNotificationExtras;

    public UpdateUserV2BaseCommand(@NonNull final Account account,
                                   final int userPathType, @NonNull final String userPath,
                                   @NonNull String jsonBody) {
        super(account, userPathType, userPath);
        this.jsonBody = jsonBody;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        UpdateUserV2BaseCommand that = (UpdateUserV2BaseCommand) o;

        // jsonBody, lastError and successNotificationAction are compared, but
        // successNotificationExtras is not; hashCode uses the same three fields, so equal commands
        // hash alike.
        if (jsonBody != null ? !jsonBody.equals(that.jsonBody) : that.jsonBody != null)
            return false;
        if (lastError != null ? !lastError.equals(that.lastError) : that.lastError != null)
            return false;
        return successNotificationAction != null ? successNotificationAction.equals(that.successNotificationAction) : that.successNotificationAction == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (jsonBody != null ? jsonBody.hashCode() : 0);
        result = 31 * result + (lastError != null ? lastError.hashCode() : 0);
        result = 31 * result + (successNotificationAction != null ? successNotificationAction.hashCode() : 0);
        return result;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder b, @NonNull Request.Builder r) throws JSONException {
        Uri.Builder builder = b.appendPath("user").appendPath(getUserPath());
        addUserIdType(builder);
        final String uri = builder.toString();
        r.url(uri);

        // The body is built only here, while the request is built, so subclasses that read local
        // data see its state at that moment.
        final String jsonObj = onBuildJSON();
        final RequestBody body = RequestBody.create(jsonObj, JSONServiceCommand.MEDIA_TYPE_JSON);
        r.put(body);
    }

    public @NonNull String onBuildJSON() throws JSONException, CommandExecutionException {
        return jsonBody;
    }

    public void setSuccessNotificationAction(@Nullable String action, @Nullable Bundle extras) {
        successNotificationAction = action;
        successNotificationExtras = extras;
    }

    public final void notifySuccessAction() {
        // Only this exact action string sends a broadcast; a null or any other action does
        // nothing.
        if (TextUtils.equals("com.zennezo.action.POSTAL_ADDRESS_CAPTURED", successNotificationAction)) {
            TrackingBroadcastReceiver.sendPostalAddressCaptureBroadcast(
                    getContext(), mSection, successNotificationExtras);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Write order must match the Parcel constructor; lastError is not written, so a recreated
        // command starts with none.
        dest.writeString(this.jsonBody);
        dest.writeString(this.successNotificationAction);
        dest.writeBundle(this.successNotificationExtras);
    }


    public UpdateUserV2BaseCommand(Parcel in) {
        super(in);
        this.jsonBody = in.readString();
        this.successNotificationAction = in.readString();
        // The extras bundle is read with this class's loader so that parcelables inside it can be
        // resolved.
        this.successNotificationExtras = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void onEntry(@Nullable Boolean entry, int statusCode, Bundle response) {
        if (Boolean.TRUE.equals(entry)) {
            Status.SUCCESS.setStatus(response, statusCode);
        } else {
            // Goes through getLastError rather than the field, so subclasses with their own
            // handler report its message and code. With no handler, only the ERROR status and code
            // are set.
            BadRequestHandler errMessageHandler = getLastError();
            if (errMessageHandler != null) {
                Status.setMessage(response, errMessageHandler.getErrorMessage());
                Status.setCustomErrorCode(response, errMessageHandler.getErrorCode());
            }
            Status.ERROR.setStatus(response, statusCode);
        }
        notifySuccessAction();
    }

    @Override
    public Boolean onReadEntry(final JsonReader reader, final Bundle aggregate) throws JSONException, IOException {
        // Cleared first so a reused command never reports an earlier error.
        this.lastError = null;
        // First check for possible bad request errors
        BadRequestHandler errMessageHandler = getBadRequestHandler();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Each name goes to the handler first; names it does not take are skipped, so the
            // reader stays in step and endObject can close the object.
            if (!errMessageHandler.handleName(reader, name)) {
                reader.skipValue();
            }
        }
        reader.endObject();
        if (errMessageHandler.hasError()) {
            this.lastError = errMessageHandler;
            logException("", new CommandExecutionException("UpdateUserV2BaseCommandError: " + HttpURLConnection.HTTP_OK + " - " + errMessageHandler.getErrorDescription()));
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    public static final Parcelable.Creator<UpdateUserV2BaseCommand> CREATOR = new Parcelable.Creator<UpdateUserV2BaseCommand>() {
        @Override
        public UpdateUserV2BaseCommand createFromParcel(Parcel source) {
            return new UpdateUserV2BaseCommand(source);
        }

        @Override
        public UpdateUserV2BaseCommand[] newArray(int size) {
            return new UpdateUserV2BaseCommand[size];
        }
    };

    public @Nullable BadRequestHandler getLastError() {
        return lastError;
    }
}
