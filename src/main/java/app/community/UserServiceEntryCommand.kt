/*
 * Base for user-service account commands that carry a key/value pair and a consent snapshot and
 * read a JSON reply. Subclasses supply parseBody and onSuccess. processJsonResponse opens the
 * reader, passes a non-null body to parseBody, then hands the parsed object, or null for a JSON
 * null, to onSuccess. Error replies go through handleError to handleHttpError, which turns
 * field-parser output into custom error code and message entries. The exceptions each path catches
 * end as ERROR with code 500 in the result bundle, and the client gains one
 * UnauthorizedRemapInterceptor unless a subclass opts out.
 */
package app.community

import android.accounts.Account
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.util.JsonReader
import android.util.JsonToken
import app.bridge.status.ResultStatus
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot
import consent.webview.BootstrapHelper
import app.helpers.ConfigHelpers
import app.hooks.Hook
import app.tracking4.TrackingHelper
import app.network2.NetworkMonitor
import com.zennezo.R
import com.zennezo.commons.net.CommandExecutionException
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ParcelWebUriUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.Objects
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody

abstract class UserServiceEntryCommand : AccountFeed {

    /**
     * addLeadSource passes this to TrackingHelper.putLeadSource together with userValue; both may
     * be null, and they are parceled in this order before consents.
     */
    @JvmField
    var userKey: String? = null

    @JvmField
    var userValue: String? = null

    /**
     * addConsents writes this into the request object only when it is non-null and yields at least
     * one entry.
     */
    @JvmField
    var consents: ConsentSnapshot? = null

    constructor(account: Account?) : super(account)

    constructor(parcel: Parcel) : super(parcel) {
        this.userKey = parcel.readString()
        this.userValue = parcel.readString()
        this.consents = ParcelWebUriUtils.readParcelable(
            parcel,
            ConsentSnapshot::class.java.classLoader,
            ConsentSnapshot::class.java
        )
    }

    override fun getUrlResId(): Int {
        return R.string.umbrella_url_status_prod
    }

    /**
     * The scan for an existing UnauthorizedRemapInterceptor keeps it from being added twice when
     * the client is configured again. When one is found, or needsInterceptor is false, the client
     * from super is returned unchanged.
     */
    final override fun configureClient(builder: OkHttpClient): OkHttpClient {
        val config = super.configureClient(builder)
        if (needsInterceptor()) {
            for (c in config.interceptors) {
                if (c is UnauthorizedRemapInterceptor) {
                    return config
                }
            }
            // As the older UserServiceV2EntryBaseCommand.add403Interceptor: a new builder of the
            // configured client, with the interceptor added (this one needs no log tag).
            val newBuilder = config.newBuilder()
            newBuilder.addInterceptor(UnauthorizedRemapInterceptor())
            return newBuilder.build()
        }
        return config
    }

    final override fun handleError(
        statusCode: Int,
        response: Response,
        entity: ResponseBody,
        result: Bundle
    ) {
        // Only JSONException, IOException and IllegalStateException are caught. Any of them means
        // handleHttpError stopped before its last line, so the bundle gets ERROR 500 instead of
        // the HTTP code.
        try {
            handleHttpError(statusCode, response, entity, result)
        } catch (jse: JSONException) {
            logFailure("Failed to process http error response", jse)
            ResultStatus.ERROR.writeToBundle(500, result)
        } catch (ioe: IOException) {
            logFailure("Failed to process http error response", ioe)
            ResultStatus.ERROR.writeToBundle(500, result)
        } catch (ise: IllegalStateException) {
            logFailure("Failed to process http error response", ise)
            ResultStatus.ERROR.writeToBundle(500, result)
        }
    }

    @Throws(IOException::class)
    override fun processJsonResponse(
        statusCode: Int,
        response: Response,
        entity: ResponseBody,
        result: Bundle
    ) {
        // Opening the reader has its own try, so a failure there returns before the finally that
        // closes the reader; at that point no reader exists yet.
        val reader: JsonReader
        try {
            reader = JsonCommand.openJsonReader(entity)
        } catch (ise: IllegalStateException) {
            logFailure("Unable to parse user service response", ise)
            ResultStatus.ERROR.writeToBundle(500, result)
            return
        } catch (cee: CommandExecutionException) {
            // A CommandExecutionException puts its errorCode and message into the bundle as the
            // custom error code and message, next to ERROR 500.
            ResultStatus.ERROR.writeToBundle(500, result)
            result.putInt(
                ResultStatus.CUSTOM_ERROR_CODE_KEY,
                cee.errorCode
            )
            result.putString(ResultStatus.MESSAGE_KEY, cee.message)
            return
        }
        try {
            // A JSON null body skips parseBody, so onSuccess may receive null data. A
            // CommandExecutionException from parseBody, such as the one throwParseError throws,
            // lands in the catch below.
            val `object` = if (reader.peek() != JsonToken.NULL) {
                parseBody(reader, result)
            } else {
                reader.skipValue()
                null
            }
            onSuccess(statusCode, result, `object`)
        } catch (ise: IllegalStateException) {
            logFailure("Unable to parse user service response", ise)
            ResultStatus.ERROR.writeToBundle(500, result)
        } catch (cee: CommandExecutionException) {
            ResultStatus.ERROR.writeToBundle(500, result)
            result.putInt(
                ResultStatus.CUSTOM_ERROR_CODE_KEY,
                cee.errorCode
            )
            result.putString(ResultStatus.MESSAGE_KEY, cee.message)
        } finally {
            CommonUtils.closeQuietly(reader)
        }
    }

    override fun createHandler(): Hook {
        return ConfigHelpers.buildDecoderChain(
            3,
            DelegatingCallback(this, 0)
        )
    }

    fun addConsents(userServiceObject: JSONObject) {
        putConsents(userServiceObject, consents)
    }

    fun addLeadSource(userServiceObject: JSONObject) {
        TrackingHelper.putLeadSource(userServiceObject, this.userKey, this.userValue)
    }

    fun addKeyParam(serverUriBuilder: Uri.Builder) {
        // -1 adds no key; values other than 0, 1 or 2 throw in pathTypeToKey.
        val pathType = this.pathType
        if (pathType != -1) {
            serverUriBuilder.appendQueryParameter("key", pathTypeToKey(pathType))
        }
    }

    /**
     * handleHttpError and throwParseError read state, secondary and tertiary from this parser
     * after it has consumed fields; a subclass may override this to return a parser for its own
     * error fields.
     */
    open fun createFieldParser(): NetworkMonitor {
        return NetworkMonitor(
            this.context,
            0x4
        )
    }

    abstract fun onSuccess(
        statusCode: Int,
        result: Bundle,
        data: Any?
    )

    @Throws(IOException::class)
    fun handleHttpError(
        statusCode: Int,
        response: Response,
        entity: ResponseBody,
        result: Bundle
    ) {
        // 400 and 403 replies are read as an object: each field is either accepted by the parser
        // or skipped by the loop. state becomes the custom error code, secondary becomes the
        // message, and tertiary only goes into the logged text. All other codes are only logged,
        // grouped by hundreds: 404 gives 4XX, 502 gives 5XX and 302 gives Other.
        when (statusCode) {
            400,
            403 -> {
                val parser = createFieldParser()
                var errorReader: JsonReader? = null
                try {
                    errorReader = JsonCommand.openJsonReader(entity)
                    // A body that is not a JSON object makes beginObject throw
                    // IllegalStateException, which handleError turns into ERROR 500.
                    errorReader.beginObject()
                    while (errorReader.hasNext()) {
                        val key = errorReader.nextName()
                        if (!parser.parseField(errorReader, key)) {
                            errorReader.skipValue()
                            continue
                        }
                    }
                    errorReader.endObject()
                } finally {
                    CommonUtils.closeQuietly(errorReader)
                }
                // For example, a 403 with tertiary "x" logs "403 - x", while a null tertiary gives
                // "403 - null".
                val errorDetails = statusCode.toString() + " - " + (parser.tertiary as String?)
                result.putInt(
                    ResultStatus.CUSTOM_ERROR_CODE_KEY,
                    parser.state
                )
                result.putString(
                    ResultStatus.MESSAGE_KEY,
                    parser.secondary as String?
                )
                logFailure(
                    "",
                    CommandExecutionException(
                        "UserServiceV2EntryBaseCommandError: $errorDetails"
                    )
                )
            }
            else -> {
                val errorCode = statusCode / 100
                when (errorCode) {
                    4 ->
                        logFailure(
                            "",
                            CommandExecutionException(
                                "UserServiceV2EntryBaseCommandError4XX: $statusCode"
                            )
                        )
                    5 ->
                        logFailure(
                            "",
                            CommandExecutionException(
                                "UserServiceV2EntryBaseCommandError5XX: $statusCode"
                            )
                        )
                    else ->
                        logFailure(
                            "",
                            CommandExecutionException(
                                "UserServiceV2EntryBaseCommandErrorOther: $statusCode"
                            )
                        )
                }
            }
        }
        // Every path that reaches this line marks the result as ERROR with the actual HTTP code,
        // after any custom entries.
        ResultStatus.ERROR.writeToBundle(statusCode, result)
    }

    @Throws(IOException::class)
    abstract fun parseBody(reader: JsonReader, result: Bundle): Any?

    /**
     * The user-path key this command sends (0 legacy id, 1 e-mail, 2 user uid, as the older
     * UserServiceV2EntryBaseCommand's PATH_TYPE_*); -1, the default, sends none.
     */
    open val pathType: Int
        get() = -1

    /**
     * True by default; commands that keep 403 responses as they are (PasswordResetCommand,
     * SuggestedEmailCommand, ValidateResetCodeCommand, PasswordResetRequestCommand) return false.
     */
    open fun needsInterceptor(): Boolean {
        return true
    }

    /**
     * Despite logging first, this always throws. For example, prefix "Login" logs "LoginError: 200
     * - " followed by tertiary. The thrown exception carries secondary as its message and state as
     * errorCode, which processJsonResponse writes into the bundle when the call comes from
     * parseBody.
     */
    fun throwParseError(prefix: String, fieldParser: NetworkMonitor) {
        logFailure(
            "",
            CommandExecutionException(
                prefix + "Error: 200 - " + (fieldParser.tertiary as String?)
            )
        )
        val commandExecutionException = CommandExecutionException(fieldParser.secondary as String?)
        commandExecutionException.errorCode = fieldParser.state
        throw commandExecutionException
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass means two different subclasses with equal fields are still unequal.
        // hashCode mixes the same three fields with the parent's hash, so equal commands hash
        // alike.
        if (other == null || javaClass != other.javaClass) return false
        if (!super.equals(other)) return false

        other as UserServiceEntryCommand

        return Objects.equals(userKey, other.userKey) &&
                Objects.equals(userValue, other.userValue) &&
                Objects.equals(consents, other.consents)
    }

    override fun hashCode(): Int {
        return Objects.hash(super.hashCode(), userKey, userValue, consents)
    }

    /**
     * The order userKey, userValue, consents after the parent's fields must match the Parcel
     * constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(userKey)
        dest.writeString(userValue)
        ParcelWebUriUtils.writeParcelable(dest, consents, flags)
    }

    companion object {

        @JvmStatic
        fun putConsents(userServiceObject: JSONObject, consents: ConsentSnapshot?) {
            if (consents != null) {
                val array = JSONArray()
                BootstrapHelper.writeConsents(consents, array)
                if (array.length() > 0) {
                    userServiceObject.put("Consents", array)
                }
            }
        }

        @JvmStatic
        fun pathTypeToKey(pathType: Int): String {
            return when (pathType) {
                0 -> "wteid"
                1 -> "email"
                2 -> "userid"
                else -> throw IllegalArgumentException("Unable to handle user path type: $pathType")
            }
        }
    }
}
