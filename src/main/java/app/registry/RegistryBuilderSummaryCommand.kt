/*
 * Requests the registry summary for one pregnancy and writes the parsed result and a status into
 * the response bundle. buildUrl adds the path and pregnancyId, and processJsonResponse parses the
 * body. createHandler passes this command to the decoder chain through a kind 0 CallbackWrapper,
 * which supplies the command's account. The parcel constructor reads fields in the same order that
 * writeToParcel writes them.
 */
package app.registry

import android.accounts.Account
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.JsonReader
import app.bridge.status.ResultStatus
import app.community.AccountFeed
import app.community.JsonCommand
import app.helpers.ConfigHelpers
import app.hooks.Hook
import app.parcel.TypedParcelCreator
import com.zennezo.commons.net.CommandExecutionException
import com.zennezo.utils.CommonUtils
import kotlin.jvm.JvmField
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

class RegistryBuilderSummaryCommand : AccountFeed {

    var pregnancyId: String? = null

    constructor(account: Account, pregnancyId: String) : super(account) {
        this.pregnancyId = pregnancyId
    }

    /**
     * Reads the superclass fields first and pregnancyId last, mirroring writeToParcel; changing
     * either side alone breaks restoring.
     */
    constructor(parcel: Parcel) : super(parcel) {
        pregnancyId = parcel.readString()
    }

    override fun getUrlResId(): Int = 2132019519

    override fun processJsonResponse(statusCode: Int, traceItem: Response, entity: ResponseBody, outBundle: Bundle) {
        var reader: JsonReader? = null
        try {
            reader = JsonCommand.openJsonReader(entity)
            val regSummary = RegistryUtils.readSummary(reader)
            outBundle.putParcelable("GetRegistryBuilderSummaryCommand.SUMMARY", regSummary)
            ResultStatus.SUCCESS.writeToBundle(statusCode, outBundle)
        } catch (e: CommandExecutionException) {
            // A command failure is reported as 500 with the exception's own error code and
            // message. A parse failure below is only logged and reported as 500, with no custom
            // code.
            ResultStatus.ERROR.writeToBundle(500, outBundle)
            outBundle.putInt(ResultStatus.CUSTOM_ERROR_CODE_KEY, e.errorCode)
            outBundle.putString(ResultStatus.MESSAGE_KEY, e.message)
        } catch (e: IllegalStateException) {
            logFailure("Unable to parse response", e)
            ResultStatus.ERROR.writeToBundle(500, outBundle)
        } finally {
            // Runs on success and on both handled failures; reader is still null if openJsonReader
            // threw.
            CommonUtils.closeQuietly(reader)
        }
    }

    override fun createHandler(): Hook {
        return ConfigHelpers.buildDecoderChain(129, CallbackWrapper(this, 0))
    }

    override fun buildUrl(url: Uri.Builder, builder: Request.Builder) {
        // For pregnancyId "p1", the path gains registryinfo/summary and the query becomes
        // pregnancyId=p1.
        val url = url.appendEncodedPath("registryinfo/summary")
            .appendQueryParameter("pregnancyId", pregnancyId)
            .toString()
        builder.url(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(pregnancyId)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<RegistryBuilderSummaryCommand> = TypedParcelCreator<RegistryBuilderSummaryCommand>(1)
    }
}
