/*
 * Turns one email list on or off for a user. buildUrl posts a JSON body to
 * user/{userId}/subscription, and parseBody reads the Subscriptions object of the reply into an
 * EmailSubscriptionStatus that maps each list key to its IsActive flag. onSuccess then stores that
 * status under EXTRA_DATA and marks the request successful. The command survives parceling because
 * it writes userId, listNameId and activeValue after the base fields and reads them back in the
 * same order.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import app.ads2.EmailSubscriptionStatus;
import app.bridge.status.ResultStatus;
import app.sync2.ProviderUtils;

import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class SubscriptionCommand extends UserServiceEntryCommand {
    public static final String EXTRA_DATA = SubscriptionCommand.class.getSimpleName() + ".DATA";

    public final String listNameId;
    /**
     * Only the value 1 counts as active. Any other number sends IsActive false and leaves out the
     * consents.
     */
    public final int activeValue;
    public final String userId;

    public static final Parcelable.Creator<SubscriptionCommand> CREATOR =
            new CommandParcelCreator(7);

    public SubscriptionCommand(Account account, String userId, String listNameId,
            int activeValue) {
        super(account);
        this.userId = userId;
        this.listNameId = listNameId;
        this.activeValue = activeValue;
    }

    public SubscriptionCommand(Parcel in) {
        super(in);
        userId = in.readString();
        listNameId = in.readString();
        activeValue = in.readInt();
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder requestBuilder)
            throws JSONException {
        Uri.Builder subscribeUri = builder.appendPath("user")
                .appendEncodedPath(userId)
                .appendPath("subscription");
        requestBuilder.url(subscribeUri.toString());

        JSONObject bodyJson = new JSONObject();
        bodyJson.put("ListNameId", listNameId);
        // Example: activeValue 1 gives ListNameId, IsActive true, the lead source and the
        // consents. Value 0 gives IsActive false with only the lead source added.
        bodyJson.put("IsActive", activeValue == 1);
        addLeadSource(bodyJson);
        // Consents are attached only when subscribing, never when unsubscribing.
        if (activeValue == 1) {
            addConsents(bodyJson);
        }
        requestBuilder.post(RequestBody.create(bodyJson.toString(), JsonCommand.JSON_TYPE));

        bodyJson.toString();
    }

    @Override
    public final void onSuccess(int requestId, Bundle extras, Object data) {
        final EmailSubscriptionStatus result = (EmailSubscriptionStatus)data;
        extras.putParcelable(EXTRA_DATA, result);
        ResultStatus.SUCCESS.writeToBundle(requestId, extras);
    }

    @Override
    public final Object parseBody(JsonReader reader, Bundle extras) throws IOException {
        final EmailSubscriptionStatus result = new EmailSubscriptionStatus();
        reader.beginObject();
        // Top-level keys other than Subscriptions are skipped whole, and inside each list object
        // every field but IsActive is skipped.
        while (reader.hasNext()) {
            final String name = reader.nextName();
            switch (name) {
                case "Subscriptions": {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        final String key = reader.nextName();
                        reader.beginObject();
                        // isActive starts at false for every list, so a list entry without an
                        // IsActive field is stored as false.
                        boolean isActive = false;
                        while (reader.hasNext()) {
                            final String name1 = reader.nextName();
                            switch (name1) {
                                case "IsActive": {
                                    isActive = ProviderUtils.readBoolean(reader, isActive);
                                    break;
                                }
                                default: {
                                    reader.skipValue();
                                }
                            }
                        }
                        Boolean status = isActive;
                        // The list object is closed before its status is recorded, which leaves
                        // the reader positioned at the next list key.
                        reader.endObject();
                        result.statuses.put(key, status);
                    }
                    reader.endObject();
                    break;
                }
                default: {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        return result;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final SubscriptionCommand that = (SubscriptionCommand) o;
        // Equality covers the base fields plus all three request fields, and hashCode hashes the
        // same set, so equal commands hash alike.
        return activeValue == that.activeValue &&
                Objects.equals(userId, that.userId) &&
                Objects.equals(listNameId, that.listNameId);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(super.hashCode(), userId, listNameId, activeValue);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Base fields first, then userId, listNameId and activeValue. This must match the read
        // order in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(userId);
        dest.writeString(listNameId);
        dest.writeInt(activeValue);
    }
}
