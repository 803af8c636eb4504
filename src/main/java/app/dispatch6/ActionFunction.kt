/*
 * Runs one of several unrelated actions, chosen by the integer kind, against a source object that
 * each branch casts to the type it needs. Branches include checking whether a recap prompt was
 * viewed for a child's current week, showing a one-time dialog in the main activity, toggling
 * loading or enabled states, building strings, and deciding whether a review prompt is shown. The
 * caller must pair each kind with a source of the matching type, or the cast throws
 * ClassCastException. Any kind without its own branch falls to the last branch, which reads the
 * account profile from an AcpPrompt.
 */
package app.dispatch6

import ads2.TextFormatter
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.BulletSpan
import android.widget.ImageView
import app.account.AccountProfile
import app.ad.webbridge.WebBridgeHelper
import app.breastfeeding.FeedingUtils
import app.consent4.ConsentViewState
import app.dialog2.BaseDialogFragment
import app.feed.ui.TileNavigationTrackable
import app.tasks.AcpPrompt
import app.tasks.IntelligentReviewPrompt
import app.tasks.Prompt
import app.tasks.PromptDecision
import androidx.core.content.ContextCompat as ColorResources
import app.preferences.PreferencesAccess
import app.error.MappingUtils
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.consent.hardstop.HardStopConsentActivity
import com.zennezo.inappmessages.InAppMessageActivity
import com.zennezo.inappmessages.InAppMessageBottomSheetActivity
import com.zennezo.ui.MainActivity
import com.zennezo.ui.feeding.TrackerHistoryExportLoader
import com.zennezo.ui.fragment.LoginFragment
import com.zennezo.ui.fragment.PregnancySummaryFragment
import com.zennezo.ui.fragment.SettingsFragment3
import com.zennezo.ui.fragment.SignupFragment
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.PhotoTransform
import com.zennezo.utils.PregnancyTimeline
import com.zennezo.utils.PregnancyWeek
import recap.RecapUtils

/**
 * The source is held untyped; kind alone decides which cast and action invoke performs, and the
 * result type differs per kind (Boolean-like checks, Unit, null, the source itself, or new
 * objects).
 */
class ActionFunction(
    val source: Any?,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            // Returns null unless the remote setting is on, the profile has an account and the
            // sync state's mode is 1; only then does it return the recap prompt check.
            0 -> {
                val holder = source as RecapDisplayedState
                if (RemoteConfigReader.isSetting30Enabled(holder.context)) {
                    val profile = holder.profile
                    if (profile.hasAccount()) {
                        val context = holder.context
                        val resolver = context.contentResolver
                        val helper = WebBridgeHelper(2)
                        val response = FeedingUtils.buildSyncState(profile.account, context, resolver, helper)
                        if (response.mode == 1) {
                            // Throws if the sync target carries no child, so mode 1 is expected to
                            // imply a child is present.
                            val child = response.target.child!!
                            val localId = child.localId
                            val now = System.currentTimeMillis()
                            // A birthday of Long.MIN_VALUE is treated as unset and falls back to
                            // PhotoTransform.TYPE_ONE instead of a timeline built from the
                            // birthday and now.
                            val timeline = if (child.birthday != Long.MIN_VALUE) PregnancyTimeline(child.birthday, now) else PhotoTransform.TYPE_ONE
                            // Integer division drops the remainder: a currentWeek of 100 gives 14,
                            // which clampWeek then keeps within its own range.
                            val weeks = timeline.currentWeek / 7
                            val week = PregnancyWeek.clampWeek(weeks)
                            RecapUtils.isPromptViewed(context, RecapUtils.getWeekIndex(week), localId)
                        }
                        else null
                    }
                    else null
                }
                else null
            }
            // Kinds 1, 2 and 14 only return the source cast to its expected type.
            1 -> source as InAppMessageActivity
            2 -> source as InAppMessageBottomSheetActivity
            // Shows the dialog only when no fragment with this tag exists yet, so repeated calls
            // do not stack dialogs; the branch always returns null.
            5 -> with(source as MainActivity) {
                if (supportFragmentManager.findFragmentByTag(MainActivity.PRIVATE_SPACE_EXTRA) == null) {
                    val k = 4
                    val res = resources
                    // The description starts with a formatted string that includes the device's
                    // Android release version; four bullet lines are appended after it.
                    val description = SpannableStringBuilder(res.getString(2132018938, Build.VERSION.RELEASE))
                    for (i in 0..<k) {
                        // Maps loop indexes 0 to 3 onto the four bullet strings; index 3 takes the
                        // else branch.
                        val bulletStringId = when (i) {
                            0 -> 2132018939
                            1 -> 2132018940
                            2 -> 2132018941
                            else -> 2132018942
                        }
                        description.append("\n")
                        val bullet = SpannableString(res.getString(bulletStringId))
                        // The bullet span covers the whole line, using dimension resources for the
                        // gap and bullet size and a resolved color.
                        bullet.setSpan(BulletSpan(res.getDimensionPixelSize(2131165426), ColorResources.getColor(this, 2131101289), res.getDimensionPixelSize(2131165646)), 0, bullet.length, 17)
                        description.append(bullet)
                    }

                    with(BaseDialogFragment()) {
                        val arguments = Bundle().also {
                            it.putInt(BaseDialogFragment.DIALOG_TYPE_KEY, 15)
                            it.putInt(BaseDialogFragment.IMAGE_RES_ID_KEY, 2131231066)
                            it.putString(BaseDialogFragment.IMAGE_SCALE_TYPE_KEY, ImageView.ScaleType.CENTER_INSIDE.name)
                            it.putCharSequence(BaseDialogFragment.TITLE_KEY, res.getString(2132018943))
                            it.putCharSequence(BaseDialogFragment.DESCRIPTION_KEY, description)
                            it.putString(BaseDialogFragment.RIGHT_BUTTON_ACTION_KEY, res.getString(2132018937))
                        }
                        // Arguments are attached before show so the dialog can read its type,
                        // image, title, description and button text when it is created.
                        this.arguments = arguments
                        // The same tag is checked above, which is what keeps a second call from
                        // showing another copy.
                        show(supportFragmentManager, MainActivity.PRIVATE_SPACE_EXTRA)
                    }
                }
                null
            }
            7 -> {
                val loader = source as TrackerHistoryExportLoader
                TextFormatter.getDisplayLiquidUnit(loader.context, loader.exportTitle)
            }
            8 -> {
                (source as SignupFragment).setLoading(true)
                Unit
            }
            9 -> {
                (source as LoginFragment).setLoading(true)
                Unit
            }
            10 -> TileNavigationTrackable(source as PregnancySummaryFragment, 1)
            11 -> {
                (source as SettingsFragment3).logoutButton?.isEnabled = false
                Unit
            }
            13 -> {
                with(source as HardStopConsentActivity) {
                    // The submit starts once: the progress state is updated only on the first
                    // call; repeat calls do nothing.
                    if (!isSubmitting) {
                        isSubmitting = true
                        updateProgressState()
                    }
                }
                Unit
            }
            14 -> source as ConsentViewState
            // Returns a new mutable builder initialised with the source string's contents.
            15 -> StringBuilder(source as String)
            16 -> MappingUtils.concatIntAndString((source as Prompt).getType(), "prompt_session_key_")
            17 -> with(source as IntelligentReviewPrompt) {
                val context = appContext
                // Yields -1 when no older version was ever stored.
                val oldVersion = PreferencesAccess.getPreferences(context).getInt("ver_old_version", -1)
                val versionCode = CommonUtils.getAppVersionCode(context)
                when {
                    // SKIP whenever the stored version is at least the current one: stored 120
                    // with current 120 skips, while stored -1 with current 120 shows the prompt.
                    oldVersion == versionCode || oldVersion >= versionCode -> PromptDecision.SKIP
                    else -> PromptDecision.SHOW
                }
            }
            else -> (source as AcpPrompt).getAccountInfo.invoke() as AccountProfile
        }
    }
}
