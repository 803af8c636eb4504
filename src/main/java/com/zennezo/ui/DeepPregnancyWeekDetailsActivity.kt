/*
 * Forwards a pregnancy-week deep link to PregnancyWeekDetailsActivity and closes itself. onCreate
 * accepts only deep-link intents with a non-zero link type, and it works out the current week from
 * the profile's due date. Link type 4 forwards at once. Any other type starts loader 1 with the
 * profile data. openWeekDetailsWithImages and openWeekDetailsWithPoints take an Article, build a
 * Bundle the same way and forward. Both read the `week` field, so they depend on onCreate having
 * set it first.
 */
package com.zennezo.ui

import app.account.AccountUtil
import android.content.Intent
import android.os.Bundle
import androidx.loader.app.LoaderManager
import content.articles.Article
import app.ui.bridge.DispatchingCallback
import com.zennezo.content.model.SkinToneImage
import com.zennezo.utils.ParcelWebUriUtils
import com.zennezo.utils.PregnancyProgress
import com.zennezo.utils.PregnancyTimeline
import com.zennezo.utils.PhotoTransform
import app.consent.util.IntentActions
import app.error.MappingUtils
import com.zennezo.tracking.NativeArticleTrackingData

class DeepPregnancyWeekDetailsActivity: BaseOverlayActivity() {
    val loaderCallbacks = DispatchingCallback(this, 17)
    var linkType: Int = 0
    /**
     * Starts at 1 and is replaced in onCreate before any forwarding or loading happens.
     */
    var week = 1

    companion object {
        @JvmField
        val EXTRA_DAILY_TIP_ORDER = "com.zennezo.ui.fragment.U1" + ".DAILY_TIP_ORDER"
        @JvmField
        val EXTRA_BABY_GENDER = "com.zennezo.ui.fragment.U1" + ".BABY_GENDER"
    }

    fun openWeekDetailsWithImages(type: Int, data: Article): Boolean {
        // When the article has no settings, this returns false without starting anything or
        // finishing, so the caller decides what happens next.
        val state = data.settings ?: return false
        val args = Bundle()
        val leadPrimaryImageUrl = state.leadItem.imageUrl
        // Only type 3 uses the trail item's image; every other type repeats the lead item's image.
        // For example, type 3 picks trailItem.imageUrl, while type 1 picks leadItem.imageUrl.
        val trailPrimaryImageUrl = if (type != 3) leadPrimaryImageUrl else state.trailItem.imageUrl
        val imageModels = state.trailItem.skinToneImages
        PregnancyWeekDetailsActivity.putCircleArgs(
            args,
            this,
            week,
            type,
            trailPrimaryImageUrl,
            null,
            imageModels as ArrayList<SkinToneImage?>
        )

        val i = Intent(this, PregnancyWeekDetailsActivity::class.java)
        i.putExtras(args)

        startActivity(i)
        // Finishing right after startActivity removes this overlay from the back stack, so Back
        // skips it. The same applies to every forwarding path in this class.
        finish()
        return true
    }

    fun openWeekDetailsWithPoints(data: Article): Boolean {
        val state = data.settings ?: return false

        val args = Bundle()
        val imageModels = state.entries
        PregnancyWeekDetailsActivity.putImageArgs(
            args,
            this,
            week,
            imageModels.toTypedArray(),
            NativeArticleTrackingData(data)
        )
        val i = Intent(this, PregnancyWeekDetailsActivity::class.java)
        i.putExtras(args)

        startActivity(i)
        finish()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //
        // Get deep link URI
        //

        val intent = intent
        val linkData = intent.data
        linkType = NavigationUtils.getDeepLinkType(linkData)

        // Anything that isn't ACTION_DEEP_LINK, or whose link type maps to 0, closes immediately
        // with no other work.
        if (IntentActions.ACTION_DEEP_LINK != intent.action || linkType == 0) {
            finish()
            return
        }

        // Progress is shown only on first creation. After recreation, the loader started below is
        // what is still pending.
        if (savedInstanceState == null) {
            setProgressVisible(true)
        }
        val uri = intent.data!!

        //
        // Calculate week number
        //

        val profile = AccountUtil.getProfile(this)
        val dueDate = profile.dueDateOrDefault
        val now = System.currentTimeMillis()
        // Long.MIN_VALUE from dueDateOrDefault is handled as a separate case using the fixed
        // PhotoTransform.TYPE_ONE progress, instead of building a timeline from it.
        val progress: PregnancyProgress = when (dueDate) {
            Long.MIN_VALUE -> {
                PhotoTransform.TYPE_ONE
            }
            else -> PregnancyTimeline(dueDate, now)
        }

        week = MappingUtils.getPageCount(progress, 7)

        var args = Bundle()
        // Link type 4 needs no loaded content. It forwards with the link's "focus" query
        // parameter, which may be null.
        if (linkType == 4) {
            val focus = uri.getQueryParameter("focus")
            PregnancyWeekDetailsActivity.putWeekArgs(args, this, week, 1, focus, null)
            val i = Intent(this, PregnancyWeekDetailsActivity::class.java)
            i.putExtras(args)

            startActivity(i)
            finish()
            return
        } else {
            // -1 stands in as the user id when the profile has no account.
            val userId = if (profile.hasAccount()) profile.getUserId() else -1L
            val lm = LoaderManager.getInstance(this)
            args.putLong(IntentActions.EXTRA_USER_ID, userId)
            args.putLong(IntentActions.EXTRA_DUE_DATE, dueDate)
            args.putInt(IntentActions.EXTRA_WEEK, week)
            args.putParcelable(IntentActions.EXTRA_ACCOUNT, profile.account)

            val tipOrder = ParcelWebUriUtils.getWeekStatus(week, progress.currentWeek)
            args.putInt(EXTRA_DAILY_TIP_ORDER, tipOrder)
            args.putString(EXTRA_BABY_GENDER, profile.getChildGender())

            // With LoaderManager, initLoader reuses an existing loader 1 (for example after
            // rotation) instead of starting another. In that case the new args are ignored.
            lm.initLoader(1,
                args,
                this.loaderCallbacks
            )
        }
    }
}
