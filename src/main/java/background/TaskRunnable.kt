/*
 * Runs one of three jobs chosen by type, and each job reads target, arg1 and arg2 differently.
 * Type 1 delivers the NetworkResponse in arg1 to the NetworkRequest in target and then runs the
 * optional DispatchRunnable in arg2. Type 5 looks up the work spec for the WorkManagerImpl in arg1
 * and the UUID in arg2, then completes the ResultFuture in target. Any other type evaluates arg1
 * on the WebView in target. The secondary constructors place their arguments into these slots for
 * each job.
 */
package background

import android.database.Cursor
import android.webkit.WebView
import androidx.work.D_2
import androidx.work.e_2
import androidx.work.i_2
import app.dispatch5.DispatchRunnable
import dispatch.NetworkRequest
import dispatch.NetworkResponse
import futures.ResultFuture
import roomquery.SqlQuery
import app.viewability.OmidBridge
import workimpl.DbUtils
import app.deeplink.WorkManagerImpl
import workspec.WorkSpecInfo
import workspec.WorkTypeConverters
import java.util.UUID

/**
 * Runs one of several small tasks; [type] selects which one and how the three arguments are read.
 */
public class TaskRunnable private constructor(val type: Int, var target: Any?, var arg1 : Any?, var arg2 : Any?) : Runnable {

    /**
     * Type 1 delivers a network response to its request (Delegate), type 5 loads a work spec into
     * the future in target (the consent worker lookup), and any other type passes the String in
     * arg1 to the WebView in target through the OMID bridge (OmidBridge posts type 7).
     */
    override fun run() {
            when (type) {
                1 -> {
                    val request = target as NetworkRequest
                    // A canceled request is finished with this reason and receives nothing. The
                    // continuation in arg2 is not run on this path.
                    if (request.isCanceled) {
                        request.finish("canceled-at-delivery")
                        return
                    }
                    val response = arg1 as NetworkResponse
                    // A response without an error delivers its result; otherwise only the error is
                    // delivered.
                    if (response.error == null) {
                        request.deliverResponse(response.result)
                    } else {
                        request.deliverError(response.error)
                    }
                    // An intermediate response gets only a marker and leaves the request
                    // unfinished. Any other response finishes it with "done".
                    if (response.intermediate) {
                        request.addMarker("intermediate-response")
                    } else {
                        request.finish("done")
                    }
                    // The continuation runs only after delivery and marking or finishing, and only
                    // when it is non-null.
                    val continuation = arg2 as DispatchRunnable?
                    continuation?.run()
                }
                5 -> {
                    val future = target as ResultFuture
                    // Any Throwable, Errors included, is stored in the future instead of escaping
                    // run, so whoever waits on the future sees the failure.
                    try {
                        val spec = loadWorkSpec()
                        future.set(spec)
                    } catch (throwable: Throwable) {
                        future.setException(throwable)
                    }
                }
                else -> {
                    OmidBridge.evaluate(target as WebView, arg1 as String)
                }
            }

    }

    /**
     * Reads the work spec whose id is in [arg2], with its related rows, and converts it; null when there is none.
     */
    fun loadWorkSpec(): D_2? {
        // Requires a WorkManagerImpl in arg1 and a UUID in arg2. Any other types make these casts
        // throw ClassCastException.
        val workManagerImpl = arg1 as WorkManagerImpl
        val dao = workManagerImpl.database.u()
        val workId: String? = (arg2 as UUID).toString()
        // The query has one bind parameter, the id placeholder.
        val query = SqlQuery.acquire(
            1,
            "SELECT id, state, output, run_attempt_count, generation, required_network_type, requires_charging,requires_device_idle, requires_battery_not_low, requires_storage_not_low, trigger_content_update_delay, trigger_max_content_delay, content_uri_triggers, initial_delay, interval_duration, flex_duration, backoff_policy, backoff_delay_duration, last_enqueue_time, period_count, next_schedule_time_override, stop_reason FROM workspec WHERE id=?"
        )
        if (workId == null) {
            query.bindNull(1)
        } else {
            query.bindString(1, workId)
        }
        val db = dao.database
        db.b()
        db.c()
        var info: WorkSpecInfo? = null
        try {
            val cursor: Cursor = DbUtils.query(db, query, true)
            try {
                // Both maps are keyed by the id in column 0. The first cursor pass gives each id
                // an empty list before the maps are handed to dao.fetchTags and dao.fetchProgress.
                val tags = HashMap<String, ArrayList<String>>()
                val progress = HashMap<String, ArrayList<i_2>>()
                while (cursor.moveToNext()) {
                    val tagsKey = cursor.getString(0)
                    if (tags[tagsKey] == null) {
                        tags[tagsKey] = ArrayList()
                    }
                    val progressKey = cursor.getString(0)
                    if (progress[progressKey] == null) {
                        progress[progressKey] = ArrayList()
                    }
                }
                // Rewinds after the key pass so the cursor can be read again from the start.
                cursor.moveToPosition(-1)
                dao.fetchTags(tags)
                dao.fetchProgress(progress)
                // Only the first row becomes the result. When no row matches, info stays null and
                // the method returns null.
                if (cursor.moveToFirst()) {
                    val id = if (cursor.isNull(0)) null else cursor.getString(0)
                    val state = WorkTypeConverters.intToState(cursor.getInt(1))
                    val output = i_2.a(if (cursor.isNull(2)) null else cursor.getBlob(2))
                    val runAttemptCount = cursor.getInt(3)
                    val generation = cursor.getInt(4)
                    // Column indexes follow the SELECT list. For example, 13 is initial_delay and
                    // 21 is stop_reason, so the query text and these indexes must change together.
                    val initialDelay = cursor.getLong(13)
                    val intervalDuration = cursor.getLong(14)
                    val flexDuration = cursor.getLong(15)
                    val backoffPolicy = WorkTypeConverters.intToBackoffPolicy(cursor.getInt(16))
                    val backoffDelayDuration = cursor.getLong(17)
                    val lastEnqueueTime = cursor.getLong(18)
                    val periodCount = cursor.getInt(19)
                    val nextScheduleTimeOverride = cursor.getLong(20)
                    val stopReason = cursor.getInt(21)
                    val requiredNetworkType = WorkTypeConverters.intToNetworkType(cursor.getInt(5))
                    // These constraint flags are stored as integers, and any non-zero value counts
                    // as true.
                    val requiresCharging = cursor.getInt(6) != 0
                    val requiresDeviceIdle = cursor.getInt(7) != 0
                    val requiresBatteryNotLow = cursor.getInt(8) != 0
                    val requiresStorageNotLow = cursor.getInt(9) != 0
                    val triggerContentUpdateDelay = cursor.getLong(10)
                    val triggerMaxContentDelay = cursor.getLong(11)
                    val contentUriTriggers = WorkTypeConverters.byteArrayToContentUriTriggers(
                        if (cursor.isNull(12)) null else cursor.getBlob(12)
                    )
                    val constraints = e_2(
                        requiredNetworkType,
                        requiresCharging,
                        requiresDeviceIdle,
                        requiresBatteryNotLow,
                        requiresStorageNotLow,
                        triggerContentUpdateDelay,
                        triggerMaxContentDelay,
                        contentUriTriggers
                    )
                    // Falls back to an empty list when the row's id has no entry in the map.
                    val tagList = tags[cursor.getString(0)] ?: ArrayList()
                    val progressList = progress[cursor.getString(0)] ?: ArrayList()
                    info = WorkSpecInfo(
                        id,
                        state,
                        output,
                        initialDelay,
                        intervalDuration,
                        flexDuration,
                        constraints,
                        runAttemptCount,
                        backoffPolicy,
                        backoffDelayDuration,
                        lastEnqueueTime,
                        periodCount,
                        generation,
                        nextScheduleTimeOverride,
                        stopReason,
                        tagList,
                        progressList
                    )
                }
                db.p()
            } finally {
                cursor.close()
                query.release()
            }
        } finally {
            db.k()
        }
        // Converts to the returned form only when a row was found; otherwise null is returned.
        return info?.toWorkInfo()
    }

    /**
     * Same fields as the primary constructor, but with target as the first parameter and type as
     * the second.
     */
    constructor(target: Any?, type: Int, arg1: Any?, arg2: Any?) : this(type, target, arg1, arg2) {
    }

    /**
     * The WebView becomes target, url becomes arg1 and the first parameter goes to arg2. With type
     * 1 or 5 the casts in run would fail.
     */
    constructor(target: Any?, web:WebView?,url: String?,type: Int) : this(type, web, url, target) {}

    /**
     * Fixes type 5 and creates a fresh ResultFuture in target. Callers obtain the future from
     * target to wait for the loaded spec.
     */
    constructor(workManagerImpl: WorkManagerImpl, id: UUID) : this(5, ResultFuture(), workManagerImpl, id) {}
}
