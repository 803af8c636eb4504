/*
 * Builds and sends the server request that creates, updates, deletes or reports a birth for a
 * pregnancy or child of one user account. The action4 code chooses both the URL under user/{key}
 * and the HTTP verb in buildUrl, and createRequestBody turns the Child into the JSON body. After a
 * successful delete, onSuccess chains an UPDATE_PREGNANCY request for the same child and merges
 * that request's result bundle. The Parcel constructor must read fields in the same order that
 * writeToParcel writes them.
 */
package app.community;

import android.accounts.Account;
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

import app.account.AccountProfile;
import app.ads2.Child;
import app.bridge.status.ResultStatus;
import app.error.MappingUtils;
import app.log.CrashLog;
import app.network2.NetworkMonitor;
import app.sync2.ProviderUtils;

import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.net.commands.RequestInterruptedException;
import com.zennezo.utils.ParcelWebUriUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class ChildRequest extends AccountScopedKey {

    /**
     * Child whose ids fill the URL and whose data fills the body; buildUrl reads it for every
     * action it sends.
     */
    @Nullable
    public final Child child;
    /**
     * One of the Action codes; it selects the URL shape, the verb and which optional body fields
     * are added.
     */
    public final int action4;
    /**
     * When true, a live, unreported child whose date is today sends a due date of "today" even on
     * actions other than INSERT_PREGNANCY.
     */
    public boolean retry;

    public static final int INVALID_ACTION = -1;
    /** user/{key}/pregnancy */
    public static final int INSERT_PREGNANCY = 0;
    /** user/{key}/pregnancy/{PregnancyServerId}/child/{ChildServerId} */
    public static final int UPDATE_PREGNANCY = 1;
    /** user/{key}/pregnancy/{PregnancyServerId} */
    public static final int DELETE_PREGNANCY = 2;
    /** user/{key}/pregnancy/{PregnancyServerId}/child/{ChildServerId} */
    public static final int REPORT_BIRTH = 3;
    /** user/{key}/pregnancy/{PregnancyServerId}/child */
    public static final int ACTION_INSERT_CHILD = 4;
    /** user/{key}/pregnancy/{PregnancyServerId}/child/{ChildServerId} */
    public static final int UPDATE_CHILD = 5;
    /** user/{key}/pregnancy/{PregnancyServerId} */
    public static final int DELETE_CHILD = 6;
    /** Debug build only */
    public static final int DELETE = 7;

    /**
     * Source-retention annotation that lets lint check ints passed as an action against these
     * codes; it has no effect at run time.
     */
    @IntDef({INVALID_ACTION,
            INSERT_PREGNANCY, UPDATE_PREGNANCY, DELETE_PREGNANCY, REPORT_BIRTH,
            ACTION_INSERT_CHILD, UPDATE_CHILD, DELETE_CHILD, DELETE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
    }

    /**
     * kind, account and key go to the superclass; kind is also sent as the body's Key field unless
     * it is -1.
     */
    public ChildRequest(
            Account account,
            int kind,
            @NonNull String key,
            @Action int action4,
            @Nullable Child child) {
        super(kind, account, key);
        this.action4 = action4;
        this.child = child;
    }

    /**
     * Reads in the order writeToParcel writes: superclass fields, action, nullable child, then the
     * retry flag.
     */
    public ChildRequest(Parcel in) {
        super(in);
        action4 = in.readInt();
        //noinspection ConstantConditions
        child = ParcelWebUriUtils.readNullableParcelable(in, Child.class.getClassLoader(), Child.class);
        // Parcel.writeBoolean stores the flag as an int, so reading an int and testing for
        // non-zero gives the same value back.
        retry = in.readInt() != 0;
    }

    @Override
    public final void onSuccess(
            int resultCode,
            @NonNull Bundle container,
            Object result) {
        // Only the two delete actions chain a follow-up request; every other action just records
        // success with the server's result code.
        switch (action4) {
        case ChildRequest.DELETE_PREGNANCY:
        case ChildRequest.DELETE_CHILD: {
            // Deletions are followed by an update request for the same child
            final ChildRequest cmd = new ChildRequest(
                    account,
                    kind,
                    key,
                    ChildRequest.UPDATE_PREGNANCY,
                    child);
            // The follow-up is a new instance, so the user key and value are copied by hand to
            // keep the same request context.
            cmd.userKey = userKey;
            cmd.userValue = userValue;
            // putAll replaces any keys already in container, such as the status, with the
            // follow-up's result, so the caller sees the update's outcome.
            container.putAll(cmd.execute(context, null));
            break;
        }
        default:
            ResultStatus.SUCCESS.writeToBundle(resultCode, container);
            break;
        }
    }

    @Override
    public final void buildUrl(@NonNull Uri.Builder uri, @NonNull Request.Builder builder) throws JSONException {
        // appendPath escapes the key, while appendEncodedPath keeps "user" exactly as given.
        uri.appendEncodedPath("user").appendPath(key);
        final Child child = this.child;
        final int action4 = this.action4;
        switch (action4) {
            // Example: pregnancyId "p1" gives a POST to user/{key}/pregnancy/p1/child.
            case ACTION_INSERT_CHILD: {
                final String pregnancyId = child.pregnancyId;
                if (TextUtils.isEmpty(pregnancyId)) {
                    // Without a pregnancy id the child is posted to the pregnancy path
                    uri.appendPath("pregnancy");
                } else {
                    uri.appendPath("pregnancy").appendPath(pregnancyId).appendPath("child");
                }
                builder.post(createRequestBody(child, action4));
                break;
            }

            // These actions need the child's server id. Example: pregnancyId "p1" and serverUid
            // "c9" give a PUT to user/{key}/pregnancy/p1/child/c9.
            case REPORT_BIRTH:
            case UPDATE_PREGNANCY:
            case UPDATE_CHILD: {
                final String serverId = child.serverUid;
                if (!TextUtils.isEmpty(serverId)) {
                    uri.appendPath("pregnancy")
                            .appendPath(child.pregnancyId)
                            .appendPath("child")
                            .appendPath(serverId);
                    builder.put(createRequestBody(child, action4));
                } else {
                    // A child without a server id has nothing to update on the server, so the
                    // request is stopped with RequestInterruptedException instead of being sent.
                    throw new RequestInterruptedException("No need to perform request");
                }
                break;
            }

            case INSERT_PREGNANCY: {
                uri.appendPath("pregnancy");
                builder.post(createRequestBody(child, action4));
                break;
            }

            // Deletes are sent as a PUT with the full body to the pregnancy path, not as an HTTP
            // DELETE.
            case DELETE_PREGNANCY:
            case DELETE_CHILD: {
                final String serverId = child.serverUid;
                if (!TextUtils.isEmpty(serverId)) {
                    uri.appendPath("pregnancy").appendPath(child.pregnancyId);
                    builder.put(createRequestBody(child, action4));
                } else {
                    throw new RequestInterruptedException("No need to perform request");
                }
                break;
            }

            case DELETE:
                throw new UnsupportedOperationException("ACTION_DELETE for Debug build only");

            default:
                throw new IllegalArgumentException(
                        MappingUtils.concatIntAndString(
                                action4,
                                "Unable to perform request for action: "));
        }

        // The URL is set once after the switch; every case that did not throw has finished
        // appending its path by this point.
        final String url = uri.toString();
        builder.url(url);
    }

    /**
     * Builds the JSON body from the child: Key from kind, name, gender, a first-pregnancy flag on
     * inserts, a birth or due date, the loss flag, skin tone, lead source, and consents on inserts
     * and birth reports. It throws RequestInterruptedException when an insert carries a due date
     * that is already past.
     */
    public final RequestBody createRequestBody(@NonNull Child child, @Action int action4) throws JSONException {
        final JSONObject json = new JSONObject();
        final int kind = this.kind;
        // A kind of -1 means there is no kind, and the Key field is left out.
        if (kind != -1) {
            json.put("Key", UserServiceEntryCommand.pathTypeToKey(kind));
        }
        final boolean userReportedBirth = child.hasReportedBirth;
        // The fallback label differs depending on whether the birth has been reported.
        final String childLabel = AccountProfile.babyLabel(userReportedBirth);
        final String name = child.name;
        // If the name is missing, use the default label.
        json.put("Name", TextUtils.isEmpty(name) ? childLabel : name);
        final String gender = child.gender;
        String apiGender = "Undefined";
        // gender must not be null, because a String switch on null throws NullPointerException.
        // The codes "m", "f" and "unknown" map to API values, and any other code is logged and
        // sent as "Undefined".
        switch (gender) {
            case "m":
                apiGender = "Male";
                break;
            case "f":
                apiGender = "Female";
                break;
            case "unknown":
                apiGender = "Undefined";
                break;
            default:
                CrashLog.logError("ChildV2Reader", "Unable to convert local gender: " + gender);
                break;
        }
        json.put("Gender", apiGender);
        if (action4 == INSERT_PREGNANCY || action4 == ACTION_INSERT_CHILD) {
            // First pregnancy is only sent on inserts
            // and only while the first-time-parent toggle is shown (its remote hide value is 0).
            if (RemoteConfigReader.getProvider(context).getFirstTimeParentHide() == 0) {
                json.put("FirstPregnancy", child.isFirstPregnancy);
            }
        }
        // A reported birth sends the actual birth date, otherwise the due date is sent
        final long birthday = child.birthday;
        // Long.MIN_VALUE marks an unset date, and then no date field is sent at all.
        if (birthday != Long.MIN_VALUE) {
            if (userReportedBirth) {
                // A birth on the current day is sent as the literal "today" instead of the
                // millisecond timestamp.
                if (DateUtils.isToday(birthday)) {
                    json.put("ActualBirthDate", "today");
                } else {
                    json.put("ActualBirthDate", birthday);
                }
                json.put("SelfReportedBirth", child.isUserReportedBirth);

                String userRelationship = null;
                // Codes 1 to 4 map to relationship names. Code 0 means unset, and other codes are
                // logged; both leave userRelationship null.
                switch (child.relationship) {
                    case 1:
                        userRelationship = "Mom";
                        break;
                    case 2:
                        userRelationship = "Dad";
                        break;
                    case 3:
                        userRelationship = "Grandparent";
                        break;
                    case 4:
                        userRelationship = "Other";
                        break;
                    case 0:
                        break;
                    default:
                        CrashLog.logError("ChildV2Reader", "Unsupported in-app relationship: " + child.relationship);
                        break;
                }
                ProviderUtils.putStringIfNotEmpty(json, "RelationshipToChild", userRelationship);

                String apiBirthExperience = null;
                final int birthExperience = child.birthExperience;
                // Codes 1 to 6 map to API birth-experience names. Code 0 means unset, and other
                // codes are logged; both leave the value null.
                switch (birthExperience) {
                    case 2:
                        apiBirthExperience = "CSection";
                        break;
                    case 1:
                        apiBirthExperience = "VaginalBirth";
                        break;
                    case 3:
                        apiBirthExperience = "VBAC";
                        break;
                    case 5:
                        apiBirthExperience = "Adopted";
                        break;
                    case 6:
                        apiBirthExperience = "UsedSurrogate";
                        break;
                    case 4:
                        apiBirthExperience = "PartnerGaveBirth";
                        break;
                    case 0:
                        break;
                    default:
                        CrashLog.logError("ChildV2Reader", "Unsupported in-app birth experience: " + birthExperience);
                        break;
                }
                ProviderUtils.putStringIfNotEmpty(json, "BirthExperience", apiBirthExperience);
            } else if (!child.isLive || (birthday != Long.MIN_VALUE && birthday > System.currentTimeMillis())) {
                json.put("ExpectedDueDate", birthday);
            } else if (action4 == INSERT_PREGNANCY || retry) {
                if (DateUtils.isToday(birthday)) {
                    json.put("ExpectedDueDate", "today");
                } else {
                                actionName(action4);
                    // An insert with a due date in the past is stopped, while a retry of another
                    // action with a past date simply sends no date.
                    if (action4 == INSERT_PREGNANCY) {
                        throw new RequestInterruptedException("No need to perform insert request. Due date in the past");
                    }
                }
            }
        }
        // IsLoss is the inverse of isLive, so it is sent whichever date branch above ran.
        json.put("IsLoss", !child.isLive);
        json.put("SkinToneId", child.fetalSkinToneId);
        addLeadSource(json);
        // Consents are added only for requests that create a pregnancy or child, or that report a
        // birth.
        if (action4 == INSERT_PREGNANCY || action4 == ACTION_INSERT_CHILD || action4 == REPORT_BIRTH) {
            addConsents(json);
        }

        json.toString();
        return RequestBody.create(json.toString(), JsonCommand.JSON_TYPE);
    }

    /**
     * Readable action name for log text; a code outside the list shows as UNKNOWN[n], for example
     * UNKNOWN[9].
     */
    public static String actionName(@Action int action) {
        switch (action) {
            case INVALID_ACTION:
                return "INVALID_ACTION";
            case INSERT_PREGNANCY:
                return "INSERT_PREGNANCY";
            case UPDATE_PREGNANCY:
                return "UPDATE_PREGNANCY";
            case DELETE_PREGNANCY:
                return "DELETE_PREGNANCY";
            case REPORT_BIRTH:
                return "REPORT_BIRTH";
            case ACTION_INSERT_CHILD:
                return "ACTION_INSERT_CHILD";
            case UPDATE_CHILD:
                return "UPDATE_CHILD";
            case DELETE_CHILD:
                return "DELETE_CHILD";
            case DELETE:
                return "DELETE";
            default:
                return "UNKNOWN[" + action + "]";
        }
    }

    @Override
    public final NetworkMonitor createFieldParser() {
        // Type 1: the plain error reader (no account-specific names).
        return new AccountErrorHandler(context, 1);
    }

    /**
     * The response content is not read; any response that reaches parsing counts as success with
     * the result Boolean.TRUE.
     */
    @Override
    public final Object parseBody(@NonNull JsonReader reader, @NonNull Bundle container) {
        return Boolean.TRUE;
    }

    /**
     * Two requests are equal only when the superclass fields, action, retry flag and child all
     * match; hashCode uses the same fields so the two stay consistent.
     */
    @Override
    public boolean equals(Object target) {
        if (this == target)
            return true;

        if (target == null || getClass() != target.getClass())
            return false;

        if (!super.equals(target))
            return false;

        final ChildRequest that = (ChildRequest) target;
        return action4 == that.action4 &&
                retry == that.retry &&
                Objects.equals(child, that.child);
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                super.hashCode(),
                action4,
                child,
                retry);
    }

    /**
     * The write order must match the Parcel constructor: superclass fields, action, nullable
     * child, retry.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(action4);
        ParcelWebUriUtils.writeNullableParcelable(dest, child, flags);
        dest.writeBoolean(retry);
    }

    public static final Parcelable.Creator<ChildRequest> CREATOR = new CommandParcelCreator(10);
}
