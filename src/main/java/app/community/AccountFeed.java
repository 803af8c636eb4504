/*
 * Base for account-scoped JSON commands. It carries an Account and builds a Hook through
 * createHandler, unless one is already assigned. That hook adjusts the HTTP client and also each
 * request after the subclass has written its URL. Subclasses supply only createHandler and
 * buildUrl, and the Account is parceled as a nullable value.
 */
package app.community;

import android.accounts.Account;
import android.net.Uri;
import android.os.Parcel;

import java.util.Objects;

import org.json.JSONException;

import app.hooks.Hook;
import com.zennezo.utils.ParcelWebUriUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public abstract class AccountFeed extends JsonCommand {
    public final Account account;
    public Hook handler;

    public AccountFeed(Account account) {
        this.account = account;
    }
    public AccountFeed(Parcel source) {
        this(ParcelWebUriUtils.readNullableParcelable(source, Account.class.getClassLoader(), Account.class));
    }

    @Override
    public OkHttpClient configureClient(OkHttpClient builder) {
        // Whichever of configureClient or appendJsonParams runs first creates the hook, and later
        // calls reuse it.
        if (handler == null) {
            handler = createHandler();
        }
        return handler.transform(context, builder);
    }

    @Override
    public final void appendJsonParams(Uri.Builder commandUri, Request.Builder builder) throws JSONException {
        // The URL is written before the hook's prepare step, so the hook sees a builder that
        // already has it.
        buildUrl(commandUri, builder);
        if (handler == null) {
            handler = createHandler();
        }
        handler.prepare(context, builder);
    }

    public abstract Hook createHandler();
    public abstract void buildUrl(Uri.Builder commandUri, Request.Builder builder) throws JSONException;

    @Override
    public boolean equals(Object o) {
        // Two feeds are equal only when they have the same runtime class and equal accounts, which
        // matches hashCode below.
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        AccountFeed that = (AccountFeed) o;

        return Objects.equals(account, that.account);
    }

    @Override
    public int hashCode() {
        return Objects.hash(account);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWebUriUtils.writeNullableParcelable(dest, account, flags);
    }
}
