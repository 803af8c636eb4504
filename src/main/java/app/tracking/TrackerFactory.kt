/*
 * Builds an AutoAdvanceController and fills its four task slots from an array.
 */
package app.tracking

import android.content.Context
import java.util.concurrent.TimeUnit

class TrackerFactory {
    @Synchronized
    fun createTracker(
        context: Context,
        initialDelay: Long,
        period: Long,
        timeUnit: TimeUnit,
        tasks: Array<Runnable?>?
    ): AutoAdvanceController {
        val tracker = AutoAdvanceController(initialDelay, period, timeUnit, context)
        val taskArray: Array<Runnable?> =
            if (tasks == null || tasks.size != 4) {
                arrayOfNulls(4)
            } else {
                tasks
            }

        tracker.firstTask = taskArray[0]
        tracker.secondTask = taskArray[1]
        tracker.thirdTask = taskArray[2]
        tracker.fourthTask = taskArray[3]

        return tracker
    }
}
