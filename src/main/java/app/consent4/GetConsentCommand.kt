/*
 * Requests the consent form configuration for one config type and location and returns it as a
 * ConsentConfig. buildUrl forms the path and query from the type name, the country and the
 * optional states. parseBody turns the JSON reply into a ConsentConfig, and onSuccess writes a
 * status plus that config into the result Bundle, where getResult reads it back. For config type
 * 0, createHandler switches to another handler chain when the profile lacks an account or an auth
 * token. The parcel constructor reads fields in the order writeToParcel writes them.
 */
package app.consent4

import android.accounts.Account
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.text.TextUtils
import android.util.JsonReader
import app.account.AccountUtil
import app.ad.webbridge.FragmentFactory
import app.bridge.status.ResultStatus
import app.community.UserServiceEntryCommand
import app.helpers.ConfigHelpers
import app.hooks.Hook
import androidx.core.os.BundleCompat
import okhttp3.Request
import app.parcel.RecapParcelCreator
import app.registry.CallbackWrapper
import app.util.AbstractEncoder
import com.zennezo.R
import com.zennezo.abtest.RemoteConfigReader
import java.util.Locale

class GetConsentCommand : UserServiceEntryCommand {

    val configType: Int
    val country: String
    val stateOfResidence: String?
    val mailingState: String?

    constructor(
        account: Account?,
        configType: Int,
        country: String,
        stateOfResidence: String?,
        mailingState: String?
    ) : super(account) {
        this.configType = configType
        this.country = country
        this.stateOfResidence = stateOfResidence
        this.mailingState = mailingState
    }

    constructor(parcel: Parcel) : super(parcel) {
        configType = parcel.readInt()
        // writeToParcel always writes a non-null country, so a null here means the read order is
        // off or the data did not come from writeToParcel.
        country = parcel.readString()!!
        stateOfResidence = parcel.readString()
        mailingState = parcel.readString()
    }

    override fun createHandler(): Hook {
        // Config type 0 needs an account with an auth token; without one a separate handler chain is used
        if (configType == 0) {
            val userProfile = AccountUtil.createProfile(context, account)
            if (!userProfile.hasAccount() || !userProfile.hasAuthToken()) {
                return ConfigHelpers.buildDecoderChain(
                    2,
                    CallbackWrapper(account, 3)
                )
            }
        }
        return super.createHandler()
    }

    /**
     * Returns null when the form cannot be parsed, and onSuccess then reports ERROR. Only
     * IllegalArgumentException is caught, so other exceptions leave the method. The remote config
     * flag is passed through to the form reader.
     */
    override fun parseBody(json: JsonReader, result: Bundle): ConsentConfig? {
        try {
            return with(AbstractEncoder) {
                json.readConsentForm(RemoteConfigReader.getProvider(context).isInAppConsentCheckboxTitleEnabled)
            }
        } catch (e: IllegalArgumentException) {
            logFailure(
                "Unable to parse {${FragmentFactory.consentTypeName(configType)}}",
                e
            )
            return null
        }
    }

    override fun buildUrl(builder: Uri.Builder, requestBuilder: Request.Builder) {
        // appendPath returns the same builder, so path and builder are one object and every
        // parameter lands on the same URL. Example: country "US" and state "CA" give config/<type
        // name>?country=us&stateOfResidence=ca. Locale.US keeps the lowercasing independent of the
        // device locale.
        val path = builder.appendPath("config")
            .appendPath(FragmentFactory.consentTypeName(configType))
        path.appendQueryParameter("country", country.lowercase(Locale.US))
        if (!stateOfResidence.isNullOrEmpty()) {
            builder.appendQueryParameter(
                "stateOfResidence",
                stateOfResidence.lowercase(Locale.US)
            )
        }
        if (!mailingState.isNullOrEmpty()) {
            builder.appendQueryParameter("mailingState", mailingState.lowercase(Locale.US))
        }
        val environment = context.getString(R.string.config_namespace)
        // An empty namespace string leaves the environment parameter off.
        if (!TextUtils.isEmpty(environment)) {
            builder.appendQueryParameter("environment", environment)
        }
        requestBuilder.url(builder.build().toString())
    }

    override fun onSuccess(requestId: Int, result: Bundle, data: Any?) {
        // The cast throws if data is neither a ConsentConfig nor null. A null config, from a
        // failed parse, is stored as an ERROR status with no result.
        data as ConsentConfig?
        if (data != null) {
            ResultStatus.SUCCESS.writeToBundle(requestId, result)
            putResult(result, data)
        } else {
            ResultStatus.ERROR.writeToBundle(requestId, result)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        // Superclass state must match too, and hashCode mixes in super.hashCode the same way,
        // which keeps the two consistent.
        if (!super.equals(other)) return false

        other as GetConsentCommand

        if (configType != other.configType) return false
        if (country != other.country) return false
        if (stateOfResidence != other.stateOfResidence) return false
        if (mailingState != other.mailingState) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + configType
        result = 31 * result + country.hashCode()
        result = 31 * result + (stateOfResidence?.hashCode() ?: 0)
        result = 31 * result + (mailingState?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(configType)
        dest.writeString(country)
        dest.writeString(stateOfResidence)
        dest.writeString(mailingState)
    }

    companion object {

        private const val RESULT = "GetConsentCommand.RESULT"

        @JvmField
        val CREATOR =
            RecapParcelCreator<GetConsentCommand>(8)

        /**
         * Returns null when the Bundle holds no config under RESULT, as after an ERROR status.
         */
        fun getResult(bundle: Bundle): ConsentConfig? =
            BundleCompat.getParcelable(bundle, RESULT, ConsentConfig::class.java)

        private fun putResult(bundle: Bundle, value: ConsentConfig) {
            bundle.putParcelable(RESULT, value)
        }
    }
}
