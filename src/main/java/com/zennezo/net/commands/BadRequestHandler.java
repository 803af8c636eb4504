package com.zennezo.net.commands;

import android.content.Context;
import android.os.Bundle;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.ContentUtils;
import com.zennezo.net.Status;

import java.io.IOException;

/**
 * Reads the error fields of a user service answer: "Error" (the server's error name),
 * "ErrorDetail" and "ErrorCode". Subclasses turn an error name into a message and a local error
 * code (UserErrors) in getErrorMessage; an unknown name keeps no message.
 */
public class BadRequestHandler implements ReaderNameHandler {

    @NonNull
    public final Context context;
    @Nullable
    public String error;
    @Nullable
    public String errorDetail;
    @Nullable
    public String errorMessage;
    public int errorCode = Status.NO_ERROR_CODE;

    public BadRequestHandler(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public boolean handleName(@NonNull JsonReader reader, @NonNull String name) throws IOException {
        switch (name) {
            case "Error": {
                String value = ContentUtils.optString(reader, null);
                if (value != null) {
                    onRequestError(context, value);
                }
                return true;
            }
            case "ErrorDetail":
                errorDetail = ContentUtils.optString(reader, null);
                return true;
            case "ErrorCode":
                // The HTTP status again; the local code comes from the error name.
                reader.skipValue();
                return true;
            default:
                return false;
        }
    }

    /**
     * Called with the server's error name; keeps it and the message that getErrorMessage gives.
     */
    public void onRequestError(@NonNull Context context, @NonNull String message) {
        error = message;
        errorMessage = getErrorMessage(context, message);
    }

    /**
     * The message to show for an error name, setting the local error code; null when unknown.
     */
    @Nullable
    public String getErrorMessage(@NonNull Context context, @NonNull String code) {
        return null;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean hasError() {
        return error != null;
    }

    /**
     * For the log: the error name and the server's detail.
     */
    @NonNull
    public String getErrorDescription() {
        return error + (errorDetail != null ? " (" + errorDetail + ")" : "");
    }

    /**
     * An error is resolved when the handler can repeat the request in another form.
     */
    public boolean isResolved() {
        return hasError() && canRetry();
    }

    public boolean hasOutput() {
        return canRetry();
    }

    @NonNull
    public Bundle buildOutput(@NonNull Context context) {
        return retry(context);
    }

    public boolean canRetry() {
        return false;
    }

    @NonNull
    public Bundle retry(@NonNull Context context) {
        throw new IllegalStateException("Nothing to retry");
    }
}
