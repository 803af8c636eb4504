/*
 * Subscribes a user to one email list, or unsubscribes them, by POSTing ListNameId, IsActive and
 * lead-source fields to user/<uid>/subscription. The base class drives the exchange:
 * onBuildRequest builds the URL and the buildJSON body, onReadEntry turns the response JSON into
 * an EmailSubscriptionStatus, and onEntry puts that status into the result bundle under
 * EXTRA_DATA. Callers read the status back with getData.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.content.ContentUtils;
import com.zennezo.content.model.EmailSubscriptionStatus;
import com.zennezo.net.Status;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserEmailSubscriptionV2Command extends UserServiceV2EntryBaseCommand<EmailSubscriptionStatus> {

    /**
     * buildJSON sends IsActive true only for ACTION_SUBSCRIBE. Any other value, including
     * ACTION_UNSUBSCRIBE, sends false.
     */
    public static final int ACTION_UNSUBSCRIBE = 0;
    public static final int ACTION_SUBSCRIBE = 1;

    /**
     * The IntDef has source retention, so it only lets lint check action arguments. Nothing checks
     * the value at runtime, including the constructor.
     */
    @IntDef({
            ACTION_UNSUBSCRIBE,
            ACTION_SUBSCRIBE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
    }

    public static final String TAG = ChangeUserEmailSubscriptionV2Command.class.getSimpleName();

    /**
     * Key used by onEntry to store the parsed status and by getData to read it.
     */
    public static final String EXTRA_DATA = TAG + ".DATA";

    public final String userUid;
    public final String listNameId;
    public final int action;

    public ChangeUserEmailSubscriptionV2Command(@Nullable Account account,
                                                @NonNull String userUid,
                                                @NonNull String listNameId,
                                                int action) {
        super(account);
        this.userUid = userUid;
        this.listNameId = listNameId;
        this.action = action;
    }

    @Nullable
    public static EmailSubscriptionStatus getData(@Nullable Bundle extras) {
        // Returns null for a null bundle or when no status was stored.
        return extras == null ? null : extras.getParcelable(EXTRA_DATA);
    }

    @Override
    public int getUserPathType() {
        return -1;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ChangeUserEmailSubscriptionV2Command command = (ChangeUserEmailSubscriptionV2Command) o;

        if (action != command.action) return false;
        if (!ObjectsCompat.equals(userUid, command.userUid)) return false;
        return ObjectsCompat.equals(listNameId, command.listNameId);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, together with the superclass hash.
        return ObjectsCompat.hash(super.hashCode(), userUid, listNameId, action);
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder builder,
                               @NonNull Request.Builder requestBuilder) throws JSONException {
        Uri.Builder uriBuild = builder.appendPath("user");
        // appendEncodedPath inserts userUid without escaping, while appendPath encodes the fixed
        // segments, so the uid must already be a valid path segment. For uid "abc" the path ends
        // in user/abc/subscription.
        uriBuild = uriBuild.appendEncodedPath(userUid);
        uriBuild = uriBuild.appendPath("subscription");
        String url = uriBuild.toString();
        requestBuilder.url(url);
        JSONObject json = buildJSON();
        requestBuilder.post(RequestBody.create(json.toString(), JSONServiceCommand.MEDIA_TYPE_JSON));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(userUid);
        dest.writeString(listNameId);
        dest.writeInt(action);
    }

    @Override
    public void onEntry(@Nullable EmailSubscriptionStatus subscriptionStatus,
                        int statusCode,
                        Bundle out) {
        // The status may be null, yet the bundle is still marked SUCCESS with the code passed in.
        out.putParcelable(EXTRA_DATA, subscriptionStatus);
        Status.SUCCESS.setStatus(out, statusCode);
    }

    @Override
    public EmailSubscriptionStatus onReadEntry(JsonReader reader,
                                               Bundle out) throws JSONException, IOException {
        EmailSubscriptionStatus emailSubscriptionStatus = new EmailSubscriptionStatus();
        // The body must be a JSON object. Only "Subscriptions" is read and every other key is
        // skipped, so a body without it returns an empty status object.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "Subscriptions":
                    parseSubscriptions(reader, emailSubscriptionStatus);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return emailSubscriptionStatus;
    }

    /**
     * Expects an object keyed by list id, where each value is an object with an optional
     * "IsActive". For example, {"news":{"IsActive":true},"promo":{}} records news as true and
     * promo as false, because promo has no IsActive and keeps the starting value false.
     */
    public static void parseSubscriptions(@NonNull JsonReader reader,
                                          EmailSubscriptionStatus emailSubscriptionStatus)
            throws JSONException, IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String listId = reader.nextName();
            boolean isActive = false;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case "IsActive":
                        isActive = ContentUtils.optBoolean(reader, isActive);
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            // Each list id is recorded only after its inner object is fully consumed, which keeps
            // the reader lined up on the next key.
            emailSubscriptionStatus.putStatus(listId, isActive);
        }
        reader.endObject();
    }

    public JSONObject buildJSON() throws JSONException, CommandExecutionException {
        JSONObject data = new JSONObject();
        data.put("ListNameId", listNameId);
        data.put("IsActive", action == ACTION_SUBSCRIBE);
        // The lead-source fields are added to the same object after ListNameId and IsActive are
        // set.
        addLeadSource(data);
        return data;
    }

    /**
     * Reads the superclass state first, then the three fields in the order writeToParcel wrote
     * them.
     */
    public ChangeUserEmailSubscriptionV2Command(@NonNull Parcel in) {
        super(in);
        this.userUid = in.readString();
        this.listNameId = in.readString();
        this.action = in.readInt();
    }

    public static final Parcelable.Creator<ChangeUserEmailSubscriptionV2Command> CREATOR =
            new Parcelable.Creator<ChangeUserEmailSubscriptionV2Command>() {
                public ChangeUserEmailSubscriptionV2Command createFromParcel(Parcel source) {
                    return new ChangeUserEmailSubscriptionV2Command(source);
                }

                public ChangeUserEmailSubscriptionV2Command[] newArray(int size) {
                    return new ChangeUserEmailSubscriptionV2Command[size];
                }
            };
}
