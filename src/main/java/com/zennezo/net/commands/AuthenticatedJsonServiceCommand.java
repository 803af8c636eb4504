/*
 * Base for JSON service commands that act for an account and send authenticated requests. The
 * account is the only state carried through the Parcel, and it alone decides equality. The
 * authenticator comes from the subclass's getAuthenticator on first use and is then cached.
 * onBuildHttpRequest is final, so every request is built by the subclass first and only then given
 * the auth token. onPrepareHttpClient runs the superclass's client setup and then lets the
 * authenticator adjust the client.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.net.commands.auth.ServiceCommandAuthenticator;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;

abstract public class AuthenticatedJsonServiceCommand extends JSONServiceCommand {

    @Nullable
    public final Account account;
    /**
     * Not written to the Parcel, so after unparcelling it is null and is created again on first
     * use.
     */
    public ServiceCommandAuthenticator authenticator;

    public AuthenticatedJsonServiceCommand(@Nullable Account account) {
        this.account = account;
    }

    /**
     * Reads exactly the single value that writeToParcel writes, so a subclass must read its own
     * fields after calling this constructor.
     */
    public AuthenticatedJsonServiceCommand(@NonNull Parcel src) {
        this((Account) src.readParcelable(Account.class.getClassLoader()));
    }

    /**
     * Two commands of the same class are equal whenever their accounts are equal, even if their
     * other fields differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AuthenticatedJsonServiceCommand that = (AuthenticatedJsonServiceCommand) o;
        return ObjectsCompat.equals(account, that.account);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(account);
    }

    public final Account getAccount() {
        return account;
    }

    /**
     * Creates the authenticator on first call and returns the same instance afterwards. This is
     * not synchronized.
     */
    public final ServiceCommandAuthenticator obtainAuthenticator() {
        if (authenticator == null) {
            authenticator = getAuthenticator();
        }
        return authenticator;
    }

    @NonNull
    abstract public ServiceCommandAuthenticator getAuthenticator();

    /**
     * The token is added after the subclass has set the URL, method and body, so the authenticator
     * sees a fully built request.
     */
    @Override
    public final void onBuildHttpRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) throws JSONException {
        onBuildRequest(uriBuilder, requestBuilder);
        addAuthToken(getContext(), requestBuilder);
    }

    public abstract void onBuildRequest(@NonNull Uri.Builder uriBuilder, @NonNull Request.Builder requestBuilder) throws JSONException;

    @Override
    public OkHttpClient onPrepareHttpClient(@NonNull OkHttpClient httpClient) {
        // The superclass prepares the client first, and its result is then given to the
        // authenticator.
        return obtainAuthenticator().onPrepareHttpClient(getContext(), super.onPrepareHttpClient(httpClient));
    }

    /**
     * Writes only the account. Subclasses call this first and then append their own fields,
     * matching the read order of the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(account, flags);
    }

    public final void addAuthToken(@NonNull Context context, @NonNull Request.Builder request) {
        obtainAuthenticator().addAuthToken(context, request);
    }
}
