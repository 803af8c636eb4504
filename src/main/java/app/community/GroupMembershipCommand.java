/*
 * Joins or leaves a community group, or a due-date group chosen by date, for an account. buildUrl
 * picks the endpoint and the JSON body from the flag bits. processJsonResponse reads the server's
 * Message only when the action is zero, and uses it to report a not-found error or whether the
 * membership is still pending. The pending answer goes into the result bundle under
 * EXTRA_IS_PENDING, next to the result status.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import app.bridge.status.ResultStatus;
import app.error.MappingUtils;
import app.feed.model.Group2;
import app.log.CrashLog;
import app.sync2.ProviderUtils;
import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.ParcelWebUriUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class GroupMembershipCommand extends AccountCommand {
    public static final Parcelable.Creator<GroupMembershipCommand> CREATOR;
    /**
     * Bundle key: the name returned by CrashLog.getClassName for this class, followed by
     * .IS_PENDING.
     */
    public static final String EXTRA_IS_PENDING;
    /**
     * Epoch milliseconds, used only in the due-date form. buildUrl rejects Long.MIN_VALUE.
     */
    public final long dueDate;
    /**
     * The low two bits choose the action, zero for join and anything else for leave. The bit with
     * value 4 selects the due-date form. Example: 5 means leave by due date.
     */
    public final int flags;
    public final Group2 group;

    static {
        String className = CrashLog.getClassName(GroupMembershipCommand.class);
        EXTRA_IS_PENDING = ".IS_PENDING".length() != 0 ? className.concat(".IS_PENDING") : new String(className);
        CREATOR = new CommandParcelCreator(17);
    }

    public GroupMembershipCommand(Parcel parcel) {
        super(parcel);
        this.flags = parcel.readInt();
        this.group = ParcelWebUriUtils.readNullableParcelable(parcel, Group2.class.getClassLoader(), Group2.class);
        this.dueDate = parcel.readLong();
    }

    public GroupMembershipCommand(Account account, int flags, Group2 group, long dueDate) {
        super(account);
        this.flags = flags;
        this.group = group;
        this.dueDate = dueDate;
    }

    @Override
    public final void processJsonResponse(int statusCode, Response httpRequest, ResponseBody httpResponse, Bundle bundle) throws IOException {
        Group2 group = this.group;
        int flags = this.flags;
        // Only a zero action reads the body. Every other action skips parsing and is reported as
        // not pending.
        int action = flags & 3;
        String pendingKey = EXTRA_IS_PENDING;
        if (action == 0) {
            JsonReader jsonReader = null;
            String message = "";
            try {
                jsonReader = JsonCommand.openJsonReader(httpResponse);
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    if (jsonReader.nextName().equals("Message")) {
                        // Only the Message field is kept and every other field is skipped. A
                        // missing Message leaves the empty string.
                        message = ProviderUtils.readString(jsonReader, "");
                    } else {
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
            } catch (IllegalStateException | AssertionError e) {
                logFailure("Unable to " + (action != 0 ? "leave " : "join ") + ((flags & 4) != 0 ? "due date group" : " group = " + group), e);
                ResultStatus.ERROR.writeToBundle(500, bundle);
                return;
            } finally {
                CommonUtils.closeQuietly(jsonReader);
            }
            // The match ignores case. The logged text names the action and either the group or the
            // due date, formatted as yyyy-MM-dd'T'HH:mm:ssZ in the device time zone, and the
            // result is a 404 error.
            if (message.equalsIgnoreCase("No such group found")) {
                String prefix = "Group not found. Action = ";
                if (action != 0) {
                    prefix = "Group not found. Action = ".length() != 0 ? "Group not found. Action = ".concat("leave, ") : new String("Group not found. Action = ");
                } else {
                    prefix = prefix.length() != 0 ? prefix.concat("join, ") : new String(prefix);
                }
                String detail = (flags & 4) != 0 ? " due date group = " + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(Long.valueOf(this.dueDate)) : " group = " + group;
                String errorMessage = detail.length() != 0 ? prefix.concat(detail) : new String(prefix);
                logFailure(errorMessage, new CommandExecutionException(errorMessage));
                ResultStatus.ERROR.writeToBundle(404, bundle);
                return;
            }
            // A join counts as pending unless Message starts with Success, case-sensitively, so an
            // empty Message reports pending.
            bundle.putBoolean(pendingKey, !message.startsWith("Success"));
            ResultStatus.SUCCESS.writeToBundle(statusCode, bundle);
            return;
        }
        // Actions other than join are reported as complete, whatever the body holds.
        bundle.putBoolean(pendingKey, false);
        ResultStatus.SUCCESS.writeToBundle(statusCode, bundle);
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder requestBuilder) throws JSONException {
        int flags = this.flags;
        // Example: flags 0 posts to Community/api/v1/groups/join, and flags 1 or 5 post to
        // Community/api/v1/groups/leave.
        requestBuilder.url(builder.appendEncodedPath("Community/api/v1/groups").appendEncodedPath((flags & 3) == 0 ? "join" : "leave").toString());
        String body;
        if ((flags & 4) != 0) {
            long dueDate = this.dueDate;
            // Long.MIN_VALUE is rejected with CommandExecutionException before any body is built.
            if (dueDate != Long.MIN_VALUE) {
                JSONObject jsonObject = new JSONObject();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
                // The due date is sent as a local-time string with a numeric zone offset.
                jsonObject.put("DueDate", dateFormat.format(Long.valueOf(dueDate)));
                body = jsonObject.toString();
            } else {
                throw new CommandExecutionException(MappingUtils.concatLongAndString(dueDate, "Invalid due date: "));
            }
        } else {
            // Without bit 4 the body names the group by its id and its group type name, so group
            // must be set in this case.
            JSONObject groupJson = new JSONObject();
            Group2 group = this.group;
            groupJson.put("GroupId", group.groupId);
            groupJson.put("GroupType", app.consent2.CommonUtils.groupTypeName(group.groupType));
            body = groupJson.toString();
        }
        requestBuilder.post(RequestBody.create(body, JsonCommand.JSON_TYPE));
    }

    @Override
    public final boolean isArchivable() {
        return false;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int parcelFlags) {
        super.writeToParcel(parcel, parcelFlags);
        parcel.writeInt(this.flags);
        // The write order matches the Parcel constructor: flags, then the nullable group, then the
        // due date.
        ParcelWebUriUtils.writeNullableParcelable(parcel, this.group, parcelFlags);
        parcel.writeLong(this.dueDate);
    }
}
