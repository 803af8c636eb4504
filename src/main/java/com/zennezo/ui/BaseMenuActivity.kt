/*
 * The base activity registers an account listener, a local broadcast receiver, a fragment-attach
 * listener and a date-picker lifecycle observer in onCreate, and removes the account and broadcast
 * registrations in onDestroy. It creates a view-model-backed key-value store on first use and
 * keeps it. It also holds the baby-age menu item, whose wanted visibility stays in menuVisible so
 * it is applied again whenever the menu is rebuilt. A back press first goes through backHandlers,
 * where each holder's position picks what happens for its fragment, then through backListeners,
 * and reaches the platform only if nothing consumed it.
 */
package com.zennezo.ui

import android.accounts.Account
import com.qualalia.view.R
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.account.AccountHelper
import app.breastfeeding.AccountsListener
import app.breastfeeding.BreastfeedingActionReceiver
import app.consent.util.IntentActions
import app.dialog2.DatePickerObserver
import app.offers.OffersFragment
import app.offers.OffersState
import cache.InMemoryStore
import cache.KeyValueStore
import cache.StoreProvider
import com.zennezo.ui.fragment.CommunityFragment
import com.zennezo.ui.fragment.CreateAccountFragment
import com.zennezo.ui.fragment.FragmentCallbackHolder
import com.zennezo.ui.fragment.NativeArticleFragment2
import com.zennezo.ui.fragment.PostalAddressCaptureFragment
import com.zennezo.ui.fragment.StageDetailFragment
import com.zennezo.ui.fragment.WebViewFragment
import com.zennezo.ui.storage.Storage
import com.zennezo.ui.storage.StorageFactory
import com.zennezo.ui.storage.StorageOwner

abstract class BaseMenuActivity : TrackingBaseActivity, StoreProvider, StorageOwner, BaseAppWidgetCommand, BackButtonProvider {

    constructor() : super()

    /** A layout id of 0 sets no content view; the subclass sets its own in onCreate. */
    constructor(contentLayoutId: Int) : super(contentLayoutId)

    /**
     * Cached store: null until the first getStore call, then the same instance on every later
     * call.
     */
    var viewModel: KeyValueStore? = null
    val accountListener = AccountsListener(this, 3)
    val broadcastReceiver = BreastfeedingActionReceiver(this, 3)
    /**
     * Null until onCreate runs; onDestroy unregisters the receiver only when this is set.
     */
    var broadcastManager: LocalBroadcastManager? = null
    /**
     * HashSet iteration order is not fixed, so when more than one holder could consume a press,
     * which one runs first is not defined.
     */
    val backHandlers = HashSet<FragmentCallbackHolder>()
    /**
     * Holds the menu_baby_age item from onCreateOptionsMenu until onDestroy; null before and
     * after.
     */
    var menuItem: MenuItem? = null
    /**
     * The wanted visibility, kept even while menuItem is null so onPrepareOptionsMenu can apply it
     * once the menu exists.
     */
    var menuVisible = false

    /** The account fragments' storage (BaseAccountFragment): one per activity, kept across configuration changes. */
    @Suppress("UNCHECKED_CAST")
    override fun <T> getStorage(): Storage<T> = StorageFactory.getInstance(this) as Storage<T>

    /**
     * Because the store lives in viewModelStore, the instance survives configuration changes, and
     * the cached field only saves the lookup.
     */
    final override fun getStore(): KeyValueStore {
        var vm = viewModel
        return if (vm != null) {
            vm
        } else {
            val provider = ViewModelProvider(
                this.viewModelStore,
                this.defaultViewModelProviderFactory,
                this.defaultViewModelCreationExtras
            )
            val modelClass = InMemoryStore::class
            val qualifiedName = modelClass.qualifiedName
                ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
            // The key uses the same DefaultKey prefix as ViewModelProvider.get(Class), so code
            // that fetches InMemoryStore the default way gets this same instance.
            val newVm = provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:$qualifiedName",
                modelClass.java
            ) as KeyValueStore
            viewModel = newVm
            newVm
        }
    }

    /**
     * Applies the visibility at once when the menu exists; otherwise onPrepareOptionsMenu applies
     * the remembered value later.
     */
    open fun setMenuItemVisible(visible: Boolean) {
        menuVisible = visible
        val item = menuItem
        if (item != null) {
            item.setVisible(visible)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val accountHelper = AccountHelper.getInstance(this)
        accountHelper.registerListener(accountListener)
        val broadcastManager = LocalBroadcastManager.getInstance(this)
        this.broadcastManager = broadcastManager

        // Only intents with IntentActions.ACTION_BROADCAST reach the receiver; it must be
        // unregistered in onDestroy, which it is.
        broadcastManager.registerReceiver(
            broadcastReceiver,
            IntentFilter(IntentActions.ACTION_BROADCAST)
        )
        // The listener sees fragments attached directly to supportFragmentManager, not those
        // attached to child fragment managers.
        supportFragmentManager.addFragmentOnAttachListener(
            FragmentAttachListener(
                this
            )
        )

        lifecycle.addObserver(DatePickerObserver(this, 2))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menuInflater.inflate(R.menu.normal_menu_bar, menu)
        // findItem returns null if the inflated menu has no such id, and then every visibility
        // call just records menuVisible.
        this.menuItem = menu.findItem(R.id.menu_baby_age)
        super.onCreateOptionsMenu(menu)
        // Returns true whatever super returns, so the menu is always shown.
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the item so the destroyed menu is not kept alive; later setMenuItemVisible calls
        // only update the flag.
        this.menuItem = null
        val accountHelper = AccountHelper.getInstance(this)
        accountHelper.unregisterListener(this.accountListener)
        backHandlers.clear()
        val manager = this.broadcastManager
        manager?.unregisterReceiver(this.broadcastReceiver)
    }

    /**
     * Reapplies menuVisible each time the menu is prepared and reports true if super does or the
     * item is visible.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        var z = false
        val item = this.menuItem
        if (item != null) {
            z = this.menuVisible
            item.setVisible(z)
        }
        return super.onPrepareOptionsMenu(menu) || z
    }

    /** The signed-in account saved by the account helper, or null when signed out. */
    val account: Account?
        get() = AccountHelper.getInstance(this).loadSavedAccount()

    // Lets subclasses consume a back press that no registered handler took
    open fun handleBackPressed(): Boolean {
        // Listeners are asked in the order they were registered, and any stops at the first one
        // that returns true.
        return backListeners.any { it.onBackPressed() }
    }

    /**
     * The back-button host of the fragments (BaseFragment finds it as their BackButtonProvider):
     * their handlers join backHandlers through their BackButtonBinding; listeners registered here
     * are asked after them.
     */
    val backListeners = LinkedHashSet<BackButtonProvider.OnBackButtonListener>()

    override fun registerBackButtonListener(listener: BackButtonProvider.OnBackButtonListener) {
        backListeners.add(listener)
    }

    override fun unregisterBackButtonListener(listener: BackButtonProvider.OnBackButtonListener) {
        backListeners.remove(listener)
    }

    /**
     * Order: handlers first, then handleBackPressed, then the platform; a handler that returns
     * false lets the press fall through while its side effects still happen.
     */
    final override fun onBackPressed() {
        var consumed = false

        for (callback in this.backHandlers) {
            val result: Boolean = when (callback.position) {
                0 -> {
                    // Position 0 removes the stage fragment's decorations, returns RESULT_OK (-1)
                    // with the stage index, and finishes with the exit transition; the press is
                    // always consumed.
                    val stageFragment = callback.host as StageDetailFragment
                    for (item in stageFragment.decorations) {
                        stageFragment.recyclerView.removeItemDecoration(item as RecyclerView.ItemDecoration)
                    }
                    val activity = stageFragment.requireActivity()
                    activity
                        .setResult(
                            -1, Intent().putExtra(
                                IntentActions.EXTRA_STAGE_INDEX,
                                stageFragment.stageIndex
                            )
                        )
                    activity.finishAfterTransition()
                    true
                }

                // Position 1 walks back through the web history from one step before the current
                // entry, skipping entries whose URL starts with "data:text/html". Example: current
                // index 3, entries 2 and 1 are data pages, entry 0 is a real URL, so count ends at
                // -3 and goBackOrForward(-3) lands on entry 0. An empty URL or running past index
                // 0 ends the search with the press not consumed.
                1 -> {
                    val communityFragment = callback.host as CommunityFragment
                    val webView = communityFragment.webView
                    var handled = false
                    if (webView != null && webView.canGoBack()) {
                        val historyList = webView.copyBackForwardList()
                        val currentIndex = historyList.currentIndex
                        var count = -1
                        while (true) {
                            val index = currentIndex + count
                            if (index < 0) break
                            val item = historyList.getItemAtIndex(index)
                            val url = item?.url
                            if (url.isNullOrEmpty()) break
                            if (url.startsWith("data:text/html")) {
                                count -= 1
                                continue
                            }
                            // The target URL is stored on the fragment before navigating.
                            communityFragment.redirectUrl = url
                            webView.goBackOrForward(count)
                            handled = true
                            break
                        }
                    }
                    handled
                }

                // Position 2 clears the entered credentials and lets the press continue.
                2 -> {
                    val createAccountFragment = callback.host as CreateAccountFragment
                    createAccountFragment.setUserCredentials(null, null)
                    false
                }

                3 -> {
                    // Position 3 restores the saved address from the session host's user data
                    // (throws if there is no session host), records a skip event, and lets the
                    // press continue.
                    val captureFragment = callback.host as PostalAddressCaptureFragment
                    captureFragment.restoreSavedAddress(captureFragment.getSessionHost()!!.userData)
                    val captureTracker = captureFragment.getTracker()
                    captureTracker.dispatchEvent(
                        null, "Skip_postal_address_capture", captureTracker.buildScreenParams(
                            captureFragment.getDescription(),
                            "Postal_address"
                        )
                    )
                    false
                }

                // Position 4 consumes the press only when the web view exists and has history to
                // go back to.
                4 -> {
                    val webFragment = callback.host as WebViewFragment
                    val handled = webFragment.webView?.canGoBack() == true
                    if (handled) {
                        webFragment.webView?.goBack()
                    }
                    handled
                }

                // Position 5 turns off the shared-element transition when the shown week differs
                // from the starting one; parentListener must be a PregnancyWeekDetailsActivity or
                // the cast throws.
                5 -> {
                    val articleFragment = callback.host as NativeArticleFragment2
                    if (articleFragment.initialWeek != articleFragment.currentWeek) {
                        val activity = articleFragment.parentListener as PregnancyWeekDetailsActivity
                        activity.sharedElementTransitionDisabled = true
                    }
                    false
                }

                else -> {
                    // Any other position is taken as the offers fragment: the close tap is
                    // recorded and tracked, and the press continues.
                    val offersFragment = callback.host as OffersFragment
                    (offersFragment.viewModel.engagementTracker.data as OffersState).closeTapped = true
                    offersFragment.trackOfferEngagement()
                    false
                }
            }

            // The first handler that consumes ends the loop, so later handlers never see this
            // press.
            if (result) {
                consumed = true
                break
            }
        }

        if (!consumed) {
            consumed = handleBackPressed()
        }

        if (!consumed) {
            super.onBackPressed()
        }
    }
}
