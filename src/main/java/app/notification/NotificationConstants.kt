/*
 * Holds one shared integer default, zero, exposed as a static Java field.
 */
package app.notification

abstract class NotificationConstants {
    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
    }
}
