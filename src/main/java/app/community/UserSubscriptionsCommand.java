/*
 * Fetches a user's email subscription states for an account-scoped key and returns them as an
 * EmailSubscriptionStatus. buildUrl requests the user path for the key, and parseBody walks the
 * JSON by hand. onSuccess stores the result under USER_DATA_KEY and writes SUCCESS. The class adds
 * no state beyond the superclass.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import app.ads2.EmailSubscriptionStatus;
import app.bridge.status.ResultStatus;
import app.sync2.ProviderUtils;

import java.io.IOException;
import okhttp3.Request;

public final class UserSubscriptionsCommand extends AccountScopedKey {

    public static final String USER_DATA_KEY = UserSubscriptionsCommand.class.getName() + ".DATA";
    public static final Parcelable.Creator<UserSubscriptionsCommand> CREATOR = new TypedParcelCreator(11);

    public UserSubscriptionsCommand(int userKeyType, Account userAccount, String userKey) {
        super(userKeyType, userAccount, userKey);
    }

    public UserSubscriptionsCommand(@NonNull Parcel in) {
        super(in);
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder rb) {
        builder.appendPath("user")
                .appendPath(key);
        addKeyParam(builder);
        rb.url(builder.toString());
    }

    @Override
    public final void onSuccess(int resultCode, Bundle out, @NonNull Object body) {
        EmailSubscriptionStatus subscriptionStatus = (EmailSubscriptionStatus) body;
        out.putParcelable(USER_DATA_KEY, subscriptionStatus);
        ResultStatus.SUCCESS.writeToBundle(resultCode, out);
    }

    @Override
    public final Object parseBody(@NonNull JsonReader reader, @NonNull Bundle bundle) throws IOException {
        EmailSubscriptionStatus status = new EmailSubscriptionStatus();
        // Expected shape: {"Subscriptions": {"name": {"IsActive": true}}}; every other field at
        // each level is skipped.
        reader.beginObject();

        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Subscriptions":
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String key = reader.nextName();
                        // A subscription object without IsActive still gets an entry, with the
                        // value false.
                        boolean value = false;
                        reader.beginObject();
                        while (reader.hasNext()) {
                            switch (reader.nextName()) {
                                case "IsActive":
                                    value = ProviderUtils.readBoolean(reader, value);
                                    break;
                                default:
                                    reader.skipValue();
                            }
                        }
                        reader.endObject();
                        status.statuses.put(key, value);
                    }
                    reader.endObject();
                    break;
                default:
                    reader.skipValue();
            }
        }

        reader.endObject();

        return status;
    }
}
