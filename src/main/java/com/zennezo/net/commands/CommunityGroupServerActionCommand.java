/*
 * Joins or leaves a community group through a POST to "Community/api/v1/groups/join" or
 * "Community/api/v1/groups/leave". The action int packs the operation into its low two bits and
 * uses bit 0x4 to pick a due-date body over a group body. getAction and usesDueDate decode it, and
 * request building, response handling and logging all branch on them. For a join, the JSON reply
 * is scanned for a "Message" field that decides between not-found error, success and pending. A
 * leave is marked as success, not pending, without its body being read. Fields are parceled in the
 * order action, group, dueDate.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.GroupTypeUtils;
import com.zennezo.net.Status;
import com.zennezo.utils.IOUtils;
import com.zennezo.utils.log.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityGroupServerActionCommand extends CommunityJSONServiceCommand {

    public static final String LOG_TAG =
            Log.buildLogTag(CommunityGroupServerActionCommand.class);

    /**
     * Result's Bundle extra - pending status.
     */
    public static final String EXTRAS_IS_PENDING = LOG_TAG + ".IS_PENDING";

    /**
     * Keeps the low two bits, which hold the operation, and drops flag bits such as
     * FLAG_USES_DUE_DATE.
     */
    private static final int MASK_ACTION = 0x3;

    public static final int ACTION_JOIN = 0;
    public static final int ACTION_LEAVE = 1;

    public static final int FLAG_USES_DUE_DATE = 0x4;

    /**
     * The group is null here because the due-date flag makes onBuildBody use buildDueDateBody. The
     * combined value is 0 | 4 = 4, for which getAction gives 0 (join) and usesDueDate gives true.
     */
    public static ServiceCommand joinDueDateGroup(@NonNull Account account, long dueDate) {
        return new CommunityGroupServerActionCommand(account, ACTION_JOIN | FLAG_USES_DUE_DATE, null, dueDate);
    }

    /**
     * For example, ACTION_LEAVE | FLAG_USES_DUE_DATE = 5, and 5 & 3 = 1, which is ACTION_LEAVE.
     */
    public static int getAction(int action) {
        return action & MASK_ACTION;
    }

    public static boolean usesDueDate(int action) {
        return (action & FLAG_USES_DUE_DATE) != 0;
    }

    public final int action;
    /**
     * Must be non-null whenever the due-date flag is clear, because buildGroupBody calls
     * group.getGuid() on it.
     */
    public final Group group;
    /**
     * Formatted by SimpleDateFormat, which reads a Long as milliseconds since the epoch.
     * Long.MIN_VALUE is rejected in buildDueDateBody.
     */
    public final long dueDate;

    public CommunityGroupServerActionCommand(@NonNull Account account,
                                             int action,
                                             @Nullable Group group,
                                             long dueDate) {
        super(account);
        this.action = action;
        this.group = group;
        this.dueDate = dueDate;
    }

    public @NonNull String onBuildBody(@NonNull Context context)
            throws JSONException {
        return usesDueDate(action) ? buildDueDateBody(dueDate) : buildGroupBody(group);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder)
            throws JSONException {

        Context context = getContext();
        // Any masked value other than ACTION_JOIN, including 2 and 3, builds the "leave" path.
        String url = uriBuilder.appendEncodedPath("Community/api/v1/groups")
                .appendEncodedPath(getAction(action) == ACTION_JOIN
                        ? "join"
                        : "leave")
                .toString();
        requestBuilder.url(url);
        String json = onBuildBody(context);
        requestBuilder.post(RequestBody.create(json, JSONServiceCommand.MEDIA_TYPE_JSON));
    }

    @Override
    public void onProcessHttpResponse(int responseCode,
                                      @NonNull Response response,
                                      @NonNull ResponseBody body,
                                      @NonNull Bundle result)
            throws JSONException, IOException {

        if (getAction(action) == ACTION_JOIN) {
            JsonReader reader = null;
            // Defaults to an empty string, so a reply without a "Message" field counts as pending,
            // because "" does not start with "Success".
            String message = "";
            try {
                reader = JSONServiceCommand.getJsonReader(body);
                reader.beginObject();
                while (reader.hasNext()) {
                    // Keys other than "Message" are skipped, so extra fields in the reply do not
                    // disturb the parse.
                    switch (reader.nextName()) {
                        default:
                            reader.skipValue();
                            break;
                        case "Message":
                            message = ContentUtils.optString(reader, "");
                            break;
                    }
                }
                reader.endObject();
            } catch (IllegalStateException | AssertionError ex) {
                logException("Unable to " + (
                                getAction(action) == ACTION_JOIN ? "join " : "leave ") +
                                ((usesDueDate(action)) ? "due date group"
                                        : " group = " + group),
                        ex);
                Status.ERROR.setStatus(result, 500);
                return;
            } finally {
                // Runs on every path, including the early return from the catch, so the reader
                // over the response body is always closed.
                IOUtils.closeQuietly(reader);
            }
            // The comparison ignores case. A match produces ERROR 404 even though the HTTP call
            // itself returned normally.
            if (message.equalsIgnoreCase("No such group found")) {
                final String logMessage =
                        "Group not found. " + "Action = " +
                                (getAction(action) == ACTION_JOIN ? "join, " : "leave, ") +
                                (usesDueDate(action) ?
                                        " due date group = " +
                                                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                                                        .format(dueDate) : " group = " + group);
                logException(logMessage,
                        new CommandExecutionException(logMessage));
                onError(result, 404);
                return;
            }
            // A message starting with "Success" means the join is done, so pending is false. Any
            // other text, including an empty one, sets pending to true.
            onSuccess(!message.startsWith("Success"), result, responseCode);
        } else {
            // A leave never reads the body and is never reported as pending.
            onSuccess(false, result, responseCode);
        }
    }

    public void onSuccess(boolean pending, Bundle result, int responseCode) {
        result.putBoolean(EXTRAS_IS_PENDING, pending);
        Status.SUCCESS.setStatus(result, responseCode);
    }

    public void onError(Bundle result, int responseCode) {
        Status.ERROR.setStatus(result, responseCode);
    }

    public final String buildDueDateBody(long dueDate)
            throws JSONException {
        // Long.MIN_VALUE acts as the marker for "no due date" and aborts request building with
        // CommandExecutionException.
        if (dueDate == Long.MIN_VALUE) {
            throw new CommandExecutionException("Invalid due date: " + dueDate);
        }
        JSONObject jo = new JSONObject();

        // A fresh formatter is created on each call because SimpleDateFormat instances are not
        // safe to share across threads. The pattern ends in a numeric zone offset from the
        // device's default time zone.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

        jo.put("DueDate", mDateFormat.format(dueDate));

        return jo.toString();
    }

    public final String buildGroupBody(@NonNull Group group)
            throws JSONException {
        JSONObject jo = new JSONObject();

        jo.put("GroupId", group.getGuid());
        // The content type is converted to the server's group-type string, and the guid is sent as
        // GroupId.
        jo.put("GroupType",
                GroupTypeUtils.toAPIType(group.getContentType()));

        return jo.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(action);
        // writeParcelable accepts a null group, which is the case for due-date joins.
        dest.writeParcelable(group, flags);
        dest.writeLong(dueDate);
    }

    public CommunityGroupServerActionCommand(Parcel in) {
        super(in);
        action = in.readInt();
        // Group's class loader is needed so that readParcelable can find Group's creator.
        group = in.readParcelable(Group.class.getClassLoader());
        dueDate = in.readLong();
    }

    @Override
    public boolean allowSkippedUser() {
        return false;
    }

    public static final Parcelable.Creator<CommunityGroupServerActionCommand> CREATOR = new Parcelable.Creator<CommunityGroupServerActionCommand>() {
        @Override
        public CommunityGroupServerActionCommand createFromParcel(Parcel source) {
            return new CommunityGroupServerActionCommand(source);
        }

        @Override
        public CommunityGroupServerActionCommand[] newArray(int size) {
            return new CommunityGroupServerActionCommand[size];
        }
    };
}
