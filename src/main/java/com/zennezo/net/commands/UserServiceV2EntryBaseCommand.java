/*
 * Base for user-service v2 commands that read one JSON entry of type T from a success response and
 * hand it to onEntry. Subclasses supply getUserPathType, onReadEntry and onEntry. Helper methods
 * add the user key type, lead source and consent snapshot to outgoing requests. processHttpError
 * parses 400 bodies with a BadRequestHandler and logs other failures by status class. Unless
 * requires403Interceptor returns false, the HTTP client gets a network interceptor that reports
 * 403 replies as 401. Section, screen and consent snapshot take part in parceling, equality and
 * hashing.
 */
package com.zennezo.net.commands;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot;
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshotWriter;
import com.zennezo.net.Status;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticator;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticatorFactory;
import com.zennezo.tracking.TrackingManager2Helper;
import com.zennezo.utils.IOUtils;
import com.qualalia.view.R;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserServiceV2EntryBaseCommand<T> extends AuthenticatedJsonServiceCommand {

    /**
     * PATH_TYPE_NONE is outside the PathType IntDef. It means no key is added, and getPathTypeKey
     * rejects it.
     */
    public static final int PATH_TYPE_NONE = -1;
    public static final int PATH_TYPE_EMAIL = 1;
    public static final int PATH_TYPE_USER_LEGACY_ID = 0;
    public static final int PATH_TYPE_USER_UID = 2;

    /**
     * When this is null, addConsentSnapshot writes no Consents array.
     */
    @Nullable
    public ConsentSnapshot consentSnapshot;
    @Nullable
    public String mSection;
    @Nullable
    public String mScreen;

    public UserServiceV2EntryBaseCommand(@Nullable Account account) {
        super(account);
    }

    /**
     * Maps every error code to no message.
     */
    public static class DefaultBadRequestHandler extends BadRequestHandler {

        public DefaultBadRequestHandler(Context context) {
            super(context);
        }

        @Override
        public @Nullable String getErrorMessage(@NonNull Context context, @NonNull String code) {
            return null;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {PATH_TYPE_USER_LEGACY_ID, PATH_TYPE_EMAIL, PATH_TYPE_USER_UID})
    public @interface PathType {
    }

    /**
     * Reads section, screen and snapshot after the parent state, in the order writeToParcel writes
     * them.
     */
    public UserServiceV2EntryBaseCommand(@NonNull Parcel source) {
        super(source);
        mSection = source.readString();
        mScreen = source.readString();
        consentSnapshot = source.readParcelable(ConsentSnapshot.class.getClassLoader());
    }

    @Override
    public int getURLBaseId() {
        return R.string.wte_service_https_url_user_api_v2;
    }

    public abstract @PathType int getUserPathType();

    @Override
    public @NonNull ServiceCommandAuthenticator getAuthenticator() {
        return ServiceCommandAuthenticatorFactory.getInstance(getAccount(), 3);
    }

    /**
     * A 400 body is parsed name by name: the handler consumes names it knows, and any other value
     * is skipped. A resolved handler with output replaces the normal error result. Otherwise its
     * code and message are stored and the error is logged. Other statuses are logged by class, so
     * 404 / 100 = 4 gives the 4XX label and 302 gives Other.
     */
    public void onProcessHttpError(int statusCode,
            Response response, ResponseBody responseBody, Bundle output)
            throws JSONException, IOException, IllegalStateException {
        if (statusCode == 400) {
            BadRequestHandler badRequestHandler = getBadRequestHandler();
            String message;
            if (badRequestHandler != null) {
                JsonReader jsonReader = null;
                try {
                    jsonReader = JSONServiceCommand.getJsonReader(responseBody);
                    jsonReader.beginObject();
                    while (jsonReader.hasNext()) {
                        String name = jsonReader.nextName();
                        if (!badRequestHandler.handleName(jsonReader, name)) {
                            jsonReader.skipValue();
                        }
                    }
                    jsonReader.endObject();
                } finally {
                    IOUtils.closeQuietly(jsonReader);
                }
                // Returning here skips the final ERROR status, so the handler's output alone
                // describes the result.
                if (badRequestHandler.isResolved() && badRequestHandler.hasOutput()) {
                    output.putAll(badRequestHandler.buildOutput(getContext()));
                    return;
                }
                message = statusCode + " - " + badRequestHandler.getErrorDescription();
                Status.setCustomErrorCode(output, badRequestHandler.getErrorCode());
                Status.setMessage(output, badRequestHandler.getErrorMessage());
            } else {
                message = String.valueOf(statusCode);
            }
            logException("", new CommandExecutionException("UserServiceV2EntryBaseCommandError: " + message));
        } else {
            int statusClass = statusCode / 100;
            switch (statusClass) {
                case 4: {
                    logException(
                            "",
                            new CommandExecutionException(
                                    "UserServiceV2EntryBaseCommandError4XX: " + statusCode
                            )
                    );
                    break;
                }
                case 5: {
                    logException(
                            "",
                            new CommandExecutionException(
                                    "UserServiceV2EntryBaseCommandError5XX: " + statusCode
                            )
                    );
                    break;
                }
                default: {
                    logException(
                            "",
                            new CommandExecutionException(
                                    "UserServiceV2EntryBaseCommandErrorOther: " + statusCode)
                    );
                }
            }
        }
        // Every path that does not return early ends here with the real status code.
        Status.ERROR.setStatus(output, statusCode);
    }

    /**
     * Final, so subclasses change onProcessHttpError instead. Parse failures while reading the
     * error body become status 500 rather than propagating.
     */
    @Override
    public final void processHttpError(
            int statusCode, @NonNull Response response, @NonNull ResponseBody body, @NonNull Bundle output)
            throws IOException {
        try {
            // Handle error
            onProcessHttpError(statusCode, response, body, output);
        } catch (JSONException | IOException | IllegalStateException ex) {
            logException("Failed to process http error response", ex);
            Status.ERROR.setStatus(output, 500);
        }
    }

    @Override
    public void
    onProcessHttpResponse(int statusCode, @NonNull Response response, @NonNull ResponseBody body, @NonNull Bundle output)
            throws JSONException, IOException {
        // A malformed body raises IllegalStateException from JsonReader and becomes 500. A
        // CommandExecutionException, such as one thrown by throwException inside onReadEntry,
        // becomes 500 carrying its code and message. JSONException and IOException propagate to
        // the caller. The reader is closed in every case.
        JsonReader jsonReader = null;
        try {
            jsonReader = JSONServiceCommand.getJsonReader(body);
            T entry = readEntry(jsonReader, output);
            onEntry(entry, statusCode, output);
        } catch (IllegalStateException ex) {
            logException("Unable to parse user service response", ex);
            Status.ERROR.setStatus(output, 500);
        } catch (CommandExecutionException ex) {
            Status.ERROR.setStatus(output, 500);
            Status.setCustomErrorCode(output, ex.getErrorCode());
            Status.setMessage(output, ex.getMessage());
        } finally {
            IOUtils.closeQuietly(jsonReader);
        }
    }

    public boolean requires403Interceptor() {
        return true;
    }

    @NonNull
    public OkHttpClient add403Interceptor(@NonNull OkHttpClient client) {
        // Returns the client unchanged if the interceptor is already present, so preparing a
        // client twice does not stack two of them.
        for (Interceptor existing : client.networkInterceptors()) {
            if (existing instanceof UserServicesV2403HttpErrorInterceptor) {
                return client;
            }
        }
        UserServicesV2403HttpErrorInterceptor interceptor =
                new UserServicesV2403HttpErrorInterceptor(getLogTag());
        // newBuilder copies the existing configuration, so only the interceptor is added.
        OkHttpClient.Builder builder = client.newBuilder();
        builder.addNetworkInterceptor(interceptor);
        return builder.build();
    }

    @Override
    public OkHttpClient onPrepareHttpClient(@NonNull OkHttpClient client) {
        OkHttpClient newClient;
        // The parent's preparation runs first, and the 403 interceptor is added to its result.
        newClient = super.onPrepareHttpClient(client);
        if (requires403Interceptor()) {
            newClient = add403Interceptor(newClient);

        }
        return newClient;
    }

    /**
     * Adds the key type as the query parameter "key", for example key=email for PATH_TYPE_EMAIL.
     * The JSON variant below writes "Key" instead.
     */
    public void addUserIdType(@NonNull Uri.Builder uriBuilder) {
        final @PathType int pathType = getUserPathType();
        if (pathType != PATH_TYPE_NONE) {
            String keyValue = getPathTypeKey(pathType);
            uriBuilder.appendQueryParameter("key", keyValue);
        }
    }

    public void addUserIdType(@NonNull JSONObject jsonObject) throws JSONException {
        final @PathType int pathType = getUserPathType();
        if (pathType != PATH_TYPE_NONE) {
            String keyValue = getPathTypeKey(pathType);
            jsonObject.put("Key", keyValue);
        }
    }

    @NonNull
    public static String getPathTypeKey(@PathType int pathType) {
        switch (pathType) {
            case PATH_TYPE_EMAIL: {
                return "email";
            }
            case PATH_TYPE_USER_UID: {
                return "userid";
            }
            case PATH_TYPE_USER_LEGACY_ID: {
                return "wteid";
            }
            default: {
                throw new IllegalArgumentException("Unable to handle user path type: " + pathType);
            }
        }
    }

    public void addLeadSource(@NonNull JSONObject jsonObject) throws JSONException {
        TrackingManager2Helper.addUserServiceV2LeadSource(jsonObject, mSection, mScreen);
    }

    public void addConsentSnapshot(@NonNull JSONObject jsonObject) throws JSONException {
        putConsents(jsonObject, consentSnapshot);
    }

    /**
     * Does nothing for a null snapshot. The Consents key is added only when the writer produced at
     * least one entry.
     */
    public static void
    putConsents(@NonNull JSONObject jsonObject, @Nullable ConsentSnapshot consentSnapshot)
            throws JSONException {
        if (consentSnapshot == null) {
            return;
        }
        JSONArray consentEntries = new JSONArray();
        ConsentSnapshotWriter.write(consentSnapshot, consentEntries);
        putNonEmptyArray(jsonObject, "Consents", consentEntries);
    }
    
    public static void putNonEmptyArray(
            @NonNull JSONObject jsonObject, @NonNull String key, @NonNull JSONArray array)
            throws JSONException {
        // Empty arrays are left out, so the key is absent rather than sent as [].
        if (array.length() > 0) {
            jsonObject.put(key, array);
        }
    }

    /**
     * Called only when the next token is not a JSON null. Implementations must consume exactly one
     * value.
     */
    @Nullable
    public abstract T onReadEntry(
            JsonReader jsonReader,  Bundle output) throws JSONException, IOException;

    public abstract void onEntry(@Nullable T entry, int statusCode, Bundle output);

    /**
     * An override returning null makes 400 handling skip body parsing and log only the status
     * code.
     */
    @Nullable
    public BadRequestHandler getBadRequestHandler() {
        return new DefaultBadRequestHandler(getContext());
    }

    public @Nullable T
    readEntry(JsonReader jsonReader, Bundle output) throws IOException, JSONException {
        return readNullableEntry(jsonReader, output);
    }

    public final @Nullable T
    readNullableEntry(JsonReader jsonReader,  Bundle output) throws IOException, JSONException {
        T ret;
        // A JSON null is consumed with skipValue so the reader stays consistent, and onEntry then
        // receives null.
        if (jsonReader.peek() != JsonToken.NULL) {
            ret = onReadEntry(jsonReader, output);
        } else {
            jsonReader.skipValue();
            ret = null;
        }
        return ret;
    }

    /**
     * Logs the status and the handler's description under the etag prefix. It then throws with the
     * handler's message and code, which onProcessHttpResponse turns into a 500 result.
     */
    public void throwException(String etag, int statusCode, BadRequestHandler badRequestHandler) {
        StringBuilder sb = new StringBuilder();
        sb.append(statusCode).append(" - ").append(badRequestHandler.getErrorDescription());
        logException(
                "",
                new CommandExecutionException(
                        etag + "Error: " + sb.toString()
                )
        );
        CommandExecutionException ex = new CommandExecutionException(badRequestHandler.getErrorMessage());
        ex.setErrorCode(badRequestHandler.getErrorCode());
        throw ex;
    }

    /**
     * Returns this so calls can be chained, and the values are carried through parceling.
     */
    @NonNull
    public UserServiceV2EntryBaseCommand<T>
    setLeadSource(@Nullable String section, @Nullable String screen) {
        mSection = section;
        mScreen = screen;
        return this;
    }

    @Nullable
    public ConsentSnapshot getConsentSnapshot() {
        return consentSnapshot;
    }

    public @NonNull UserServiceV2EntryBaseCommand<T>
    setConsentSnapshot(@Nullable ConsentSnapshot consentSnapshot) {
        this.consentSnapshot = consentSnapshot;
        return this;
    }

    /**
     * Equality adds section, screen and snapshot to the parent state, matching hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        UserServiceV2EntryBaseCommand<?> that = (UserServiceV2EntryBaseCommand<?>) o;
        return ObjectsCompat.equals(mSection, that.mSection) &&
                ObjectsCompat.equals(mScreen, that.mScreen) &&
                ObjectsCompat.equals(consentSnapshot, that.consentSnapshot);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(super.hashCode(), mSection, mScreen, consentSnapshot);
    }

    /**
     * The write order must match the Parcel constructor: parent, section, screen, snapshot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mSection);
        dest.writeString(mScreen);
        dest.writeParcelable(consentSnapshot, flags);
    }
}
