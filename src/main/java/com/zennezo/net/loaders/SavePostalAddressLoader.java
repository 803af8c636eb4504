/*
 * Saves the user's postal address by sending the street, zip code and capture type, together with
 * the user data, to SavePostalAddressV2Command. The command runs under an account built from the
 * user's email. Success is reported as TRUE without reading the result bundle.
 */
package com.zennezo.net.loaders;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.commons.net.CommandExecutionException;
import com.zennezo.content.model.RegisterUserData;
import com.zennezo.net.commands.SavePostalAddressV2Command;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.ui.AddressCaptureType;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

import org.json.JSONException;

/**
 * Used to save available data postal address.
 */
public class SavePostalAddressLoader extends AbstractExecutorAsyncLoader<Boolean> {

    public final RegisterUserData userData;
    /**
     * May be null, as may captureType; both are passed on unchanged.
     */
    public final String street;
    public final String zipCode;
    public final AddressCaptureType captureType;

    public SavePostalAddressLoader(@NonNull Context context,
                                   @NonNull RegisterUserData userData,
                                   @Nullable String street,
                                   @NonNull String zipCode,
                                   @Nullable AddressCaptureType captureType) {
        super(context);
        setPrettyErrorsEnabled(true);
        this.userData = userData;
        this.street = street;
        this.zipCode = zipCode;
        this.captureType = captureType;
    }

    @Override
    public @NonNull ServiceCommand onSubmitCommand(@NonNull Context context) {
        // Building the command can throw the checked JSONException. It is rethrown wrapped in
        // CommandExecutionException, which needs no throws clause here.
        try {
            return SavePostalAddressV2Command.getInstance(
                    new Account(userData.getEmail(), "com.zennezo"),
                    userData,
                    street,
                    zipCode,
                    captureType
            );
        } catch (JSONException e) {
            throw new CommandExecutionException("Unable to send address information", e);
        }
    }

    @Override
    public @NonNull LoaderResponse<Boolean> onSuccess(@NonNull Bundle data) {
        return new LoaderResponse<>(Boolean.TRUE);
    }
}
