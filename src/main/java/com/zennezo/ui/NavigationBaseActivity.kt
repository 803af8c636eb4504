/*
 * Base for the main screen that hosts bottom-navigation pages as fragments. It casts `this` to
 * MainActivity throughout, so only that subclass can run it. onCreate sets up the navigation
 * state, consent objects, action bar and bottom-navigation controller. selectNavigationItem shows
 * the page for a navigation type, adding or re-attaching its fragment by tag. It then refreshes
 * the menu, checked bottom item, title and home button. onCreateOptionsMenu inflates the active
 * page's menu and stores its resource in pageIndex, which selectNavigationItem compares to decide
 * whether the menu must be rebuilt. fragmentState follows the shown page for tracking and is
 * returned by getContent.
 */
package com.zennezo.ui

import com.qualalia.view.R
import app.account.UserState
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.consent.ConsentStateFactory
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zennezo.notification.ui.NotificationPreferencesActivity
import com.zennezo.ui.fragment.BlankFragment
import com.zennezo.ui.fragment.PregnancyDetailFragment
import com.zennezo.ui.fragment.ProfileSettingsFragment
import impression.createForActivity
import app.consent.util.IntentActions
import app.consent2.CommonUtils as DialogUtils
import helpers.IntValueHelper
import app.inappmessage.InAppMessagePreferences
import navigation.NavigationStateFactory
import app.registry.RegistryUtils
import app.registry2.ConfigRegistry
import app.consent.ConsentStore
import app.tracking4.ContentItem
import app.tracking4.ContentSource
import app.tracking4.NullSafeContentItem
import app.tracking4.TrackingHelper

abstract class NavigationBaseActivity : BaseMenuActivity(), AppBarProvider, ContentSource, ActivityHost {
    /**
     * Assigned at the end of onCreate. selectNavigationItem casts its `b` to
     * MainBottomNavController.
     */
    lateinit var navigationHolder: androidx.core.view.e_2
    var currentTitle: CharSequence? = null
    /**
     * Changed only by selectNavigationItem. It is null until the first page is selected.
     */
    var currentFragment: Fragment? = null
        private set
    @JvmField
    var appBarLayout: AppBarLayout? = null
    /**
     * Its delegate is swapped to the screen-trackable of each page as it is shown. Tracking calls
     * such as trackReportLossLinkClick pass it on.
     */
    val fragmentState = NullSafeContentItem()

    fun selectNavigationItem(navigationType: Int): Boolean {
        val fm = supportFragmentManager
        // Committing a fragment transaction after state is saved throws IllegalStateException. In
        // that case the switch is refused and false is returned.
        if (fm == null || fm.isStateSaved) {
            return false
        }

        val activity = this as MainActivity
        val tag = activity.navigationState!!.getFragmentTag(navigationType)
        // When the requested tag is already the current page, the fragments stay as they are. The
        // menu, title and buttons below are still refreshed.
        if (currentFragment == null || tag != currentFragment!!.tag) {
            fm.fragments.size
            val previous = currentFragment

            // The tag is looked up first so that a page added earlier is reused rather than
            // created again.
            currentFragment = fm.findFragmentByTag(tag)
            fragmentState.delegate = TrackingHelper.toScreenTrackable(currentFragment)
            if (currentFragment == null) {
                val fragment = activity.navigationState!!.createFragment(navigationType)
                // Consent callbacks are reset only when a page fragment is newly created, not when
                // an existing one is re-attached.
                activity.consentCallbacks?.resetAll()
                currentFragment = fragment
                fragmentState.delegate = TrackingHelper.toScreenTrackable(fragment)
                if (fragment != null) {
                    val ft = fm.beginTransaction()
                    // Pages are added, never replaced, so earlier pages stay in the manager and
                    // are found again by tag; the page that was shown is detached, so its view (and
                    // the tabs that it put in the app bar) goes until it is shown again.
                    ft.add(R.id.content, fragment, tag)
                    previous?.let { ft.detach(it) }
                    ft.commit()
                }
            } else if (previous != null) {
                // For a page that already exists, the old page is detached and the found one
                // attached in a single transaction.
                fm.beginTransaction().detach(previous).attach(currentFragment!!).commit()
            }
        }

        // activeMode is set before the menu is invalidated, because onCreateOptionsMenu reads it
        // to choose the menu to inflate.
        activity.activeMode = navigationType
        // The menu is rebuilt when the new page has no menu, or a menu whose resource differs
        // from pageIndex, the one last inflated.
        if (!activity.navigationState!!.hasMenu(navigationType) ||
            activity.navigationState!!.getMenuRes(navigationType) != activity.pageIndex) {
            activity.supportInvalidateOptionsMenu()
        }

        // Check the matching bottom navigation item
        val controller = activity.navigationHolder.b as MainBottomNavController
        val item = controller.bottomNav.menu.findItem(
            com.lansano.otpublishers.headless.Internal.Helper.b_2.e(navigationType)
        )
        if (item != null) {
            item.isChecked = true
            MainBottomNavController.endTransitions(controller.bottomNav)
        }

        // Title
        val titleText = when (navigationType) {
            1 -> {
                activity.getHeaderText(activity.accountProfile)
            }
            else -> {
                when (navigationType) {
                    1 -> 2132018736
                    2 -> R.string.navBarOffersTitle
                    3 -> R.string.mamaInfoPageTitle
                    4 -> R.string.navBarTrackTitle
                    5 -> R.string.navBarPregnancyTitle
                    6 -> R.string.navigationCommunity
                    7 -> R.string.top_navbar_tools
                    8 -> R.string.top_navbar_explore
                    9 -> R.string.top_navbar_assistant
                    10 -> R.string.top_navbar_profile
                    else -> throw NullPointerException()
                }.let { activity.getText(it) }
            }
        }
        // The action bar is touched only when the title text actually changes. TextUtils.equals
        // treats two nulls as equal.
        if (!TextUtils.equals(activity.currentTitle, titleText)) {
            activity.currentTitle = titleText
            val actionBar = activity.supportActionBar
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            actionBar.title = activity.currentTitle
        }

        val profileController = activity.profileController
        if (null != profileController) {
            val state = activity.accountProfile.getMode()
            var showHomeButton = false
            // The home button is shown only when the user mode is neither NO_PREGNANCY nor NO_DATA
            // and IntValueHelper.ordinal of the type is 0, 2, 3, 4 or 7. Up is shown exactly when
            // home is not. For example, NO_DATA always gives Up and dismisses the popup.
            if (state != UserState.NO_PREGNANCY && state != UserState.NO_DATA) {
                val value = IntValueHelper.ordinal(navigationType)
                when (value) {
                    0, 7, 2, 3, 4 -> {
                        showHomeButton = true
                    }
                }
            }

            val actionBar = profileController.activity.supportActionBar

            actionBar!!.setDisplayShowHomeEnabled(showHomeButton)
            actionBar.setDisplayHomeAsUpEnabled(!showHomeButton)

            if (!showHomeButton) {
                profileController.dismissPopup(true)
            }
        }
        // Any bottom bar that is showing is dismissed on every page switch.
        activity.bottomBar?.dismiss()
        return true
    }

    final override fun getContent(): ContentItem? {
        return fragmentState
    }

    final override fun getAppBarLayout(): AppBarLayout {
        // Throws if called before onCreate has found the app bar.
        return appBarLayout!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without an account, the activity closes before any navigation state exists. The `!!`
        // uses of navigationState elsewhere rely on this check having passed.
        if (null == account) {
            Log.e("com.zennezo.ui.L0", "Account is missing")
            finish()
            return
        }

        val activity = this as MainActivity
        activity.navigationState = NavigationStateFactory.create(activity, activity.account)
        activity.oneTrustHolder = ConsentStateFactory.create(activity)
        activity.consentCallbacks = createForActivity(activity, activity.tracker)
        activity.inAppMessagePrefs = InAppMessagePreferences(activity)

        // The page to open is chosen in this order: saved state, then the intent's open-page
        // extra, then the navigation state's version, and finally 6 when there is no state. Each
        // step runs only while activeMode is still 0.
        if (savedInstanceState != null) {
            activity.activeMode = activity.parseOpenPage(savedInstanceState, false)
            activity.consentUiShown =
                    savedInstanceState.getBoolean(MainActivity.CONSENT_UI_SHOWN_KEY, false)
        }
        if (activity.activeMode == 0 && null != activity.intent) {
            // check extras
            activity.activeMode = activity.parseOpenPage(activity.intent.extras, false)
            // The extra is removed after it is read, so it is consumed once by this instance.
            activity.intent.removeExtra(MainActivity.OPEN_PAGE_EXTRA)
        }
        if (activity.activeMode == 0) {
            val state = activity.navigationState
            activity.activeMode = if (state == null) 6 else state.version
        }

        currentTitle = title

        setContentView(R.layout.activity_main)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        appBarLayout = findViewById<AppBarLayout>(R.id.app_bar)

        val actionBar = supportActionBar
        // The action bar exists only after setSupportActionBar above, which makes the `!!` valid
        // from this point.
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar.title = currentTitle

        // Bottom navigation with its badge sources
        val controller = MainBottomNavController()
        val holder = androidx.core.view.e_2(controller, 20)
        controller.hostActivity = this
        controller.activityRef = this
        controller.bottomNav = findViewById<BottomNavigationView>(2131427670)
        controller.bottomNav.setOnItemSelectedListener(controller.fourthListener)
        // A null tint list leaves the bottom-navigation icons in their own colours.
        controller.bottomNav.itemIconTintList = null
        controller.config = ConsentStore.get(this)
        controller.config.observers.register(controller.fifthListener)
        controller.dataStore = ConfigRegistry.getInstance()
        controller.dataStore.logger.register(controller.sixthListener)
        controller.prefs = RegistryUtils.createUpdater(this)
        // The registry badge follows the registry builder's local broadcasts only.
        val filter = IntentFilter(IntentActions.ACTION_REGISTRY_UPDATED)
        filter.addAction(IntentActions.ACTION_REGISTRY_FEED_VIEWED)
        LocalBroadcastManager.getInstance(controller.prefs.context)
            .registerReceiver(controller.seventhListener, filter)
        // The menu and badges are set after the sources are registered, so later changes reach
        // the controller.
        controller.refreshMenu()
        // Each of the three menu item ids gets its own badge listener.
        controller.updateBadge(2131428782, controller.firstListener)
        controller.updateBadge(2131428784, controller.secondListener)
        controller.updateBadge(2131428781, controller.thirdListener)
        // The controller's navListener follows this activity's lifecycle from this point on.
        lifecycle.addObserver(controller.navListener)
        navigationHolder = holder
        supportActionBar?.elevation = 0f
    }

    final override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val activity = this as MainActivity

        // A menu is inflated only for a selected page that has one. pageIndex keeps the inflated
        // resource, or 0 when there is none, which is what selectNavigationItem compares against.
        if(activity.activeMode != 0 && activity.navigationState!!.hasMenu(activity.activeMode)) {
            activity.pageIndex = activity.navigationState!!.getMenuRes(activity.activeMode)
            activity.menuInflater.inflate(activity.pageIndex, menu)
        } else {
            activity.pageIndex = 0
        }
        if(null != currentFragment) {
            currentFragment?.setMenuVisibility(true)
        }

        super.onCreateOptionsMenu(menu)
        return true
    }

    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val activity = this as MainActivity

        val id = item.itemId

        if(id == R.id.action_search) {
            // launch search activity
            val searchIntent = Intent(activity, SearchPromptActivity::class.java);
            // Search is launched through dispatchActivityResult with request code 1, not through
            // startActivity.
            activity.dispatchActivityResult(
                1, searchIntent
            )

            return true
        } else if (id == R.id.action_help) {
            activity.requestProfileSettings("quick_settings")
            return true
        } else if (id == R.id.action_update_health_status) {
            val fm = activity.supportFragmentManager
            // The dialog is shown only when none with this tag exists, so repeated taps don't
            // stack copies. The user-info branch below follows the same rule.
            val f = fm.findFragmentByTag(MainActivity.DISABLE_HEALING_MODE_EXTRA)
            if (f == null) {
                DialogUtils.newErrorDialog(activity).show(fm, MainActivity.DISABLE_HEALING_MODE_EXTRA)
                return true
            } else {
                return true
            }
        } else if(id == R.id.action_update_profile) {
            activity.requestAccountSettings("quick_settings")
            return true
        } else if (id == R.id.action_profile_settings) {
            val i = Intent(activity, SettingsActivity::class.java)
            val args = Bundle(3)
            args.putInt(SettingsActivity.TYPE_KEY, 1)
            val fragmentArgs = Bundle(6)
            fragmentArgs.putInt(PregnancyDetailFragment.ACTION_TYPE, 2)
            args.putBundle(SettingsActivity.FRAGMENT_ARGS_KEY, fragmentArgs)
            i.putExtras(args)
            activity.startActivity(i)

            return true
        } else if (id == R.id.action_notifications_settings) {
            activity.requestNotificationSettings("quick_settings")
            return true
        } else if(id == R.id.action_update_account_status) {
            // The click is tracked only when the current page can be displayed. Consent is
            // dismissed and settings opened in either case.
            if(fragmentState.isDisplayable()) {
                activity.tracker.trackReportLossLinkClick(
                    fragmentState, activity.getString(R.string.weStillSeem), "quick_settings")
            }
            activity.dismissConsent()

            val i = Intent(activity, SettingsActivity::class.java)
            val args = Bundle(3)
            args.putInt(SettingsActivity.TYPE_KEY, 1)
            // This opens settings type 1 with the report-loss flag and the "quick_settings" place,
            // unlike the profile-settings item, which passes action type 2.
            val fragmentArgs = Bundle(2)
            fragmentArgs.putBoolean(ProfileSettingsFragment.REPORT_LOSS_ENABLED_KEY, true)
            fragmentArgs.putString(ProfileSettingsFragment.TACTIC_INITIAL_PLACE_KEY, "quick_settings")
            args.putBundle(SettingsActivity.FRAGMENT_ARGS_KEY, fragmentArgs)
            i.putExtras(args)
            activity.startActivity(i)
            return true
        } else if (id == R.id.action_account_settings) {
            val i = Intent(activity, SettingsActivity::class.java)
            // Type 0: the account settings page, without fragment arguments.
            i.putExtra(SettingsActivity.TYPE_KEY, 0)
            activity.startActivity(i)
            return true
        } else if (id == 2131428629) {
            activity.startActivity(Intent(activity, NotificationPreferencesActivity::class.java))
            return true
        } else if (id == R.id.action_email_settings) {
            val i = Intent(activity, EmailPreferencesActivity::class.java)
            activity.startActivity(i)
            return true
        } else if (id == R.id.action_privacy_notice) {
            val title = activity.getString(R.string.top_navbar_profile)
            activity.openWebLink(activity.getString(R.string.privacyHealthUrl))
            return true
        } else if (id == R.id.action_about_us) {
            val title = activity.getString(R.string.top_navbar_profile)
            activity.openWebLink(activity.getString(R.string.aboutPrivacyHealthUrl))
            return true
        } else if (id == R.id.action_cookie_notice) {
            val title = activity.getString(R.string.top_navbar_profile)
            activity.openWebLink(activity.getString(R.string.cookieUrl))
            return true
        } else if (id == R.id.action_user_info) {
            val fm = activity.supportFragmentManager
            val f = fm.findFragmentByTag(MainActivity.GLOBAL_USER_INFO_KEY)
            if (f == null) {
                BlankFragment().show(fm, MainActivity.GLOBAL_USER_INFO_KEY)
                return true

            } else {
                return true
            }
        }

        // Ids not handled above fall through to the base class.
        return super.onOptionsItemSelected(item)
    }

    final override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        navigationHolder.b
    }

    final override fun isNavigationEnabled(): Boolean {
        navigationHolder.b
        // Returns false in every case.
        return false
    }

}
