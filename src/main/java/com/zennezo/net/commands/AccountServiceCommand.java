package com.zennezo.net.commands;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.util.JsonReader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.net.commands.auth.ServiceCommandAuthenticator;
import com.zennezo.net.commands.auth.ServiceCommandAuthenticatorFactory;
import com.zennezo.net.Status;
import com.zennezo.utils.IOUtils;
import com.qualalia.view.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * A call about the signed-in user to the account service of the partner host (settings, devices),
 * addressed by the user's legacy id. Subclasses read one entry of type T and handle it; dates in
 * the answer use the service's format.
 */
public abstract class AccountServiceCommand<T> extends AuthenticatedJsonServiceCommand {

    public AccountServiceCommand(@Nullable Account account) {
        super(account);
    }

    public AccountServiceCommand(@NonNull Parcel in) {
        super(in);
    }

    @Override
    public int getURLBaseId() {
        return R.string.wte_service_https_url_everydayhealth;
    }

    @NonNull
    @Override
    public ServiceCommandAuthenticator getAuthenticator() {
        return ServiceCommandAuthenticatorFactory.getInstance(getAccount(), 1);
    }

    /**
     * A failure to read the answer is ERROR 500; a reader that finds nothing still reaches onEntry.
     */
    @Override
    public void onProcessHttpResponse(int statusCode, @NonNull Response response,
                                      @NonNull ResponseBody body, @NonNull Bundle output)
            throws JSONException, IOException {
        JsonReader reader = null;
        try {
            reader = JSONServiceCommand.getJsonReader(body);
            T entry = onReadEntry(reader, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US));
            onEntry(entry, statusCode, output);
        } catch (IllegalStateException e) {
            logException("Unable to parse account service response", e);
            Status.ERROR.setStatus(output, 500);
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    @Nullable
    public abstract T onReadEntry(JsonReader reader, SimpleDateFormat dateFormat)
            throws JSONException, IOException;

    public abstract void onEntry(@Nullable T entry, int statusCode, Bundle output);
}
