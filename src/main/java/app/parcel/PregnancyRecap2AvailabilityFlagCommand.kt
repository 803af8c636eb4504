/*
 * Refreshes one account's Pregnancy Recap 2.0 availability flag as a job command that can be
 * carried in a Parcel. buildResult builds a sync state for the account. Only in mode 1 does it
 * turn the child's birthday into a week index. It then runs PregnancyRecapAvailabilityCommand for
 * that index and child unless RecapUtils reports the content as already seen. Every outcome is
 * reported through a status Bundle rather than a thrown exception. The command parcels only its
 * account, which TypedParcelCreator type 0 reads back.
 */
package app.parcel

import android.accounts.Account
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.ad.webbridge.WebBridgeHelper
import app.breastfeeding.FeedingUtils
import app.bridge.status.ResultStatus
import app.community.JobSchedulingCommand
import app.log.CrashLog
import com.zennezo.utils.ParcelWebUriUtils
import com.zennezo.utils.PregnancyTimeline
import com.zennezo.utils.PregnancyWeek
import com.zennezo.utils.PhotoTransform
import java.net.HttpURLConnection
import recap.RecapUtils

/**
 * Two commands are equal exactly when their accounts are equal, so the account is the command's
 * whole identity.
 */
class PregnancyRecap2AvailabilityFlagCommand(@JvmField val account: Account) : JobSchedulingCommand() {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        // Comparing javaClass, not using an is-check, keeps a subclass instance from equalling a
        // plain instance.
        if (javaClass != other?.javaClass) {
            return false
        }

        other as PregnancyRecap2AvailabilityFlagCommand
        return account == other.account
    }

    override fun hashCode(): Int = account.hashCode()

    override fun buildResult(): Bundle {
        val bundle = Bundle()

        try {
            val helper = WebBridgeHelper(2)
            val syncState =
                FeedingUtils.buildSyncState(
                    account,
                    context,
                    context.contentResolver,
                    helper,
                )

            // In any other mode no recap work runs, and the method still falls through to the
            // success status.
            if (syncState.mode == 1) {
                // A null child throws here, and the catch below turns that into the error bundle.
                val child = syncState.target.child!!

                val birthday = child.birthday
                val currentTimeMillis = System.currentTimeMillis()
                // Long.MIN_VALUE marks an unset birthday
                val timeline =
                    if (birthday != Long.MIN_VALUE) {
                        PregnancyTimeline(birthday, currentTimeMillis)
                    } else {
                        PhotoTransform.TYPE_ONE
                    }

                // Integer division drops the remainder, so a currentWeek of 76 or of 70 gives 10
                // before clamping.
                val pregnancyWeek =
                    PregnancyWeek.clampWeek(
                        timeline.currentWeek / 7,
                    )

                val uniqueId = RecapUtils.getWeekIndex(pregnancyWeek)

                // This check keeps the availability command from running again for content this
                // child has already seen.
                if (!RecapUtils.isContentSeen(context, uniqueId, child.localId)) {
                    // The executed command's outcome is not read; only an exception it throws
                    // reaches the catch.
                    PregnancyRecapAvailabilityCommand(account, child.localId, uniqueId).execute(
                        context,
                        null,
                    )
                }
            }
            // SUCCESS with 200 is written both when the availability command ran and when every
            // step was skipped.
            ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, bundle)
            return bundle
        } catch (e: Exception) {
            CrashLog.logErrorWithCause(
                "SyncPregnancyRecap2AvailabilityFlagCommand",
                "Unable to refresh Pregnancy Recap 2.0 availability flag",
                e,
            )
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, bundle)
            // The exception object travels under EXCEPTION_KEY so the bundle's reader can inspect
            // the cause.
            bundle.putSerializable(ResultStatus.EXCEPTION_KEY, e)
            return bundle
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only the account is written, and type 0 in TypedParcelCreator reads it back with !!. A
        // null account therefore fails when the parcel is read.
        ParcelWebUriUtils.writeNullableParcelable(dest, account, flags)
    }

    companion object {
        /**
         * Type 0 ties this CREATOR to the matching cases in TypedParcelCreator's createFromParcel
         * and newArray.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PregnancyRecap2AvailabilityFlagCommand> =
            TypedParcelCreator<PregnancyRecap2AvailabilityFlagCommand>(0)
    }
}
