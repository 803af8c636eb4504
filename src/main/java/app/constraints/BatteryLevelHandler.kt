package app.constraints

/** The log tag of the tracker of the battery level ([BatteryStateTracker]). */
object BatteryLevelHandler {
    const val TAG: String = "BatteryNotLowTracker"
}
