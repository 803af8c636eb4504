/*
 * Confirms a password reset and then signs the user in with the new password. buildUrl posts the
 * account email, the new password, an optional username and the token, keyed by tokenType.
 * parseBody reads the reply through ResetPasswordErrorMapper and returns its error message.
 * onSuccess treats an empty message as success and runs SignInCommand synchronously. It then
 * merges the sign-in result, the stored profile and any username into the result bundle.
 * buildResult runs the request under AccountUtil's lock and, on success, schedules the returned
 * sync state.
 */
package app.community;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import com.zennezo.R;
import com.zennezo.utils.ParcelWebUriUtils;

import app.account.AccountUtil;
import app.ads2.Pregnancy;
import app.analytics.events.DelegatingHandler;
import app.bridge.status.ResultStatus;
import app.consent.util.IntentActions;
import app.helpers.ConfigHelpers;
import app.network2.NetworkMonitor;
import app.helpers.AppHelpers;
import app.log.CrashLog;
import app.hooks.Hook;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Confirms a password reset with a verification token and then signs the user in
 * with the new password.
 */

public final class PasswordResetCommand extends UserServiceEntryCommand {

    public static final String EXTRA_USER = PasswordResetCommand.class.getName() + ".USER";

    public final String password;
    public final String username;
    public final VerificationType tokenType;
    public final String token;
    public Pregnancy profile;

    public static final Parcelable.Creator<PasswordResetCommand> CREATOR =
            new TypedParcelCreator(24);

    /**
     * Commands built here always use VerificationType.CODE.
     */
    public PasswordResetCommand(Account account, String password, String username, String token) {
        super(account);
        this.password = password;
        this.username = username;
        this.tokenType = VerificationType.CODE;
        this.token = token;
    }

    @Override
    public final Hook createHandler() {
        return ConfigHelpers.buildDecoderChain(2,
                new DelegatingHandler(this, 22));
    }

    public PasswordResetCommand(Parcel in) {
        super(in);
        password = in.readString();
        username = in.readString();
        String tokenTypeName = in.readString();
        // When the stored name is empty or is not a VerificationType constant, tokenType falls
        // back to TOKEN, not the CODE that the account constructor uses.
        VerificationType parsedTokenType = VerificationType.TOKEN;
        if (!TextUtils.isEmpty(tokenTypeName)) {
            try {
                // tokenTypeName is the exact string returned by VerificationType#name
                parsedTokenType = VerificationType.valueOf(tokenTypeName);
            } catch (IllegalArgumentException unknownType) {
                // Unknown fallback to default type
            }
        }
        tokenType = parsedTokenType;
        token = in.readString();
        profile = ParcelWebUriUtils.readNullableParcelable(in,
                Pregnancy.class.getClassLoader(),
                Pregnancy.class);
    }

    @Override
    public final int getUrlResId() {
        return R.string.service_password_reset_confirmation;
    }

    @Override
    public final void buildUrl(Uri.Builder uriBuilder, Request.Builder requestBuilder) throws JSONException {
        uriBuilder.appendEncodedPath("password/reset-confirm");
        String url = uriBuilder.toString();
        requestBuilder.url(url);

        JSONObject request = new JSONObject();
        request.put("Email", account.name);
        request.put("Password", this.password);
        String username = this.username;
        if (!TextUtils.isEmpty(username)) {
            request.put("Username", username);
        }
        // The token's JSON key is tokenType.value, so the same token is sent under a different
        // field for each verification type.
        request.put(tokenType.value, this.token);
        addLeadSource(request);

        RequestBody body = RequestBody.create(request.toString(), JsonCommand.JSON_TYPE);
        requestBuilder.post(body);
    }

    @Override
    public final NetworkMonitor createFieldParser() {
        // The mapper takes tokenType so its invalid-token messages name a code or a token to match
        // the request.
        return new ResetPasswordErrorMapper(context, tokenType);
    }

    @Override
    public final void onSuccess(int statusCode, Bundle result, Object data) {
        String errorMessage = (String) data;
        final Context context = this.context;
        final Account account = this.account;
        final boolean logReceived;

        Pregnancy userProfile = null;
        AccountSyncState syncState = null;
        // A null or empty error message from parseBody means the reset was accepted. Otherwise no
        // sign-in is attempted.
        if (TextUtils.isEmpty(errorMessage)) {
            final SignInCommand signInCommand = new SignInCommand(account.name, this.password);
            // Disable auto stuff
            signInCommand.applyChanges = false;
            // Runs synchronously on this thread with a null argument, so onSuccess returns only
            // after sign-in completes.
            final Bundle logInResult = signInCommand.execute(context, null);
            // Copy result details to reset password command result
            result.putAll(logInResult);
            userProfile = AppHelpers.getParcelableCompat(logInResult, SignInCommand.userExtra, Pregnancy.class);
            syncState = AppHelpers.getParcelableCompat(logInResult, IntentActions.EXTRA_SYNC_STATE, AccountSyncState.class);

            // Overall success now depends on the sign-in status, not just on the reset reply.
            logReceived = ResultStatus.fromBundle(logInResult) == ResultStatus.SUCCESS;

            if (logReceived) {
                if (userProfile != null) {
                    final Pregnancy fromProfile = this.profile;
                    if (fromProfile != null) {
                        // Values from the profile held by this command are merged into the profile
                        // the server returned.
                        userProfile.mergeFrom(fromProfile);
                    }
                    final String username = this.username;
                    if (!TextUtils.isEmpty(username)) {
                        // A non-empty username overrides the profile uid, and insertUser writes
                        // its outcome into the same result bundle.
                        userProfile.uid = username;
                        RegisterUserV2Command.insertUser(CrashLog.getClassName(getClass()), context, account, username, result);
                        if (syncState != null) {
                            // Folds the sync state that insertUser put into result into the one
                            // from sign-in, so the single state stored below covers both.
                            syncState.merge(
                                    AppHelpers.getParcelableCompat(result, IntentActions.EXTRA_SYNC_STATE, AccountSyncState.class));
                        }
                    }
                }
            }
        } else {
            logReceived = false;
        }

        if (logReceived) {
            // These puts replace the sync state copied from the sign-in bundle with the merged
            // one. The sync state and the user profile may still be null.
            result.putParcelable(IntentActions.EXTRA_SYNC_STATE, syncState);
            result.putParcelable(IntentActions.EXTRA_ACCOUNT, account);
            result.putParcelable(EXTRA_USER, userProfile);
            ResultStatus.SUCCESS.writeToBundle(statusCode, result);
        } else {
            // The failure keeps the reset call's HTTP status code. When sign-in was the step that
            // failed, errorMessage is empty.
            ResultStatus.ERROR.writeToBundle(statusCode, result);
            result.putString(ResultStatus.MESSAGE_KEY, errorMessage);
        }
    }

    @Override
    public final Object parseBody(JsonReader reader, Bundle context) throws IOException {
        // A new mapper per parse, so its error state and message start clear each time.
        NetworkMonitor cb = createFieldParser();
        reader.beginObject();
        while (reader.hasNext()) {
            // Fields the mapper does not take are skipped, so the reader stays positioned for
            // endObject.
            if (!cb.parseField(reader, reader.nextName())) {
                reader.skipValue();
            }
        }
        reader.endObject();

        if (cb.hasErrorDetail()) {
            // Exposes the mapper's state code, set in getErrorMessage, such as 13 for an invalid
            // or expired token.
            context.putInt(ResultStatus.CUSTOM_ERROR_CODE_KEY, cb.state);
        }

        // The message parseField made of the "Error" field (NetworkMonitor keeps it in secondary).
        return (String) cb.secondary;
    }

    @Override
    public final boolean needsInterceptor() {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        PasswordResetCommand other = (PasswordResetCommand) obj;
        // Compares every field, including profile, plus the superclass's equality.
        return Objects.equals(password, other.password) && Objects.equals(username, other.username)
                && tokenType == other.tokenType && Objects.equals(token, other.token)
                && Objects.equals(profile, other.profile);
    }

    @Override
    public int hashCode() {
        // Hashes the same values that equals compares, so equal commands hash alike.
        Object[] objs = {super.hashCode(), password, username, tokenType, token, profile};
        return Objects.hash(objs);
    }

    @Override
    public final Bundle buildResult() {
        Bundle data;
        try {
            // The account lock is held for the whole request, including the nested sign-in. It is
            // released in finally even when the call throws.
            AccountUtil.lock();
            data = super.buildResult();
        } finally {
            AccountUtil.unlock();
        }
        // Sync is scheduled after unlocking, and only for a successful result that carries a sync
        // state.
        if (ResultStatus.fromBundle(data) == ResultStatus.SUCCESS) {
            AccountSyncState syncState =
                    AppHelpers.getParcelableCompat(data, IntentActions.EXTRA_SYNC_STATE, AccountSyncState.class);
            if (syncState != null) {
                syncState.scheduleSync(context);
            }
        }
        return data;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Write order mirrors the parcel constructor: password, username, tokenType name, token,
        // then profile. tokenType is never null, because both constructors set it.
        super.writeToParcel(dest, flags);
        dest.writeString(password);
        dest.writeString(username);
        dest.writeString(tokenType.name());
        dest.writeString(token);
        ParcelWebUriUtils.writeNullableParcelable(dest, profile, flags);
    }
}
