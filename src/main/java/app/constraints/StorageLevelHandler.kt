package app.constraints

/** The log tag of the tracker of the storage level ([BatteryStateTracker]). */
object StorageLevelHandler {
    const val TAG: String = "StorageNotLowTracker"
}
