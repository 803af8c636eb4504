/*
 * Checks whether recap content is available for one pregnancy month and caches the answer.
 * buildResult runs a CardIdListRequest synchronously, maps success to true and HTTP 404 to false,
 * and saves either answer with a check time before reporting success. Any other outcome leaves the
 * cache untouched and passes the request's bundle through unchanged. writeToParcel stores the
 * fields in the order that the kind 0 branch of RecapParcelCreator reads them.
 */
package app.parcel

import android.accounts.Account
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.bridge.status.ResultStatus
import app.community.JobSchedulingCommand
import app.consent.util.SharedHelper
import com.zennezo.utils.ParcelWebUriUtils
import java.net.HttpURLConnection
import recap.RecapUtils

class PregnancyRecapAvailabilityCommand(
        @JvmField val account: Account,
        @JvmField val pregnancyId: Long,
        @JvmField val monthIndex: Int) : JobSchedulingCommand() {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        // The exact class is compared, so an instance of a subclass never equals an instance of
        // this class.
        if (javaClass != other?.javaClass) {
            return false
        }

        val that = other as PregnancyRecapAvailabilityCommand
        if (pregnancyId != that.pregnancyId) {
            return false
        }

        if (monthIndex != that.monthIndex) {
            return false
        }

        if (account != that.account) {
            return false
        }

        return true
    }

    /**
     * Hashes the same three fields that equals compares, so equal commands get equal hashes.
     */
    override fun hashCode(): Int {
        var result = pregnancyId.hashCode()
        result = 31 * result + monthIndex
        result = 31 * result + account.hashCode()
        return result
    }

    override fun buildResult(): Bundle {
        val result = Bundle()
        val isAvailable: Boolean?
        val request: JobSchedulingCommand = CardIdListRequest(
                account,
                1,
                RecapUtils.weekBoundaries[monthIndex.coerceIn(0, 9)],
                0,
                false,
                "fruits")
        // monthIndex is clamped to 0..9 for the week lookup above. For example, 12 reads index 9.
        val bundle: Bundle = request.execute(context, null)
        val resultStatus = ResultStatus.fromBundle(bundle)
        when {
            resultStatus === ResultStatus.SUCCESS -> {
                isAvailable = true
            }
            // This is reached only when the status is not SUCCESS. A 404 counts as a definite no
            // and is cached just like a yes.
            bundle.getInt(ResultStatus.STATUS_CODE_KEY) == HttpURLConnection.HTTP_NOT_FOUND -> {
                isAvailable = false
            }
            else -> {
                isAvailable = null
                // The request's bundle, including its status, becomes the result so the caller
                // sees the failure.
                result.putAll(bundle)
            }
        }
        if (isAvailable != null) {
            val currentTimeMillis = System.currentTimeMillis()
            // The key uses the unclamped index. For example, pregnancyId 42 with monthIndex 12
            // writes pr2_content_42_12, even though the week came from index 9.
            RecapUtils.getRecapPrefs(context)
                    .edit()
                    .putBoolean("pr2_content_${pregnancyId}_$monthIndex", isAvailable)
                    .putLong(SharedHelper.contentCheckDateKey(monthIndex, pregnancyId), currentTimeMillis)
                    .apply()
            result.putBoolean(IS_AVAILABLE_KEY, isAvailable)
            // Reports a 200 success even when the cached answer is false.
            ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, result)
        }
        return result
    }

    /**
     * The order must match the kind 0 branch of RecapParcelCreator: account, then pregnancyId,
     * then monthIndex.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelWebUriUtils.writeNullableParcelable(dest, account, flags)
        dest.writeLong(pregnancyId)
        dest.writeInt(monthIndex)
    }

    companion object {
        @JvmField val CREATOR = RecapParcelCreator<PregnancyRecapAvailabilityCommand>(0)
        private const val IS_AVAILABLE_KEY = "GetPregnancyRecap2MonthContentAvailabilityCommand.IS_AVAILABLE"
    }
}
