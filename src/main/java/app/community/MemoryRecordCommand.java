/*
 * Sends one MemoryRecord change to the user service for an account and reads back the server's
 * copy. action selects the request. 1 POSTs to the child's memory path and 4 PUTs to it. 2 PUTs to
 * the pregnancy path. 8 DELETEs the memory path. Any other action throws IllegalArgumentException.
 * Actions 4 and 8 stop with RequestInterruptedException when the record has no server uid.
 * parseBody finds the matching record in the returned user's pregnancies and copies the local ids
 * onto it, and onSuccess stores that record under EXTRA_ENTRY.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import app.ads2.MemoryRecord;
import app.ads2.Pregnancy;
import app.bridge.status.ResultStatus;
import app.error.MappingUtils;
import app.network2.NetworkMonitor;

import com.zennezo.net.commands.MemoryRecordsMatcher;
import com.zennezo.net.commands.RequestInterruptedException;
import com.zennezo.utils.ParcelWebUriUtils;

import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

public final class MemoryRecordCommand extends AccountScopedKey {

    /**
     * The result key is built from the class name, so it stays unique to this command.
     */
    public static final String EXTRA_ENTRY = MemoryRecordCommand.class.getName() + ".ENTRY";

    public final int action;

    public final MemoryRecord entry;

    public MemoryRecordCommand(Account account, String childUid, int action, MemoryRecord entry) {
        super(2, account, childUid);
        this.action = action;
        this.entry = entry;
    }

    public MemoryRecordCommand(Parcel in) {
        super(in);
        action = in.readInt();
        // The entry may be null here, because writeToParcel writes it as a nullable parcelable.
        entry = ParcelWebUriUtils.readNullableParcelable(
                in,
                MemoryRecord.class.getClassLoader(),
                MemoryRecord.class
        );
    }

    @Override
    public void buildUrl(Uri.Builder uri, Request.Builder requestBuilder) throws JSONException {
        // Every action starts from user/<key>. For example, action 1 yields
        // user/<key>/pregnancy/<pregnancyUid>/child/<childUid>/memory.
        uri.appendEncodedPath("user").appendPath(key);
        MemoryRecord entry = this.entry;
        switch (action) {
            case 1: {
                // Each check throws RequestInterruptedException when the record has a local child
                // id but the matching server uid is empty. The checks run before any uid is
                // appended to the path.
                requirePregnancyServerUid(entry);
                requireChildServerUid(entry);
                uri.appendPath("pregnancy").appendPath(entry.serverPregnancyUid).appendPath("child")
                        .appendPath(entry.serverChildUid).appendPath("memory");
                requestBuilder.post(buildRequestBody(entry));
                break;
            }
            // This request updates the pregnancy itself, so its body has only the buildJsonBody
            // fields and none of the memory fields.
            case 2: {
                requirePregnancyServerUid(entry);
                uri.appendPath("pregnancy").appendPath(entry.serverPregnancyUid);
                JSONObject json = buildJsonBody(entry);
                json.toString();
                requestBuilder.put(RequestBody.create(json.toString(), JsonCommand.JSON_TYPE));
                break;
            }
            case 4: {
                // With no server uid there is nothing on the server to update, so the request is
                // interrupted rather than sent.
                if (TextUtils.isEmpty(entry.serverUid)) {
                    throw new RequestInterruptedException("No need to perform request");
                }
                requirePregnancyServerUid(entry);
                requireChildServerUid(entry);
                uri.appendPath("pregnancy").appendPath(entry.serverPregnancyUid).appendPath("child")
                        .appendPath(entry.serverChildUid).appendPath("memory");
                requestBuilder.put(buildRequestBody(entry));
                break;
            }
            case 8: {
                if (TextUtils.isEmpty(entry.serverUid)) {
                    throw new RequestInterruptedException("No need to perform request");
                }
                requirePregnancyServerUid(entry);
                requireChildServerUid(entry);
                uri.appendPath("pregnancy").appendPath(entry.serverPregnancyUid).appendPath("child")
                        .appendPath(entry.serverChildUid).appendPath("memory");
                // DELETE is sent with an empty body.
                requestBuilder.method("DELETE", Util.EMPTY_REQUEST);
                break;
            }
            default:
                // Unknown actions, including -1, are rejected before any URL is set.
                throw new IllegalArgumentException(MappingUtils
                        .concatIntAndString(action, "Unable to perform request for action: "));
        }

        String urlString = uri.toString();
        // The URL is set only after the path is complete for the chosen action.
        requestBuilder.url(urlString);
    }

    @Override
    public void onSuccess(int page, Bundle outData, Object result) {
        MemoryRecord data = (MemoryRecord)result;
        // A null result leaves outData untouched, so no SUCCESS status is written. page is passed
        // as the status value.
        if (data != null) {
            outData.putParcelable(EXTRA_ENTRY, data);
            ResultStatus.SUCCESS.writeToBundle(page, outData);
        }
    }

    @Override
    public Object parseBody(JsonReader reader, Bundle outData) {
        MemoryRecord local = entry;
        switch (action) {
            case 1:
            case 2:
            case 4: {
                NetworkMonitor errors = createFieldParser();
                // The response is read as a user whose pregnancies hold the records; field
                // problems are collected in errors instead of being thrown at once.
                Pregnancy user = ResponseParsers.readUserV2(reader, errors, new LinkedHashMap<>());
                // Any collected error detail aborts parsing through throwParseError.
                if (errors.hasErrorDetail()) {
                    throwParseError("MemoryRecordV2ServerActionCommand", errors);
                    throw null;
                }

                // MemoryRecordsMatcher picks the server record that corresponds to the entry that
                // was sent.
                MemoryRecord result = UserSyncer.findMatch(
                        MemoryRecordsMatcher.class,
                        MemoryRecord.class,
                        local,
                        user.pregnancies
                );
                // The sent entry's local ids are copied onto the parsed record, so the result
                // carries both the server data and the local row ids.
                result.localId = local.localId;
                result.localChildId = local.localChildId;
                return result;
            }
            case 8:
                // Delete does not read the body; the sent entry is returned as the result.
                return local;
            default:
                throw new IllegalArgumentException(MappingUtils
                        .concatIntAndString(action, "Unable to perform request for action: "));
        }
    }

    public RequestBody buildRequestBody(MemoryRecord entry) throws JSONException {
        JSONObject json = buildJsonBody(entry);
        // Memory fields are added only when userMemoryReported is set. A dateToRemember of
        // Long.MIN_VALUE puts null, and org.json's put with a null value removes the key, so
        // DateToRemember is left out.
        if (entry.userMemoryReported) {
            json.put("Name", entry.name);
            long date = entry.dateToRemember;
            json.put(
                    "DateToRemember",
                    date != Long.MIN_VALUE ? Long.valueOf(date) : null
            );
            // The server field holds the inverse of memoryEnabled.
            json.put("Disabled", !entry.memoryEnabled);
        }
        addLeadSource(json);
        json.toString();
        return RequestBody.create(json.toString(), JsonCommand.JSON_TYPE);
    }

    public JSONObject buildJsonBody(MemoryRecord record) throws JSONException {
        JSONObject json = new JSONObject();
        // kind comes from the superclass; -1 means no Key field is written.
        int kind = this.kind;
        if (kind != -1) {
            json.put("Key", UserServiceEntryCommand.pathTypeToKey(kind));
        }
        // TimeOfLoss is written only when healing was reported and the time is not Long.MIN_VALUE.
        if (record.userHealingReported) {
            long timeOfLoss = record.timeOfLoss;
            if (timeOfLoss != Long.MIN_VALUE) {
                json.put("TimeOfLoss", timeOfLoss);
            }
        }
        // This field is always written, as the inverse of healingActive.
        json.put("DisableHealingContent", !record.healingActive);
        addLeadSource(json);
        return json;
    }

    public static void requirePregnancyServerUid(MemoryRecord entry) {
        // A record whose localChildId is -1 passes this check even if its pregnancy uid is empty.
        if (entry.localChildId != -1L
                && TextUtils.isEmpty(entry.serverPregnancyUid)) {
            throw new RequestInterruptedException("Pregnancy server uid is missing");
        }
    }

    public static void requireChildServerUid(MemoryRecord entry) {
        if (entry.localChildId != -1L
                && TextUtils.isEmpty(entry.serverChildUid)) {
            throw new RequestInterruptedException("Child server uid is missing");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        MemoryRecordCommand that = (MemoryRecordCommand) o;
        // Equality adds action and entry to the superclass state; hashCode uses the same fields.
        return action == that.action && Objects.equals(entry, that.entry);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), action, entry);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order must match the Parcel constructor: superclass state, action, then the nullable
        // entry.
        dest.writeInt(action);
        ParcelWebUriUtils.writeNullableParcelable(dest, entry, flags);
    }

    public static final Parcelable.Creator<MemoryRecordCommand> CREATOR
            = new TypedParcelCreator(19);

    /**
     * Gives log names for action codes. A code not listed, such as 3, yields "UNKNOWN[3]".
     */
    public static String actionName(int action) {
        String result;
        switch(action) {
            case -1:
                result = "INVALID_ACTION";
                break;
            case 8:
                result = "DELETE_MEMORY";
                break;
            case 1:
                result = "INSERT_MEMORY";
                break;
            case 4:
                result = "UPDATE_MEMORY";
                break;
            case 2:
                result = "UPDATE_PREGNANCY";
                break;
            default:
                result = "UNKNOWN[" + action + "]";
                break;
        }
        return result;
    }
}
