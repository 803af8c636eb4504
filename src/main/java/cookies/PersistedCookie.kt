package cookies

import okhttp3.Cookie
import org.json.JSONObject

/**
 * A cookie kept across restarts, stored as JSON under key(). Two persisted cookies are equal when
 * they would replace each other: same name, domain, path, security and host-only flag.
 */
class PersistedCookie(@JvmField val cookie: Cookie) {

    /** Reads back what the cookie jar stored: name, value, expiresAt, domain, path, secure and hostOnly. */
    constructor(json: String) : this(JSONObject(json).let {
        val builder = Cookie.Builder()
            .name(it.getString("name"))
            .value(it.getString("value"))
            .expiresAt(it.getLong("expiresAt"))
            .path(it.getString("path"))
        if (it.optBoolean("hostOnly")) builder.hostOnlyDomain(it.getString("domain")) else builder.domain(it.getString("domain"))
        if (it.optBoolean("secure")) builder.secure()
        builder.build()
    })

    fun key(): String = cookie.domain + cookie.path + "|" + cookie.name

    override fun equals(other: Any?): Boolean {
        if (other !is PersistedCookie) {
            return false
        }
        val o = other.cookie
        return o.name == cookie.name && o.domain == cookie.domain && o.path == cookie.path &&
            o.secure == cookie.secure && o.hostOnly == cookie.hostOnly
    }

    override fun hashCode(): Int {
        var hash = 17
        hash = 31 * hash + cookie.name.hashCode()
        hash = 31 * hash + cookie.domain.hashCode()
        hash = 31 * hash + cookie.path.hashCode()
        hash = 31 * hash + (if (cookie.secure) 0 else 1)
        hash = 31 * hash + (if (cookie.hostOnly) 0 else 1)
        return hash
    }
}
