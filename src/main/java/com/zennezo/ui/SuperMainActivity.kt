/*
 * Base screen for account-bound activities: it exits at once when no account is present, and
 * otherwise sets up the toolbar and app bar and connects a NavigationHelper to the bottom
 * navigation, account, message and broadcast listeners. It then swaps fragments into the
 * container, choosing each fragment by a tag built from its FragmentType. Subclasses supply
 * createFragment and can override the readExtras, menu and onFragmentShown hooks. appBarLayout and
 * navigator are set only inside onCreate, so code that unwraps them with !! needs onCreate to have
 * completed.
 */
package com.zennezo.ui

import account.AccountHelper
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.BackStackRecord
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import broadcast.BroadcastActions
import com.google.android.material.appbar.AppBarLayout
import com.zennezo.ui.view.FixAppBarLayoutBehavior
import com.qualalia.view.R
import locator.ServiceLocator
import messaging.MessageHelper

abstract class SuperMainActivity : BaseAccountActivity(), AppBarProvider,

    FragmentHost {
    companion object {
        /**
         * getFragmentTag appends the type's ordinal to this prefix, so a type with ordinal 2 gets
         * the prefix followed by "2".
         */
        val CURRENT_FRAGMENT_TAG_PREFIX =

            SuperMainActivity::class.java.name + ".CURRENT_FRAGMENT_TAG"
    }

    @JvmField
    var appBarLayout

            : AppBarLayout? = null

    var navigator
            : Navigator? = null

    var screenTitle
            : CharSequence? = null

    var currentFragment
            : Fragment? = null

    /**
     * This throws if it is called before onCreate assigns appBarLayout, or after onCreate finished
     * early because no account was present.
     */
    final override fun getAppBarLayout(): AppBarLayout =
        appBarLayout!!
    
    /**
     * This always returns false, so back presses are never intercepted here.
     */
    final override fun shouldInterceptBack(): Boolean {
        navigator!!.delegate
        return false
    }

    abstract fun createFragment(type: FragmentType): Fragment


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no account, the activity finishes before any view or helper setup, so appBarLayout
        // and navigator stay null.
        if (account == null) {
            Log.e("com.zennezo.ui.SuperMainActivity", "Account is missing")
            finish()
            return
        }

        // Subclasses receive the saved-state bundle here, before the title is captured and the
        // layout is inflated.
        readExtras(savedInstanceState)
        screenTitle = title
        setContentView(R.layout.activity_main2)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val appBar = findViewById<AppBarLayout>(R.id.appbar)
        appBarLayout = appBar
        FixAppBarLayoutBehavior.install(appBar)
        val actionBar = supportActionBar!!
        actionBar.s(true)
        actionBar.title = screenTitle

        // The helper is given to Navigator before its fields are filled in, and its fields are
        // then assigned one by one.
        val helper = NavigationHelper()
        val nav = Navigator(helper)
        helper.activity = this 
        helper.bottomNavigation = findViewById(R.id.bottom_navigation)
        helper.bottomNavigation.setOnItemSelectedListener(
            helper.itemSelectedListener
        )
        helper.bottomNavigation.itemIconTintList = null
        helper.host = this

        helper.accountHelper = AccountHelper.get(this)
        helper.accountHelper.listeners.add(helper.accountListener)
        helper.messageHelper = MessageHelper.get(this)
        helper.messageHelper.listeners.add(helper.messageListener)
        helper.session = ServiceLocator.getSessionProvider(this)

        val session = helper.session
        val broadcastListener = helper.broadcastListener
        // The receiver is registered on the session's context for two actions, the primary one and
        // the secondary one.
        val broadcastManager = LocalBroadcastManager.getInstance(session.context)
        val filter = IntentFilter(BroadcastActions.ACTION_PRIMARY)
        filter.addAction(BroadcastActions.ACTION_SECONDARY)
        broadcastManager.registerReceiver(broadcastListener, filter)
        // initAccount runs before the activity's account is passed to the account helper.
        helper.initAccount()
        helper.accountHelper.setAccount(helper.activity.account)

        // These three bottom-navigation ids are each mapped to one of the helper's items.
        helper.registerItem(R.id.nav_item_settings, helper.settingsItem)
        helper.registerItem(R.id.nav_item_tools, helper.toolsItem)
        helper.registerItem(R.id.nav_item_registry_builder, helper.registryItem)

        val lifecycle = lifecycle
        lifecycle.a(helper.lifecycleObserver)
        navigator = nav

        val actionBar1 = this.supportActionBar
        actionBar1?.setElevation(0.0f)
    }

    /**
     * The tag must stay the same for a given type, because showFragment compares tags to decide
     * whether to reuse a fragment.
     */
    open fun getFragmentTag(fragmentType: FragmentType): String =
        CURRENT_FRAGMENT_TAG_PREFIX + fragmentType.ordinal

    final override fun onCreateOptionsMenu(menu: Menu): Boolean {
        navigator?.delegate
        // The result is ORed with true, so the menu is always reported as shown.
        var res = addMenuItems(menu)
        currentFragment?.setMenuVisibility(true)
        super.onCreateOptionsMenu(menu)
        return res or true
    }

    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        navigator!!.delegate
        // The subclass handler gets the item first, and the superclass sees it only when the
        // subclass returns false.
        val isHandled = handleMenuItem(item)
        if (isHandled) {
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    final override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        navigator!!.delegate
    }

    open fun readExtras(args: Bundle?) {
    }

    open fun onFragmentShown(fragmentType: FragmentType) {
    }

    open fun addMenuItems(menu: Menu): Boolean {
        return false
    }

    open fun handleMenuItem(item: MenuItem): Boolean {
        return false
    }

    /**
     * This returns false without changing anything when the manager check at the top reports true,
     * and returns true otherwise.
     */
    fun showFragment(fragmentType: FragmentType, args: Bundle?): Boolean {
        val fm = supportFragmentManager
        if (fm.M()) {
            return false
        }
        val fragmentTag = getFragmentTag(fragmentType)
        val current = currentFragment
        // Showing the same type twice skips this block and only calls onFragmentShown.
        if (current == null ||
            fragmentTag != current.tag
        ) {
            var fragment: Fragment? = null
            val size = fm.c.f().size
            // A new fragment is created only when the manager lookup for the tag returns null.
            currentFragment = fm.C(fragmentTag)
            if (currentFragment == null) {
                currentFragment = createFragment(fragmentType)
                fragment = currentFragment
            }

            // fragment is non-null only for a newly created fragment, so args are applied to new
            // fragments only and an existing fragment keeps its own arguments.
            if (fragment != null) {
                if (args != null) {
                    fragment.arguments = args
                }
                val transaction = BackStackRecord(fm)
                transaction.e(R.id.container, fragment, fragmentTag)
                transaction.g()
            }
        }
        onFragmentShown(fragmentType)

        return true
    }
}
