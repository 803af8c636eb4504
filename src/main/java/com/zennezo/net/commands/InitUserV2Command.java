/*
 * Creates a user: the command posts registration data as JSON to a "user" path, parses the
 * returned user, and on success merges it with the client's copy, stores it locally through
 * InsertUserCommand and saves the token from a response header for an account built from the
 * user's email. Parsing fills profileExtras, which the local insert later forwards, and
 * onProcessHttpResponse records the token before delegating, so both are set before onEntry uses
 * them. Local storage and token saving run under AccountManagerHelper's lock, and callers read the
 * results back from bundle extras with the static getters.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;
import androidx.core.util.ObjectsCompat;

import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.auth.TokenManager;
import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import com.zennezo.content.commands.InsertUserCommand;
import com.zennezo.content.model.RegisterUserData;
import com.zennezo.content.model.User;
import com.zennezo.net.Status;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticator;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticatorFactory;
import com.zennezo.utils.LocationUtils;
import com.qualalia.view.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create user
 */

public class InitUserV2Command extends UserServiceV2EntryBaseCommand<User> {

    public static final String className = InitUserV2Command.class.getName();

    /**
     * Bundle key for the stored user, prefixed with the class name so it does not collide with
     * other commands' keys of the same suffix.
     */
    public static final String userExtraKey = className + ".USER";

    public final RegisterUserData registerUserData;

    /**
     * When true, onEntry notifies the insert's change status itself; when false it removes that
     * status from the result bundle. It is parceled and takes part in equals and hashCode.
     */
    public boolean notifyAccountStateChange;

    /**
     * Token captured from the response header in onProcessHttpResponse and used by onEntry; it is
     * neither parceled nor compared.
     */
    public String authToken;

    /**
     * Extra profile fields collected while parsing the server user in onReadEntry, replaced by a
     * new map on each parse and handed on to InsertUserCommand.
     */
    public LinkedHashMap<String, String> profileExtras;

    public static final Parcelable.Creator<InitUserV2Command> CREATOR
            = new Parcelable.Creator<InitUserV2Command>() {

        @Override
        public InitUserV2Command createFromParcel(Parcel in) {
            return new InitUserV2Command(in);
        }

        @Override
        public InitUserV2Command[] newArray(int size) {
            return new InitUserV2Command[size];
        }
    };

    public InitUserV2Command(@NonNull RegisterUserData registerUserData) {
        // Passes a null account because none exists until the server returns the user, whose email
        // then names the account built in onEntry.
        super((Account) null);
        this.registerUserData = registerUserData;
        // Copies the registration's consent snapshot onto the command, the same snapshot
        // insertUser later passes to the local insert.
        setConsentSnapshot(registerUserData.getConsentSnapshot());
    }

    /**
     * Reads in the order writeToParcel writes: base state, then registration data, then the flag.
     */
    public InitUserV2Command(@NonNull Parcel in) {
        super(in);
        this.registerUserData = in.readParcelable(RegisterUserData.class.getClassLoader());
        this.notifyAccountStateChange = ParcelCompat.readBoolean(in);
    }

    public InitUserV2Command setNotifyAccountStateChange(boolean value) {
        this.notifyAccountStateChange = value;
        return this;
    }

    public static Account getAccount(Bundle bundle) {
        return bundle.getParcelable(
                ZenneZoConfig.Intent.EXTRA_ACCOUNT
        );
    }

    public static User getUser(Bundle bundle) {
        return bundle.getParcelable(userExtraKey);
    }

    @NonNull
    public static Bundle checkBundleStatus(@NonNull final Bundle bundle,
                                           @NonNull final String callerClass) {
        String exceptionKey = Status.EXTRA_EXCEPTION_SERIALIZABLE;
        // A serialized exception in the bundle is rethrown, wrapped with an empty message; this
        // check comes first, so an exception wins even when the status says success.
        if (bundle.containsKey(exceptionKey)) {
            throw new CommandExecutionException(
                    "",
                    (Exception) bundle.getSerializable(exceptionKey)
            );
        }
        // An ERROR status becomes an exception whose message names the caller, e.g. caller "Foo",
        // code 409, message "taken" gives "Command: Foo, status code: 409, message: taken",
        // carrying the bundle's custom error code. Any other status returns the same bundle
        // unchanged.
        if (Status.getStatus(bundle) == Status.ERROR) {
            final int statusCode = Status.getStatusCode(bundle);
            final String msg = String.format(
                    Locale.US,
                    "Command: %s, status code: %d, message: %s",
                    callerClass,
                    statusCode,
                    Status.getMessage(bundle)
            );
            final CommandExecutionException e
                    = new CommandExecutionException(msg);
            e.setErrorCode(Status.getCustomErrorCode(bundle));
            throw e;
        }
        return bundle;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares; authToken and profileExtras are left out of
        // both.
        return ObjectsCompat.hash(super.hashCode(), registerUserData, notifyAccountStateChange);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        final InitUserV2Command that = (InitUserV2Command) o;
        return ObjectsCompat.equals(registerUserData, that.registerUserData) &&
                notifyAccountStateChange == that.notifyAccountStateChange;
    }

    @Override
    @Nullable
    public BadRequestHandler getBadRequestHandler() {
        // Returns a new handler on each call, so the handler in onReadEntry holds only errors from
        // its own parse.
        return new UserErrorHandler(getContext());
    }

    /**
     * User fields and the country of the device's primary locale come from
     * UserV2RequestBodyBuilder, then a fixed registration source and the client id are added,
     * followed by lead source and consent data. Final so subclasses cannot change the body.
     */
    @NonNull
    public final String onBuildBody() throws JSONException {

        // Specific properties
        final JSONObject json = new UserV2RequestBodyBuilder()
                .setRegisterUserData(registerUserData)
                .setCountryOfOrigin(LocationUtils.getPrimaryLocaleCountry(getContext()))
                .build();

        // Default properties
        json.put("RegistrationSource", "mobile-wte-android");
        final String clientID = ZenneZoConfig.Keys.getWteAuthClientId();
        json.put("ClientId", clientID);
        addLeadSource(json);
        addConsentSnapshot(json);
        return json.toString();
    }

    @Override
    public void onBuildRequest(@NonNull Uri.Builder relativeUrlBuilder,
                               @NonNull Request.Builder builder) throws JSONException {
        // Appends a "user" segment to the relative path and posts the body with the JSON media
        // type.
        final String url = relativeUrlBuilder
                .appendPath("user")
                .toString();


        builder.url(url);

        final String body = onBuildBody();
        final MediaType mediaType = JSONServiceCommand.MEDIA_TYPE_JSON;
        final RequestBody requestBody = RequestBody.create(body, mediaType);
        builder.post(requestBody);
    }

    public final void saveAuthToken(
            @NonNull Context context,
            @NonNull Account account,
            @Nullable String authToken) {
        // A null or empty token is skipped; only a failed save throws, which aborts onEntry after
        // its finally releases the lock.
        if (!TextUtils.isEmpty(authToken)) {
            if (!TokenManager.saveAuthToken(
                    context,
                    account,
                    authToken
            )) {
                throw new CommandExecutionException("Unable to save auth token");
            }
        }
    }

    @Override
    public int getUserPathType() {
        return -1;
    }

    @Override
    public void onProcessHttpResponse(int responseCode,
                                      @NonNull Response response,
                                      @NonNull ResponseBody responseBody,
                                      @NonNull Bundle bundle
    ) throws JSONException, IOException {
        // Read first so authToken is already set before the super call processes the body.
        this.authToken = response.header("x-wte-auth");
        super.onProcessHttpResponse(responseCode, response, responseBody, bundle);
    }


    @Override
    public boolean requires403Interceptor() {
        return false;
    }

    @Override
    public void onEntry(
            @Nullable User user,
            int responseCode,
            @NonNull Bundle bundle) {

        // Only a non-null parsed user counts as success; a null user marks the bundle ERROR with
        // the HTTP code.
        if (user != null) {
            final Context context = getContext();
            try {
                // Everything from the merge to the SUCCESS status runs while the lock is held; the
                // finally releases it even when insertUser or saveAuthToken throws, and in that
                // case no SUCCESS is set.
                AccountManagerHelper.lock();
                // The server user absorbs the client's fields before storage, by the rules of
                // User.merge.
                onMergeUser(user, registerUserData.getUser());
                insertUser(
                        context,
                        user,
                        bundle,
                        registerUserData.getConsentSnapshot());
                // The account is named by the server user's email under the app's account type;
                // the token is saved for it and it is returned to callers.
                final Account account = new Account(
                        user.getEmail(),
                        "com.zennezo"
                );
                saveAuthToken(context, account, authToken);
                bundle.putParcelable(
                        ZenneZoConfig.Intent.EXTRA_ACCOUNT,
                        account
                );
                bundle.putParcelable(userExtraKey, user);
                bundle.putString("authtoken", authToken);
                Status.SUCCESS.setStatus(bundle, responseCode);
            } finally {
                AccountManagerHelper.unlock();
            }
            final String key = ZenneZoConfig.Intent.EXTRA_USER_CHANGE_STATUS;
            // The change status arrives in the bundle through insertUser's merged result and is
            // handled after the lock is released.
            UserInsertHelper.Status status = bundle.getParcelable(key);
            if (status != null) {
                if (notifyAccountStateChange) {
                    status.notifyChanges(context);
                } else {
                    // Clears the entry so callers that did not ask for notification see no pending
                    // change.
                    bundle.putParcelable(key, null);
                }
            }

        } else {
            Status.ERROR.setStatus(bundle, responseCode);
        }
    }

    public void onMergeUser(@NonNull final User serverUser,
                            @NonNull final User clientUser) {
        // Public and non-final so subclasses can change how server and client users combine.
        serverUser.merge(clientUser);
    }

    public final void insertUser(
            @NonNull Context context,
            @NonNull User user,
            @NonNull Bundle bundle,
            @Nullable ConsentSnapshot consentSnapshot) {
        // Runs the local insert synchronously with the parsed profile extras, lead source and
        // consent snapshot, and copies its result in only if checkBundleStatus finds no error;
        // otherwise CommandExecutionException propagates out through onEntry.
        final InsertUserCommand command = new InsertUserCommand(user, true, true);
        command.setProfileExtras(profileExtras);
        command.setLeadSource(mSection, mScreen);
        command.setConsentSnapshot(consentSnapshot);
        final Bundle b = command.call(context);
        bundle.putAll(
                checkBundleStatus(b, "InitUserV2Command$InsertUserCommand")
        );
    }

    @Nullable
    public static String getAuthToken(@NonNull Bundle bundle) {
        return bundle.getString("authtoken");
    }

    @Nullable
    public static UserInsertHelper.Status getStatus(@Nullable Bundle bundle) {
        // Unlike the other getters, tolerates a null bundle and returns null for it.
        return bundle == null ?
                null :
                bundle.getParcelable(ZenneZoConfig.Intent.EXTRA_USER_CHANGE_STATUS);
    }

    @Override
    public User onReadEntry(JsonReader reader, Bundle extras) throws JSONException, IOException {
        BadRequestHandler badRequestHandler = getBadRequestHandler();
        // A fresh map is assigned to profileExtras within the call, so each parse replaces extras
        // left from a previous one.
        User user = UserJsonParser.readUser(reader, badRequestHandler, profileExtras = new LinkedHashMap<>());
        // Errors the handler gathered while parsing are thrown even though the HTTP exchange
        // succeeded, reported with HTTP_OK.
        if (badRequestHandler.hasError()) {
            throwException(InitUserV2Command.class.getSimpleName(),
                    HttpURLConnection.HTTP_OK,
                    badRequestHandler
            );
        }
        return user;
    }


    @NonNull
    @Override
    public ServiceCommandAuthenticator getAuthenticator() {
        // Uses the account passed to super, which the registration constructor sets to null, with
        // the factory argument 2.
        return ServiceCommandAuthenticatorFactory.getInstance(
                getAccount(),
                2
        );
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Must write in the order the Parcel constructor reads.
        super.writeToParcel(parcel, flags);
        parcel.writeParcelable(registerUserData, flags);
        ParcelCompat.writeBoolean(parcel, notifyAccountStateChange);
    }

    /**
     * Maps server error names to localized messages and custom codes: "EmailIsAlreadyTaken" sets
     * 1, "UsernameIsAlreadyInUse" 2, "InvalidEmail" 19 and "InvalidUsername" 18; any other name
     * returns null and leaves the code as it was.
     */
    public static class UserErrorHandler extends BadRequestHandler {

        public UserErrorHandler(Context context) {
            super(context);
        }

        @Override
        @Nullable
        public String getErrorMessage(@NonNull Context context, @NonNull String errorString) {
            String errorMsg;
            switch (errorString) {
                case "EmailIsAlreadyTaken":
                    setErrorCode(1);
                    errorMsg = context.getString(R.string.msg_server_duplicate_email);
                    break;
                case "UsernameIsAlreadyInUse":
                    setErrorCode(2);
                    errorMsg = context.getString(R.string.msg_server_duplicate_username);
                    break;
                case "InvalidEmail":
                    setErrorCode(19);
                    errorMsg = context.getString(R.string.error_invalid_email);
                    break;
                case "InvalidUsername":
                    setErrorCode(18);
                    errorMsg = context.getString(R.string.msg_server_error_username);
                    break;
                default:
                    errorMsg = null;
                    break;
            }
            return errorMsg;
        }
    }
}
