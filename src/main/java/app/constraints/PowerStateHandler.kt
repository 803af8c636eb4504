package app.constraints

/** The log tag of the tracker of the charger (power connected or charging) ([BatteryStateTracker]). */
object PowerStateHandler {
    const val TAG: String = "BatteryChrgTracker"
}
