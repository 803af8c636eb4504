/*
 * Builds authenticated server requests that insert, update, report the birth of, or delete a
 * pregnancy or child record, always under user/{userPath}. onBuildRequest picks the path and HTTP
 * verb from the action. buildRequestBody turns the Child entry into JSON, and its date fields
 * depend on the action, the dueDateChanged flag and whether the pregnancy is active. The response
 * body is ignored and success is written into the result Bundle. onEntry follows a pregnancy
 * delete with an update command for the same entry, run synchronously. The command is Parcelable,
 * so writeToParcel and the Parcel constructor must handle the same fields in the same order.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.JsonReader;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.auth.AccountInfo;
import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.Child;
import com.zennezo.net.Status;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildV2ServerActionCommand extends AuthenticatedServiceCommand<Boolean> {

    /**
     * Action codes are stored in action and parceled as a plain int, so an instance read back from
     * a Parcel relies on these numeric values staying the same.
     */
    public static final int ACTION_INSERT_PREGNANCY = 0;
    public static final int ACTION_UPDATE_PREGNANCY = 1;
    public static final int ACTION_DELETE_PREGNANCY = 2;
    public static final int ACTION_REPORT_BIRTH = 3;
    public static final int ACTION_INSERT_CHILD = 4;
    public static final int ACTION_UPDATE_CHILD = 5;
    public static final int ACTION_DELETE_CHILD = 6;
    public static final int ACTION_DELETE = 7;

    /**
     * Not part of the Action set. getReadableAction names it, and onBuildRequest rejects it
     * through its default branch with IllegalArgumentException.
     */
    public static final int INVALID_ACTION = -1;

    @IntDef({ACTION_INSERT_PREGNANCY,ACTION_UPDATE_PREGNANCY,ACTION_REPORT_BIRTH,ACTION_INSERT_CHILD,
                    ACTION_UPDATE_CHILD,ACTION_DELETE_PREGNANCY, ACTION_DELETE_CHILD, ACTION_DELETE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {}

    @Action
    public final int action;

    @NonNull
    @Action
    public int getAction() {
        return action;
    }

    /**
     * Maps an action code to a label. Any value outside the listed codes, such as 9, yields
     * "UNKNOWN[9]" rather than failing.
     */
    @NonNull
    public static String getReadableAction(@Action int action) {
        switch (action) {
            case INVALID_ACTION:
                return "INVALID_ACTION";
            case ACTION_INSERT_PREGNANCY:
                return "INSERT_PREGNANCY";
            case ACTION_UPDATE_PREGNANCY:
                return "UPDATE_PREGNANCY";
            case ACTION_REPORT_BIRTH:
                return "REPORT_BIRTH";
            case ACTION_INSERT_CHILD:
                return "ACTION_INSERT_CHILD";
            case ACTION_UPDATE_CHILD:
                return "UPDATE_CHILD";
            case ACTION_DELETE_PREGNANCY:
                return "DELETE_PREGNANCY";
            case ACTION_DELETE_CHILD:
                return "DELETE_CHILD";
            case ACTION_DELETE:
                return "DELETE";
        }
        return "UNKNOWN[" + action + "]";
    }

    @NonNull
    public final Child entry;

    @NonNull
    public Child getEntry() {
        return entry;
    }

    /**
     * Set through setDueDateChanged before the request is built. When true, an active pregnancy
     * whose due date is not in the future may still send ExpectedDueDate as "today". It is
     * parceled and part of equals, but newInstance does not copy it.
     */
    public boolean dueDateChanged;

    /**
     * userPathType and userPath go to the authenticated base class, and getUserPath supplies the
     * second path segment of every request.
     */
    public ChildV2ServerActionCommand(@NonNull Account account, int userPathType,
            @NonNull String userPath, @Action int action, @NonNull Child entry) {
        super(account, userPathType, userPath);
        this.action = action;
        this.entry = entry;
    }

    /**
     * Shared guard for every action that addresses an existing record. A null or empty server uid
     * throws RequestInterruptedException, which stops the request before its body is built.
     */
    public static void checkServerUid(@NonNull Child entry) {
        if (TextUtils.isEmpty(entry.getServerUid())) {
            // Abort request. It's anyway never was executed on server's side.
            throw new RequestInterruptedException("No need to perform request");
        }
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) throws JSONException {
        // Every request starts at user/{userPath}. The switch appends the action-specific
        // segments, and the URL is set on the request only after the switch completes.
        uriBuilder
            .appendEncodedPath("user")
            .appendPath(getUserPath());

        final Child entry = getEntry();
        final int action = getAction();
        switch (action) {
            case ACTION_INSERT_PREGNANCY:
                uriBuilder.appendPath("pregnancy");
                requestBuilder.post(buildRequestBody(entry, action));
                break;
            // Updates and birth reports address a single child at
            // user/{userPath}/pregnancy/{pregnancyUid}/child/{childUid} and are sent as PUT with
            // the full JSON body.
            case ACTION_UPDATE_PREGNANCY:
            case ACTION_REPORT_BIRTH:
            case ACTION_UPDATE_CHILD:
                checkServerUid(entry);
                uriBuilder
                    .appendPath("pregnancy")
                    .appendPath(entry.getServerPregnancyUid())
                    .appendPath("child")
                    .appendPath(entry.getServerUid());
                requestBuilder.put(buildRequestBody(entry, action));
                break;
            case ACTION_INSERT_CHILD: {
                // Without a server pregnancy uid, the child is posted to the pregnancy collection
                // itself. With one, it is posted to pregnancy/{uid}/child, so uid "p1" gives
                // user/{userPath}/pregnancy/p1/child.
                final String serverPregnancyUid = entry.getServerPregnancyUid();
                if (TextUtils.isEmpty(serverPregnancyUid)) {
                    uriBuilder.appendPath("pregnancy");
                } else {
                    uriBuilder.
                            appendPath("pregnancy")
                            .appendPath(serverPregnancyUid)
                            .appendPath("child");
                }
                requestBuilder.post(buildRequestBody(entry, action));
                break;
            }
            // A pregnancy delete sends the JSON body as a PUT to pregnancy/{pregnancyUid}. onEntry
            // then follows up with an update for the same entry.
            case ACTION_DELETE_PREGNANCY:
                checkServerUid(entry);
                uriBuilder
                    .appendPath("pregnancy")
                    .appendPath(entry.getServerPregnancyUid());
                requestBuilder.put(buildRequestBody(entry, action));
                break;
            // A child delete issues DELETE on pregnancy/{pregnancyUid} with no body.
            case ACTION_DELETE_CHILD: {
                checkServerUid(entry);
                uriBuilder
                    .appendPath("pregnancy")
                    .appendPath(entry.getServerPregnancyUid());
                requestBuilder.delete();
                break;
            }
            case ACTION_DELETE:
                throw new UnsupportedOperationException("ACTION_DELETE for Debug build only");
            default:
                throw new IllegalArgumentException("Unable to perform request for action: " + action);
        }
        final String url = uriBuilder.toString();
        requestBuilder.url(url);
    }

    /**
     * Builds the JSON body used by inserts, updates, birth reports and the pregnancy delete. Name
     * falls back to the account's default baby name, chosen by the reported-birth state.
     * FirstPregnancy is sent only on the two insert actions, and only when the remote config value
     * getFirstTimeParentHide is non-zero. May throw RequestInterruptedException for a pregnancy
     * insert whose due date has passed.
     */
    @NonNull
    public final RequestBody buildRequestBody(@NonNull Child entry, int action) throws JSONException {

        final JSONObject json = new JSONObject();
        addUserIdType(json);

        final boolean isReportedBirth = entry.isReportedBirth();

        // Name
        final String name = entry.getName();
        ContentUtils.putNonEmpty(json, "Name", name, AccountInfo.getDefaultBabyName(isReportedBirth));
        // Gender
        json.put("Gender", ChildApiValues.toApiGender(entry.getGender()));
        // First Pregnancy
        if ((action == ACTION_INSERT_PREGNANCY || action == ACTION_INSERT_CHILD) &&
                RemoteConfigReader.getProvider(getContext()).getFirstTimeParentHide() != 0) {
            json.put("FirstPregnancy", entry.isFirstPregnancy());
        }

        // The birthday field holds the due date or the actual birth date, compared against
        // millisecond clock values. Long.MIN_VALUE means unset, and then no date key is written at
        // all.
        long dueDate = entry.getBirthday();
        if (dueDate == Long.MIN_VALUE) {
            // Do nothing
        } else if (isReportedBirth) {
            // Actual Birth Date
            if (DateUtils.isToday(dueDate)) {
                // A date falling on the current day is sent as the literal string "today" instead
                // of the timestamp.
                json.put("ActualBirthDate",
                        "today");
            } else {
                json.put("ActualBirthDate", dueDate);
            }
            json.put("SelfReportedBirth", entry.isUserReportedBirth());

            // Relationship to Child
            final String relationship = ChildApiValues.toApiRelationship(entry.getRelationship());
            ContentUtils.putNonEmpty(json, "RelationshipToChild", relationship);

            // Birth Experience
            final String birthExperience = ChildApiValues.toApiBirthExperience(entry.getBirthExperience());
            ContentUtils.putNonEmpty(json, "BirthExperience", birthExperience);
        } else if (isExpectedDueDateUpdateAllowed(dueDate, entry.isActive())) {
            json.put("ExpectedDueDate", dueDate);
        } else if (action == ACTION_INSERT_PREGNANCY || dueDateChanged) {
            if (DateUtils.isToday(dueDate)) {
                json.put("ExpectedDueDate", "today");
            } else {
                // Due date is in the past and is not sent
                if (action == ACTION_INSERT_PREGNANCY) {
                    // Abort request as insertion requires due date
                    throw new RequestInterruptedException("No need to perform insert request. Due date in the past");
                }
            }
        }

        // Has Miscarried/Terminated
        json.put("IsLoss", !entry.isActive());

        // Custom fields
        addCommonFields(json);

        // Birth-report fields are added, after the common fields, only for the two insert actions
        // and the birth report.
        if (action == ACTION_INSERT_PREGNANCY || action == ACTION_INSERT_CHILD ||
                action == ACTION_REPORT_BIRTH) {
            addReportBirthFields(json);
        }

        return RequestBody.create(json.toString(), JSONServiceCommand.MEDIA_TYPE_JSON);
    }

    @Nullable
    @Override
    public BadRequestHandler getBadRequestHandler() {
        // Each call creates a new handler wrapping this command.
        return new RetryBadRequestHandler(getContext(), this);
    }

    /**
     * Returns this so the flag can be chained onto construction.
     */
    public ChildV2ServerActionCommand setDueDateChanged(boolean dueDateChanged) {
        this.dueDateChanged = dueDateChanged;
        return this;
    }

    @Override
    public void onEntry(@Nullable Boolean entry, int statusCode, Bundle result) {
        // Every action except a pregnancy delete simply records success with the HTTP status code.
        if (getAction() != ACTION_DELETE_PREGNANCY) {
            Status.SUCCESS.setStatus(result, statusCode);
        } else {
            // Follow up with an update request for the same entry
            final ChildV2ServerActionCommand command = newInstance(
                    getAccount(),
                    getUserPathType(),
                    getUserPath(),
                    ChildV2ServerActionCommand.ACTION_UPDATE_PREGNANCY,
                    getEntry()
            );
            // The follow-up update runs synchronously on the same context. putAll copies its
            // result keys into this result, so the reported status is the follow-up's.
            final Bundle cr = command.call(getContext());
            result.putAll(cr);
        }
    }

    /**
     * Bad-request handler whose retry runs retryCommand. canRetry is true only while retryCommand
     * is non-null, and onRequestError clears it before delegating to the base handler.
     */
    public static class RetryBadRequestHandler extends BadRequestHandler {
        public final ChildV2ServerActionCommand command;
        public ChildV2ServerActionCommand retryCommand;

        public RetryBadRequestHandler(Context context, @NonNull ChildV2ServerActionCommand command) {
            super(context);
            this.command = command;
        }

        @Override
        public void onRequestError(@NonNull Context context, @NonNull String message) {
            retryCommand = null;
            super.onRequestError(context, message);
        }

        @Nullable
        @Override
        public String getErrorMessage(@NonNull Context context, @NonNull String message) {
            // No message is derived from the error text.
            return null;
        }

        @Override
        public boolean canRetry() {
            return null != retryCommand;
        }

        @NonNull
        @Override
        public Bundle retry(@NonNull Context context) {
            return retryCommand.call(context);
        }
    }

    /**
     * Uses the given server pregnancy uid as userPath, with the fixed path type 2. Unlike
     * newInstance, it copies no lead source or consent snapshot.
     */
    public static ChildV2ServerActionCommand getInstance(@NonNull Account account,
                                                  @NonNull String serverPregnancyUid, @Action int action,
                                                  @NonNull Child entry) {
        return new ChildV2ServerActionCommand(account, 2,
                serverPregnancyUid, action, entry);
    }

    @Override
    public Boolean onReadEntry(JsonReader reader, Bundle result) throws JSONException, IOException {
        // The response body is not read, so any response that reaches this method yields TRUE.
        return Boolean.TRUE;
    }

    @NonNull
    public ChildV2ServerActionCommand newInstance(@NonNull Account account,
                                              int userPathType,
                                              @NonNull String userPath,
                                               @Action int action,
                                               @NonNull Child entry) {
        // Copies this command's lead source and consent snapshot into the new command but leaves
        // its dueDateChanged false.
        ChildV2ServerActionCommand c = new ChildV2ServerActionCommand(account, userPathType, userPath, action, entry);
        c.setLeadSource(mSection, mScreen);
        c.setConsentSnapshot(getConsentSnapshot());
        return c;
    }

    /**
     * Expected due date can ge updated here as long as it was in the future
     * before update.
     *
     * @param dueDate past due date value
     * @param active  <code>true</code> if pregnancy must be marked as active.
     * @return <code>true</code> if it's allowed to update `Expected Due Date` on BE
     */
    public static boolean isExpectedDueDateUpdateAllowed(long dueDate, boolean active) {
        // An active pregnancy due tomorrow returns true and one due yesterday returns false. Any
        // inactive pregnancy returns true whatever the date, even Long.MIN_VALUE.
        return !active ||
               (dueDate != Long.MIN_VALUE && dueDate > System.currentTimeMillis());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ChildV2ServerActionCommand that = (ChildV2ServerActionCommand) o;
        // Equality covers the base fields plus action, entry and dueDateChanged, the same values
        // hashCode combines.
        return action == that.action &&
                dueDateChanged == that.dueDateChanged &&
                Objects.equals(entry, that.entry);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), action, entry, dueDateChanged);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written in the order the Parcel constructor reads them: base fields, action, entry, then
        // dueDateChanged.
        dest.writeInt(this.action);
        dest.writeParcelable(this.entry, flags);
        ParcelCompat.writeBoolean(dest, this.dueDateChanged);
    }

    public ChildV2ServerActionCommand(Parcel in) {
        super(in);
        this.action = in.readInt();
        this.entry = in.readParcelable(Child.class.getClassLoader());
        this.dueDateChanged = ParcelCompat.readBoolean(in);
    }

    public static final Parcelable.Creator<ChildV2ServerActionCommand> CREATOR = new Parcelable.Creator<ChildV2ServerActionCommand>() {
        @Override
        public ChildV2ServerActionCommand createFromParcel(Parcel source) {
            return new ChildV2ServerActionCommand(source);
        }

        @Override
        public ChildV2ServerActionCommand[] newArray(int size) {
            return new ChildV2ServerActionCommand[size];
        }
    };
}
