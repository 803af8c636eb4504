/*
 * Keeps registry builder state in the private registry_builder preferences, keyed per target by
 * user id, child local id and trying-to-conceive local id. isFeedChanged compares a short
 * fingerprint of the feed inputs with the stored one and records the new fingerprint and the time
 * when they differ. That check runs under a lock shared by all instances. resolveFeedState maps a
 * registry summary to a feed state and can raise not engaged to engaged from a stored per-target
 * flag.
 */
package app.registry

import android.content.Context
import android.content.SharedPreferences
import ads2.TextFormatter
import com.zennezo.utils.CommonUtils
import java.util.Calendar

class RegistryBuilderStore( val context: Context ) {
    val prefs = context.getSharedPreferences( "registry_builder", Context.MODE_PRIVATE )

    /**
     * Returns true on the first call for a target and whenever any input differs from the last
     * recorded call.
     */
    fun isFeedChanged( userId: Long, t: Target, feedState: Int, feedUrl: String, remoteConfigVersionCode: Long ) : Boolean {
        // A missing child or trying-to-conceive record contributes -1 to the key.
        val childId = t.child?.localId ?: -1
        val tryingToConceiveId = t.ttc?.localId ?: -1
        val tk = TextFormatter.buildTargetKey( userId, childId, tryingToConceiveId )

        val prefWeakHashKey = "urb_fswh_${tk}"

        val b = StringBuilder()
            .append( userId )
            .append( tk )
            .append( t.child?.hasReportedBirth ?: false )
            .append( feedState )
            .append( feedUrl )
            .append( remoteConfigVersionCode )
        val s = b.toString()
        // The fingerprint is the string's hashCode followed by its length: for example, s = ab
        // gives 3105 and 2, stored as 31052. Different inputs can produce the same fingerprint and
        // then count as unchanged.
        val newWeakHash = "" + s.hashCode() + s.length
        synchronized( lock ) {
            val changed = newWeakHash != prefs.getString( prefWeakHashKey, null )
            if ( changed ) {
                // apply writes asynchronously; urb_tk holds the last changed target key and
                // urb_fstcht holds that change time in epoch milliseconds.
                prefs.edit()
                    .putString( "urb_tk", tk )
                    .putString( prefWeakHashKey, newWeakHash )
                    .putLong(
                        "urb_fstcht_${tk}",
                        System.currentTimeMillis()
                    )
                    .apply()
            }
            return changed
        }
    }

    companion object {
        /**
         * Shared across instances, so two concurrent checks for the same target cannot both read
         * the old fingerprint and both report a change.
         */
        val lock = Object()
        val expiryMillis: Long

        init {
            // The fixed day is set to its last hour, minute and second and then moved 180 days
            // forward; milliseconds keep the current clock value.
            val cal = Calendar.getInstance().also {
                it.set(
                    2023,
                    Calendar.APRIL,
                    7,
                    it.getMaximum( Calendar.HOUR_OF_DAY ),
                    it.getMaximum( Calendar.MINUTE ),
                    it.getMaximum( Calendar.SECOND ),
                )
                it.add(Calendar.DAY_OF_YEAR, 180 )
            }
            expiryMillis = cal.timeInMillis
        }

        // Feed states: -1 no summary, 0 not engaged, 1 engaged, 2 linked
        fun resolveFeedState(
            context: Context,
            summary: RegistrySummary?,
            userId: Long,
            target: Target
        ): Int {
            // Linked registries are checked first. Any linked registry gives 2; otherwise vendors
            // or checklist progress away from 0.0, such as 0.4, give 1; no vendors and progress
            // near 0.0 give 0.
            val defaultFeedState = if ( summary != null ) {
                if ( summary.linkedRegistriesCount > 0 ) {
                    2
                } else if (summary.hasVendors || !CommonUtils.isNearlyEqual(summary.checklistProgress, 0.0)) {
                    1
                } else {
                    0
                }
            } else {
                -1
            }

            // Only a not engaged result reads urb_ahr for this target's key from the same
            // preferences file; a true flag reports engaged instead.
            if (defaultFeedState == 0) {
                val config = context.getSharedPreferences("registry_builder", Context.MODE_PRIVATE)
                val childId = target.child?.localId ?: -1
                val tryingToConceiveId = target.ttc?.localId ?: -1
                val tk = TextFormatter.buildTargetKey(userId, childId, tryingToConceiveId)
                if (config.getBoolean("urb_ahr_${tk}", false)) {
                    return 1
                }
            }
            return defaultFeedState
        }
    }
}
