/*
 * Runs a multi-step registration flow in one content area, where each step is a fragment tagged
 * with its step name, except the widget step, which opens a separate activity. The ordered step
 * list is built once from the mode (pregnancy, TTC or parenting), remote configuration and build
 * flags, and an onboarding animation is inserted after one configured step; the list is saved and
 * restored with the rest of the state. Steps advance through showMessage, which records a tracking
 * value per step in a key/value history and then shows the next step or finishes. Back presses pop
 * the fragment back stack and trim that history. Results from the login, password-reset and widget
 * screens arrive in onResultReceived, and finishWithResult returns the registered account, if any,
 * to the caller.
 */
package com.zennezo.ui

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.util.JsonReader
import android.util.JsonToken
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.WindowCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import app.dialog2.ResultCallback
import com.google.android.material.appbar.AppBarLayout
import com.zennezo.R
import com.zennezo.abtest.AddressCaptureAbTestState
import com.zennezo.abtest.AppWidgetContent
import com.zennezo.abtest.SwitchFunction
import com.zennezo.abtest.UiData2
import com.zennezo.abtest.RegOnboardingAnimationModuleContent
import com.zennezo.abtest.RegOnboardingContent
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.abtest.ScreenStateFactory
import com.zennezo.abtest.AbTestParser.createEmptyState
import com.zennezo.abtest.AbTestParser.parseScreenState
import com.zennezo.abtest.AbTestParser.readTitleDescription
import com.zennezo.abtest.AbTestParser.resolveByStatus
import com.zennezo.abtest.AbTestParser.resolveStatus
import com.zennezo.ui.fragment.AccountCallback
import com.zennezo.ui.fragment.ExpandableState
import com.zennezo.ui.fragment.ExpandableStateProvider
import com.zennezo.ui.fragment.OnboardingAnimationFragment
import com.zennezo.ui.fragment.PostalAddressCaptureFragment
import com.zennezo.ui.fragment.PushOptInFragment
import com.zennezo.ui.fragment.RegistrationBabySizeComparisonFragment
import com.zennezo.ui.fragment.RegistrationSkinTonePickerFragment
import com.zennezo.ui.fragment.SignupFragment
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.SessionHost
import com.zennezo.widget.WidgetInstructionActivity
import app.helpers.AppHelpers
import app.build.FeatureFlags
import app.consent.util.IntentActions
import app.sync2.ProviderUtils
import app.log.CrashLog
import app.ads2.ContentWrapper
import app.offers.OffersFragment
import app.account.AccountProfile
import app.util3.FormatUtils
import app.tracking4.TrackingHelper
import app.feed.ui.DeferredAction
import java.io.IOException
import java.io.StringReader
import java.util.LinkedList

class RegisterActivity : BaseActivity(), SessionHost, AccountCallback, ExpandableStateProvider,
    ResultCallback, ActionBarHelper {

    /**
     * Registration data; getUserData creates it on first use, and it is saved and restored under
     * EXTRA_REGISTRATION_DATA.
     */
    @JvmField
    var mUser: ContentWrapper? = null

    /**
     * Step of the fragment that showStep most recently put on screen; the widget step never sets
     * it. It is saved as EXTRA_CURRENT_FRAGMENT and becomes the step shown when the activity is
     * recreated.
     */
    @JvmField
    var mCurrentStep: String? = null

    /**
     * Step the flow started with, or the step that most recently cleared the back stack in
     * showStep.
     */
    @JvmField
    var mInitialStep: String? = null

    /**
     * Account handed over by returnAccountResult; finishWithResult returns its name and type to
     * the caller.
     */
    @JvmField
    var mAccount: Account? = null

    /**
     * Set by setAccount when it is called with the same account as mAccount. While the two differ,
     * the step list includes offers if that screen is enabled.
     */
    @JvmField
    var mSavedAccount: Account? = null

    /**
     * Progress view looked up in onCreate.
     */
    @JvmField
    var mProgress: View? = null

    /**
     * True when remote config reports progress-bar visibility 1; passed on to the postal-address
     * fragment.
     */
    @JvmField
    var mUseDefaultFlow = false

    /**
     * Saved and restored under CURRENT_REG_STEP, and defaults to 2 when nothing is saved.
     */
    @JvmField
    var mCurrentRegStep = 0

    /**
     * Cached widget-step config, loaded on first use by the steps getter or by the widget result
     * handler.
     */
    @JvmField
    var mAppWidgetContent: AppWidgetContent? = null

    /**
     * Onboarding content for the current mode, assigned in onCreate before the first showStep. It
     * must be set before steps or the animation step are read, because reading a lateinit property
     * before it is set throws.
     */
    lateinit var mAnimationContent: RegOnboardingContent

    /**
     * Ordered list of the registration steps
     */
    @JvmField
    var mSteps: ArrayList<String>? = null

    /**
     * Ordered key/value history in which the key is a step name (or WELCOME) and the value is its
     * tracking value. Order matters: getProperty reads the entries before a step, and
     * handleBackPressed removes the entries after one.
     */
    @JvmField
    var mHistory: SharedItemList? = null

    /**
     * Start screen mode (PREGNANCY, TTC, PARENTING)
     */
    @JvmField
    var mMode: ContentCategory = ContentCategory.PREGNANCY

    /**
     * Reset to DEFAULT_REQUEST_CODE whenever a screen result arrives; saved and restored.
     */
    @JvmField
    var mRequestCode = DEFAULT_REQUEST_CODE

    /**
     * Registered with the fragment manager in onCreate.
     */
    @JvmField
    val backStackListener = RegisterBackStackListener(this, 0)

    /**
     * Returned as the ExpandableState by getExpandableState.
     */
    @JvmField
    val mSystemBarsController = androidx.appcompat.view.menu.n_2(this as Any, 15)

    /**
     * Records a tracking value for a key and keeps at most one entry per key. An existing entry is
     * replaced at its position, so its place in the order is kept; a new key is appended. Example:
     * history [WELCOME, A] with putHistoryEntry(WELCOME, "x") gives [WELCOME=x, A]. Does nothing
     * while mHistory is null, that is, before onCreate creates it.
     */
    fun putHistoryEntry(key: String, value: String?) {
        val history = this.mHistory
        if (history != null) {
            val items = history.pendingItems
            val size = items.size
            var i = 0
            // Linear search for the key; i ends as its index, or -1 when the key is absent.
            while (true) {
                if (i >= size) {
                    i = -1
                    break
                } else if (items[i].key == key) {
                    break
                } else {
                    i++
                }
            }
            if (i != -1) {
                items.removeAt(i)
                items.add(i, StringPair(key, value))
            } else {
                items.add(StringPair(key, value))
            }
        }
    }

    /**
     * Returns step list. First time - creates a new object.
     *
     * @return steps
     */
    val steps: ArrayList<String>
        get() {
            // Built once and cached. Later calls, and a list restored in onCreate, skip the
            // rebuild, so remote config changes do not alter a flow already running. Steps are
            // added in a fixed order, and after each one addStepIfMatches inserts the onboarding
            // animation if that step is its configured predecessor.
            if (this.mSteps == null) {
                val signupState = mAnimationContent.showAfterScreen
                var promptStatus = ""
                // Maps the configured predecessor of the animation to a step name. Any other value
                // leaves an empty string that matches no step, so no animation is inserted.
                // Example: "notifications_optin" with push opt-in on yields [...,
                // AllowNotificationPermission, OnboardingAnimation, ...].
                when (signupState) {
                    "address_capture" -> {
                        promptStatus = POSTAL_ADDRESS_STEP
                    }

                    "email_capture" -> {
                        promptStatus = ADDITIONAL_INFO_STEP
                    }

                    "notifications_optin" -> {
                        promptStatus = NOTIFICATION_PERMISSION_STEP
                    }
                }
                val stepList = ArrayList<String>(8)
                // The sign-up step is always first, so the list is never empty.
                stepList.add(ADDITIONAL_INFO_STEP)
                addStepIfMatches(stepList, promptStatus, ADDITIONAL_INFO_STEP)

                // && binds tighter than ||. The postal step is added for pregnancy or parenting
                // when the general flag is on, or for TTC when the TTC flag is on; no other mode
                // gets it.
                if ((
                        mMode == ContentCategory.PARENTING ||
                            mMode == ContentCategory.PREGNANCY
                        ) &&
                    RemoteConfigReader.getProvider(this).isRegPostalAddressEnabled(this) ||
                    mMode == ContentCategory.TTC &&
                    RemoteConfigReader.getProvider(this).isRegPostalAddressTtcEnabled(this)
                ) {
                    stepList.add(POSTAL_ADDRESS_STEP)
                    addStepIfMatches(stepList, promptStatus, POSTAL_ADDRESS_STEP)
                }
                // Offers appear only while the current account is not yet confirmed;
                // setAccount removes the step once it is. When both accounts are null they
                // compare equal and no offers step is added.
                if (mAccount != mSavedAccount) {
                    // resolveStatus picks the current mode's value from the offers config, and the
                    // cast expects a Boolean.
                    if (resolveStatus(RemoteConfigReader.getOffersScreenState(this), mMode) as Boolean) {
                        stepList.add(OFFERS_STEP)
                        addStepIfMatches(stepList, promptStatus, OFFERS_STEP)
                    }
                }

                // Build flag; when it is off, the push opt-in step and any animation configured
                // after it are left out.
                if (FeatureFlags.PUSH_OPT_IN) {
                    stepList.add(NOTIFICATION_PERMISSION_STEP)
                    addStepIfMatches(stepList, promptStatus, NOTIFICATION_PERMISSION_STEP)
                }
                // The baby size and skin tone steps are pregnancy-only, and each reads its own
                // screen-state config.
                if (mMode == ContentCategory.PREGNANCY) {
                    val babySizeComparisonState = parseScreenState(
                        "RegistrationBabySizeScreenStateReader",
                        RemoteConfigReader.getProvider(this).getDefaultVariant(),
                        "BabySize",
                        ScreenStateFactory(1)
                    )
                    // The mode-specific value wins over the base one
                    val modeState = babySizeComparisonState.pregnancy
                        ?: babySizeComparisonState.base
                    if (modeState) {
                        stepList.add(BABY_SIZE_COMPARISON_STEP)
                        addStepIfMatches(stepList, promptStatus, BABY_SIZE_COMPARISON_STEP)
                    }
                }
                if (mMode == ContentCategory.PREGNANCY) {
                    val skinTonePickerState = parseScreenState(
                        "RegistrationSkinTonePickerScreenStateReader",
                        RemoteConfigReader.getProvider(this).getExperimentGroup(),
                        "SkinTonePicker",
                        ScreenStateFactory(2)
                    )
                    val enabled = skinTonePickerState.pregnancy
                        ?: skinTonePickerState.base
                    if (enabled) {
                        stepList.add(SKIN_TONE_PICKER_STEP)
                        addStepIfMatches(stepList, promptStatus, SKIN_TONE_PICKER_STEP)
                    }
                }
                // Cached, so the widget result handler reuses the same content.
                if (mAppWidgetContent == null) {
                    mAppWidgetContent =
                        RemoteConfigReader.getRegistrationAppWidgetContent(this)
                }
                // The widget step comes last and is added only when the mode's widget state is
                // enabled.
                if ((resolveStatus(mAppWidgetContent!!, mMode) as UiData2).isEnabled) {
                    stepList.add(APP_WIDGET_STEP)
                    addStepIfMatches(stepList, promptStatus, APP_WIDGET_STEP)
                }
                mSteps = stepList
            }
            return mSteps!!
        }

    /**
     * Shows the given step, creating its fragment if needed
     */
    fun showStep(nextStep: String) {
        var fragment: Fragment? = null
        // Whether the back stack is dropped before the step is added
        var isNew = false
        var isSignUpStep = false
        // Classifies the step. Sign-up keeps the back stack. The other fragment steps clear it,
        // except the animation, which is reset below. The widget step launches an activity, and an
        // unknown step ends the flow.
        if (ADDITIONAL_INFO_STEP == nextStep) {
            isSignUpStep = true
        } else if (POSTAL_ADDRESS_STEP == nextStep ||
            NOTIFICATION_PERMISSION_STEP == nextStep ||
            BABY_SIZE_COMPARISON_STEP == nextStep ||
            SKIN_TONE_PICKER_STEP == nextStep ||
            ONBOARDING_ANIMATION_STEP == nextStep ||
            OFFERS_STEP == nextStep
        ) {
            isNew = true
        } else if (APP_WIDGET_STEP == nextStep) {
            // The widget step is not a fragment. It opens a separate activity, leaves mCurrentStep
            // unchanged, and continues in onResultReceived under REQUEST_WIDGET_SETTINGS.
            val intent = Intent(this, WidgetInstructionActivity::class.java)
            // The widget screen receives the joined tracking values of the history entries before
            // the widget step.
            val trackingKey = getProperty(nextStep)
            val args = Bundle(2)
            args.putBoolean(WidgetInstructionActivity.IS_ONBOARDING, true)
            args.putString(WidgetInstructionActivity.SNOWPLOW_PREVIOUS_ADDITIONAL_TACTIC, trackingKey)
            intent.putExtras(args)
            dispatchActivityResult(REQUEST_WIDGET_SETTINGS, intent)
            return
        } else {
            // An unknown name is logged and the flow ends through finishWithResult.
            CrashLog.logError("com.zennezo.ui.RegisterActivity", "Unsupported step = $nextStep")
            finishWithResult()
            return
        }
        // Set before the fragment lookup, so it changes even when the fragment already exists.
        mCurrentStep = nextStep
        val fm = getSupportFragmentManager()
        // Reuse the fragment of the step if it already exists
        val targetFragment = fm.findFragmentByTag(nextStep)
        // A new fragment is committed, and the method then returns without calling updateChrome.
        // updateChrome below runs only when a fragment with this tag already exists, for example
        // one the fragment manager restored after recreation.
        if (targetFragment == null) {
            if (isSignUpStep) {
                val signUpFragment: Fragment = SignupFragment()
                val args = Bundle(1)
                args.putString(
                    SignupFragment.MODE_KEY,
                    this.mMode.name
                )
                signUpFragment.setArguments(args)
                fragment = signUpFragment
            } else if (POSTAL_ADDRESS_STEP == nextStep) {
                val postalAddressFragment: Fragment = PostalAddressCaptureFragment()
                val abTestConfiguration: String
                // Address-capture copy comes from a mode-specific JSON config. Any mode other than
                // TTC, pregnancy or parenting gets an empty string and skips parsing.
                if (mMode == ContentCategory.TTC) {
                    abTestConfiguration = RemoteConfigReader.getProvider(this).getTimelineConfig()
                } else if (mMode != ContentCategory.PREGNANCY && mMode != ContentCategory.PARENTING) {
                    abTestConfiguration = ""
                } else {
                    abTestConfiguration = RemoteConfigReader.getProvider(this).getMediaConfig()
                }
                var addressCaptureAbTestState: AddressCaptureAbTestState? = null
                if (!TextUtils.isEmpty(abTestConfiguration)) {
                    // Expected shape: an object with optional Headline, Deck and ImageUrl strings,
                    // where other keys are skipped. A JSON null leaves the state null.
                    val reader = JsonReader(StringReader(abTestConfiguration))
                    try {
                        if (reader.peek() != JsonToken.NULL) {
                            reader.beginObject()
                            var headline: String? = null
                            var deck: String? = null
                            var imageUrl: String? = null
                            while (reader.hasNext()) {
                                when (reader.nextName()) {
                                    "Headline" -> headline = ProviderUtils.readString(reader, null)
                                    "Deck" -> deck = ProviderUtils.readString(reader, null)
                                    "ImageUrl" -> imageUrl = ProviderUtils.readString(reader, null)
                                    else -> reader.skipValue()
                                }
                            }
                            reader.endObject()
                            val state = AddressCaptureAbTestState()
                            state.title = headline
                            state.subtitle = deck
                            state.imageUrl = imageUrl
                            addressCaptureAbTestState = state
                        } else {
                            reader.skipValue()
                        }
                    } catch (e: IllegalStateException) {
                        CrashLog.logErrorWithCause("RegistrationContentReader", "Unable to parse content", e)
                    } catch (e: IOException) {
                        CrashLog.logErrorWithCause("RegistrationContentReader", "Unable to parse content", e)
                    } finally {
                        CommonUtils.closeQuietly(reader)
                    }
                }
                // Fallback copy from string resources: TTC gets the TTC texts, every other mode
                // gets the pregnancy texts, and there is no image. This also runs, and logs, when
                // the config was simply empty.
                if (addressCaptureAbTestState == null) {
                    CrashLog.logError(
                        "AddressCaptureContentReader",
                        "AddressCaptureContent content is missing or malformed"
                    )
                    addressCaptureAbTestState = if (mMode == ContentCategory.TTC) {
                        AddressCaptureAbTestState().apply {
                            title = getString(R.string.address_capture_ttc_title)
                            this.subtitle = getString(R.string.address_capture_ttc_subtitle)
                            this.imageUrl = null
                        }
                    } else {
                        AddressCaptureAbTestState().apply {
                            title = getString(R.string.address_capture_pregnancy_title)
                            this.subtitle =
                                getString(R.string.address_capture_pregnancy_subtitle)
                            this.imageUrl = null
                        }
                    }
                }
                // The entry point marks registration, and mUseDefaultFlow carries the remote
                // progress-bar setting.
                val args = PostalAddressCaptureFragment.createArguments(
                    addressCaptureAbTestState,
                    EntryPoint.REGISTRATION,
                    mUseDefaultFlow,
                    3,
                    3
                )
                postalAddressFragment.setArguments(args)
                fragment = postalAddressFragment
            } else if (NOTIFICATION_PERMISSION_STEP == nextStep) {
                fragment = PushOptInFragment()
            } else if (BABY_SIZE_COMPARISON_STEP == nextStep) {
                fragment = RegistrationBabySizeComparisonFragment()
            } else if (SKIN_TONE_PICKER_STEP == nextStep) {
                fragment = RegistrationSkinTonePickerFragment()
            } else if (ONBOARDING_ANIMATION_STEP == nextStep) {
                val onboardingAnimationFragment: Fragment = OnboardingAnimationFragment()
                // Title and description come from the mode's onboarding content resolved in
                // onCreate.
                val content: RegOnboardingContent = mAnimationContent
                val title = content.title
                val description = content.description
                val args = Bundle(3)
                args.putString(OnboardingAnimationFragment.TITLE_KEY, title)
                args.putString(OnboardingAnimationFragment.SUBTITLE_KEY, description)
                onboardingAnimationFragment.setArguments(args)
                // The animation is placed on top of the current stack instead of clearing it;
                // handleBackPressed later walks past it.
                isNew = false
                fragment = onboardingAnimationFragment
            } else if (OFFERS_STEP == nextStep) {
                val offersFragment: Fragment = OffersFragment()
                fragment = offersFragment
            }
            if (fragment != null) {
                // popBackStack with flag 1 (POP_BACK_STACK_INCLUSIVE) also removes the named first
                // entry, so the whole stack is cleared and the new step becomes its only entry.
                // Example: stack [AdditionalInfo], then PostalAddress is shown, leaving
                // [PostalAddress]; back from there finishes the flow.
                if (isNew && fm.getBackStackEntryCount() > 0) {
                    // Drop the back stack down to the first entry before the step is added
                    mInitialStep = nextStep
                    fm.popBackStack(fm.getBackStackEntryAt(0).getName(), 1)
                }
                val transaction = fm.beginTransaction()
                // The step name is both the fragment tag and the back-stack entry name.
                // showMessage looks fragments up by tag, and handleBackPressed reads steps
                // back from entry names.
                transaction.replace(R.id.content_layout, fragment, nextStep)
                transaction.addToBackStack(nextStep)
                try {
                    // commitAllowingStateLoss lets the step change even after the state has been
                    // saved. Any exception from the commit or from scrolling to the top is
                    // ignored.
                    transaction.commitAllowingStateLoss()
                    val scrollView = findViewById<View>(R.id.scroll_view)
                    scrollView.scrollTo(0, 0)
                } catch (ignored: Exception) {
                }
            }
            return
        }
        updateChrome(nextStep)
    }

    /*
        ActionBarHelper
     */
    override fun setupToolbar(toolbar: Toolbar) {
        // Syncs the up button and bars with the step already shown, so a toolbar set up after a
        // step is displayed still gets matching chrome.
        setSupportActionBar(toolbar)
        updateChrome(mCurrentStep)
    }

    override fun getNavigation(): ContentCategory = this.mMode

    /*
        SessionHost impl.
     */
    override fun getUserData(): ContentWrapper {
        // Created lazily, so callers never get null.
        if (mUser == null) mUser = ContentWrapper()
        return mUser!!
    }

    override fun setUser(data: ContentWrapper?) {
        // not used
    }

    /**
     * Opens the login screen with the given extras; its result arrives in onResultReceived
     * under REQUEST_LOGIN.
     */
    override fun restoreState(args: Bundle?) {
        // Login is launched for a result through dispatchActivityResult; REQUEST_LOGIN routes its
        // answer to the three-argument onResultReceived.
        val intent = Intent(this, LoginActivity::class.java)
        if (args != null) {
            intent.putExtras(args)
        }
        dispatchActivityResult(REQUEST_LOGIN, intent)
    }

    override fun clearSession() {
        // not used
    }

    override fun getExpandableState(): ExpandableState = mSystemBarsController

    /*
        ResultCallback impl.
     */
    fun onFlowStarted() {
        // not used
    }

    override fun onResultReceived(code: Int, args: Bundle) {
        when (code) {
            // Code 23 reopens login with the email marked as locked; every other code is ignored.
            23 -> {
                args.putBoolean(IntentActions.EMAIL_LOCKED_EXTRA, true)
                restoreState(args)
            }

            else -> {}
        }
    }

    override fun onResultCancelled(code: Int, args: Bundle?) {}

    override fun showMessage(step: String) {
        // Completing sign-up in pregnancy mode calls prepare on the remote-config provider.
        if (step == ADDITIONAL_INFO_STEP && mMode == ContentCategory.PREGNANCY) {
            RemoteConfigReader.getProvider(this).prepare(this)
        }
        val fragment = getSupportFragmentManager().findFragmentByTag(step)
        // A fragment that exposes a title records it as the step's tracking value. Otherwise, as
        // with the widget step, which has no fragment, the value stored earlier stays.
        if (fragment is TitleSource) {
            putHistoryEntry(step, fragment.getTitle2())
        }
        // Advances to the step after this one. Example: with steps [AdditionalInfo, PostalAddress,
        // AppWidget], showMessage(PostalAddress) shows AppWidget. showMessage(AppWidget), or a
        // step missing from the list, finishes the flow.
        val stepList = steps
        var indexOf = stepList.indexOf(step)
        if (indexOf != -1) {
            indexOf++
            if (indexOf < stepList.size) {
                showStep(stepList[indexOf])
                return
            }
        }
        finishWithResult()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val savedRegistrationStep: Int = if (savedInstanceState != null) {
            savedInstanceState.getInt(CURRENT_REG_STEP, 2)
        } else {
            2
        }
        mCurrentRegStep = savedRegistrationStep
        val intent = getIntent()
        // Remote config decides whether the progress-bar flow is used, and the value is read again
        // on every creation.
        mUseDefaultFlow = RemoteConfigReader.getProvider(this).regProgressBarVisibility == 1
        setContentView(R.layout.activity_register)
        mProgress = findViewById<View?>(android.R.id.progress)
        // The history is created before either branch fills it and before putHistoryEntry adds the
        // welcome entry.
        mHistory = SharedItemList()
        var initialStep: String?
        if (savedInstanceState != null) {
            // Start from the saved state
            mUser = AppHelpers.getParcelableCompat(
                savedInstanceState,
                EXTRA_REGISTRATION_DATA,
                ContentWrapper::class.java
            )
            mAccount = AppHelpers.getParcelableCompat(
                savedInstanceState,
                EXTRA_ACCOUNT,
                Account::class.java
            )
            mSavedAccount = AppHelpers.getParcelableCompat(
                savedInstanceState,
                EXTRA_ACCOUNT + ".SAVED",
                Account::class.java
            )
            initialStep = savedInstanceState.getString(EXTRA_CURRENT_FRAGMENT)
            mCurrentStep = initialStep
            mInitialStep = savedInstanceState.getString(EXTRA_INITIAL_FRAGMENT)
            mRequestCode =
                savedInstanceState.getInt(EXTRA_REQUEST_CODE, mRequestCode)
            // The mode must have been saved: a missing value throws on !!, and an unknown name
            // throws in valueOf.
            mMode = ContentCategory.valueOf(
                savedInstanceState.getString(EXTRA_MODE)!!
            )
            // Restoring the step list means the steps getter does not rebuild it.
            mSteps = savedInstanceState.getStringArrayList(EXTRA_NAVIGATION_TIMELINE)
            // The history is replaced wholesale by the saved pairs.
            val items = mHistory!!.pendingItems
            items.clear()
            val historyItems = CommonUtils.getParcelableArrayListCompat(
                savedInstanceState,
                EXTRA_PREVIOUS_ADDITIONAL_TACTICS,
                StringPair::class.java
            )
            if (historyItems != null) {
                items.addAll(historyItems)
            }
        } else {
            // A fresh start requires EXTRA_MODE, as written by createIntent.
            mMode = ContentCategory.valueOf(intent.getStringExtra(EXTRA_MODE)!!)
            if (mMode != ContentCategory.TTC) {
                // For pregnancy and parenting, the primary item's birthday and expected birthday
                // both take the intent timestamp, or Long.MIN_VALUE when it is absent, and
                // parenting marks the birth as reported. TTC leaves the item untouched.
                val timestamp = intent.getLongExtra(
                    IntentActions.EXTRA_TIMESTAMP,
                    Long.MIN_VALUE
                )
                val hasReportedBirth = mMode == ContentCategory.PARENTING
                val primaryItem = userData.getPrimaryItem()
                primaryItem!!.birthday = timestamp
                primaryItem.expectedBirthday = timestamp
                primaryItem.isUserReportedBirth = hasReportedBirth
                primaryItem.hasReportedBirth = hasReportedBirth
                primaryItem.name = AccountProfile.babyLabel(hasReportedBirth)
            }
            initialStep = intent.getStringExtra(EXTRA_INITIAL_TAG)
            // With no initial tag, as with createIntent, the flow starts at sign-up.
            if (TextUtils.isEmpty(initialStep)) {
                initialStep = ADDITIONAL_INFO_STEP
            }
            mInitialStep = initialStep
            val trackingKey = intent.getStringExtra(EXTRA_TRACKING_ADDITIONAL_TACTIC)
            // The welcome entry goes into the history first, so its tactic comes before every
            // step's in getProperty.
            putHistoryEntry(WELCOME_STEP, trackingKey)
        }
        // Onboarding copy JSON is an object with optional Pregnancy, Parenting and TTC entries,
        // and a missing entry becomes an empty state. Any exception discards the whole parse.
        val animationRemoteAb =
            RemoteConfigReader.getProvider(this).getSurveyConfig()
        var animationContent: RegOnboardingAnimationModuleContent? = null
        if (animationRemoteAb != null && animationRemoteAb.isNotEmpty()) {
            val reader = JsonReader(StringReader(animationRemoteAb))
            try {
                var parenting: RegOnboardingContent? = null
                var pregnancy: RegOnboardingContent? = null
                var ttc: RegOnboardingContent? = null
                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "Pregnancy" -> pregnancy = readTitleDescription(reader)
                        "Parenting" -> parenting = readTitleDescription(reader)
                        "TTC" -> ttc = readTitleDescription(reader)
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                animationContent = RegOnboardingAnimationModuleContent(
                    pregnancy ?: createEmptyState(),
                    parenting ?: createEmptyState(),
                    ttc ?: createEmptyState()
                )
            } catch (e: Exception) {
                CrashLog.logErrorWithCause(
                    "RegOnboardingAnimationContentReader",
                    "Unable to parse content",
                    e
                )
            } finally {
                CommonUtils.closeQuietly(reader)
            }
        }
        // An empty or failed config falls back to empty states for all modes and is logged.
        if (animationContent == null) {
            animationContent = RegOnboardingAnimationModuleContent(
                createEmptyState(),
                createEmptyState(),
                createEmptyState()
            )
            CrashLog.logError(
                "RegOnboardingAnimationContentReader",
                "RegOnboardingAnimationModuleContent content is missing or malformed"
            )
        }
        // Selects the current mode's content. This must happen before showStep, which can read it.
        mAnimationContent = resolveByStatus(
            animationContent,
            mMode,
            SwitchFunction(4)
        ) as RegOnboardingContent
        val registrationData = userData
        val tracker = this.tracker
        // Consent state is refreshed with the registration data only when the consent manager's e
        // is set.
        TrackingHelper.checkMainThread()
        if (tracker.consentManager.e != null) {
            tracker.updateConsentState(registrationData)
        }
        // The listener is added before the first step is shown, so the first step's back-stack
        // change is observed as well.
        getSupportFragmentManager().addOnBackStackChangedListener(this.backStackListener)
        // On recreation this is the saved current step, and its tagged fragment has normally been
        // restored by the fragment manager, so only the chrome is refreshed.
        showStep(initialStep!!)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        if (id == android.R.id.home) {
            // Home acts as back on every step except sign-up, where the default handling runs.
            if (ADDITIONAL_INFO_STEP != mCurrentStep) {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(state: Bundle) {
        super.onSaveInstanceState(state)
        // The keys mirror the restore branch of onCreate. The step list and history are saved so
        // the flow resumes with the same order and tracking values.
        state.putString(EXTRA_CURRENT_FRAGMENT, mCurrentStep)
        state.putString(EXTRA_INITIAL_FRAGMENT, mInitialStep)
        state.putParcelable(EXTRA_REGISTRATION_DATA, mUser)
        state.putParcelable(EXTRA_ACCOUNT, mAccount)
        state.putParcelable(EXTRA_ACCOUNT + ".SAVED", mSavedAccount)
        state.putInt(EXTRA_REQUEST_CODE, mRequestCode)
        state.putString(EXTRA_MODE, mMode.name)
        state.putInt(CURRENT_REG_STEP, mCurrentRegStep)
        state.putStringArrayList(EXTRA_NAVIGATION_TIMELINE, mSteps)
        val items = mHistory!!.pendingItems
        state.putParcelableArrayList(EXTRA_PREVIOUS_ADDITIONAL_TACTICS, items)
    }

    /*
        Up navigation is handled as a back press.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return false
    }

    override fun onResultReceived(requestCode: Int, resultCode: Int, dataIntent: Intent?) {
        // Every result resets the pending request code.
        mRequestCode = DEFAULT_REQUEST_CODE
        when (requestCode) {
            REQUEST_LOGIN -> {
                // A successful login passes its result data straight back to this activity's
                // caller and ends the flow; a cancelled login leaves the flow where it was.
                if (RESULT_OK == resultCode) {
                    setResult(RESULT_OK, dataIntent)
                    finish()
                }
            }

            REQUEST_RESET_PASSWORD -> {
                if (RESULT_OK == resultCode) {
                    if (dataIntent != null) {
                        // The reset-password screen can ask for login instead of finishing, and
                        // login then opens with no extras.
                        if (dataIntent.getBooleanExtra(
                                ResetPasswordActivity.REQUEST_LOGIN,
                                false
                            )
                        ) {
                            restoreState(Bundle.EMPTY)
                            return
                        }
                    }
                    setResult(RESULT_OK, dataIntent)
                    finish()
                }
            }

            REQUEST_WIDGET_SETTINGS -> {
                // On return from the widget screen, any result code counts: the widget content's
                // tactic is recorded under the widget step, and the flow advances past it.
                if (mAppWidgetContent == null) {
                    mAppWidgetContent =
                        RemoteConfigReader.getRegistrationAppWidgetContent(this)
                }
                val value = mAppWidgetContent!!.additionalTactic
                putHistoryEntry(APP_WIDGET_STEP, value)
                showMessage(APP_WIDGET_STEP)
            }

            else -> {}
        }
    }

    override fun handleBackPressed(): Boolean {
        val fm = getSupportFragmentManager()
        // With two or more entries, the entry below the top is the step to return to, and the
        // search continues down past onboarding animation entries but never below index 0.
        // Example: stack [A, OnboardingAnimation, B] has count 3, so index 1 gives
        // OnboardingAnimation, and the walk stops at A.
        var index = fm.getBackStackEntryCount()
        if (index > 1) {
            index -= 2
            val previousStep = fm.getBackStackEntryAt(index).getName()
            var targetStep = previousStep
            // Skip the onboarding animation when going back
            while (index > 0 && ONBOARDING_ANIMATION_STEP == targetStep) {
                index--
                targetStep = fm.getBackStackEntryAt(index).getName()
            }
            // The history keeps entries up to the last one keyed by the target step and removes
            // later entries, so their tactics no longer reach getProperty. If the target has no
            // entry, the history is left as is.
            val history = mHistory
            if (history != null) {
                val items = history.pendingItems
                val size = items.size
                var i = size - 1
                while (i >= 0 && items[i].key != targetStep) {
                    i--
                }
                if (i != -1) {
                    val next = i + 1
                    if (next < size) {
                        items.subList(next, size).clear()
                    }
                }
            }
            // The method pops itself only when animation entries were skipped, back to the target
            // without removing it (flag 0). Otherwise it returns false without popping.
            if (previousStep != targetStep) {
                fm.popBackStack(targetStep, 0)
                return true
            }
            return false
        }
        // With one entry or none, back ends the flow.
        finishWithResult()
        return true
    }

    fun finishWithResult() {
        // Sets RESULT_OK with the account name and type when an account exists. Otherwise the
        // activity finishes with whatever result was set earlier, RESULT_CANCELED by default.
        val account = mAccount
        if (account != null) {
            val intent = Intent()
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type)
            setResult(RESULT_OK, intent)
        }
        finish()
    }

    /*
        SessionHost impl.
     */
    override fun setAccount(account: Account?) {
        // Acts only on the account already held, and two nulls also match. It marks the account as
        // saved and removes the offers step, building the list first if needed. An onboarding
        // animation inserted after offers stays in the list.
        if (this.mAccount == account) {
            this.mSavedAccount = account
            steps.remove(OFFERS_STEP)
        }
    }

    /*
        AccountCallback impl.: the new account, which finishWithResult hands back.
     */
    override fun returnAccountResult(account: Account) {
        this.mAccount = account
    }

    /**
     * Joins the non-empty tracking values of the history entries before the first entry keyed by
     * step, or of all entries if step has none. Example: with [WELCOME="w", AdditionalInfo="",
     * PostalAddress="p"], step AppWidget joins "w" and "p", while step AdditionalInfo gives only
     * "w". Returns null only before mHistory exists.
     */
    override fun getProperty(step: String): String? {
        // Collect the tracking values of the history entries preceding the step
        val history = mHistory
        if (history != null) {
            val items = LinkedList<String?>()
            for (pair in history.pendingItems) {
                if (pair.key == step) {
                    break
                }
                val property = pair.value
                if (!TextUtils.isEmpty(property)) {
                    items.add(property)
                }
            }
            return FormatUtils.joinNonEmpty(items)
        }
        return null
    }

    /**
     * Scrolling behaviour for a wrap-content child below an AppBarLayout: when the child's content
     * is shorter than the space left under the bar, the child is measured again to fill that
     * space.
     */
    class ContentHeightBehaviour : AppBarLayout.ScrollingViewBehavior {
        var pendingMeasure: MinHeightResetRunnable? = null

        constructor() : super()

        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

        override fun onMeasureChild(
            parent: CoordinatorLayout,
            child: View,
            parentWidthSpec: Int,
            widthUsed: Int,
            parentHeightSpec: Int,
            heightUsed: Int
        ): Boolean {
            val result = super.onMeasureChild(
                parent,
                child,
                parentWidthSpec,
                widthUsed,
                parentHeightSpec,
                heightUsed
            )
            if (result) {
                // Only wrap-content children are stretched; other children keep the first
                // measurement.
                if (ViewGroup.LayoutParams.WRAP_CONTENT == child.getLayoutParams().height) {
                    var topBar: AppBarLayout? = null
                    for (view in parent.getDependencies(child)) {
                        if (view is AppBarLayout) {
                            topBar = view
                            break
                        }
                    }
                    if (topBar != null) {
                        // The available height is the parent spec size, or the parent's current
                        // height when the spec gives 0, minus the app bar's measured height.
                        // Example: a 1000 px parent with a 200 px bar leaves 800 px, and content
                        // of 500 px leads to an exact measure of 799 px.
                        var contentHeight = View.MeasureSpec.getSize(parentHeightSpec)
                        if (contentHeight == 0) {
                            contentHeight = parent.getHeight()
                        }
                        contentHeight -= topBar.getMeasuredHeight()
                        var v: View = child
                        // For a NestedScrollView, the height of its first child is compared
                        // instead of the scroll view's own height.
                        if (child is NestedScrollView && child.getChildCount() > 0) {
                            v = child.getChildAt(0)
                        }
                        if (v.getMeasuredHeight() < contentHeight) {
                            // Stretch the child to fill the space below the app bar
                            contentHeight -= 1
                            val anchor = topBar.findViewById<View>(
                                R.id.tabs
                            )
                            // When the tabs view inside the bar has height, a
                            // MinHeightResetRunnable is posted on it. The one posted before is
                            // removed first, so at most one is pending.
                            if (anchor.getMeasuredHeight() != 0) {
                                val prevChecker = pendingMeasure
                                if (prevChecker != null) {
                                    anchor.removeCallbacks(prevChecker)
                                }
                                val runnable = MinHeightResetRunnable(anchor)
                                pendingMeasure = runnable
                                anchor.post(runnable)
                            }
                            child.measure(
                                parentWidthSpec,
                                View.MeasureSpec.makeMeasureSpec(
                                    contentHeight,
                                    View.MeasureSpec.EXACTLY
                                )
                            )
                        }
                        // Returns true once an app bar is found, whether or not the child was
                        // measured again. Without an app bar, the result of the first measure is
                        // returned.
                        return true
                    }
                } else {
                    // There's no need to measure again
                    return true
                }
            }
            return result
        }
    }

    fun updateChrome(step: String?) {
        // The up button is shown only on the sign-up step.
        val onboarding = ADDITIONAL_INFO_STEP == step
        val actionBar = this.supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(onboarding)
        }
        // With edge-to-edge, status bar icons are light on sign-up or when the theme's status bar
        // colour is not light, and dark otherwise. Navigation bar contrast is enforced on every
        // step except the onboarding animation.
        if (FeatureFlags.EDGE_TO_EDGE) {
            val darkStatusBar = !getResources().getBoolean(R.bool.isLightStatusBarColor) ||
                ADDITIONAL_INFO_STEP == step
            val window = getWindow()
            val decorView = window.getDecorView()
            val windowInsetsCompat = WindowCompat.getInsetsController(window, decorView)
            windowInsetsCompat.setAppearanceLightStatusBars(!darkStatusBar)
            window.setNavigationBarContrastEnforced(ONBOARDING_ANIMATION_STEP != step)
        }
        // A DeferredAction is posted on the scroll view 100 ms later, if that view exists.
        val scrollView = findViewById<View?>(R.id.scroll_view)
        if (scrollView != null) {
            scrollView.postDelayed(DeferredAction(scrollView), 100)
        }
    }

    companion object {
        /**
         * Prefix for the step names and extra keys. Step names also serve as fragment tags,
         * back-stack entry names and history keys.
         */
        private val className: String = RegisterActivity::class.java.getName()

        /*
            Possible Steps
         */
        /**
         * Additional information (sign up) step
         */
        @JvmField
        val ADDITIONAL_INFO_STEP: String = className + ".AdditionalInfo"

        /**
         * Postal address step
         */
        @JvmField
        val POSTAL_ADDRESS_STEP: String = className + ".PostalAddress"

        /**
         * Push notification opt-in step
         */
        @JvmField
        val NOTIFICATION_PERMISSION_STEP: String = className + ".AllowNotificationPermission"

        /**
         * Baby size comparison step
         */
        @JvmField
        val BABY_SIZE_COMPARISON_STEP: String = className + ".BabySizeComparison"

        /**
         * Skin tone picker step
         */
        @JvmField
        val SKIN_TONE_PICKER_STEP: String = className + ".SkinTonePicker"

        /**
         * Onboarding animation step
         */
        @JvmField
        val ONBOARDING_ANIMATION_STEP: String = className + ".OnboardingAnimation"

        /**
         * Offers step
         */
        @JvmField
        val OFFERS_STEP: String = className + ".Offers"

        /**
         * Widget step, which opens WidgetInstructionActivity instead of showing a fragment.
         */
        @JvmField
        val APP_WIDGET_STEP: String = className + ".AppWidget"

        private val DIALOG_LOGIN = className + ".DIALOG_LOGIN"

        /**
         * Key of the fragment to be displayed
         */
        @JvmField
        val EXTRA_INITIAL_TAG = className + ".INITIAL_STEP_TAG"

        /**
         * Flow mode
         */
        @JvmField
        val EXTRA_MODE = className + ".MODE"

        /**
         * Tracking key associated with the "welcome" screen. Later accessible by
         * [getProperty] method.
         */
        @JvmField
        val EXTRA_TRACKING_ADDITIONAL_TACTIC = className + ".TRACKING_SNOWPLOW_ADDITIONAL_TACTIC"

        // Instance data:
        /**
         * Key of the currently displayed fragment
         */
        @JvmField
        val EXTRA_CURRENT_FRAGMENT = className + ".CURRENT_FRAGMENT"

        /**
         * Key of the initial fragment
         */
        @JvmField
        val EXTRA_INITIAL_FRAGMENT = className + ".INITIAL_FRAGMENT"

        /**
         * Registration data
         */
        @JvmField
        val EXTRA_REGISTRATION_DATA = className + ".REGISTER_USER_DATA"

        /**
         * Key for Account data
         */
        @JvmField
        val EXTRA_ACCOUNT = className + ".ACCOUNT"

        /**
         * Saved value of mCurrentRegStep.
         */
        @JvmField
        val CURRENT_REG_STEP = className + ".CURRENT_REG_STEP"

        /**
         * Saved list of the registration steps
         */
        @JvmField
        val EXTRA_NAVIGATION_TIMELINE = className + ".NAVIGATION_TIMELINE"

        /**
         * Saved tracking history as a list of [StringPair]
         */
        @JvmField
        val EXTRA_PREVIOUS_ADDITIONAL_TACTICS: String =
            className + ".TRACKING_SNOWPLOW_PREVIOUS_ADDITIONAL_TACTICS"

        /**
         * Saved request code
         */
        @JvmField
        val EXTRA_REQUEST_CODE = className + ".REQUEST_CODE"

        /**
         * Request codes passed to dispatchActivityResult and matched in onResultReceived;
         * DEFAULT_REQUEST_CODE is the idle value of mRequestCode.
         */
        private const val REQUEST_LOGIN = 1
        private const val REQUEST_RESET_PASSWORD = 2
        private const val DEFAULT_REQUEST_CODE = 3
        private const val REQUEST_WIDGET_SETTINGS = 4

        /**
         * History key of the welcome screen.
         */
        const val WELCOME_STEP: String = "WELCOME"

        /**
         * Adds the onboarding animation after the step it is configured to follow.
         */
        @JvmStatic
        fun addStepIfMatches(list: ArrayList<String>, state: String, newStep: String) {
            // Appends the animation right after newStep when newStep is the configured
            // predecessor, so it must be called immediately after newStep is added. Example: with
            // state PostalAddress, [..., PostalAddress] becomes [..., PostalAddress,
            // OnboardingAnimation].
            if (state == newStep) {
                list.add(ONBOARDING_ANIMATION_STEP)
            }
        }

        /**
         * Launch command to start the flow.
         *
         * @param context calling context
         * @param mode    flow mode
         * @param value   registration timestamp
         * @param tactic  tracking tactic of the welcome screen
         */
        @JvmStatic
        fun createIntent(context: Context, mode: ContentCategory, value: Long, tactic: String?): Intent {
            // No initial tag is set, so the flow starts at sign-up. The timestamp is read only for
            // non-TTC modes, to seed the primary item.
            val intent = Intent(context, RegisterActivity::class.java)
            intent.putExtra(EXTRA_MODE, mode.name)
            intent.putExtra(IntentActions.EXTRA_TIMESTAMP, value)
            intent.putExtra(
                EXTRA_TRACKING_ADDITIONAL_TACTIC, tactic
            )
            return intent
        }
    }
}
