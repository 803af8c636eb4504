package app.inappmessage

/**
 * The app version codes a message is meant for, both bounds inclusive.
 */
data class AppVersionRange(
    @JvmField val min: Int,
    @JvmField val max: Int
)
