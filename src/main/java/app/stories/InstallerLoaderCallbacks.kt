/*
 * Plays one of several roles chosen by kind, with target holding the object that role works on. As
 * footer provider for an ActionViewHolder, getView returns that holder's footer. drawSpanDrawables
 * paints a target Drawable under underlined LinkSpans. As loader callbacks, kind 3 drives a
 * hard-stop consent task for HardStopConsentActivity and kind 4 a consent loader for
 * InAppConsentLoader; every other kind takes the AbstractSurveyLoader path. onCreateLoader turns a
 * Bundle into the loader for that role, and onLoadFinished casts the result to Outcome, reports
 * success or failure back to the target and, in some branches, destroys the loader.
 */
package app.stories

import android.accounts.Account
import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spanned
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.zennezo.consent.inappconsent.snapshot.ConsentSnapshot
import app.consent.util.IntentActions
import app.consent4.ConsentConfig
import app.consent4.ConsentViewState
import app.consent4.ErrorResult
import app.consent4.GetConsentLoader
import app.consent4.InAppConsentLoader
import app.error.MappingUtils
import app.helpers.AppHelpers
import app.loaders2.AbstractSurveyLoader
import app.loaders2.SurveyViewsLoader
import app.network.NetworkAvailabilityCallback
import app.network.NetworkAvailabilityListener
import spans.LinkSpan
import com.zennezo.consent.hardstop.HardStopConsentActivity
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.fragment.FragmentLoader
import com.zennezo.ui.fragment.PregnancySummaryFragment
import com.zennezo.utils.Outcome
import consent.hardstop.HardStopConsentTask
import recap.AdContent
import app.taskloader.Loader
import loader2.LoaderCallbacks

class InstallerLoaderCallbacks : AdContent, LoaderCallbacks {

    var target: Any?

    // Selects which role this instance plays and how [target] is interpreted
    val kind: Int

    /**
     * Wraps the listener in a NetworkAvailabilityCallback as target, with kind 5.
     */
    constructor(listener: NetworkAvailabilityListener) : this(NetworkAvailabilityCallback(listener), 5)
    /**
     * No target, with kind 7.
     */
    constructor() : this(null, 7)

    constructor(target: Any?, kind: Int) {
        this.target = target
        this.kind = kind
    }

    private fun discardLoader(loader: Loader<*>) {}

    /**
     * Draws the target drawable beneath every underlined [LinkSpan] of the text, line by line.
     */
    fun drawSpanDrawables(canvas: Canvas, textView: TextView) {
        System.nanoTime()
        val layout = textView.layout
        val text = textView.text
        // The target must be a Drawable or null here. A null drawable, a missing layout, or empty
        // or non-Spanned text draws nothing.
        val drawable = target as Drawable?
        if (drawable == null || layout == null || TextUtils.isEmpty(text) || text !is Spanned) {
            return
        }
        val spanned = text
        val linkSpans = spanned.getSpans(0, text.length, LinkSpan::class.java)
        if (linkSpans == null || linkSpans.isEmpty()) {
            return
        }
        val paddingLeft = textView.compoundPaddingLeft
        val layout2 = textView.layout
        // Layout coordinates start at the text's top, and this shift moves them into view
        // coordinates by vertical gravity. For example, CENTER_VERTICAL with height 100, top
        // padding 10 and layout height 40 gives 10 + (100 - 10 - 40) / 2 = 35. BOTTOM sets the
        // layout flush with the view's bottom edge with no padding term, and any other gravity
        // gives 0.
        val verticalGravity = textView.gravity and Gravity.VERTICAL_GRAVITY_MASK
        val txtYShift: Float
        txtYShift = when (verticalGravity) {
            Gravity.TOP -> textView.compoundPaddingTop.toFloat()
            Gravity.BOTTOM -> (textView.height - layout2.height).toFloat()
            Gravity.CENTER_VERTICAL -> {
                val paddingTop = textView.compoundPaddingTop
                paddingTop + (textView.height - paddingTop - layout2.height) / 2.0f
            }
            else -> 0.0f
        }
        for (linkSpan in linkSpans) {
            // Only underlined spans get a drawable. All others are skipped.
            if (linkSpan.underlined) {
                val spanStart = spanned.getSpanStart(linkSpan)
                val spanEnd = spanned.getSpanEnd(linkSpan)
                val startHorizontalOffset = layout.getPrimaryHorizontal(spanStart)
                val startVerticalOffset = layout.getLineForOffset(spanStart)
                val endHorizontalOffset = layout.getPrimaryHorizontal(spanEnd)
                val endVerticalOffset = layout.getLineForOffset(spanEnd)

                // A span that wraps is drawn as one segment for each line it covers, from the
                // start character's line to the end character's line.
                for (line in startVerticalOffset..endVerticalOffset) {
                    // The first line starts at the span start. Later lines start at the x of their
                    // first character.
                    val left = if (line == startVerticalOffset)
                        startHorizontalOffset
                    else
                        layout.getPrimaryHorizontal(layout.getLineStart(line))

                    val right = if (line == endVerticalOffset) {
                        endHorizontalOffset
                    } else {
                        // Lines before the last end after their last character, at its x plus its
                        // measured width. A whitespace last character ends the segment at its own
                        // x, so trailing space is not covered.
                        val lineEnd = layout.getLineEnd(line)
                        val lastCharIndex = lineEnd - 1
                        var primaryHorizontal = layout.getPrimaryHorizontal(lastCharIndex)

                        if (!Character.isWhitespace(text[lastCharIndex])) {
                            primaryHorizontal = textView.paint.measureText(text, lastCharIndex, lineEnd) + primaryHorizontal
                        }
                        primaryHorizontal
                    }
                    // The top edge sits half the line's descent below the baseline, plus the
                    // gravity shift, and the drawable's intrinsic height sets its thickness. For
                    // example, baseline 30, descent 8 and shift 35 give a top of 69, and an
                    // intrinsic height of 2 gives a bottom of 71.
                    val bottomMargin = layout.getLineBaseline(line).toFloat() + layout.getLineDescent(line) / 2.0f + txtYShift
                    val bottom = drawable.intrinsicHeight + bottomMargin
                    // Horizontal positions get the compound left padding added, and all edges are
                    // truncated to int.
                    drawable.setBounds(
                        (left + paddingLeft).toInt(),
                        bottomMargin.toInt(),
                        (right + paddingLeft).toInt(),
                        (bottom).toInt()
                    )
                    drawable.draw(canvas)
                }
            }
        }
    }

    override fun getView(): View {
        // Valid only when target is an ActionViewHolder, as it is for the instance each holder
        // creates.
        return ((target as ActionViewHolder?)!!).footerView
    }

    override fun onCreateLoader(loaderId: Int, bundle: Bundle?): Loader<*>? {
        val surveyViewsLoader: SurveyViewsLoader?
        when (kind) {
            3 -> {
                // Kind 3 serves loader id 2 alone, and any other id throws.
                if (loaderId != 2) {
                    throw IllegalArgumentException(MappingUtils.concatIntAndString(loaderId, "No loader for id="))
                } else {
                    val activity = target as HardStopConsentActivity
                    // Marks the activity as loading and refreshes its progress display before the
                    // task exists. onLoadFinished clears this again.
                    if (!activity.isLoading) {
                        activity.isLoading = true
                        activity.updateProgressState()
                    }
                    // The bundle is required and mode defaults to 1. Account, user uid, snapshot,
                    // config and controller state must be present or !! throws, while country and
                    // state of residence may be null.
                    val mode = bundle!!.getInt("HardStopConsentActivity.MODE", 1)
                    val account = AppHelpers.getParcelableCompat(bundle, IntentActions.ACCOUNT_KEY, Account::class.java)!!
                    val userUid = bundle.getString("HardStopConsentActivity.USER_UID")!!
                    val countryOfOrigin = bundle.getString("HardStopConsentActivity.COUNTRY_OF_ORIGIN")
                    val stateOfResidence = bundle.getString("HardStopConsentActivity.STATE_OF_RESIDENCE")
                    val consentSnapshot = AppHelpers.getParcelableCompat(bundle, "HardStopConsentActivity.CONSENT_SNAPSHOT", ConsentSnapshot::class.java)!!
                    val config = AppHelpers.getParcelableCompat(bundle, "HardStopConsentActivity.CONFIG", ConsentConfig::class.java)!!
                    val controllerState = AppHelpers.getParcelableCompat(bundle, "HardStopConsentActivity.CONTROLLER_STATE", ConsentViewState::class.java)!!
                    // The activity's referrer is handed to the task as its source name.
                    val sourceName = activity.referrer
                    return HardStopConsentTask(activity, mode, config, controllerState, account, userUid, consentSnapshot, countryOfOrigin, stateOfResidence, sourceName)
                }
            }

            4 -> {
                val context = (target as InAppConsentLoader).context
                // Kind 4 needs both a bundle and the loader's context, or it throws
                // IllegalStateException.
                if (bundle == null || context == null) {
                    throw IllegalStateException()
                }
                val account = AppHelpers.getParcelableCompat(bundle, IntentActions.ACCOUNT_KEY, Account::class.java)
                // Type defaults to -1. Country must be present because of the !! below, while
                // state of residence and mailing state may be null.
                val type = bundle.getInt("InAppConsentProvider.TYPE", -1)
                val country = bundle.getString("InAppConsentProvider.COUNTRY", null)
                val stateOfResidence = bundle.getString("InAppConsentProvider.STATE_OF_RESIDENCE", null)
                val mailingState = bundle.getString("InAppConsentProvider.MAILING_STATE", null)
                return GetConsentLoader(context, account, type, country!!, stateOfResidence, mailingState)
            }

            else -> {
                val surveyLoader = target as AbstractSurveyLoader
                // Builds a loader only for the survey loader's own id and returns null for any
                // other id. A missing record id reads as 0, and either array may be null.
                if (loaderId == surveyLoader.getLoaderId()) {
                    val recordId = bundle!!.getLong(IntentActions.ID_KEY)
                    val longArray = bundle.getLongArray(AbstractSurveyLoader.SURVEY_IDS_KEY)
                    val intArray = bundle.getIntArray(AbstractSurveyLoader.MAX_VIEWS_COUNT_KEY)
                    surveyViewsLoader = SurveyViewsLoader(surveyLoader.getContext(), recordId, longArray, intArray)
                } else {
                    surveyViewsLoader = null
                }
                return surveyViewsLoader
            }
        }
    }

    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        when (kind) {
            3 -> {
                // Every branch expects data to be an Outcome, and the cast fails otherwise.
                val outcome = data as Outcome<*>
                val activity = target as HardStopConsentActivity
                // Clears the loading flag set in onCreateLoader before handling the result.
                if (activity.isLoading) {
                    activity.isLoading = false
                    activity.updateProgressState()
                }
                if (outcome.exception == null) {
                    val hardStopConsentTask = loader as HardStopConsentTask
                    val intent = Intent()
                    // In task mode 1 the result intent carries the task's config and saved
                    // controller state back to the caller. Other modes return an OK intent with no
                    // extras.
                    if (hardStopConsentTask.mode == 1) {
                        intent.putExtra("HardStopConsentActivity.CONFIG", hardStopConsentTask.config)
                        intent.putExtra("HardStopConsentActivity.CONTROLLER_STATE", hardStopConsentTask.controllerSaveInstanceState)
                    }
                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.finish()
                    // This checks the activity's own mode, not the task's. For modes other than 1,
                    // the account listener is told of validation with "reconsent" after finish.
                    if (activity.mode != 1) {
                        activity.accountListener.onAccountValidated(activity, "reconsent")
                    }
                } else {
                    // On failure the outcome's message is shown in a snackbar and the activity
                    // stays open.
                    HardStopConsentActivity.showSnackbar(activity, outcome.message)
                }
                val loaderManager = loader2.LoaderManager.getInstance(activity)
                // The loader is destroyed after both success and failure.
                NavigationUtils.destroyLoader(loaderManager, loader.id)
            }

            4 -> {
                val outcome = data as Outcome<*>
                val inAppConsentLoader = target as InAppConsentLoader
                val listener = inAppConsentLoader.listener
                if (listener != null) {
                    // The banner is hidden first, whatever the outcome. Each listener use below
                    // rechecks for null.
                    listener.onBannerVisibilityChanged(false)
                }
                if (outcome.exception == null) {
                    val stateListener = inAppConsentLoader.listener
                    if (stateListener != null) {
                        // On success the value must be a ConsentConfig, and the loader is left in
                        // place.
                        stateListener.onPreferenceCenterStateChanged(outcome.value as ConsentConfig)
                    }
                } else {
                    val errorListener = inAppConsentLoader.listener
                    if (errorListener != null) {
                        // On failure the code, exception and message are wrapped in an
                        // ErrorResult. The loader under loaderIdToken is then destroyed when a
                        // manager exists.
                        errorListener.onBannerStateChanged(ErrorResult(outcome.code, outcome.exception, outcome.message))
                    }
                    val loaderManager = inAppConsentLoader.loaderManager
                    if (loaderManager != null) {
                        NavigationUtils.destroyLoader(loaderManager, inAppConsentLoader.loaderIdToken)
                    }
                }
            }

            else -> {
                val outcome = data as Outcome<*>
                val longArray: LongArray?
                val loaderId = loader.id
                val surveyLoader = target as AbstractSurveyLoader
                // Results from loaders with any other id are ignored.
                if (loaderId == surveyLoader.getLoaderId()) {
                    // A failure counts as an empty id list and destroys the loader, while a
                    // success keeps it. A null value also becomes an empty array, so the owner
                    // always receives a non-null array.
                    if (outcome.exception != null) {
                        longArray = LongArray(0)
                        NavigationUtils.destroyLoader(surveyLoader.getLoaderManager(), loader.id)
                    } else {
                        longArray = outcome.value as LongArray?
                    }
                    // The survey loader must also be a FragmentLoader, and its owner receives the
                    // ids.
                    val fragmentLoader = surveyLoader as FragmentLoader
                    PregnancySummaryFragment.onSurveyIdsLoaded(fragmentLoader.owner, longArray ?: LongArray(0))
                }
            }
        }
    }

    /**
     * Reset needs no cleanup in any role.
     */
    override fun onLoaderReset(loader: Loader<Any?>) {}
}
