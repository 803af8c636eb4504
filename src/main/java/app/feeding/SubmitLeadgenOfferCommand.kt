/*
 * Sends a completed lead-generation offer to the offers endpoint and marks the result bundle
 * successful when the server confirms it. createBody assembles one LeadGenOfferMutationInput from
 * the account, the device locale, offerDate, isOptedIn, the OfferSnapshot with its custom-field
 * and consent selections, and the stored UserData with its address. processJsonResponse then reads
 * the reply through parseSuccess. Each optional input is either wrapped in Present or replaced
 * with f_2.e, through toOptionalValue or the same inline choice. All four fields travel through a
 * parcel after the superclass state, in a fixed order shared by the parcel constructor and
 * writeToParcel.
 */
package app.feeding

import android.accounts.Account
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken

import app.adapter.CommandRequest
import app.adapter.Present
import app.ads2.Address
import app.bridge.status.ResultStatus
import app.community.AbstractJsonCommand
import app.community.JsonCommand
import G2.f_2
import k6.e_2
import app.forms2.OfferSnapshot
import app.forms2.UserData
import app.graphql.operation.SubmitLeadGenOfferMutation
import app.helpers.ConfigHelpers
import app.hooks.Hook
import app.sync2.ProviderUtils

import com.zennezo.R
import com.zennezo.ui.feeding.ParcelCreator
import com.zennezo.ui.fragment.LinearDuration
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.LocationUtils
import com.zennezo.utils.ParcelWebUriUtils

import java.text.SimpleDateFormat
import java.util.Locale

import offers.input.ConsentInput
import offers.input.CustomDataInput
import offers.input.LeadGenOfferMutationInput
import offers.input.UserInput

import okhttp3.Response
import okhttp3.ResponseBody

class SubmitLeadgenOfferCommand : AbstractJsonCommand {
    val offerDate: Long
    val isOptedIn: Boolean
    val offerSnapshot: OfferSnapshot
    val userData: UserData

    constructor(account: Account,
                offerDate: Long,
                isOptedIn: Boolean,
                offerSnapshot: OfferSnapshot,
                userData: UserData) : super(account) {
        this.offerDate = offerDate
        this.isOptedIn = isOptedIn
        this.offerSnapshot = offerSnapshot
        this.userData = userData
    }

    /**
     * Reads in the same order writeToParcel writes. The !! assertions mean a parcel carrying a
     * null snapshot or null user data fails here with a NullPointerException instead of producing
     * a command.
     */
    constructor(parcel: Parcel) : super(parcel) {
        offerDate = parcel.readLong()
        isOptedIn = parcel.readInt() != 0
        offerSnapshot = ParcelWebUriUtils.readNullableParcelable(
                parcel,
                OfferSnapshot::class.java.classLoader,
                OfferSnapshot::class.java
        )!!
        userData = ParcelWebUriUtils.readNullableParcelable(
                parcel,
                UserData::class.java.classLoader,
                UserData::class.java
        )!!
    }

    override fun getUrlResId(): Int {
        return R.string.offers_api_url
    }

    /**
     * A false result writes no status at all, and that includes a reply with no "data" or no
     * "leadGenOffer". Reader-state failures, such as a null entry inside the leadGenOffer array,
     * become an ERROR status with code 500. The finally block closes the reader on every path.
     */
    override fun processJsonResponse(requestCode: Int, response: Response, entity: ResponseBody, bundle: Bundle) {
        var jsonReader: JsonReader? = null
        try {
            jsonReader = JsonCommand.openJsonReader(entity)
            val success = parseSuccess(jsonReader)
            if (success) {
                ResultStatus.SUCCESS.writeToBundle(requestCode, bundle)
            }
        } catch (e: IllegalStateException) {
            logFailure("Unable to parse Submit Offers response", e)
            ResultStatus.ERROR.writeToBundle(500, bundle)
        } catch (e: AssertionError) {
            logFailure("Unable to parse Submit Offers response", e)
            ResultStatus.ERROR.writeToBundle(500, bundle)
        } finally {
            CommonUtils.closeQuietly(jsonReader)
        }
    }

    override fun createHandler(): Hook {
        return ConfigHelpers.buildDecoderChain(0x0101, LinearDuration(this, 28))
    }

    override fun createBody(): CommandRequest {
        val context = this.context
        // Both formatters use the device's default time zone, so the printed day and time follow
        // the local zone. Locale.US keeps the digits and separators fixed whatever the user's
        // locale is.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val logFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        // Long.MIN_VALUE marks an unset offer date; the due date field then gets an empty string
        // instead of a formatted date.
        val offerDateStr: String? = if (offerDate == Long.MIN_VALUE) null else dateFormat.format(offerDate)
        val dueDate: String = offerDateStr ?: ""
        val locale = LocationUtils.getPrimaryLocale(context)
        // Locale.toString joins language and country with an underscore, for example en_US.
        val localeStr: String = locale.toString()
        // A missing address is replaced by a new Address, so the reads below need no null check on
        // the address itself.
        val address = this.userData.address ?: Address()
        val clientId = Present("Acme-Android")
        val offerBrand = Present("acme")
        val offerPlacement = Present("apps")
        // The snapshot's value is offered first and the stored user value second; postcode uses
        // the same pattern with postalCode ahead of zip.
        val firstName = toOptionalValue(ProviderUtils.firstNonEmpty(offerSnapshot.firstName, userData.firstName))
        val lastName = toOptionalValue(ProviderUtils.firstNonEmpty(offerSnapshot.lastName, userData.lastName))
        // The account name is sent as the email and is always wrapped in Present.
        val email = Present(account.name)
        val address1 = toOptionalValue(address.line1)
        val address2 = toOptionalValue(address.line2)
        val city = toOptionalValue(address.city)
        val state = toOptionalValue(address.state)
        val postcode = toOptionalValue(ProviderUtils.firstNonEmpty(address.postalCode, address.zip))
        // The country is taken from the locale only when the address is complete
        val country: e_2<String> = if (ProviderUtils.allNonEmpty(address.line1, address.city, address.state) == 1) Present(locale.country) else f_2.e
        val userDataInput = UserInput(
                userId = userData.userServerUid,
                firstName = firstName,
                lastName = lastName,
                email = email,
                address1 = address1,
                address2 = address2,
                city = city,
                stateOrProvince = state,
                county = country,
                postalCode = postcode
        )
        // With no selections, the list stays null and customData becomes f_2.e below. Selections
        // whose values are null or empty are dropped, so if every one is dropped an empty list is
        // still sent inside Present. Example: selections "4" and "9" where only "9" has values
        // yield one CustomDataInput with id 9. Each id must parse as an Int, or Integer.parseInt
        // throws NumberFormatException.
        val customDataFields: ArrayList<CustomDataInput>? = if (offerSnapshot.customFieldSelections.isEmpty()) {
            null
        } else {
            ArrayList<CustomDataInput>().also { fields ->
                for (selection in offerSnapshot.customFieldSelections) {
                    val customDataField = selection.values?.takeIf { it.isNotEmpty() }?.let { values ->
                        CustomDataInput(
                                Integer.parseInt(selection.id),
                                Present(values)
                        )
                    }
                    if (customDataField != null) {
                        fields.add(customDataField)
                    }
                }
            }
        }
        val customData: e_2<List<CustomDataInput>> = if (customDataFields == null) f_2.e else Present(customDataFields)
        val consentText = offerSnapshot.consentText
        val consentDataText: e_2<String> = if (consentText == null) f_2.e else Present(consentText)
        // Long.MIN_VALUE marks a missing consent time. Otherwise the millisecond timestamp is
        // printed with a numeric zone offset from the Z pattern letter, for example +0000.
        val consentTimestampStr: String? = if (offerSnapshot.timestampMs == Long.MIN_VALUE) {
            null
        } else {
            logFormat.format(offerSnapshot.timestampMs)
        }
        val consentTimestamp = toOptionalValue(consentTimestampStr)
        // Built like the custom data list, except that only the first value of each selection is
        // sent.
        val consentSelection: ArrayList<ConsentInput>? = if (offerSnapshot.consentSelections.isEmpty()) {
            null
        } else {
            ArrayList<ConsentInput>().also { inputs ->
                for (selection in offerSnapshot.consentSelections) {
                    val consentInput = selection.values?.takeIf { it.isNotEmpty() }?.let { values ->
                        ConsentInput(
                                Integer.parseInt(selection.id),
                                values[0]
                        )
                    }
                    if (consentInput != null) {
                        inputs.add(consentInput)
                    }
                }
            }
        }
        val consentSelections: e_2<List<ConsentInput>> = if (consentSelection == null) f_2.e else Present(consentSelection)
        // offerId must also parse as a decimal Int; the mutation carries exactly this one input,
        // wrapped in a list.
        val inputMutation = LeadGenOfferMutationInput(
                offerId = Integer.parseInt(offerSnapshot.offerId),
                clientId = clientId,
                offerBrand = offerBrand,
                offerPlacement = offerPlacement,
                userData = userDataInput,
                dueDateOrBirthday = dueDate,
                ttcFlag = isOptedIn,
                geoLocale = localeStr,
                customData = customData,
                optInConsentText = consentDataText,
                optInConsentDate = consentTimestamp,
                optInConsent = consentSelections
        )
        return SubmitLeadGenOfferMutation(listOf(inputMutation))
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares the superclass state, both scalar fields, and the snapshot and user data through
     * their own equals. hashCode mixes the same values, so equal commands hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as SubmitLeadgenOfferCommand

        if (offerDate != other.offerDate) return false
        if (isOptedIn != other.isOptedIn) return false
        if (offerSnapshot != other.offerSnapshot) return false
        if (userData != other.userData) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + offerDate.hashCode()
        result = 31 * result + isOptedIn.hashCode()
        result = 31 * result + offerSnapshot.hashCode()
        result = 31 * result + userData.hashCode()
        return result
    }

    override fun buildResult(): Bundle {
        val result = super.buildResult()
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Must stay in step with the parcel constructor: date, opt-in flag, snapshot, then user
        // data, all after the superclass data.
        dest.writeLong(offerDate)
        dest.writeBoolean(isOptedIn)
        ParcelWebUriUtils.writeNullableParcelable(dest, offerSnapshot, flags)
        ParcelWebUriUtils.writeNullableParcelable(dest, userData, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubmitLeadgenOfferCommand> = ParcelCreator(20)

        // The last "success" flag in the response wins
        @JvmStatic
        fun parseSuccess(reader: JsonReader): Boolean {
            var isSuccess = false
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "data" -> {
                        if (reader.peek() != JsonToken.NULL) {
                            reader.beginObject()
                            while (reader.hasNext()) {
                                when (reader.nextName()) {
                                    "leadGenOffer" -> {
                                        if (reader.peek() != JsonToken.NULL) {
                                            reader.beginArray()
                                            while (reader.hasNext()) {
                                                reader.beginObject()
                                                while (reader.hasNext()) {
                                                    when (reader.nextName()) {
                                                        "success" -> isSuccess = ProviderUtils.readBoolean(reader, false)
                                                        else -> reader.skipValue()
                                                    }
                                                }
                                                reader.endObject()
                                            }
                                            reader.endArray()
                                        } else {
                                            reader.skipValue()
                                        }
                                    }
                                    else -> reader.skipValue()
                                }
                            }
                            reader.endObject()
                        } else {
                            reader.skipValue()
                        }
                    }
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
            return isSuccess
        }

        @JvmStatic
        fun toOptionalValue(value: String?): e_2<String> {
            return if (value.isNullOrEmpty()) f_2.e else Present(value)
        }
    }
}
