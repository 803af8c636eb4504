/*
 * Builds authenticated server requests that insert a memory record, update its pregnancy healing
 * settings or update the memory, then reads back the resulting record. The action code set at
 * construction drives both steps. onBuildRequest checks the required server uids, builds the
 * user/pregnancy/child/memory path and attaches a JSON body from buildMemoryBody or
 * buildHealingBody. onReadEntry parses the response user and picks out the matching record.
 * onEntry stores that record in the result Bundle under ENTRY_KEY, where the static
 * getEntry(Bundle) reads it, and action and entry are carried through Parcel alongside the
 * superclass state.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.qualalia.view.BuildConfig;
import com.zennezo.content.model.MemoryRecord;
import com.zennezo.content.model.User;
import com.zennezo.net.Status;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MemoryRecordV2ServerActionCommand extends AuthenticatedServiceCommand<MemoryRecord> {

    /**
     * Result Bundle key, prefixed with the fully qualified class name; onEntry writes under it and
     * getEntry(Bundle) reads from it.
     */
    public static final String ENTRY_KEY = MemoryRecordV2ServerActionCommand.class.getName() + ".ENTRY";

    /**
     * Rebuilds commands through the Parcel constructor further down, which must read fields in the
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<MemoryRecordV2ServerActionCommand> CREATOR = new Parcelable.Creator<MemoryRecordV2ServerActionCommand>() {
        @Override
        public MemoryRecordV2ServerActionCommand createFromParcel(Parcel source) {
            return new MemoryRecordV2ServerActionCommand(source);
        }

        @Override
        public MemoryRecordV2ServerActionCommand[] newArray(int size) {
            return new MemoryRecordV2ServerActionCommand[size];
        }
    };

    /**
     * Action codes; the value kept in action selects path, HTTP method and body in onBuildRequest
     * and the parsing branch in onReadEntry.
     */
    public static final int INVALID_ACTION = -1;
    public static final int ACTION_INSERT_MEMORY = 0;
    public static final int ACTION_UPDATE_PREGNANCY = 1;
    public static final int ACTION_UPDATE_MEMORY = 2;
    public static final int ACTION_DELETE_MEMORY = 3;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({INVALID_ACTION, ACTION_INSERT_MEMORY, ACTION_UPDATE_PREGNANCY, ACTION_UPDATE_MEMORY, ACTION_DELETE_MEMORY})
    public @interface Action {}

    public final int action;
    public final MemoryRecord entry;

    public MemoryRecordV2ServerActionCommand(@NonNull Account account, int userIdType,
                                             @NonNull String userPath, int action, @NonNull MemoryRecord entry) {
        super(account, userIdType, userPath);
        this.action = action;
        this.entry = entry;
    }

    /**
     * Throws when the record has a local child (local child id other than -1) but no server child
     * uid, since the child path segment is built from it; a record with local child id -1 passes
     * unchecked.
     */
    public static void requireChildUid(@NonNull MemoryRecord data) {
        // If we have a valid child but no child uid we have to fail
        if (data.getLocalChildId() != -1L &&
                TextUtils.isEmpty(data.getServerChildUid())) {
            throw new RequestInterruptedException("Child server uid is missing");
        }
    }

    /**
     * Same rule for the pregnancy uid: it is checked only when the local child id is not -1, so a
     * record with -1 passes even without a pregnancy uid.
     */
    public static void requirePregnancyUid(@NonNull MemoryRecord data) {
        // If we have a valid child but no pregnancy uid we have to fail
        if (data.getLocalChildId() != -1L &&
                TextUtils.isEmpty(data.getServerPregnancyUid())) {
            throw new RequestInterruptedException("Pregnancy server uid is missing");
        }
    }

    /**
     * Stops an update for a record that has no server uid, because the memory path segment and the
     * target of the PUT come from that uid.
     */
    public static void requireServerUid(@NonNull MemoryRecord data) {
        if (TextUtils.isEmpty(data.getServerUid())) {
            throw new RequestInterruptedException("No need to perform request");
        }
    }

    /**
     * Shortcut that always passes user id type 2 to the constructor.
     */
    public static MemoryRecordV2ServerActionCommand getInstance(@NonNull Account account,
                                                         @NonNull String userPath, int action, @NonNull MemoryRecord data) {
        return new MemoryRecordV2ServerActionCommand(account, 2, userPath, action, data);
    }

    /**
     * Label for log output; codes outside the known set keep their number, e.g. 7 gives
     * "UNKNOWN[7]".
     */
    @NonNull
    public static String getReadableAction(int action) {
        String res;
        switch (action) {
            case INVALID_ACTION:
                res = "INVALID_ACTION";
                break;
            case ACTION_INSERT_MEMORY:
                res = "INSERT";
                break;
            case ACTION_UPDATE_PREGNANCY:
                res = "UPDATE_PREGNANCY";
                break;
            case ACTION_UPDATE_MEMORY:
                res = "UPDATE_MEMORY";
                break;
            case ACTION_DELETE_MEMORY:
                res = "DELETE";
                break;
            default:
                res = "UNKNOWN[" + action + "]";
                break;
        }
        return res;
    }

    @Action
    public int getAction() {
        return action;
    }

    @NonNull
    public MemoryRecord getEntry() {
        return entry;
    }

    /**
     * Builds a command from new arguments but carries over this command's lead source (mSection,
     * mScreen).
     */
    @NonNull
    public MemoryRecordV2ServerActionCommand newInstance(@NonNull Account account,
                                                   int userIdType,
                                                   @NonNull String userPath,
                                                   int action,
                                                   @NonNull MemoryRecord data) {
        MemoryRecordV2ServerActionCommand instance = new MemoryRecordV2ServerActionCommand(account, userIdType, userPath, action, data);
        instance.setLeadSource(mSection, mScreen);
        return instance;
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder builder)
            throws JSONException {

        // Appended to whatever base path uriBuilder already holds, before any action-specific
        // segments.
        uriBuilder.appendEncodedPath("user").appendPath(getUserPath());

        final MemoryRecord data = getEntry();
        String method;
        // Example: insert with user path "u", pregnancy uid "p1" and child uid "c1" gives
        // .../user/u/pregnancy/p1/child/c1/memory as a POST; update memory with server uid "m9"
        // appends /m9 and uses PUT.
        switch (getAction()) {
            case ACTION_INSERT_MEMORY:
                // The checks run before any segment for this action is appended, so a failed check
                // stops the request with only the user part in the path.
                requirePregnancyUid(data);
                requireChildUid(data);
                uriBuilder.appendPath("pregnancy").appendPath(data.getServerPregnancyUid())
                        .appendPath("child").appendPath(data.getServerChildUid())
                        .appendPath("memory");
                builder.post(buildMemoryBody(data, ACTION_INSERT_MEMORY));
                method = "POST";
                break;
            case ACTION_UPDATE_PREGNANCY:
                requirePregnancyUid(data);
                uriBuilder.appendPath("pregnancy").appendPath(data.getServerPregnancyUid());
                // A pregnancy update sends only the base healing fields, without any memory
                // fields.
                builder.put(buildHealingBody(data, ACTION_UPDATE_PREGNANCY));
                method = "PUT";
                break;
            case ACTION_UPDATE_MEMORY:
                requireServerUid(data);
                requirePregnancyUid(data);
                requireChildUid(data);
                uriBuilder.appendPath("pregnancy").appendPath(data.getServerPregnancyUid())
                        .appendPath("child").appendPath(data.getServerChildUid())
                        .appendPath("memory").appendPath(data.getServerUid());
                builder.put(buildMemoryBody(data, ACTION_UPDATE_MEMORY));
                method = "PUT";
                break;
            // Any other action code cannot be turned into a request and fails here.
            default:
                throw new IllegalArgumentException("Unable to perform request for action: " + getAction());
        }

        String s = uriBuilder.toString();
        // The full URL is logged only in debug builds.
        if (BuildConfig.DEBUG) {
            Log.v(getLogTag(), "Request [" + method + "]: " + s);
        }
        builder.url(s);
    }

    /**
     * Memory fields are added only when the record reports a user memory; otherwise the body holds
     * just the base healing fields.
     */
    public final RequestBody buildMemoryBody(@NonNull MemoryRecord data, int action) throws JSONException {
        final JSONObject jsonBody = buildBaseJson(data, action);
        if (data.isUserMemoryReported()) {
            jsonBody.put("Name", data.getName());
            final long d2r = data.getDateToRemember();
            // Long.MIN_VALUE marks a missing date; putting null into an org.json object removes
            // the key, so the field is left out instead of being sent.
            jsonBody.put("DateToRemember", d2r != Long.MIN_VALUE ? Long.valueOf(d2r) : null);
            // The server flag is the inverse of the local enabled state.
            jsonBody.put("Disabled", !data.isMemoryEnabled());
        }

        addCommonParams(jsonBody);

        if (BuildConfig.DEBUG) {
            Log.v(getLogTag(), "Sending " + jsonBody);
        }
        return RequestBody.create(jsonBody.toString(), JSONServiceCommand.MEDIA_TYPE_JSON);
    }

    public final RequestBody buildHealingBody(@NonNull MemoryRecord data, int action) throws JSONException {
        final JSONObject jsonBody = buildBaseJson(data, action);
        if (BuildConfig.DEBUG) {
            Log.v(getLogTag(), "Sending " + jsonBody);
        }
        return RequestBody.create(jsonBody.toString(), JSONServiceCommand.MEDIA_TYPE_JSON);
    }

    /**
     * Shared by both body builders: it always adds the user id type and DisableHealingContent (the
     * inverse of isHealingActive), and adds TimeOfLoss only when healing is reported and the time
     * is not the Long.MIN_VALUE marker.
     */
    public final JSONObject buildBaseJson(@NonNull MemoryRecord data, int action) throws JSONException {
        final JSONObject jsonBody = new JSONObject();
        addUserIdType(jsonBody);

        if (data.isUserHealingReported()) {
            final long tol = data.getTimeOfLoss();
            if (tol != Long.MIN_VALUE) {
                jsonBody.put("TimeOfLoss", tol);
            }
        }

        jsonBody.put("DisableHealingContent", !data.isHealingActive());

        addCommonParams(jsonBody);

        return jsonBody;
    }
    
    /**
     * Reads the record that onEntry stored; null when none was stored.
     */
    @Nullable
    public static MemoryRecord getEntry(@NonNull Bundle result) {
        return result.getParcelable(ENTRY_KEY);
    }
    
    @Override
    public void onEntry(@Nullable MemoryRecord r, int rc, Bundle result) {
        // A null record leaves the result untouched, so no success status is set either.
        if (r != null) {
            result.putParcelable(ENTRY_KEY, r);
            Status.SUCCESS.setStatus(result, rc);
        }
    }

    /**
     * Insert and update responses carry a user object, and the sent record is used to find the
     * matching one among that user's memory records; delete skips parsing and returns the sent
     * record.
     */
    @Override
    public MemoryRecord onReadEntry(JsonReader reader, Bundle extraBundle) throws JSONException, IOException {
        final MemoryRecord entryCopy = getEntry();
        MemoryRecord entry;
        switch (getAction()) {
            case ACTION_INSERT_MEMORY:
            case ACTION_UPDATE_PREGNANCY:
            case ACTION_UPDATE_MEMORY:
                BadRequestHandler badRequestHandler = getBadRequestHandler();
                User user = UserJsonParser.readUser(reader, badRequestHandler, new LinkedHashMap<>());
                if (!badRequestHandler.hasError()) {
                    entry = UserInsertHelper.find(entryCopy, user.getMemoryRecords());
                } else {
                    // Parse errors collected by the handler are passed to throwException together
                    // with HTTP_OK.
                    throwException("MemoryRecordV2ServerActionCommand", HttpURLConnection.HTTP_OK, badRequestHandler);
                    entry = null;
                }
                break;
            case ACTION_DELETE_MEMORY:
                entry = entryCopy;
                break;
            default:
                throw new IllegalArgumentException("Unable to perform request for action: " + getAction());
        }
        // The returned record takes its local id and local child id from the sent record, whatever
        // the parsed record carried.
        entry.setLocalId(entryCopy.getLocalId());
        entry.setLocalChildId(entryCopy.getLocalChildId());
        return entry;
    }

    /**
     * Reads in the same order writeToParcel writes: superclass state, the action int, then the
     * entry.
     */
    public MemoryRecordV2ServerActionCommand(Parcel source) {
        super(source);
        action = source.readInt();
        entry = (MemoryRecord) source.readParcelable(MemoryRecord.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(action);
        parcel.writeParcelable(entry, flags);
    }

    @Override
    public int hashCode() {
        // Equality and hash both cover superclass state, action and entry, so two commands for the
        // same record and action compare equal.
        return ObjectsCompat.hash(super.hashCode(), action, entry);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        MemoryRecordV2ServerActionCommand that = (MemoryRecordV2ServerActionCommand) o;

        return action == that.action && ObjectsCompat.equals(entry, that.entry);
    }
}
