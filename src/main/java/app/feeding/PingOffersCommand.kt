/*
 * Asks the offers endpoint whether an offer currently has any usable entries and reports the
 * answer as a boolean in the result bundle. createBody builds the query from offerId and
 * isLeadGen. processJsonResponse streams the reply through parseAvailability and hands the result
 * to reportAvailability, which writes the flag and a success status. allowPreviewOffers is
 * consulted only while parsing, to decide whether preview entries count. The three fields travel
 * through a parcel after the superclass data, so the parcel constructor and writeToParcel must
 * keep the same order.
 */
package app.feeding

import android.accounts.Account
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken

import app.adapter.CommandRequest
import app.bridge.status.ResultStatus
import app.community.AbstractJsonCommand
import app.community.JsonCommand
import app.graphql.operation.PingOffersQuery
import app.helpers.AppHelpers
import app.helpers.ConfigHelpers
import app.hooks.Hook
import app.sync2.ProviderUtils

import com.zennezo.R
import com.zennezo.ui.feeding.TypedParcelableCreator
import com.zennezo.ui.fragment.LinearDuration
import com.zennezo.utils.CommonUtils

import java.util.LinkedList

import okhttp3.Response
import okhttp3.ResponseBody

class PingOffersCommand : AbstractJsonCommand {
    val offerId: Long
    val isLeadGen: Boolean
    val allowPreviewOffers: Boolean

    constructor(account: Account, offerId: Long, isLeadGen: Boolean, allowPreviewOffers: Boolean)
            : super(account) {
        this.offerId = offerId
        this.isLeadGen = isLeadGen
        this.allowPreviewOffers = allowPreviewOffers
    }

    /**
     * Reads the fields in the order writeToParcel writes them; writeBoolean stores an int, which
     * the readInt comparisons turn back into booleans.
     */
    constructor(parcel: Parcel) : super(parcel) {
        offerId = parcel.readLong()
        isLeadGen = parcel.readInt() != 0
        allowPreviewOffers = parcel.readInt() != 0
    }

    override fun getUrlResId(): Int {
        return R.string.offers_api_url
    }

    /**
     * A response that does not match the expected JSON shape makes the reader throw
     * IllegalStateException, which becomes an ERROR status with code 500. When parsing yields
     * null, reportAvailability writes nothing, so the bundle keeps whatever it already held. Other
     * exceptions, such as an IOException from a malformed body, are not caught here, and the
     * reader is closed by the finally block either way.
     */
    override fun processJsonResponse(requestCode: Int, response: Response, entity: ResponseBody, bundle: Bundle) {
        var jsonReader: JsonReader? = null
        try {
            jsonReader = JsonCommand.openJsonReader(entity)
            val isAvailable = parseAvailability(jsonReader)
            reportAvailability(isAvailable, requestCode, bundle)
        } catch (e: IllegalStateException) {
            logFailure("Unable to parse Ping Offers response", e)
            ResultStatus.ERROR.writeToBundle(500, bundle)
        } catch (e: AssertionError) {
            logFailure("Unable to parse Ping Offers response", e)
            ResultStatus.ERROR.writeToBundle(500, bundle)
        } finally {
            CommonUtils.closeQuietly(jsonReader)
        }
    }

    override fun createHandler(): Hook {
        return ConfigHelpers.buildDecoderChain(0x0101, LinearDuration(this, 27))
    }

    override fun createBody(): CommandRequest {
        val context = this.context
        // The helper returns a pair whose two parts become the query's two arguments, in order.
        val inputs = AppHelpers.buildAnalyticsPair(context, offerId, isLeadGen)
        return PingOffersQuery(inputs.first, inputs.second)
    }

    // True when at least one usable offer is listed, null when the response carries no data
    fun parseAvailability(reader: JsonReader): Boolean? {
        // Stays null unless a non-null "data" object is found; a repeated "data" key would replace
        // it with the later value.
        var result: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "data" -> {
                    result = if (reader.peek() != JsonToken.NULL) {
                        // Created only when the first id is kept, so a non-null list is never
                        // empty. The ids themselves are never returned, only whether any were
                        // seen.
                        var availabilityList: LinkedList<String>? = null
                        reader.beginObject()
                        while (reader.hasNext()) {
                            when (reader.nextName()) {
                                "leadGenOffers", "bountyOffers" -> {
                                    if (reader.peek() != JsonToken.NULL) {
                                        reader.beginArray()
                                        while (reader.hasNext()) {
                                            var id: String? = null
                                            var isPreview = false
                                            if (reader.peek() != JsonToken.NULL) {
                                                reader.beginObject()
                                                while (reader.hasNext()) {
                                                    when (reader.nextName()) {
                                                        "id" -> id = ProviderUtils.readString(reader, null)
                                                        "isPreviewOffer" -> isPreview = ProviderUtils.readBoolean(reader, false)
                                                        else -> reader.skipValue()
                                                    }
                                                }
                                                reader.endObject()
                                                // Preview offers only count when they are allowed
                                                if (id == null || id.isEmpty() || isPreview && !allowPreviewOffers) {
                                                    id = null
                                                }
                                            } else {
                                                // A null array element is skipped and adds nothing.
                                                reader.skipValue()
                                            }
                                            if (id != null) {
                                                if (availabilityList == null) {
                                                    availabilityList = LinkedList()
                                                }
                                                availabilityList.add(id)
                                            }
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
                        availabilityList != null && !availabilityList.isEmpty()
                    } else {
                        reader.skipValue()
                        null
                    }
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Equality and hashCode both combine the superclass state with all three fields, which keeps
     * the two consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as PingOffersCommand

        if (offerId != other.offerId) return false
        if (isLeadGen != other.isLeadGen) return false
        return allowPreviewOffers == other.allowPreviewOffers
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + offerId.hashCode()
        result = 31 * result + isLeadGen.hashCode()
        result = 31 * result + allowPreviewOffers.hashCode()
        return result
    }

    override fun buildResult(): Bundle {
        val result = super.buildResult()
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeLong(offerId)
        // Written after the superclass data, in the same order the parcel constructor reads them.
        dest.writeBoolean(isLeadGen)
        dest.writeBoolean(allowPreviewOffers)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PingOffersCommand> = TypedParcelableCreator(20)

        @JvmStatic
        fun reportAvailability(isAvailable: Boolean?, requestCode: Int, outBundle: Bundle) {
            if (isAvailable != null) {
                outBundle.putBoolean("GetOffersCommand.IS_AVAILABLE", isAvailable)
                ResultStatus.SUCCESS.writeToBundle(requestCode, outBundle)
            }
        }
    }
}
