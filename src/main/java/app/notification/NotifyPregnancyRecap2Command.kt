/*
 * Posts a weekly pregnancy recap notification for one account, user and week, when a remote
 * setting allows it and the recap prompt for that week has not been viewed. At most once per day,
 * and only while the recap content is not yet marked seen, it first runs an availability check for
 * that week. Once the content counts as seen, and the stored notification value is not zero, it
 * builds and posts a big-picture notification that opens the recap screen. The three fields are
 * written to and read back from a Parcel in the same order, so the command can be stored and
 * recreated.
 */
package app.notification

import android.accounts.Account
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateUtils
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.account.AccountUtil
import app.bridge.status.ResultStatus
import app.build.PendingIntentFlags
import app.community.JobSchedulingCommand
import app.consent.util.IntentActions
import app.consent.util.SharedHelper
import app.parcel.PregnancyRecapAvailabilityCommand
import app.preferences.PreferencesAccess
import app.text.NameFormatter
import app.text.ProfileWrapper
import app.tracking4.NotificationTags
import com.zennezo.R
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ParcelWebUriUtils
import java.util.Locale
import recap.RecapUtils

/**
 * Two commands are equal when account, user id and week number all match, and the hash code
 * combines the same three fields.
 */
class NotifyPregnancyRecap2Command : JobSchedulingCommand {

    @JvmField
    val account: Account?
    @JvmField
    val userId: Long
    @JvmField
    val weekNumber: Int

    constructor(account: Account?, userId: Long, weekNumber: Int) {
        this.account = account
        this.userId = userId
        this.weekNumber = weekNumber
    }

    /**
     * Reads the fields in the order writeToParcel writes them (nullable account, then the long,
     * then the int); changing one side without the other misreads every later field.
     */
    constructor(source: Parcel) {
        account = ParcelWebUriUtils.readNullableParcelable(source, Account::class.java.classLoader, Account::class.java)
        userId = source.readLong()
        weekNumber = source.readInt()
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NotifyPregnancyRecap2Command

        if (userId != other.userId) return false
        if (weekNumber != other.weekNumber) return false
        if (account != other.account) return false

        return true
    }

    public override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + weekNumber
        result = 31 * result + (account?.hashCode() ?: 0)
        return result
    }

    /**
     * Outcomes: with the remote setting off the returned Bundle carries no status; with a null
     * account it carries ERROR with code 500; otherwise it carries SUCCESS with code 200, whether
     * or not a notification was posted.
     */
    override fun buildResult(): Bundle {
        val result = Bundle(2)
        val context = context
        if (RemoteConfigReader.isSetting30Enabled(context!!)) {
            val account = account
            if (account != null) {
                val userId = userId
                val weekNumber = weekNumber
                if (!RecapUtils.isPromptViewed(context!!, weekNumber, userId)) {
                    val preferences = RecapUtils.getRecapPrefs(context)
                    val key = SharedHelper.contentCheckDateKey(weekNumber, userId)
                    // Long.MIN_VALUE stands for a week and user that were never checked; it is
                    // never today, so the first run always counts as due.
                    val lastCheckDate = preferences.getLong(key, Long.MIN_VALUE)
                    var aboutToUpdate = false
                    // A check is due only while the content is unseen and the last check was on an
                    // earlier day; once the content is seen, no further checks run.
                    if (!RecapUtils.isContentSeen(context, weekNumber, userId)) {
                        aboutToUpdate = !DateUtils.isToday(lastCheckDate)
                    }

                    // Process availability check
                    if (aboutToUpdate) {
                        val command = PregnancyRecapAvailabilityCommand(account, userId, weekNumber)
                        command.execute(context, null)
                    }
                    // Asked again rather than reusing the earlier answer, so the result reflects
                    // any change made during the availability check just run.
                    if (RecapUtils.isContentSeen(context, weekNumber, userId)) {
                        val notificationType = NotificationConstants.DEFAULT_VALUE
                        var notificationId = 0
                        if (NotificationHelper.areNotificationsEnabled(context)) {
                            // With notifications enabled, a missing key yields -1, which is not
                            // zero, so the notification is still posted; with notifications
                            // disabled the value stays 0 and nothing is posted.
                            notificationId = PreferencesAccess.getPreferences(context)
                                    .getInt("pwknot_status", -1)
                        }

                        if (notificationId != 0) {
                            val resources = context.resources
                            val profile = AccountUtil.getProfile(context)
                            val formatter = NameFormatter(ProfileWrapper(profile))

                            val title = formatter.formatName(resources.getString(R.string.weekly_push_recap_title))
                            val content = formatter.formatName(resources.getString(R.string.weekly_push_recap_content))
                            val message = resources.getString(R.string.default_notification_base_message, title, content)
                            // Locale.US keeps the week number's digits in the same form on every
                            // device locale.
                            val tag = String.format(Locale.US, NotificationTags.REFERRER_NOTIFICATION_PREGNANCY_RECAP_2_FMT, weekNumber)

                            val flag = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntentFlags.flagImmutable

                            val contentIntent = Intent(Intent.ACTION_VIEW, IntentActions.PREGNANCY_RECAP_2_URI).apply {
                                putExtra(IntentActions.EXTRA_MESSAGE, tag)
                                putExtra("PregnancyRecap2Activity.CLOSE_AS_UP_ENABLED", true)
                            }
                            NotificationHelper.putNotificationExtras(contentIntent,
                                    null,
                                    "PregnancyRecap2Notification",
                                    notificationType)

                            // With a fixed request code and the same action and URI each time,
                            // FLAG_UPDATE_CURRENT updates the existing PendingIntent's extras
                            // instead of creating a second one, so the tag always names the latest
                            // week.
                            val contentPi = PendingIntent.getActivity(
                                    context,
                                    9472,
                                    contentIntent,
                                    flag)

                            val builder = NotificationCompat.Builder(context, "ch_0").apply {
                                setCategory(NotificationCompat.CATEGORY_EVENT)
                                // The value read from preferences is passed as the defaults flags
                                // here as well.
                                setDefaults(notificationId)
                                setSmallIcon(R.drawable.ic_status_notification)
                                setColor(ContextCompat.getColor(context, R.color.ms_cyan_light))
                                setContentTitle(title)
                                setContentText(content)
                                setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                setTicker(message)

                                setContentIntent(contentPi)
                                val drawable = CommonUtils.getDrawableCompat(context, R.drawable.icon_recap_notification)
                                val bitmap = CommonUtils.drawableToBitmap(drawable)
                                // Chained rather than apply: the style has a member apply of its own.
                                val style = NotificationCompat.BigPictureStyle()
                                    .bigPicture(bitmap)
                                    .setBigContentTitle(title)
                                    .setSummaryText(content)
                                setStyle(style)
                                setAutoCancel(true)
                            }
                            NotificationHelper.notify(context, "PregnancyRecap2Notification", builder.build())
                        }
                    }
                }
                ResultStatus.SUCCESS.writeToBundle(200, result)
                return result
            }
            ResultStatus.ERROR.writeToBundle(500, result)
        }
        return result
    }

    /**
     * Field order must match the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelWebUriUtils.writeNullableParcelable(dest, account, flags)
        dest.writeLong(userId)
        dest.writeInt(weekNumber)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotifyPregnancyRecap2Command> = object : Parcelable.Creator<NotifyPregnancyRecap2Command> {
            override fun createFromParcel(parcel: Parcel): NotifyPregnancyRecap2Command = NotifyPregnancyRecap2Command(parcel)

            override fun newArray(size: Int): Array<NotifyPregnancyRecap2Command?> = arrayOfNulls(size)
        }
    }
}
