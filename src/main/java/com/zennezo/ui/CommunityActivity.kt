/*
 * Hosts one community screen as a single fragment, chosen by the integer type inside a
 * SavedPageState that the companion helpers parcel under DATA_EXTRA. onCreate reads that state and
 * creates the fragment only when none is registered under MAIN_TAG, so a recreated activity keeps
 * the restored one. The fragment receives the state's extras as its arguments, and the layout
 * depends on whether the fragment is a ContentMarker. The toolbar shows the state's title and an
 * optional subtitle. Up opens the parent activity, or StartupActivity when there is none, asking
 * it to show the community page.
 */
package com.zennezo.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.consent.ConsentDataHelper
import app.deeplink.DeepLinkHandler
import app.feed.model.Attachment
import app.feed.model.Group2
import app.feed.model.Message2
import app.feed.model.Topic2
import androidx.core.app.NavUtils
import androidx.core.os.BundleCompat as BundleHelper
import com.google.android.material.appbar.AppBarLayout
import com.zennezo.R
import com.zennezo.content.model.community.Category
import com.zennezo.ui.feeding.LifecycleBinding
import com.zennezo.ui.feeding.MiniTimerView
import com.zennezo.ui.fragment.AllGroupsFragment
import com.zennezo.ui.fragment.CategoryDetailFragment
import com.zennezo.ui.fragment.CommunityDiscussionsFragment
import com.zennezo.ui.fragment.CommunityGroupDetailFragment
import com.zennezo.ui.fragment.ReactionsFragment
import com.zennezo.ui.fragment.TabbedFragment
import com.zennezo.ui.fragment.discussion.CommunityMessagesArgs
import com.zennezo.ui.fragment.discussion.CommunityMessagesLinearFragment
import com.zennezo.ui.fragment.discussion.CommunityMessagesTreeFragment
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.CommonUtils.putParcelableNested
import com.zennezo.utils.CustomTabsLifecycleObserver
import com.zennezo.utils.CustomTabsProvider

open class CommunityActivity : BaseMenuActivity(),
    ActionBarHelper, AppBarProvider, CustomTabsProvider {

    /**
     * Created in onCreate and handed out through getCustomTabsConnector; null before that.
     */
    private var activityHelper: CustomTabsLifecycleObserver? = null

    private var appBar: AppBarLayout? = null

    /**
     * Filled in onCreate from DATA_EXTRA; setupToolbar reads it, so it must only run after that
     * assignment.
     */
    private lateinit var args: SavedPageState

    override fun getDescription(): String? = "Community"

    /**
     * Set in onCreate for every fragment that is not a ContentMarker.
     */
    override fun getAppBarLayout(): AppBarLayout = appBar!!

    override fun setupToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar!!.let {
            it.setTitle(args.message)
            if (!TextUtils.isEmpty(args.tag)) {
                it.setSubtitle(args.tag!!)
            }
            it.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun getCustomTabsConnector(): CustomTabsLifecycleObserver? = activityHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityHelper = CustomTabsLifecycleObserver(this)
        // A missing DATA_EXTRA, or one that is not a SavedPageState, makes this cast throw;
        // putArguments writes the expected form.
        args = CommonUtils.getParcelableNested(intent.extras, DATA_EXTRA, SavedPageState::class.java) as SavedPageState
        var fragment: Fragment?
        var needsSetup = false
        val fm = supportFragmentManager
        // A fragment is found here only after recreation, when the fragment manager has already
        // restored it, and then nothing is created or added again.
        if (fm.findFragmentByTag(MAIN_TAG).also { fragment = it } == null) {
            needsSetup = true
            val extras = args.extras
            // resultCode holds the page type: 0 tabs, 1 group detail, 2 a discussion, 3 category
            // detail, 4 discussions, 5 all groups, 6 reactions; any other value throws.
            fragment = when (args.resultCode) {
                0 -> TabbedFragment()
                1 -> CommunityGroupDetailFragment()
                // A discussion needs extras holding a Topic2 under TOPIC_EXTRA, or this throws; a
                // pinned topic gets the linear message list and any other topic gets the tree.
                2 -> if (BundleHelper.getParcelable(
                        extras!!,
                        CommunityMessagesArgs.TOPIC_EXTRA,
                        Topic2::class.java
                    )!!.pinned
                ) CommunityMessagesLinearFragment()
                else CommunityMessagesTreeFragment()
                3 -> CategoryDetailFragment()
                4 -> CommunityDiscussionsFragment()
                5 -> AllGroupsFragment()
                6 -> ReactionsFragment()
                else -> throw java.lang.IllegalArgumentException(
                    "Type is not supported:${args.resultCode}"
                )
            }
            // The extras may be null, as prepareAllGroupsArgs passes none, which leaves the
            // fragment without arguments.
            fragment!!.arguments = args.extras
        }
        // ContentMarker fragments get a different layout and no toolbar setup, so appBar stays
        // null and they must not ask for the app bar.
        if (fragment is ContentMarker) {
            setContentView(2131624021)
        } else {
            setContentView(2131623976)
            appBar = findViewById(R.id.app_bar)
            setupToolbar(findViewById(R.id.toolbar))
        }
        // Only a newly created fragment is added, under MAIN_TAG, so that the lookup above finds
        // it after recreation.
        if (needsSetup) {
            fm.beginTransaction().add(
                R.id.content,
                fragment!!,
                MAIN_TAG
            ).commit()
        }
        // The helper gets a MiniTimerView built on R.id.root_layout as its callbacks, and its
        // observer joins this activity's lifecycle; the cast throws if that observer is not a
        // LifecycleBinding.
        ConsentDataHelper(this, 9).let {
            it.callbacks = MiniTimerView(findViewById<ViewGroup>(R.id.root_layout), null, true)
            lifecycle.addObserver(it.observer as LifecycleBinding)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up does not return through the back stack: it starts the parent or
                // StartupActivity with OPEN_PAGE_EXTRA set to COMMUNITY and closes this screen.
                var upIntent = NavUtils.getParentActivityIntent(this)
                if (upIntent == null) {
                    upIntent = Intent(
                        this, StartupActivity::class.java
                    )
                }
                upIntent.putExtra(
                    MainActivity.OPEN_PAGE_EXTRA, "COMMUNITY"
                )
                startActivity(upIntent)
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        @JvmField
        val DATA_EXTRA = CommunityActivity::class.java.name + ".DATA"

        private const val MAIN_TAG = "com.zennezo.ui.CommunityActivity"

        @JvmStatic
        fun createIntent(context: Context, url: String): Intent {
            // When the handler builds no intent for the URL, the fallback opens the tabbed screen
            // (type 0) with empty extras.
            val linkHandler = DeepLinkHandler()
            linkHandler.setUrl(url)
            var intent = linkHandler.buildViewIntent(context)
            if (intent == null) {
                intent = Intent(context, CommunityActivity::class.java)

                val args = Bundle()
                putArguments(
                    args,
                    0,
                    context.getString(2132018731),
                    Bundle.EMPTY
                )
                intent.putExtras(args)
            }
            return intent
        }

        @JvmStatic
        fun putArguments(
            args: Bundle,
            type: Int,
            title: CharSequence,
            extra: Bundle?
        ) {
            // Replaces any state already stored under DATA_EXTRA in args; tag is always cleared,
            // so setupToolbar shows no subtitle for states built here.
            val state = SavedPageState()
            state.resultCode = type
            state.message = title
            state.tag = null
            state.extras = extra
            args.putParcelableNested(DATA_EXTRA, state)
        }

        /**
         * Opens a community category's groups (type 3, CategoryDetailFragment). The fragment reads the category as
         * the Attachment the categories parser (ResponseParsers) makes of the same record: Id as name, ParentId as
         * url, Name as mimeType, Description as thumbnailUrl and ImageUrl as caption.
         */
        @JvmStatic
        fun prepareGroupCategoryDetailsArgs(args: Bundle, category: Category) {
            val attachment = Attachment()
            attachment.name = category.guid
            attachment.url = category.parentId
            attachment.mimeType = category.title
            attachment.thumbnailUrl = category.description
            attachment.caption = category.coverImageUrl
            val extras = Bundle(1)
            extras.putParcelable(CategoryDetailFragment.CATEGORY_ARG, attachment)
            // A null category title leaves the toolbar title empty.
            putArguments(args, 3, category.title ?: "", extras)
        }

        /** Opens the list of all groups (type 5, AllGroupsFragment). */
        @JvmStatic
        fun prepareAllGroupsArgs(args: Bundle, context: Context) {
            putArguments(args, 5, context.getString(R.string.groups), null)
        }

        @JvmStatic
        fun putViewExtras(intent: Intent, fromGroupDetails: Boolean, isNew: Boolean) {
            // An intent whose action is not ACTION_VIEW is rejected before either flag is written.
            if (Intent.ACTION_VIEW != intent.action) {
                throw IllegalArgumentException("Intent action must be ${Intent.ACTION_VIEW}")
            }
            intent.putExtra(CommunityMessagesArgs.FROM_GROUP_DETAILS_EXTRA, fromGroupDetails)
            intent.putExtra(CommunityMessagesArgs.IS_NEW_EXTRA, isNew)
        }

        @JvmStatic
        fun putDiscussionArgs(args: Bundle, c: Context, message: Message2, group: Group2?) {
            val extras = Bundle()
            extras.putString(
                ReactionsFragment.KEY_MESSAGE_ID, message.messageId
            )
            // The category is null when the group or its attachments are null or empty; otherwise it
            // is the first attachment's name.
            extras.putString(
                ReactionsFragment.KEY_GROUP_CATEGORY, group?.attachments?.firstOrNull()?.name
            )
            // Missing media throws before putArguments runs, so args is left untouched; the
            // reaction statistics travel as the message's media parcel.
            extras.putParcelable(
                ReactionsFragment.KEY_STATS, message.media
                    ?: throw IllegalArgumentException("Reaction statistics is missing")
            )
            putArguments(args, 6, c.getString(2132019325), extras)
        }
    }
}
