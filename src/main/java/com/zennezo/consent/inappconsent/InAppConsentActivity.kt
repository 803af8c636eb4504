/*
 * Shows a consent form during registration, restoring the form's state and feeding screen-tracking
 * values to the base activity. onCreate reads the intent extras, picks the state (the intent on
 * first launch, the saved bundle after recreation, otherwise a fresh one) and gives that same
 * state object to both the button binder and the ConsentViewController. onSaveInstanceState writes
 * the controller's state back under the same key, so a recreated activity resumes where it left
 * off. The fields set in onCreate are read later by the tracking overrides, so those overrides
 * only see intent and remote-config values once onCreate has run.
 */
package com.zennezo.consent.inappconsent

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.consent.util.IntentActions
import app.consent4.ConsentConfig
import app.consent4.ConsentViewController
import app.consent4.ConsentViewState
import app.dispatch6.InAppMessageBinder
import app.feed.ui.LinkClickHandler
import androidx.core.content.IntentCompat
import androidx.core.os.BundleCompat
import app.tracking4.ScreenSourceContext
import app.tracking4.TrackingManager
import app.util3.FormatUtils
import app.view.insets.setupEdgeToEdge
import app.view.insets.setupToolbarInsets
import com.zennezo.R
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.ui.BaseMenuActivity
import com.zennezo.ui.ContentCategory
import com.zennezo.ui.survey.ViewClickDispatcher
import com.zennezo.utils.CommonUtils
import uihelpers.LegalTextLayoutListener

class InAppConsentActivity : BaseMenuActivity() {
    companion object {
        const val ZERO_INDEX = 0
    }

    lateinit var primaryButton: Button
    lateinit var secondaryButton: Button

    /**
     * Null until onCreate builds it; onSaveInstanceState uses a safe call, so before that it
     * stores a null state.
     */
    var controller: ConsentViewController? = null

    private val backListener = ViewClickDispatcher(this, 8)

    private val saveListener = LinkClickHandler(this, 11)

    var config: ConsentConfig? = null

    private var source: String? = null
    private var entryPoint: String? = null

    private var previousAdditionalTactic: String? = null

    private var registrationStage: String? = null

    /**
     * Parsed from an intent extra in onCreate; stays PREGNANCY when the extra is missing or names
     * no enum constant.
     */
    private var userType: ContentCategory = ContentCategory.PREGNANCY

    override fun getLink(): String = "consent"

    /**
     * The stage label comes from the category's ordinal and is joined with the current theme name;
     * for example, ordinal 1 gives "parenting" plus the dark or light theme name. Any ordinal
     * other than 1 or 2, including the default, gives "preg".
     */
    override fun defaultScreenInfo(): ScreenSourceContext {
        val stage = when (userType.ordinal) {
            1 -> "parenting"
            2 -> "ttc"
            else -> "preg"
        }
        return ScreenSourceContext(0).apply {
            subSource = "registration"
            contentStage = FormatUtils.joinNonEmptyStrings(
                stage,
                TrackingManager.themeName(
                    CommonUtils.isDarkMode(this@InAppConsentActivity)))
            section = "registration"
            pageType = "registration"
            formPage = "consent"
            pageId = "consent"
            // Both parts are filled only in onCreate: one from the intent extra, one from remote
            // config.
            formId = FormatUtils.joinNonEmptyStrings(
                previousAdditionalTactic,
                registrationStage)
        }
    }

    override fun getSubtitle(): String = "Separate_consent"

    /**
     * Falls back to "Initial_registration" when the intent carried no source extra.
     */
    override fun getDescription(): String
        = source ?: "Initial_registration"

    /**
     * Falls back to "registration" when the intent carried no entry-point extra.
     */
    override fun getImageUrl(): String = entryPoint ?: "registration"

    override fun getLabel(): String = "f26e722840eb45ce8152b3b9aab489b4"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_in_app_consent)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar!!

        actionBar.setDisplayHomeAsUpEnabled(true)
        // The icon is read only after the up button is enabled, because the !! throws if the
        // toolbar has no navigation icon yet.
        val upArrow = toolbar.navigationIcon!!
        CommonUtils.tintDrawableWithResource(
            this,
            R.color.color_on_surface,
            upArrow
        )
        actionBar.setHomeAsUpIndicator(upArrow)

        val intent = intent

        // The same extra is parsed here as a ContentCategory name and stored raw below as
        // previousAdditionalTactic.
        val contentType = intent.getStringExtra(
            BundleKeys.SNOWPLOW_PREVIOUS_ADDITIONAL_TACTIC)

        var category = ContentCategory.PREGNANCY
        if (!contentType.isNullOrEmpty()) {
            try {
                category = ContentCategory.valueOf(contentType)
            } catch (e: Throwable) {
                // An unknown name keeps the default category
            }
        }
        userType = category

        source = intent.getStringExtra(IntentActions.SOURCE_EXTRA)
        entryPoint = intent.getStringExtra(IntentActions.ENTRY_POINT_EXTRA)

        config = IntentCompat.getParcelableExtra(
            intent, BundleKeys.CONFIG, ConsentConfig::class.java)

        previousAdditionalTactic = intent.getStringExtra(
            BundleKeys.SNOWPLOW_PREVIOUS_ADDITIONAL_TACTIC)

        // A non-null savedInstanceState means recreation, so the intent's original state is
        // ignored in favour of what onSaveInstanceState wrote. If the chosen source has no state,
        // an empty ConsentViewState is used.
        val state = (if (savedInstanceState == null) {
            IntentCompat.getParcelableExtra(
                intent, BundleKeys.CONTROLLER_STATE, ConsentViewState::class.java)
        } else {
            BundleCompat.getParcelable(
                savedInstanceState, BundleKeys.CONTROLLER_STATE, ConsentViewState::class.java)
        }) ?: ConsentViewState()

        primaryButton = findViewById(R.id.primary_button)
        secondaryButton = findViewById(R.id.secondary_button)


        val savedStateView = findViewById<ViewGroup>(R.id.saved_state_fields)

        val validationView = findViewById<TextView>(R.id.validation_status)

        // Connects the legal-text view to the checkbox container before the controller fills them.
        LegalTextLayoutListener.watchLegalTextWithCheckboxes(validationView, savedStateView)


        val labels = RemoteConfigReader.getRegistrationStagePickerEmailCapture(this)

        registrationStage = labels.additionalTactic

        // The binder and the controller share the same state instance, so button changes and
        // checkbox changes act on one object.
        val binder = InAppMessageBinder(
            primaryButton = primaryButton,
            secondaryButton = secondaryButton,
            clickListener = backListener,
            viewState = state
        ).apply {
            setCTAFormats(
                secondaryFormat = labels.consentFormat,
                primaryFormat = labels.consentAcceptAllFormat
            )
        }
        controller = ConsentViewController(
            checkboxesContainer = savedStateView,
            submitButtonDelegate = binder,
            legalTextView = validationView,
            linkClickListener = saveListener,
            savedState = state
        ).apply {
            setConfig(this@InAppConsentActivity.config)
        }
    }

    /**
     * The toolbar's up arrow closes this screen; every other item goes to the base menu handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written under the same key that onCreate reads from the saved bundle, which makes the
        // restore path work.
        outState.putParcelable(
            BundleKeys.CONTROLLER_STATE,
            controller?.savedState)
    }

    override fun applyWindowInsets() {
        setupToolbarInsets(findViewById<Toolbar>(R.id.toolbar))
        setupEdgeToEdge(findViewById<View>(R.id.in_app_consent_layout))
    }

    override fun onFirstScreenTracked() {
        tracker.trackFormImpression(this, "consent")
    }

    override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    /**
     * These names are used both as intent extras and as saved-state keys, so a caller that builds
     * the intent must use the same strings.
     */
    private object BundleKeys {
        const val CONFIG =
            "InAppConsentActivity.CONFIG"
        const val SNOWPLOW_PREVIOUS_ADDITIONAL_TACTIC =
            "InAppConsentActivity.SNOWPLOW_PREVIOUS_ADDITIONAL_TACTIC"
        const val CONTROLLER_STATE =
            "InAppConsentActivity.CONTROLLER_STATE"
    }
}
