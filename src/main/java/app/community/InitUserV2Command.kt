package app.community

import android.accounts.Account
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.JsonReader
import app.account.AccountUtil
import app.account.AuthTokenProvider
import app.ads2.ContentWrapper
import app.ads2.Pregnancy
import app.bridge.status.ResultStatus
import app.consent.util.IntentActions
import app.helpers.ConfigHelpers
import app.hooks.Hook
import app.network2.NetworkMonitor
import com.zennezo.commons.net.CommandExecutionException
import com.zennezo.content.commands.InsertUserCommand
import com.zennezo.net.commands.StoredRecords
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ParcelWebUriUtils
import java.io.IOException
import java.util.Objects
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONException

/**
 * Creates the user from registration data (the user, its password as code, its age group as name
 * and its consents as extra), then stores the new account: the server's user merged with what was
 * entered (as the account model's User), and the auth token the server answers with.
 */
class InitUserV2Command : UserServiceEntryCommand {

    val data: ContentWrapper

    /** Whether the account change is broadcast at once (InsertUserCommand.notifyAccountStateChange). */
    var keepSession: Boolean = false

    /** The lead source's section, sent as userKey. */
    var tag: String?
        get() = userKey
        set(value) {
            userKey = value
        }

    /** The lead source's screen, sent as userValue. */
    var label: String?
        get() = userValue
        set(value) {
            userValue = value
        }

    private var authToken: String? = null
    private var profileExtras = LinkedHashMap<String, String?>()

    constructor(data: ContentWrapper) : super(null as Account?) {
        this.data = data
        this.consents = data.extra
    }

    /** Must match writeToParcel's order: the parent's fields, data, then keepSession. */
    constructor(parcel: Parcel) : super(parcel) {
        this.data = ParcelWebUriUtils.readParcelable(
            parcel, ContentWrapper::class.java.classLoader, ContentWrapper::class.java
        )
        this.keepSession = parcel.readInt() != 0
    }

    @Throws(JSONException::class)
    override fun buildUrl(builder: Uri.Builder, rb: Request.Builder) {
        builder.appendPath("user")
        rb.url(builder.toString())
        val properties = BannerProperties(0)
        properties.setPregnancy(data.data)
        properties.extraData = data.code
        properties.ageGroup = data.name
        properties.country = CommonUtils.getCountryCode(context)
        val json = properties.toJson()
        json.put("RegistrationSource", "mobile-wte-android")
        addLeadSource(json)
        addConsents(json)
        rb.post(json.toString().toRequestBody(JsonCommand.JSON_TYPE))
    }

    override fun createFieldParser(): NetworkMonitor {
        return AccountErrorHandler(context, 3)
    }

    /** The user has no account yet: the API key alone signs the request, as the older command's type 2. */
    override fun createHandler(): Hook {
        return ConfigHelpers.buildDecoderChain(2, DelegatingCallback(this, 0))
    }

    /**
     * The token is taken from the response's header before the body is read, so onSuccess has it.
     */
    @Throws(IOException::class)
    override fun processJsonResponse(statusCode: Int, response: Response, entity: ResponseBody, result: Bundle) {
        authToken = response.header("x-wte-auth")
        super.processJsonResponse(statusCode, response, entity, result)
    }

    /** Any field error fails the parse, even when a user was read. */
    override fun parseBody(reader: JsonReader, result: Bundle): Any? {
        val errorLogger = createFieldParser()
        profileExtras = LinkedHashMap()
        val user = ResponseParsers.readUserV2(reader, errorLogger, profileExtras)
        if (errorLogger.hasErrorDetail()) {
            throwParseError("InitUserV2Command", errorLogger)
        }
        return user
    }

    override fun onSuccess(statusCode: Int, result: Bundle, data: Any?) {
        val user = data as Pregnancy?
        if (user == null) {
            ResultStatus.ERROR.writeToBundle(statusCode, result)
            return
        }
        val context = this.context
        try {
            AccountUtil.lock()
            // Server data is merged with what the user entered before anything is stored.
            user.mergeFrom(this.data.data)
            // The account model's insert: this account replaces the last one and local data is cleaned up.
            val insert = InsertUserCommand(StoredRecords.toUser(user)!!, true, true)
            insert.notifyAccountStateChange = keepSession
            insert.setConsentSnapshot(consents)
            insert.setProfileExtras(profileExtras)
            insert.setLeadSource(userKey, userValue)
            val inserted = insert.call(context)
            if (ResultStatus.fromBundle(inserted) != ResultStatus.SUCCESS) {
                result.putAll(inserted)
                return
            }
            // The account InsertUserCommand registered: keyed by the server user's email as it is.
            val account = Account(user.pregnancyId, "com.zennezo")
            val token = authToken
            if (!token.isNullOrEmpty() && !AuthTokenProvider.saveToken(context, account, token)) {
                throw CommandExecutionException("Unable to save auth token")
            }
            result.putAll(inserted)
            result.putParcelable(IntentActions.EXTRA_ACCOUNT, account)
            result.putParcelable(USER_KEY, user)
            ResultStatus.SUCCESS.writeToBundle(statusCode, result)
        } finally {
            AccountUtil.unlock()
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        if (!super.equals(other)) return false
        other as InitUserV2Command
        return keepSession == other.keepSession && data == other.data
    }

    override fun hashCode(): Int {
        return Objects.hash(super.hashCode(), data, keepSession)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        ParcelWebUriUtils.writeParcelable(dest, data, flags)
        dest.writeBoolean(keepSession)
    }

    companion object {
        @JvmField
        val USER_KEY: String = InitUserV2Command::class.java.name + ".USER"

        @JvmField
        val CREATOR: Parcelable.Creator<InitUserV2Command> = object : Parcelable.Creator<InitUserV2Command> {
            override fun createFromParcel(parcel: Parcel): InitUserV2Command = InitUserV2Command(parcel)

            override fun newArray(size: Int): Array<InitUserV2Command?> = arrayOfNulls(size)
        }
    }
}
