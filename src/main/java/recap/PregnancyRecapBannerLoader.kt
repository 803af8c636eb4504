/*
 * Background loader that decides whether the feed shows a pregnancy recap banner. It uses the
 * account and journal state given at construction and works out the current week from the child's
 * birthday. For milestone weeks with a positive recap index and an enabled banner preference, it
 * may fire an availability command. It returns a banner only when the content is marked seen.
 * Whenever a banner is returned, a preferences listener stays registered on the recap prefs. The
 * listener is removed at the start of every load and on cancel or reset.
 */
package recap

import android.accounts.Account
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import androidx.fragment.app.FragmentActivity
import app.account.AccountUtil
import app.breastfeeding.ContentChangeNotifier
import app.breastfeeding.JournalModeResponse
import app.build.ResultLoader
import app.consent.util.SharedHelper
import app.log.CrashLog
import app.parcel.PregnancyRecapAvailabilityCommand
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.utils.Outcome
import com.zennezo.utils.PhotoTransform
import com.zennezo.utils.PregnancyTimeline
import com.zennezo.utils.PregnancyProgress
import com.zennezo.utils.PregnancyWeek
import java.util.concurrent.atomic.AtomicReference

class PregnancyRecapBannerLoader internal constructor(
    context: FragmentActivity,
    @JvmField val account: Account?,
    @JvmField val state: JournalModeResponse?
) : ResultLoader(context) {
    private val prefs: SharedPreferences = RecapUtils.getRecapPrefs(context.applicationContext)
    /**
     * Holds the banner-enabled key of the last banner returned, and is set before the listener is
     * registered.
     */
    val pendingKey = AtomicReference<String?>()
    private val observer: ContentChangeNotifier = ContentChangeNotifier(this, Handler(Looper.getMainLooper()))
    private val prefsListener: PrefsChangeListener = PrefsChangeListener(this)

    override fun loadInBackground(): Outcome<PregnancyRecapBanner?> {
        val p = prefs
        val l = prefsListener
        try {
            // Unregistering first means a load that returns no banner leaves no listener behind.
            p.unregisterOnSharedPreferenceChangeListener(l)
            var banner: PregnancyRecapBanner? = null
            if (RemoteConfigReader.isSetting30Enabled(context)
                && account != null
                && state != null
                && state.mode == 1
            ) {
                val profile = AccountUtil.getAccountInfo(context, account)
                // The !! throws when the target has no child, and the catch below turns that into
                // an error Outcome.
                val baby = state.target.child!!
                val birthday = baby.birthday
                val babyId = baby.localId
                val now = System.currentTimeMillis()
                // A birthday of Long.MIN_VALUE counts as unset and falls back to
                // PhotoTransform.TYPE_ONE.
                val timeline: PregnancyProgress =
                    if (birthday != Long.MIN_VALUE) PregnancyTimeline(birthday, now) else PhotoTransform.TYPE_ONE
                // Integer division: a currentWeek of 140 or 146 both give 20, which is then
                // clamped.
                val week = timeline.currentWeek / 7
                val clampedWeek = PregnancyWeek.clampWeek(week)
                val recapIndex = RecapUtils.getWeekIndex(clampedWeek)
                if (RecapUtils.isMilestoneWeek(clampedWeek)
                    && recapIndex > 0
                    && RecapUtils.getRecapPrefs(context)
                        .getBoolean(SharedHelper.getBannerEnabledKey(recapIndex, babyId), true)
                ) {
                    val acc = profile.account!!
                    val checkDate = RecapUtils.getRecapPrefs(context)
                        .getLong(SharedHelper.contentCheckDateKey(recapIndex, babyId), Long.MIN_VALUE)
                    // The availability command runs only for unseen content whose stored check
                    // date is not today.
                    if (!RecapUtils.isContentSeen(context, recapIndex, babyId) && !DateUtils.isToday(checkDate)) {
                        val command = PregnancyRecapAvailabilityCommand(acc, babyId, recapIndex)
                        command.execute(context, null)
                    }
                    // Queried again rather than reusing the earlier result, so a change made by
                    // the command is seen.
                    if (RecapUtils.isContentSeen(context, recapIndex, babyId)) {
                        pendingKey.set(SharedHelper.getBannerEnabledKey(recapIndex, babyId))
                        p.registerOnSharedPreferenceChangeListener(l)
                        banner = PregnancyRecapBanner(profile.account, babyId, recapIndex, clampedWeek)
                    }
                }
            }
            // A success Outcome whose banner is null when any condition fails.
            return Outcome<PregnancyRecapBanner?>(banner)
        } catch (e: Exception) {
            CrashLog.logErrorWithCause(
                "PregnancyMonthRecap2BannerLoader",
                "Unable to resolve Pregnancy Recap 2.0 feed banner state",
                e
            )
            // Any exception is logged and becomes an Outcome with code 500 and the exception.
            return Outcome<PregnancyRecapBanner?>(500, e, "")
        }
    }

    /**
     * Removing the listener on cancel and reset pairs with its registration in loadInBackground.
     */
    override fun onCanceled(data: Any?) {
        super.onCanceled(data)
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener)
    }

    override fun onReset() {
        super.onReset()
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener)
    }
}
