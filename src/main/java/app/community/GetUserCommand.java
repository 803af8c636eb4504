/*
 * Fetches one user record over the network for an account-scoped key and returns it in the result
 * bundle as a Pregnancy object. buildUrl forms the request path from the key. parseBody reads the
 * JSON and collects subscriptions into a fresh map. onSuccess then hands the parsed object to
 * deliverUser, which writes SUCCESS or ERROR. When userId is set, createHandler replaces the
 * inherited handler with a composite authenticator, and userId travels through the parcel after
 * the superclass state.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;

import app.ads2.Pregnancy;
import app.analytics.events.DelegatingHandler;
import app.bridge.status.ResultStatus;
import app.helpers.ConfigHelpers;
import app.hooks.CompositeAuthenticator;
import app.hooks.Hook;
import app.hooks.TokenAuthenticator;
import app.hooks.CustomWteAuthenticator;
import app.network2.NetworkMonitor;

import java.util.LinkedHashMap;
import okhttp3.Request;

public class GetUserCommand extends AccountScopedKey {

    /**
     * Bundle key under which deliverUser stores the parsed user; it is built from a fixed prefix,
     * not from this class's name.
     */
    public static final String USER_KEY = "GetUserV2Command" + ".USER";

    public static final Parcelable.Creator<GetUserCommand> CREATOR = new TypedParcelCreator(15);

    public String userId;
    /**
     * Replaced with a new map on every parseBody call, never merged, and not written by
     * writeToParcel.
     */
    public LinkedHashMap<String, String> subscriptions;

    public GetUserCommand(int userKeyType, Account userAccount, String userKey) {
        super(userKeyType, userAccount, userKey);
    }

    public GetUserCommand(@NonNull Parcel in) {
        super(in);
        // Must be read in the order writeToParcel writes: superclass state first, then userId.
        this.userId = in.readString();
    }

    @Override
    public final Hook createHandler() {
        String userId = this.userId;
        // A null or empty userId falls back to the superclass handler; otherwise the userId
        // authenticator is combined with a decoder chain wrapping this command.
        if (!TextUtils.isEmpty(userId)) {
            TokenAuthenticator[] authenticators = {
                    new CustomWteAuthenticator(userId),
                    (TokenAuthenticator) ConfigHelpers.buildDecoderChain(2,
                            new DelegatingHandler(this, 19)
                    )
            };
            return new CompositeAuthenticator(authenticators);
        }
        return super.createHandler();
    }

    @Override
    public final void buildUrl(Uri.Builder builder, Request.Builder rb) {
        // For key abc the path gains /user/abc before addKeyParam runs on the same builder.
        builder.appendPath("user")
                .appendPath(key);
        addKeyParam(builder);
        rb.url(builder.toString());
    }

    @Override
    public void onSuccess(int resultCode, Bundle out, @NonNull Object data) {
        deliverUser((Pregnancy) data, resultCode, out);
    }

    @Override
    public final Object parseBody(JsonReader reader, Bundle out) {
        NetworkMonitor networkMonitor = createFieldParser();
        subscriptions = new LinkedHashMap<>();
        Pregnancy pregnancy = ResponseParsers.readUserV2(reader, networkMonitor, subscriptions);
        // Any error detail the parser recorded goes to throwParseError instead of returning a
        // partial user.
        if (networkMonitor.hasErrorDetail()) {
            throwParseError("GetUserV2Command", networkMonitor);
        }
        return pregnancy;
    }

    public void deliverUser(Pregnancy user, int resultCode, Bundle out) {
        // A null user counts as failure: ERROR is written and nothing is stored under USER_KEY.
        if (user != null) {
            out.putParcelable(USER_KEY, user);
            ResultStatus.SUCCESS.writeToBundle(resultCode, out);
        }
        else {
            ResultStatus.ERROR.writeToBundle(resultCode, out);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.userId);
    }
}
