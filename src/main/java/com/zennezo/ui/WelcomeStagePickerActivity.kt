/*
 * Shows the registration welcome screen, where the user picks a life stage. Its texts come from a
 * remotely configured WelcomeScreenContent. The three stage buttons and the account text all use a
 * ViewClickDispatcher of kind 3. When a stage picker result returns OK with data, the screen
 * passes that data on as its own result and finishes. The overridden getters and defaultScreenInfo
 * feed the base activity's screen tracking.
 */
package com.zennezo.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zennezo.R
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.abtest.WelcomeScreenContent
import com.zennezo.utils.CommonUtils
import app.util3.FormatUtils
import app.tracking4.ScreenSourceContext
import app.tracking4.TrackingManager

class WelcomeStagePickerActivity : AccountAuthenticatorActivity() {

    /**
     * Kept after onCreate so defaultScreenInfo can report its additionalTactic; while it is null,
     * the form id is null.
     */
    @JvmField
    var abTest: WelcomeScreenContent? = null

    override fun getLabel(): String = "de436273e0be466dba7097f3523c5df4"

    override fun getImageUrl(): String = "registration"

    override fun getSubtitle(): String = "Welcome"

    override fun getDescription(): String = "Initial_registration"

    override fun getLink(): String = "welcome"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_stage_picker)
        val content = RemoteConfigReader.getRegistrationStagePickerWelcome(this).also { abTest = it }
        (findViewById<TextView>(R.id.text0).apply {
            text = content.title
            // The title and description are hidden when the config gives them empty text.
            visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        })
        (findViewById<TextView>(R.id.text1).apply {
            text = content.description
            visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        })
        findViewById<TextView>(R.id.pregnant_btn).apply {
            text = content.pregnancyCTA
        }
        findViewById<TextView>(R.id.ttc_btn).apply {
            text = content.ttcCTA
        }
        findViewById<TextView>(R.id.parent_btn).apply {
            text = content.parentingCTA
        }

        for (b in arrayOf(
            R.id.pregnant_btn,
            R.id.parent_btn,
            R.id.ttc_btn,
            R.id.account_text
        )) {
            findViewById<View>(b).setOnClickListener(ViewClickDispatcher(this, 3))
        }
    }

    /**
     * Any other request code, a result other than OK, or missing data leaves the screen open.
     */
    override fun onResultReceived(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_STAGE_PICKER && resultCode == Activity.RESULT_OK && data != null) {
            result = data.extras
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun defaultScreenInfo(): ScreenSourceContext? = ScreenSourceContext(0).also {
        it.subSource = "initial_registration"
        it.tactic = FormatUtils.joinNonEmptyStrings(
            "welcome_stage_picker",
            TrackingManager.themeName(CommonUtils.isDarkMode(this@WelcomeStagePickerActivity))
        )
        it.section = "initial_registration"
        it.pageType = "reg_flow"
        it.pageId = "welcome_screen_stage_picker"
        it.formId = abTest?.additionalTactic
        it.formPage = "welcome_screen"
    }

    /**
     * The first tracked view also records a registration form impression; later views go through
     * onScreenTracked and log only the page view.
     */
    override fun onFirstScreenTracked() {
        tracker.trackScreenView(this, description, subtitle, null)
        tracker.trackFormImpression(this, "registration")
    }

    override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    companion object {
        const val REQUEST_STAGE_PICKER = 0
    }
}
