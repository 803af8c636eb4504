/*
 * Shows a registration screen where the user picks a skin tone, and fills its title, description,
 * notes and two buttons from a remote JSON block, using bundled strings when that block is absent
 * or fails to parse. onAttach looks up the toolbar and session hosts that onViewCreated and
 * getTrackingInfo read later. onViewCreated restores the pick, builds the picker holder, resolves
 * the visible texts from the parsed content and the session's navigation, wires both buttons and
 * starts two loaders keyed by the companion's ids. selectedToneId is written to the saved state so
 * a recreated view keeps the pick.
 */
package com.zennezo.ui.fragment

import androidx.loader.app.LoaderManager
import android.content.Context
import android.os.Bundle
import android.util.JsonReader
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.DisclosureAdapter
import app.imageloader.ImageLoaderHolder
import app.log.CrashLog
import app.support.LazyConsentCueHolder
import app.tracking4.ScreenSourceContext
import app.tracking4.TrackingManager
import app.util3.FormatUtils
import app.view.insets.setupEdgeToEdge
import app.view.insets.setupToolbarInsets
import com.zennezo.R
import com.zennezo.abtest.AbTestParser
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.abtest.SkinTonePickerContent
import com.zennezo.abtest.SwitchFunction
import com.zennezo.abtest.UiData
import com.zennezo.ui.ActionBarHelper
import com.zennezo.ui.NavigationUtils
import com.zennezo.ui.TitleSource
import com.zennezo.ui.feeding.FeedingDispatcher
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.SessionHost
import java.io.IOException
import java.io.StringReader

class RegistrationSkinTonePickerFragment : BaseCallbackFragment(), TitleSource {

    private val pickerListener = LinearDuration(
        this,
        15,
    )

    val pickerLoaderCallbacks = FeedingDispatcher(
        this,
        13,
    )

    val multiCallbacks = MultiCallbacks(
        this,
        12,
    )

    private var toolbarHost: ActionBarHelper? = null

    var tagResolver: SessionHost? = null

    var skinTonePicker: LazyConsentCueHolder? = null

    private var screenContent: SkinTonePickerContent? = null

    private var footerView: View? = null

    /**
     * The current pick. onViewCreated overwrites it and onSaveInstanceState stores it, so the
     * starting empty string only lasts until the view is created.
     */
    var selectedToneId: String? = ""

    override fun getLabel(): String = "e437e94962334b518dd0095d54266489"

    override fun getSubtitle(): String = "Set_skintone"

    override fun getDescription(): String = "Initial_registration"

    override fun getImageUrl(): String = "registration"

    override fun getLink(): String = "set_skintone"

    /**
     * Built on every call, so the theme and the session property are read fresh each time.
     */
    override fun getTrackingInfo(): ScreenSourceContext? {
        return ScreenSourceContext(parentTrackingInfo).apply {
            subSource = "registration"
            // The tactic follows whether dark mode is on when the info is built.
            tactic = TrackingManager.themeName(CommonUtils.isDarkMode(requireContext()))
            section = "registration"
            pageType = "onboarding"
            pageId = "set_skintone"
            formPage = "set_skintone"
            // Joins the session's property for this fragment's tag with the content's extra
            // tactic, skipping empty parts. tag!! throws if the fragment was added without a tag,
            // and screenContent is null until onViewCreated has run.
            formId = FormatUtils.joinNonEmptyStrings(tagResolver?.getProperty(tag!!), screenContent?.additionalTactic)
        }
    }

    override fun applyInsets(view: View) {
        setupToolbarInsets(view.findViewById(R.id.toolbar))
        setupEdgeToEdge(view.findViewById(R.id.root))
    }

    override fun onFirstScreenView() {
        tracker.trackScreenView(requireActivity(), "Set_skintone", "Initial_registration", null)
        tracker.trackFormImpression(this, "onboarding")
    }

    override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    override fun getTitle2(): String? = screenContent?.additionalTactic

    /**
     * Both hosts are looked up at attach time so that onViewCreated, which sets up the toolbar,
     * and getTrackingInfo, which reads the session property, can use them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        toolbarHost = CommonUtils.requireCallbackHost(
            this,
            ActionBarHelper::class.java,
        )
        tagResolver = CommonUtils.requireCallbackHost(
            this,
            SessionHost::class.java,
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_registration_toneskin_picker, container, false)

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_SELECTED_TONE_ID, selectedToneId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved state wins over the profile. A recreated view restores the last pick, or "" if the
        // key is missing. A fresh view uses the account's body tone, or "" when there is no
        // account.
        val bodyToneId = if (savedInstanceState == null) {
            val profile = accountProfile
            if (profile.hasAccount()) {
                profile.getBodyToneId()
            } else {
                ""
            }
        } else {
            savedInstanceState.getString(KEY_SELECTED_TONE_ID, "")
        }
        selectedToneId = bodyToneId

        val context = view.context

        skinTonePicker = LazyConsentCueHolder(
            context,
            ImageLoaderHolder.getImageLoader(context),
            view.findViewById<ImageView>(R.id.icon),
            view.findViewById<RecyclerView>(R.id.choices),
            context.resources.getDimensionPixelSize(R.dimen.side_consent_cue_spacing),
            pickerListener,
        ).also { holder ->
            val adapter = holder.items as DisclosureAdapter
            // The adapter is refreshed only when its marked tone differs. For example, if it
            // already marks the same id as bodyToneId, the full redraw is skipped.
            if (adapter.extra != bodyToneId) {
                adapter.extra = bodyToneId
                adapter.notifyDataSetChanged()
            }
            // Applied after the selection sync so the filter sees the updated adapter.
            holder.applyFilter()
        }

        footerView = view.findViewById(R.id.footer)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbarHost?.setupToolbar(toolbar)

        // Read the screen content from the remote JSON block, falling back to the bundled texts.
        val contentJson = RemoteConfigReader.getProvider(context).getExperimentGroup()
        var content: SkinTonePickerContent? = null
        if (!contentJson.isNullOrEmpty()) {
            // Only the top-level "SkinTonePicker" member is read and every other member is
            // skipped, so extra keys do not break parsing. If the name appears twice, the last
            // value wins.
            val jsonReader = JsonReader(StringReader(contentJson))
            try {
                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    if (jsonReader.nextName() == "SkinTonePicker") {
                        content = AbTestParser.readSkipConfig(jsonReader)
                    } else {
                        jsonReader.skipValue()
                    }
                }
                jsonReader.endObject()
            } catch (e: IllegalStateException) {
                CrashLog.logErrorWithCause("RegistrationSkinTonePickerScreenContentReader", "Unable to parse content", e)
            } catch (e: IOException) {
                CrashLog.logErrorWithCause("RegistrationSkinTonePickerScreenContentReader", "Unable to parse content", e)
            } finally {
                // The reader is closed on success and on failure alike.
                CommonUtils.closeQuietly(jsonReader)
            }
        }
        // Covers both an empty config string and a failed or missing "SkinTonePicker" member. The
        // fallback wraps the bundled texts, with a false first flag, in content whose other fields
        // are null.
        if (content == null) {
            CrashLog.logError(
                "RegistrationSkinTonePickerScreenContentReader",
                "Registration Skin Tone Picker screen content is missing or malformed",
            )
            val defaultUiData = UiData(
                false,
                context.getString(R.string.skin_tone_picker_title),
                context.getString(R.string.skin_tone_picker_description),
                context.getString(R.string.skin_tone_picker_notes),
                context.getString(R.string.skin_tone_picker_button),
                context.getString(R.string.skin_tone_picker_skip),
            )
            content = SkinTonePickerContent(null, defaultUiData, null, null, null)
        }
        screenContent = content

        val session = tagResolver
        // Picks the UiData for the session's navigation from the content. The result is cast to
        // UiData, and the views below read its fields.
        val status = AbTestParser.resolveByStatus(
            content,
            session?.navigation,
            SwitchFunction(0),
        ) as UiData

        val titleView = view.findViewById<TextView>(R.id.title)
        val title = status.title
        titleView.text = title
        // Each text view is hidden when its text ends up empty, which includes a null value, so
        // blank parts take no space.
        titleView.visibility = if (titleView.text.isEmpty()) View.GONE else View.VISIBLE

        val descriptionView = view.findViewById<TextView>(R.id.text)
        val description = status.description
        descriptionView.text = description
        descriptionView.visibility = if (descriptionView.text.isEmpty()) View.GONE else View.VISIBLE

        val notesView = view.findViewById<TextView>(R.id.notes)
        val notes = status.notes
        notesView.text = notes
        notesView.visibility = if (notesView.text.isEmpty()) View.GONE else View.VISIBLE

        val buttonView = view.findViewById<TextView>(R.id.continue_button)
        buttonView.text = status.buttonText
        // Both buttons use the same listener type, told apart by the second argument.
        buttonView.setOnClickListener(ActionClickListener(this, 0))

        view.findViewById<TextView>(R.id.skip).apply {
            text = status.skipButtonText
            setOnClickListener(ActionClickListener(this@RegistrationSkinTonePickerFragment, 1))
        }

        // initLoader reattaches to a loader with this id that survives from an earlier view
        // instead of creating a new one.
        val loaderManager = LoaderManager.getInstance(this)
        loaderManager.initLoader(
            CMD_FETCH_PICKER,
            null,
            pickerLoaderCallbacks,
        )
        NavigationUtils.restartLoaderDefault(
            loaderManager,
            CMD_PROMPT_BUTTON_CLICK,
            multiCallbacks,
        )
    }

    companion object {
        private const val CMD_FETCH_PICKER = 0
        private const val CMD_PROMPT_BUTTON_CLICK = 1

        /**
         * The key is prefixed with the class name so it cannot clash with other entries in the
         * shared saved-state Bundle.
         */
        private const val KEY_SELECTED_TONE_ID = "RegistrationSkinTonePickerFragment.SELECTED_TONE_ID"
    }
}
