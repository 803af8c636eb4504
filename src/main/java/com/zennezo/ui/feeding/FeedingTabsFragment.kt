/*
 * Hosts the feeding tabs. It inflates `feeding_screen`, hands the toolbar to the host's
 * `ActionBarHelper`, and pages a `FeedingPagerAdapter` through a `ViewPager2` that a
 * `TabLayoutMediator` ties to the tab strip. Child fragments reach the app bar, the custom-tabs
 * observer and a lazily fetched correlator provider through the interfaces it implements. One
 * child at a time can register as the update listener. The first page shown comes from
 * `SELECTION_EXTRA`, and only on a fresh creation.
 */
package com.zennezo.ui.feeding

import app.adapter2.FeedingPagerAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.crashlytics.internal.concurrency.b_2
import com.zennezo.R
import com.zennezo.ad.AdUtils
import com.zennezo.ad.CorrelatorProvider
import com.zennezo.ui.ActionBarHelper
import com.zennezo.ui.AppBarProvider
import com.zennezo.ui.ContentMarker
import com.zennezo.ui.ViewClickDispatcher
import com.zennezo.ui.fragment.BaseCallbackFragment
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.CustomTabsLifecycleObserver
import com.zennezo.utils.CustomTabsProvider
import app.view.insets.setupBottomInsets
import app.view.insets.setupTabInsets
import app.dispatch4.PageChangeDispatcher

class FeedingTabsFragment : BaseCallbackFragment(),
	CustomTabsProvider,
	ContentMarker,
	AppBarProvider,
	ListenerRegistry,
	CorrelatorProviderHost {

	/**
	 * Created in `onAttach`, so it stays null until the fragment is attached.
	 */
	private var helper: CustomTabsLifecycleObserver? = null
	private var toolbarHelper: ActionBarHelper? = null
	private var correlator: CorrelatorProvider? = null
	/**
	 * Holds only the most recently registered child; each `addListener` replaces the previous one.
	 */
	var callback: BaseFeedingFragment<*>? = null

	override fun getCustomTabsConnector(): CustomTabsLifecycleObserver? = helper

	/**
	 * Set in `onViewCreated`; calling `getAppBarLayout` before then throws
	 * `UninitializedPropertyAccessException`.
	 */
	lateinit var appBar: AppBarLayout

	override fun getAppBarLayout(): AppBarLayout = appBar

	/**
	 * Fetched on first use and cached; while `AdUtils` returns null, every call asks again.
	 */
	override fun getCorrelatorProvider(): CorrelatorProvider? {
		var provider = correlator
		if (provider == null) {
			provider = AdUtils.getCorrelatorProvider(this)
			correlator = provider
		}
		return provider
	}

	lateinit var navigateTop: View

	lateinit var viewPager: ViewPager2

	override fun onAttach(context: Context) {
		super.onAttach(context)
		helper = CustomTabsLifecycleObserver(requireActivity())

		// The result of this call is not kept; only the `ActionBarHelper` host below is stored.
		CommonUtils.requireCallbackHost(this, CustomTabsProvider::class.java)

		toolbarHelper = CommonUtils.requireCallbackHost(this, ActionBarHelper::class.java)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		return inflater.inflate(R.layout.feeding_screen, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		appBar = view.findViewById(R.id.app_bar_layout)

		val toolbar = view.findViewById<Toolbar>(R.id.appBar)

		toolbarHelper?.setupToolbar(toolbar)

		navigateTop = view.findViewById(R.id.navigate_top)

		setupBottomInsets(navigateTop)

		val tabLayout = view.findViewById<TabLayout>(R.id.tabLayout)
		setupTabInsets(tabLayout)

		val adapter = FeedingPagerAdapter(
			view.context,
			childFragmentManager,
			lifecycle,
			arguments,
		)

		viewPager = view.findViewById(R.id.pager)
		viewPager.adapter = adapter
		TabLayoutMediator(
			tabLayout, viewPager, b_2(adapter, 20)
		).attach()
		viewPager.registerOnPageChangeCallback(PageChangeDispatcher(this, 4))

		navigateTop.setOnClickListener(ViewClickDispatcher(this, 14))

		val arguments = arguments
		// After recreation the pager restores its own page, so the extra is applied only when
		// there is no saved state.
		if (savedInstanceState == null && arguments != null) {
			val index = arguments.getInt(SELECTION_EXTRA, -1)
			// The default of -1 means no tab was requested; `false` switches pages without a
			// smooth scroll.
			if (index > -1) {
				viewPager.setCurrentItem(index, false)
			}
		}
	}

	override fun addListener(listener: UpdateListener) {
		// A listener that is not a `BaseFeedingFragment` throws `ClassCastException`.
		callback = listener as BaseFeedingFragment<*>
	}

	override fun removeListener(listener: UpdateListener) {
		// The reference is cleared only if it is the same listener, so a late removal cannot drop
		// a newer registration.
		if (callback == listener) {
			callback = null
		}
	}

	companion object {
		/**
		 * Built from the class name, so the key is unique to this fragment.
		 */
		val SELECTION_EXTRA = "${FeedingTabsFragment::class.java.name}.SELECTION"
	}
}
