/*
 * Queues one provider insert per newsletter topic whose subscription state is known, writing the
 * user id, the topic id and a state code, and runs them through the inherited
 * ContentProviderOperationsCommand. The operations are built once in the constructor, before any
 * lead-source data is set. The optional lead source set through setLeadSource is saved for
 * tracking when the result is built, just before the parent's result is returned. Parceling writes
 * the parent's data first and then the two lead-source strings, and the Parcel constructor reads
 * them back in the same order.
 */
package com.zennezo.content.commands;

import android.content.ContentProviderOperation;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.WTEContract;
import com.zennezo.content.model.EmailSubscriptionStatus;
import com.zennezo.tracking.TrackingManager2Helper;
import com.zennezo.utils.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Add records to NewsletterSubscriptions
 */
public class AddPendingNLSubscriptionRecordsCommand extends ContentProviderOperationsCommand {

    public String leadSource;
    public String leadSourceDetail;

    /**
     * The operation array is computed by a static helper because it has to be passed to super()
     * before any instance state exists.
     */
    public AddPendingNLSubscriptionRecordsCommand(long userId, @NonNull EmailSubscriptionStatus status) {
        super("com.zennezo.provider", buildOperations(userId, status));
        setTag("AddPendingNLSubscriptionRecordsCommand");
    }

    /**
     * @param userId the user Id
     * @param status the subscriptions status
     */
    @NonNull
    public static ContentProviderOperation[] buildOperations(long userId, @NonNull EmailSubscriptionStatus status) {

        List<ContentProviderOperation> operations = new ArrayList<>();
        for (String topicId : status.getSubscriptionIds()) {
            // Topics whose state is null are skipped, so a status with no known states yields an
            // empty operation array.
            Boolean state = status.getStatus(topicId);
            if (state != null) {
                // 16 - subscribe, 32 - unsubscribe; flag 1 marks the record as not yet posted
                int command = state
                        ? 16
                        : 32;
                // For example, a subscribed topic stores 16 | 1 = 17, and an unsubscribed one
                // stores 32 | 1 = 33.
                ContentProviderOperation operation =
                        ContentProviderOperation
                                .newInsert(WTEContract.NewsletterSubscriptions.CONTENT_URI)
                                .withValue("user_id", userId)
                                .withValue("nl_uid", topicId)
                                .withValue("state", command | 1)
                                .build();
                operations.add(operation);
            }
        }
        return operations.toArray(new ContentProviderOperation[operations.size()]);
    }

    public static final Parcelable.Creator<AddPendingNLSubscriptionRecordsCommand> CREATOR =
            new Parcelable.Creator<AddPendingNLSubscriptionRecordsCommand>() {
                @Override
                public AddPendingNLSubscriptionRecordsCommand createFromParcel(Parcel in) {
                    return new AddPendingNLSubscriptionRecordsCommand(in);
                }

                @Override
                public AddPendingNLSubscriptionRecordsCommand[] newArray(int size) {
                    return new AddPendingNLSubscriptionRecordsCommand[size];
                }
            };

    @NonNull
    @Override
    public Bundle buildResult() {
        try {
            // Uses the inherited context. A failure to save the lead source is only logged, so the
            // result from super.buildResult() is still returned.
            TrackingManager2Helper.saveNewslettersSubscriptionLeadSource(context, leadSource, leadSourceDetail);
        } catch (Exception e) {
            Log.crashlytics("AddPendingNLSubscriptionRecordsCommand", "Unable to save leadgen source", e);
        }
        return super.buildResult();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parent's fields must come first, because the Parcel constructor calls super(in)
        // before it reads the two strings.
        super.writeToParcel(out, flags);
        out.writeString(leadSource);
        out.writeString(leadSourceDetail);
    }

    /**
     * Set the newsletters subscription lead source.
     *
     * @param leadSource the first part of the lead gen source
     * @param leadSourceDetail the second part of the lead gen source
     */
    @NonNull
    public AddPendingNLSubscriptionRecordsCommand setLeadSource(@Nullable String leadSource, @Nullable String leadSourceDetail) {
        // Returns this, so it can be chained right after construction; the values are only used
        // later, in buildResult().
        this.leadSource = leadSource;
        this.leadSourceDetail = leadSourceDetail;
        return this;
    }

    public AddPendingNLSubscriptionRecordsCommand(Parcel in) {
        super(in);
        this.leadSource = in.readString();
        this.leadSourceDetail = in.readString();
    }
}
