/*
 * Loads the in-app consent configuration through GetConsentCommand. The command is built from the
 * account, type and country and handed to the base executor loader, and the same command class
 * parses the response Bundle back into a ConsentConfig.
 */
package com.zennezo.consent.inappconsent

import android.accounts.Account
import android.content.Context
import android.os.Bundle
import com.zennezo.net.commands.ServiceCommand
import com.zennezo.utils.AbstractExecutorAsyncLoader
import com.zennezo.utils.LoaderResponse

/**
 * Loader that obtains an in-App consent configuration
 * from the server.
 */
class ConsentLoader(context: Context, val account: Account?, val type: Int, val country: String) :
    AbstractExecutorAsyncLoader<ConsentConfig>(context) {
    init {
        setPrettyErrorsEnabled(true)
    }

    override fun onSuccess(response: Bundle): LoaderResponse<ConsentConfig> {
        // A response with no parsed result throws IllegalStateException instead of yielding an
        // empty LoaderResponse.
        return LoaderResponse(
            checkNotNull(GetConsentCommand.getResult(response)) {
                "Result should not be null"
            }
        )
    }

    override fun onSubmitCommand(context: Context): ServiceCommand {
        return GetConsentCommand(account, type, country)
    }

}
