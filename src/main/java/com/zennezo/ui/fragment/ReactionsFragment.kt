/*
 * Shows reaction counts for one message as swipeable tabs: an "All" tab plus one tab for each
 * reaction id from 1 to 6 found in the stats passed in the arguments. onCreate reads the message
 * id, group category and stats; onCreateView turns the stats into (id, page fragment, count)
 * entries for the pager adapter and links the tabs to the pages. Each page receives a copy of
 * these arguments plus its own reaction id. Child pages can report back through the "tab_count"
 * fragment result registered in onViewCreated, and the message id and category also feed the
 * screen-view event.
 */
package com.zennezo.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.adapter2.FeedingPagerAdapter
import app.feed.model.Metadata2
import app.helpers.AppHelpers
import app.tracking4.TrackingManager
import app.view.insets.setupTabInsets
import com.google.android.material.tabs.TabLayoutMediator
import com.zennezo.R
import com.zennezo.ui.ActionBarHelper
import com.zennezo.ui.ContentMarker
import com.zennezo.ui.view.HighlightTabLayout
import com.zennezo.utils.CommonUtils

/**
 * Fragment for Message reactions most voted bu Count
 */
class ReactionsFragment : ActionBaseFragment(), ContentMarker {

    lateinit var tabs: HighlightTabLayout
    private lateinit var viewPager: ViewPager2

    private lateinit var messageId: String
    private lateinit var groupCategory: String
    /**
     * Null when the arguments carry no stats; in that case no adapter is set and the pager stays
     * empty.
     */
    private  var stats: Metadata2?=null

    private var toolbarHandler: ActionBarHelper? = null

    override fun onScreenTracked() {
        val tracker = this.tracker
        // LinkedHashMap keeps the fields in insertion order; putPageFields then adds the shared
        // page fields before the event is sent.
        val params = LinkedHashMap<String, String?>()
        params["internal_section"] = groupCategory
        params["internal_tactic"] = TrackingManager.themeName(CommonUtils.isDarkMode(requireContext()))
        params["internal_page_id"] = messageId
        TrackingManager.putPageFields(params, this)
        tracker.sendEvent("snowplow_stage_all_reactions_screen_view", params, null)
    }

    override fun getImageUrl(): String {
        return "community"
    }

    override fun getLabel(): String {
        return "710d72bdd63845049ddb08f916da8ca2"
    }

    override fun getLink(): String {
        return "all_reactions"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        toolbarHandler = CommonUtils.requireCallbackHost(this, ActionBarHelper::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = requireArguments()
        // getString returns null for a missing key, and toString() on that null stores the text
        // "null", so these lateinit fields are always initialised after onCreate.
        messageId = arguments.getString(KEY_MESSAGE_ID).toString()
        groupCategory = arguments.getString(KEY_GROUP_CATEGORY).toString()
        stats=AppHelpers.getParcelableCompat(arguments,KEY_STATS, Metadata2::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_reactions, container, false)
        tabs = view.findViewById(R.id.tab_layout)
        setupTabInsets(tabs)
        viewPager = view.findViewById(R.id.view_pager)
        // Map each tab to create  fragment and tab details
        stats?.reactions?.let {
            val tabList = ArrayList<Triple<Any, Fragment, Any>>()

            // Allways add "All" tab with total count
            tabList += Triple(
                0,
                createTabFragment(0),
                it.sumOf { pair -> pair.second }
            )
            // Filter and add counts for each reaction type
            val funnyCount = it.filter { pair -> pair.first == 1 }
            // For a duplicated id only the first matching pair's count ([0]) is shown on its tab,
            // while the All total still includes every duplicate.
            val warmCount  = it.filter { pair -> pair.first == 2 }
            val likeCount  = it.filter { pair -> pair.first == 3 }
            val empathizeCount  = it.filter { pair -> pair.first == 4 }
            val clapCount  = it.filter { pair -> pair.first == 5 }
            val relatableCount  = it.filter { pair -> pair.first == 6 }

            if (funnyCount.isNotEmpty()) {
                tabList += Triple(
                    1,
                    createTabFragment(1),
                    funnyCount[0].second
                )

            }
            if (warmCount.isNotEmpty()) {
                tabList += Triple(
                    2,
                    createTabFragment(2),
                    warmCount[0].second
                )
            }

            if (likeCount.isNotEmpty()) {
                tabList += Triple(
                    3,
                    createTabFragment(3),
                    likeCount[0].second
                )
            }
            if (empathizeCount.isNotEmpty()) {
                tabList += Triple(
                    4,
                    createTabFragment(4),
                    empathizeCount[0].second
                )
            }
            if (clapCount.isNotEmpty()) {
                tabList += Triple(
                    5,
                    createTabFragment(5),
                    clapCount[0].second
                )
            }
            if (relatableCount.isNotEmpty()) {
                tabList += Triple(
                    6,
                    createTabFragment(6),
                    relatableCount[0].second
                )
            }

            // Pages are hosted by childFragmentManager and this fragment's lifecycle, so they
            // belong to this fragment and not to the activity.
            val adapter = FeedingPagerAdapter(requireContext(), childFragmentManager, lifecycle, tabList)
            viewPager.adapter = adapter
            // Tab titles and badges are filled in by an object built from the adapter, which reads
            // the entries listed above.
            TabLayoutMediator(
                tabs,
                viewPager,
                LinearDuration(adapter, 4)
            ).attach()
        }

        val toolbarHandler = toolbarHandler
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        // The safe call skips toolbar setup when no helper was attached.
        toolbarHandler?.setupToolbar(toolbar)
        return view
    }

    /**
     * Return a new [MessageReactionsFragment] using [MessageReactionsFragment.MESSAGE_ID_KEY] and [MessageReactionsFragment.REACTION_ID_KEY]
     */
    private fun createTabFragment(reactionId: Int): MessageReactionsFragment = MessageReactionsFragment().apply {
        // Copying the parent's arguments lets each page inherit the category and stats keys; the
        // message id and reaction id are then written on top of the copy.
        arguments = Bundle(this@ReactionsFragment.requireArguments()).apply {
            putString(MessageReactionsFragment.MESSAGE_ID_KEY, this@ReactionsFragment.messageId)
            putInt(MessageReactionsFragment.REACTION_ID_KEY, reactionId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to viewLifecycleOwner, so results from child pages are only delivered while this
        // fragment's view exists.
        childFragmentManager.setFragmentResultListener(
            "tab_count",
            viewLifecycleOwner,
            LinearDuration(this, 3)
        )
    }


    companion object {
        // Companion object to hold argument keys

        @JvmField
        val KEY_MESSAGE_ID  = "${ReactionsFragment::class.java.name}.MESSAGE_ID"
        @JvmField
        val KEY_GROUP_CATEGORY  = "${ReactionsFragment::class.java.name}.GROUP_CATEGORY"
        @JvmField
        val KEY_STATS  = "${ReactionsFragment::class.java.name}.STATS"
    }
}
