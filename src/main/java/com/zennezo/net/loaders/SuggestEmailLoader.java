/*
 * Asks the service for a suggested correction of an email address. onSuccess stores the returned
 * tip in emailTip and returns it, so getEmailTip stays null until a load succeeds. fromPage is
 * only kept so callers can read it back through isLoadedFromPage.
 */
package com.zennezo.net.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.net.commands.GetSuggestEmailCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;

public class SuggestEmailLoader extends AbstractExecutorAsyncLoader<String> {

    public final String email;
    public final boolean fromPage;
    /**
     * Not set by the constructor; onSuccess writes it.
     */
    public String emailTip;

    public SuggestEmailLoader(@NonNull Context context, @NonNull String email, boolean fromPage) {
        super(context);
        this.email = email;
        this.fromPage = fromPage;
    }

    @NonNull
    @Override
    public LoaderResponse<String> onSuccess(@NonNull Bundle okData) {
        // Saved on the loader as well as returned, so a caller holding the loader can read the
        // last tip.
        emailTip = GetSuggestEmailCommand.getData(okData);
        return new LoaderResponse<>(emailTip);
    }

    public String getEmail() {
        return email;
    }

    public String getEmailTip() {
        return emailTip;
    }

    public boolean isLoadedFromPage() {
        return fromPage;
    }

    @NonNull
    @Override
    public ServiceCommand onSubmitCommand(@NonNull Context context) {
        return new GetSuggestEmailCommand(email);
    }
}
