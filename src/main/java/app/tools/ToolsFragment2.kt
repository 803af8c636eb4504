/*
 * Shows the Tools tabs, whose TabLayout lives in the host's app bar rather than in the fragment's
 * own view. onAttach obtains the AppBarProvider host, and onCreateView adds the tab strip to its
 * app bar. onViewCreated wires a ViewPager2, a TabLayoutMediator and a page sync helper, and
 * onDestroyView undoes the app bar and helper wiring. The host reference is cleared in onDetach,
 * so the view callbacks depend on running between attach and detach.
 */
package app.tools

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import app.adapter2.TabPagerAdapter
import app.registry.CallbackWrapper
import androidx.core.content.ContextCompat as ColorResources
import app.tracking4.ContentItem
import app.tracking4.ContentSource
import app.tracking4.NullSafeContentItem
import app.view.insets.setupTabInsets
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lansano.otpublishers.headless.UI.TVUI.datautils.a_2
import com.zennezo.R
import com.zennezo.ui.AppBarProvider
import com.zennezo.ui.ScrollOffsetProvider
import com.zennezo.ui.fragment.BaseCallbackFragment
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.CustomTabsLifecycleObserver
import com.zennezo.utils.CustomTabsProvider

/**
 * Shows the Tools sections as tabs in a [ViewPager2].
 */
class ToolsFragment2 : BaseCallbackFragment(), ScrollOffsetProvider, CustomTabsProvider, ContentSource {

    private var tabLayout: TabLayout? = null
    private var pageSyncHelper: a_2? = null

    /**
     * The same instance is returned by getContent and given to the sync helper, whose teardown
     * clears its delegate.
     */
    private val listeners = NullSafeContentItem()

    private var customTabsObserver: CustomTabsLifecycleObserver? = null
    /**
     * Set in onAttach and nulled in onDetach, so the !! uses below throw if called outside that
     * window.
     */
    private var viewModel: AppBarProvider? = null

    override fun getContent(): ContentItem {
        return listeners
    }

    override fun getScrollOffset(): Int {
        return ColorResources.getColor(requireContext(), R.color.tab_bar_border_color)
    }

    override fun getSubtitle(): String {
        return "Tools"
    }

    override fun getDescription(): String {
        return "Tools"
    }

    override fun onFirstScreenView() {
        tracker.trackScreenView(requireActivity(), "Tools", "Tools", null)
    }

    override fun getCustomTabsConnector(): CustomTabsLifecycleObserver? {
        return customTabsObserver
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val appBar = viewModel!!.getAppBarLayout()
        // Inflating with the app bar as parent but attachToRoot false gives the tab strip the app
        // bar's layout params; it is then added by hand.
        tabLayout = inflater.inflate(
            R.layout.tab_layout,
            appBar,
            false
        ) as TabLayout
        appBar.addView(tabLayout)
        setupTabInsets(tabLayout!!)
        // This layout must contain view_pager, which onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        val vp = viewModel!!
        // Without this removal, each new view would add one more tab strip to the app bar.
        vp.getAppBarLayout().removeView(tabLayout)

        // Detach the page sync helper from the pager and the content item
        val helper = pageSyncHelper
        // The flag is cleared first so the unregistering runs only once per helper.
        if (helper != null && helper.a) {
            helper.a = false
            (helper.b as ViewPager2).unregisterOnPageChangeCallback(helper.e as ViewPager2.OnPageChangeCallback)
            (helper.d as NullSafeContentItem).delegate = null
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        customTabsObserver = CustomTabsLifecycleObserver(context)

        viewModel = CommonUtils.requireCallbackHost(this, AppBarProvider::class.java)
    }

    override fun onDetach() {
        super.onDetach()
        viewModel = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fragmentManager = childFragmentManager

        val pager = view.findViewById<ViewPager2>(R.id.view_pager)
        val pagerAdapter = TabPagerAdapter(
            view.context,
            fragmentManager,
            lifecycle,
            1
        )
        pager.adapter = pagerAdapter
        // Swiping is off, so pages change only through the tabs or code.
        pager.isUserInputEnabled = false

        // attach requires the pager's adapter to be set, which is why the adapter is assigned
        // first.
        TabLayoutMediator(
            tabLayout!!,
            pager,
            CallbackWrapper(pagerAdapter, 1)
        ).attach()

        val syncHelper = a_2(
            pager,
            fragmentManager,
            listeners
        )
        syncHelper.f()
        pageSyncHelper = syncHelper

        // The tab is taken from arguments only on first creation, so a restored position is not
        // overwritten. Missing arguments select position 0 before sanitizing.
        if (savedInstanceState == null) {
            val args = arguments
            val curItem = TabPagerAdapter.sanitizePosition(
                args?.getInt(SELECT_TYPE_EXTRA, 0)
                    ?: 0
            )
            pager.currentItem = curItem
        }
    }

    companion object {

        /**
         * The tag is the class name and prefixes the argument key, giving
         * app.tools.ToolsFragment2.SELECT_TYPE.
         */
        @JvmField
        val TAG: String = ToolsFragment2::class.java.name

        /**
         * Argument key for the position of the tab that should be selected.
         */
        @JvmField
        val SELECT_TYPE_EXTRA = "$TAG.SELECT_TYPE"
    }
}
