/*
 * Runs a list of ContentProviderOperation objects as one batch against a content provider
 * authority and reports the outcome in a result Bundle. The command is built from varargs, from an
 * existing list, or from a Parcel, and it is written back to a Parcel in the same field order that
 * it is read. buildResult applies the batch through the context's ContentResolver and logs any
 * failure under logTag.
 */
package com.zennezo.content.commands;

import app.bridge.status.ResultStatus;
import app.community.JobSchedulingCommand;
import app.log.CrashLog;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.b_2;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class ContentProviderOperationsCommand
        extends JobSchedulingCommand {

    public static final Parcelable.Creator<ContentProviderOperationsCommand> CREATOR =
            new b_2(14);

    /**
     * Raw list of ContentProviderOperation; equals and hashCode compare it element by element
     * through ArrayList.equals.
     */
    public final ArrayList operations;
    public final String authority;
    public String logTag;

    public ContentProviderOperationsCommand(String authority,
                                            ContentProviderOperation ...operations) {
        this.authority = authority;
        this.operations = new ArrayList();
        Collections.addAll(this.operations, operations);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list are seen by
     * buildResult and writeToParcel.
     */
    public ContentProviderOperationsCommand(String authority,
                                            ArrayList operations) {
        this.authority = authority;
        this.operations = operations;
    }

    /**
     * Sets the tag that failures are logged under, and returns this command for chaining.
     */
    public ContentProviderOperationsCommand setTag(String logTag) {
        this.logTag = logTag;
        return this;
    }

    /**
     * Reads authority, operations and logTag in the order that writeToParcel writes them.
     */
    public ContentProviderOperationsCommand(Parcel in) {
        this.authority = in.readString();
        this.operations = new ArrayList();
        in.readTypedList(this.operations, ContentProviderOperation.CREATOR);
        this.logTag = in.readString();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContentProviderOperationsCommand that = (ContentProviderOperationsCommand) o;
        return Objects.equals(this.authority, that.authority) &&
                Objects.equals(this.operations, that.operations) &&
                Objects.equals(this.logTag, that.logTag);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.authority, this.operations, this.logTag);
    }

    @Override
    public Bundle buildResult() {
        String authority = this.authority;
        ArrayList operations = this.operations;
        Bundle result = new Bundle();
        ContentResolver resolver = context.getContentResolver();
        try {
            ContentProviderResult[] results = resolver.applyBatch(authority, operations);
            // SUCCESS with 200 is written only when one result came back per operation; otherwise
            // the bundle is returned with no status.
            if (results.length == operations.size()) {
                ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result);
                return result;
            }
        } catch (Exception e) {
            // An empty or null logTag falls back to the class name as the log tag.
            final String tag = (TextUtils.isEmpty(logTag) ? "ContentProviderOperationsCommand" : logTag);
            CrashLog.logErrorWithCause(tag,
                            "Cannot apply batch. Authority=" + authority +
                                    ", OpsCount=" + (operations != null? operations.size() : "null"),
                           e);
            // The exception is put in the bundle for the caller; no status is written on this
            // path.
            result.putSerializable(ResultStatus.EXCEPTION_KEY, e);
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.authority);
        dest.writeTypedList(this.operations);
        dest.writeString(this.logTag);
    }
}
