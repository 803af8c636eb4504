/*
 * Deletes a community message by POSTing the group type name and the message id as JSON to
 * Community/api/v1/messages/delete for an account. buildUrl sets the path and the body. On
 * success, processJsonResponse records the message id and a success status in the result bundle.
 * On error, handleError deals with 403 itself and passes every other code to AccountCommand. The
 * group type is written to the parcel as a string through GroupTypeCodec and parsed back with
 * CommonUtils.parseIntOrDefault.
 */
package app.community

import android.accounts.Account
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import app.bridge.status.ResultStatus
import app.consent2.CommonUtils
import app.feed.model.GroupTypeCodec
import app.log.CrashLog
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody

class DeleteMessageCommand : AccountCommand {

    val groupType: Int
    val messageId: String?

    constructor(groupType: Int, account: Account?, messageId: String?) : super(account) {
        this.groupType = groupType
        this.messageId = messageId
    }

    constructor(source: Parcel) : super(source) {
        // Read after the superclass fields, in the same order writeToParcel writes them.
        this.groupType = CommonUtils.parseIntOrDefault(source.readString())
        messageId = source.readString()
    }

    @Throws(IOException::class)
    override fun handleError(resultCode: Int,
                             request: Response,
                             response: ResponseBody,
                             result: Bundle) {
        // Handle 403 separately
        if (resultCode == 403) {
            ResultStatus.ERROR.writeToBundle(resultCode, result)
            // A digits-only header becomes the custom error code: "1002" is stored as 1002, while
            // a missing value or one such as "-1" stores nothing.
            val actionStatusCode = request.header("action-status-code")
            if (!TextUtils.isEmpty(actionStatusCode) && TextUtils.isDigitsOnly(actionStatusCode)) {
                val customErrorCode = Integer.parseInt(actionStatusCode)
                result.putInt(ResultStatus.CUSTOM_ERROR_CODE_KEY, customErrorCode)
            }
            try {
                val type = response.contentType()
                // The body is parsed only when it has no content type or a JSON one; other bodies
                // leave the result with just the error status.
                if (type == null || type.toString().startsWith("application/json")) {
                    val string = response.string()
                    val jsonRoot = JSONObject(string)
                    // getString throws JSONException when Message is absent, and the catch below
                    // logs it while keeping the status already written.
                    val message = jsonRoot.getString("Message")
                    // A message containing "banned" is not copied, so the result then carries no
                    // MESSAGE_KEY.
                    if (!TextUtils.isEmpty(message)
                            && !message.contains("banned")) {
                        result.putString(ResultStatus.MESSAGE_KEY, message)
                    }
                }
            } catch (e: JSONException) {
                Log.e(TAG, "Cannot read ERROR Response as JSON", e)
            } catch (e: OutOfMemoryError) {
                Log.e(TAG, "Cannot read ERROR Response as JSON", e)
            }

        } else {
            super.handleError(resultCode, request, response, result)
        }
    }

    override fun processJsonResponse(resultCode: Int,
                                     request: Response,
                                     response: ResponseBody,
                                     result: Bundle) {
        // The id is echoed back so the caller can tell which message the success refers to.
        result.putString(MESSAGE_ID_KEY, messageId)
        ResultStatus.SUCCESS.writeToBundle(resultCode, result)
    }

    @Throws(JSONException::class)
    override fun buildUrl(uriBuilder: Uri.Builder, requestBuilder: Request.Builder) {
        uriBuilder.appendEncodedPath("Community/api/v1/messages/delete")
        requestBuilder.url(uriBuilder.toString())
        requestBuilder.post(createRequestBody())
    }

    private fun createRequestBody(): RequestBody {
        val json = JSONObject()
                .put("GroupType", CommonUtils.groupTypeName(groupType))
                .put("MessageId", messageId)
        // For example, a message id of "m1" gives a body with GroupType set to the name for
        // groupType and MessageId "m1".
        return json.toString().toRequestBody(JsonCommand.JSON_TYPE)
    }

    override fun isArchivable(): Boolean {
        return false
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(GroupTypeCodec.encode(groupType))
        dest.writeString(messageId)
    }

    companion object {

        @JvmField
        val TAG = CrashLog.getClassName(DeleteMessageCommand::class.java)

        @JvmField
        val MESSAGE_ID_KEY = TAG + ".MESSAGE_ID"

        @JvmField
        val CREATOR: Parcelable.Creator<DeleteMessageCommand> =
                CommandParcelCreator<DeleteMessageCommand>(12)
    }
}
