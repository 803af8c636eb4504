package filter

import app.notification.UserNotificationAlarm

/**
 * The rules of one type of user notification alarm: whether a due alarm may fire, what a stored
 * alarm becomes (or null to drop it), the alarm to create when none is stored, and the alarm that
 * follows one that fired (flag) or was skipped.
 */
abstract class AlarmsFilter(@JvmField val id: Int) {

    abstract fun accepts(alarm: UserNotificationAlarm): Boolean

    abstract fun normalize(alarm: UserNotificationAlarm): UserNotificationAlarm?

    abstract fun createInstance(): UserNotificationAlarm?

    abstract fun withFlag(alarm: UserNotificationAlarm, flag: Boolean): UserNotificationAlarm?

    /**
     * Reloads whatever the rules depend on; call before the others.
     */
    open fun reset() {
    }
}
