/*
 * Base for account-scoped commands that POST a JSON body: buildUrl is final, sets the URL from the
 * builder and posts whatever createBody returns, wrapped in a MultiSourceRequestBody with the JSON
 * media type.
 */
package app.community

import app.adapter.CommandRequest
import android.accounts.Account
import android.net.Uri
import android.os.Parcel
import app.log.CrashLog
import okhttp3.Request

abstract class AbstractJsonCommand : AccountFeed {
    constructor(parcel: Parcel) : super(parcel)
    constructor(account: Account?) : super(account)

    final override fun buildUrl(builder: Uri.Builder, rb: Request.Builder) {
        rb.url(builder.toString())
        val ru = createBody()
        rb.post(MultiSourceRequestBody(ru, JsonCommand.JSON_TYPE))
        CrashLog.getClassName(javaClass)
        ru.toString()
    }

    abstract fun createBody(): CommandRequest
}
