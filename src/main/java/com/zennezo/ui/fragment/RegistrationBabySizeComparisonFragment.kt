/*
 * Shows the registration step where the user picks a baby size comparison category, with a
 * horizontal grid of options and a primary button. When the view is created, the screen text is
 * read from the remote config default variant's "BabySize" entry, and built-in string resources
 * are used if that entry is missing or cannot be parsed. The pregnancy week and a twins flag are
 * worked out from the session's user data. Both are passed to the grid adapter and to loader 0,
 * which is restarted only when either value has changed. The session and toolbar hosts are looked
 * up in onAttach, so they must exist before onViewCreated, which dereferences them with !!.
 */
package com.zennezo.ui.fragment

import android.content.Context
import android.os.Bundle
import android.util.JsonReader
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.BabySizeComparisonAdapter
import app.consent.util.IntentActions
import app.decor.GridSpacingDecoration
import app.error.MappingUtils
import app.imageloader.BitmapShaders
import app.loaders2.BabySizesLoader
import app.log.CrashLog
import app.tracking4.ScreenSourceContext
import app.tracking4.TrackingManager
import app.util3.FormatUtils
import app.view.insets.setupEdgeToEdge
import app.view.insets.setupToolbarInsets
import com.lansano.otpublishers.headless.UI.fragment.d_2
import com.zennezo.R
import com.zennezo.abtest.AbTestParser
import com.zennezo.abtest.BabySizeContent
import com.zennezo.abtest.EnabledUiData
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.abtest.SwitchFunction
import com.zennezo.ui.ActionBarHelper
import com.zennezo.ui.TitleSource
import com.zennezo.ui.ViewClickDispatcher
import com.zennezo.ui.feeding.FragmentCallbackHolder
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.PregnancyTimeline
import com.zennezo.utils.SessionHost
import com.zennezo.utils.PhotoTransform
import java.io.IOException
import java.io.StringReader

/**
 * Also serves as a TitleSource, so the overrides below supply fixed tracking strings, and
 * getTitle2 comes from the parsed content's additionalTactic.
 */
class RegistrationBabySizeComparisonFragment : BaseCallbackFragment(), TitleSource {

    /**
     * Passed to BabySizeComparisonAdapter as its listener.
     */
    val listener =
        d_2(this, 27)

    var adapter: BabySizeComparisonAdapter? = null
    var emptyView: View? = null
    /**
     * True when the primary item's parity is above 1; it is sent to the loader and compared
     * against the running loader's value.
     */
    var twinsOnly = false
    /**
     * Holds the week computed in onViewCreated; the grid itself uses a separate span count read
     * from resources.
     */
    var spanCount = 1
    var babySizeContent: BabySizeContent? = null
    var toolbarController: ActionBarHelper? = null

    /**
     * Used until onViewCreated replaces it with the request's size type or the saved-state value.
     */
    var selectedCategory: String = "fruits"

    var userManager: SessionHost? = null

    /**
     * Callbacks handed to LoaderManager for loader id 0 in both the init and restart paths.
     */
    val loaderCallbacks = FragmentCallbackHolder(this, 14)

    override fun getTrackingInfo(): ScreenSourceContext? {
            return ScreenSourceContext(parentTrackingInfo).apply {
                    subSource = "registration"
                    tactic = TrackingManager.themeName(CommonUtils.isDarkMode(requireContext()))
                    section = "registration"
                    pageType = "onboarding"
                    pageId = "set_size_comparisons"
                    formPage = "set_size_comparison"
                    // Needs a non-null fragment tag because of tag!!; the user property for that
                    // tag and the content's additionalTactic are joined, skipping empty parts.
                    formId = FormatUtils.joinNonEmptyStrings(userManager?.getProperty(tag!!), babySizeContent?.additionalTactic)
                }
        }

    override fun getSubtitle(): String = "Set_size_comparison"
    override fun getTitle2(): String? = babySizeContent?.additionalTactic
    override fun getDescription(): String = "Initial_registration"
    override fun getImageUrl(): String = "registration"
    override fun getLink(): String = "set_size_comparison"
    override fun getLabel(): String = "00f8ba75706847bb921383d325291aac"

    override fun applyInsets(view: View) {
        setupToolbarInsets(view.findViewById<Toolbar>(R.id.toolbar))
        setupEdgeToEdge(view.findViewById<View>(R.id.babysize_content))
    }

    override fun onFirstScreenView() {
        tracker.trackScreenView(requireActivity(), subtitle, description, null)
        tracker.trackFormImpression(this, "registration")
    }

    override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    /**
     * The hosts must be resolved here because onViewCreated later uses userManager!!.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        toolbarController =
            CommonUtils.requireCallbackHost(this, ActionBarHelper::class.java)
        userManager = CommonUtils.requireCallbackHost(this, SessionHost::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_babysize_comparisons_initial_screen, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the chosen category across recreation; onViewCreated reads it back only when
        // savedInstanceState is non-null.
        outState.putString(SELECTED_CATEGORY_TYPE, selectedCategory)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbarController?.setupToolbar(toolbar)
        val context = view.context

        // The default variant is expected to be a JSON object; a null or empty string skips
        // parsing and goes straight to the fallback.
        val reader = RemoteConfigReader.getProvider(context).defaultVariant
        var pref: BabySizeContent? = null
        if (!reader.isNullOrEmpty()) {
            val jsonReader = JsonReader(StringReader(reader))
            try {
                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    // Only a top-level "BabySize" key is parsed and every other value is skipped,
                    // so if the key repeats, the last occurrence wins.
                    if ("BabySize" == jsonReader.nextName()) {
                        pref = AbTestParser.readCtaGroup(jsonReader)
                    } else {
                        jsonReader.skipValue()
                    }
                }
                jsonReader.endObject()
            } catch (e: IllegalStateException) {
                CrashLog.logErrorWithCause(
                    "RegistrationBabySizeScreenContentReader",
                    "Unable to parse content",
                    e)
            } catch (e: IOException) {
                CrashLog.logErrorWithCause(
                    "RegistrationBabySizeScreenContentReader",
                    "Unable to parse content",
                    e)
            } finally {
                CommonUtils.closeQuietly(jsonReader)
            }
        }
        // The fallback content uses the pregnant-yes registration strings, with the first
        // EnabledUiData argument set to false.
        if (pref == null) {
            CrashLog.logError(
                "RegistrationBabySizeScreenContentReader",
                "Registration Baby Size Comparison screen content is missing or malformed")
            val title = context.getString(R.string.registration_pregnant_yes_screen_title)
            val description = context.getString(R.string.registration_pregnant_yes_screen_description)
            val buttonText = context.getString(R.string.registration_pregnant_yes_screen_button)
            pref = BabySizeContent(null, EnabledUiData(false, title, description, buttonText), null, null, null)
        }
        babySizeContent = pref

        babySizeContent.let {

                // pref is non-null by this point, so it!! cannot fail here; the navigation state
                // and SwitchFunction(0) select the EnabledUiData that drives the title,
                // description and button.
                val enableUiData = AbTestParser.resolveByStatus(it!!, userManager!!.navigation, SwitchFunction(0)) as EnabledUiData
                with(view.findViewById<TextView>(R.id.title)) {
                    text = enableUiData.title
                    // An empty title or description hides its view entirely instead of leaving a
                    // blank gap.
                    visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
                }

                with(view.findViewById<TextView>(R.id.description)) {
                    text = enableUiData.description
                    visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
                }

                val user = userManager!!.userData

                // Find current week
                var week = 1
                // Only the first child is considered, and with no child the week stays 1.
                val child = user.data.children.firstOrNull()
                if (child != null) {
                    val dueDate = child.expectedBirthday
                    // Long.MIN_VALUE marks a missing date
                    week = MappingUtils.getPageCount(
                        if (dueDate != Long.MIN_VALUE) PregnancyTimeline(dueDate, System.currentTimeMillis())
                        else PhotoTransform.TYPE_ONE,
                        7)
                }
                spanCount = week
                // For example, parity 2 sets twinsOnly to true and parity 1 leaves it false.
                twinsOnly = user.primaryItem.parity > 1

                // A fresh start takes the category from the current request, while a restore uses
                // the saved value and falls back to "fruits" if it is absent.
                selectedCategory = if (savedInstanceState == null) currentRequest.getSizeType() else savedInstanceState.getString(SELECTED_CATEGORY_TYPE, "fruits")!!

                emptyView = view.findViewById(R.id.error)

                // Find buttons
                val primaryButton = view.findViewById<TextView>(R.id.primary_action_button)
                primaryButton.text = enableUiData.buttonText
                primaryButton.setOnClickListener(ViewClickDispatcher(this, 25))

                // Find RecyclerView, initialize its basic params
                val resources = context.resources
                // This local value shadows the spanCount field and sets the row count of the
                // horizontal grid.
                val spanCount = resources.getInteger(R.integer.im_viewer_footer_span_count)
                val recyclerView = view.findViewById<RecyclerView>(android.R.id.list)
                val layoutManager = GridLayoutManager(context, spanCount, RecyclerView.HORIZONTAL, false)
                recyclerView.layoutManager = layoutManager
                val itemSpace = resources.getDimensionPixelSize(R.dimen.im_viewer_footer_item_space)
                val totalSpace = resources.getDimensionPixelSize(R.dimen.im_viewer_footer_total_space)
                // The same span count is passed to the decoration so that spacing lines up with
                // the grid's rows.
                recyclerView.addItemDecoration(GridSpacingDecoration(spanCount, itemSpace, totalSpace))

                // Create empty Adapter and get it to list
                val adapter = BabySizeComparisonAdapter(context, week, listener, BitmapShaders.getInstance(this))
                // The items are rebuilt only when the adapter's initial category differs from the
                // selected one.
                if (adapter.category != selectedCategory) {
                    adapter.category = selectedCategory
                    adapter.rebuildItems()
                }
                this@RegistrationBabySizeComparisonFragment.adapter = adapter
                recyclerView.adapter = adapter

                // Initialize or restart the loader
                val args = Bundle(2)
                args.putInt(IntentActions.EXTRA_WEEK, week)
                args.putBoolean(TWINS_ONLY, twinsOnly)
                val manager = LoaderManager.getInstance(this)
                // Reuses the loader that LoaderManager may have kept from an earlier view of this
                // fragment.
                val loader = manager.getLoader<Any>(0) as BabySizesLoader?
                if (loader != null) {
                    // If week or twinsOnly differs from the running loader's values, restarting
                    // discards the old results, and return@let skips the initLoader call below.
                    if (week != loader.week || twinsOnly != loader.twinsOnly) {
                        manager.restartLoader(0, args, loaderCallbacks)
                        return@let
                    }
                }
                // With no loader or unchanged parameters, initLoader creates the loader or
                // reconnects to the existing one without reloading.
                manager.initLoader(0, args, loaderCallbacks)

        }

    }

    companion object {
        /**
         * These keys are namespaced with the class name so they do not clash with other entries in
         * the saved-state or loader Bundle.
         */
        private const val SELECTED_CATEGORY_TYPE = "RegistrationBabySizeComparisonFragment.SELECTED_CATEGORY_TYPE"
        private const val TWINS_ONLY = "RegistrationBabySizeComparisonFragment.TWINS_ONLY"
    }
}
