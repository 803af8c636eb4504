/*
 * Fetches the in-app consent configuration for one consent type and country. onBuildRequest turns
 * the type into a path segment, lowercases the country and adds an optional environment, giving
 * the request URL. The JSON response goes to onReadEntry, which parses it with ConsentReader.
 * onEntry then records a status and the parsed ConsentConfig in the output Bundle, and getResult
 * reads that ConsentConfig back out. Type and country are written to the parcel after the base
 * class state, and the parcel constructor reads them back in the same order.
 */
package com.zennezo.consent.inappconsent

import android.accounts.Account
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.JsonReader
import com.zennezo.auth.AccountManagerHelper
import com.zennezo.net.Status
import com.zennezo.net.commands.UserServiceV2EntryBaseCommand
import com.zennezo.net.commands.auth.ServiceCommandAuthenticator
import com.zennezo.net.commands.auth.ServiceCommandAuthenticatorFactory
import com.qualalia.view.R
import java.util.Locale
import okhttp3.Request

/**
 * Requests the in-app consent configuration for the given consent type and country.
 */
class GetConsentCommand : UserServiceV2EntryBaseCommand<ConsentConfig> {

    /**
     * Selects the path segment through getPathForType, which accepts only 0 to 6 and throws for
     * any other value when the request is built.
     */
    val type: Int

    val country: String

    constructor(account: Account?, type: Int, country: String) : super(account) {
        this.type = type
        this.country = country
    }

    /**
     * Reads the fields in the order writeToParcel writes them, after the base state; a missing
     * country fails at the non-null assertion.
     */
    constructor(parcel: Parcel) : super(parcel) {
        type = parcel.readInt()
        country = parcel.readString()!!
    }

    override fun getAuthenticator(): ServiceCommandAuthenticator {
        val account = account
        // Only type 0 with an account lacking either account info or an auth token uses factory
        // kind 2; every other case keeps the base authenticator.
        return if (allowSkippedUser() && !account.isAccountReady()) {
            ServiceCommandAuthenticatorFactory.getInstance(account, 2)
        } else {
            super.getAuthenticator()
        }
    }

    override fun onBuildRequest(builder: Uri.Builder, requestBuilder: Request.Builder) {
        // Example: type 1 and country "US" append config/consent-complete-profile?country=us to
        // the base URL.
        builder.appendPath("config")
                .appendPath(getPathForType(type))
                .appendQueryParameter("country", country.normalizeCountry())
        // Add environment if available
        val env = context.getString(R.string.cms_content_config_environment)
        // When the resource is empty, the environment parameter is left out entirely.
        if (!TextUtils.isEmpty(env)) {
            builder.appendQueryParameter("environment", env)
        }
        val url = builder.build().toString()
        StringBuilder().append("Request [GET]: ").append(url)
        requestBuilder.url(url)
    }

    /**
     * Ready means AccountManagerHelper reports both an account and an auth token for this
     * (possibly null) account.
     */
    private fun Account?.isAccountReady(): Boolean {
        val accountInfo = AccountManagerHelper.getAccountInfo(context, this)
        return accountInfo.hasAccount() && accountInfo.hasAuthToken()
    }

    /**
     * The order here must match the parcel constructor, or type and country would be read from the
     * wrong slots.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(type)
        dest.writeString(country)
    }

    override fun getUserPathType(): Int = -1

    /**
     * A null config is what onReadEntry returns on a parse failure, so that case gets ERROR status
     * and no result.
     */
    override fun onEntry(config: ConsentConfig?, statusCode: Int, out: Bundle) {
        if (config != null) {
            Status.SUCCESS.setStatus(out, statusCode)
            out.putParcelable("GetConsentCommand.RESULT", config)
        } else {
            Status.ERROR.setStatus(out, statusCode)
        }
    }

    /**
     * Only IllegalArgumentException is turned into a null result; any other exception from the
     * reader propagates.
     */
    override fun onReadEntry(reader: JsonReader, bundle: Bundle): ConsentConfig? {
        return try {
            ConsentReader.read(reader)
        } catch (e: IllegalArgumentException) {
            logException("Unable to parse {${getPathForType(type)}}", e)
            null
        }
    }

    /**
     * Type 0 is the create-account consent, the only one that may use the alternate authenticator.
     */
    fun allowSkippedUser(): Boolean = type == 0

    companion object {

        /**
         * Locale.US keeps the lowercasing independent of the device locale.
         */
        private fun String.normalizeCountry(): String = lowercase(Locale.US)

        fun getPathForType(consentType: Int): String {
            return when (consentType) {
                0 -> "consent-create-acct"
                1 -> "consent-complete-profile"
                2 -> "consent-add-child"
                3 -> "consent-add-ttc"
                4 -> "consent-add-preg"
                5 -> "consent-address-capture"
                6 -> "consent-settings-address-capture"
                else -> throw IllegalArgumentException("Consent type not supported: $consentType")
            }
        }

        /**
         * Auxiliary method for easier compatible result extraction from the [Bundle]
         */
        fun getResult(bundle: Bundle): ConsentConfig? =
                bundle.getParcelable("GetConsentCommand.RESULT")

        /**
         * Rebuilds the command through the parcel constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<GetConsentCommand> = object : Parcelable.Creator<GetConsentCommand> {

            override fun createFromParcel(parcel: Parcel): GetConsentCommand =
                    GetConsentCommand(parcel)

            override fun newArray(size: Int): Array<GetConsentCommand?> =
                    arrayOfNulls(size)
        }
    }
}
