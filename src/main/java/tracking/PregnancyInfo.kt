package tracking

/**
 * The pregnancy or baby age sent with the tracking user properties, as of the day it was worked
 * out ([createdAt]; the consent store's tracking role works it out again on another day). Before
 * birth [day], [week] and [trimester] are set, after birth [babyAgeDays] and [babyAgeWeeks]; all are
 * null without a due date ([dueDate] is then Long.MIN_VALUE).
 */
class PregnancyInfo(
    @JvmField val dueDate: Long,
    @JvmField val day: String?,
    @JvmField val week: String?,
    @JvmField val trimester: String?,
    @JvmField val babyAgeDays: String?,
    @JvmField val babyAgeWeeks: String?,
    @JvmField val createdAt: Long
)
