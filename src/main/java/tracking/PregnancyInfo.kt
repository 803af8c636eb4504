package tracking

/**
 * The pregnancy or baby age reported with tracking events, as of [createdAt] (the day it was
 * worked out). Pregnancy fields are set before birth, baby age fields after; all are null without
 * a due date ([dueDate] is then Long.MIN_VALUE).
 */
class PregnancyInfo(
    @JvmField val dueDate: Long,
    @JvmField val day: String?,
    @JvmField val week: String?,
    @JvmField val trimester: String?,
    @JvmField val babyAgeDays: String?,
    @JvmField val babyAgeWeeks: String?,
    @JvmField val createdAt: Long,
)
