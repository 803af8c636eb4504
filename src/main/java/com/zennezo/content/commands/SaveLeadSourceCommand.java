/*
 * Extends the content provider operations command so it also stores two lead source strings in app
 * preferences before the inherited operations run. The strings are public fields, set after
 * construction or restored from a Parcel after the superclass's own data. Saving is skipped when
 * both are empty. A failure while saving is only logged, so super.buildResult still runs and its
 * Bundle is returned.
 */
package com.zennezo.content.commands;

import app.log.CrashLog;
import app.preferences.PreferencesAccess;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SaveLeadSourceCommand extends ContentProviderOperationsCommand {
    public String leadSourceSs;
    public String leadSourceT;

    public SaveLeadSourceCommand(Parcel in) {
        // Superclass data comes first, matching writeToParcel, which writes it before the two
        // strings.
        super(in);
        leadSourceSs = in.readString();
        leadSourceT = in.readString();
    }

    public SaveLeadSourceCommand(@NonNull String authority,
                                 @Nullable ContentProviderOperation[] operations) {
        super(authority, operations);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(leadSourceSs);
        out.writeString(leadSourceT);
    }

    @Override
    public final Bundle buildResult() {
        try {
            final Context context = this.context;
            // If only one string is set, both keys are still written, the other with its empty or
            // null value.
            if (!TextUtils.isEmpty(leadSourceSs) || !TextUtils.isEmpty(leadSourceT)) {
                PreferencesAccess.getPreferences(context.getApplicationContext()).edit()
                        .putString("lead_source_nl_ss", leadSourceSs)
                        .putString("lead_source_nl_t", leadSourceT).apply();
            }
        } catch (Exception exc) {
            CrashLog.logErrorWithCause("AddPendingNLSubscriptionRecordsCommand", "Unable to save leadgen source", exc);
        }
        return super.buildResult();
    }

    public static final Parcelable.Creator <SaveLeadSourceCommand> CREATOR = new androidx.fragment.app.d_2(8);
}
