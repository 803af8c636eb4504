package app.constraints

/**
 * Tracks one device condition from its broadcasts, as [app.breastfeeding.BreastfeedingActionReceiver]
 * reads them: eventType 0 is the charger (power connected or charging), 1 the battery level (not low)
 * and any other value the storage level (not low). state stays null until the first broadcast.
 */
class BatteryStateTracker(@JvmField val eventType: Int) {
    @JvmField
    var state: Boolean? = null
}
