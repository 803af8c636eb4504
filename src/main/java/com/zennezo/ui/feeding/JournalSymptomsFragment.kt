/*
 * Runs the journal screen for logging symptoms: the user picks symptoms from a searchable list,
 * and the picked ids are stored in a JournalSymptomsEntry. onViewCreated builds a SymptomsAdapter
 * around a SymptomSelection restored from saved state, adds the debounced search handler, and then
 * sets the mode. For an edited entry it reads the mode from the entry; for a new entry it starts
 * loader 9 keyed by the account. pushSelectedIds copies the adapter's selection into the entry and
 * the chip view, and onSessionBound copies a bound entry's symptoms back into the selection.
 * Saving a new entry queues an end event and routes to the related-content screen.
 */
package com.zennezo.ui.feeding

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.AccountProfile
import app.activity.Activity2
import app.activity.JournalSymptomsEntry
import app.breastfeeding.SessionAdapter
import app.breastfeeding.Event
import app.breastfeeding.FeedingUtils
import app.breastfeeding.JournalModeLoader
import app.breastfeeding.ModeComparator
import app.consent.util.IntentActions
import app.feed.model.AccountSettings
import app.helpers.AppHelpers
import app.tracking4.ScreenSourceContext
import app.tracking4.TrackingManager
import com.zennezo.R
import com.zennezo.ui.FabDismissListener
import com.zennezo.ui.PopupCallback
import com.zennezo.utils.CommonUtils
import androidx.loader.app.LoaderManager
import app.consent.SymptomChipsView
import consent.webview.BootstrapHelper
import java.util.LinkedList

class JournalSymptomsFragment : JournalFragment<JournalSymptomsEntry>() {
    companion object {
        @JvmField
        val SYMPTOM_ID_KEY: String = JournalSymptomsFragment::class.java.name + ".SYMPTOM_ID"
        @JvmField
        val ADAPTER_STATE_KEY: String = JournalSymptomsFragment::class.java.name + "ADAPTER_STATE"
        @JvmField
        val NO_SYMPTOM_IDS: IntArray = IntArray(0)

        /**
         * Pushes the selected symptoms, followed by the full list, to the adapter.
         */
        @JvmStatic
        fun updateAdapterItems(fragment: JournalSymptomsFragment) {
            // Keeps only the items whose id is in selectedIds, so the selected group holds a
            // subset of the full list in the comparator's order. For example, items with ids 1, 2
            // and 3 and a selection of {3, 1} give the selected ids 1 and 3, followed by all three
            // items.
            val filteredItems = fragment.items.filter { adapterItem ->
                fragment.selectedIds.contains(adapterItem.id)
            }.sortedWith(ModeComparator(21))

            // With no adapter yet, nothing is pushed and the call has no effect.
            val adapter = fragment.adapter

            if (adapter != null) {
                val adapterData = SymptomGroups(filteredItems, fragment.items)

                // The compare and the assignment run under the adapter's lock, so another thread
                // holding the same lock cannot swap symptomData between the check and setData.
                synchronized(adapter.lock) {
                    // Equal groups skip setData, so the list is not rebound when the content has
                    // not changed.
                    if (adapter.symptomData != adapterData) {
                        adapter.symptomData = adapterData
                        adapter.setData(adapterData)
                    }
                }
            }
        }
    }

    @JvmField
    var symptomsMode = 0
    @JvmField
    var searchField: EditText? = null
    @JvmField
    var clearButton: View? = null
    @JvmField
    var recyclerView: RecyclerView? = null
    @JvmField
    var adapter: SymptomsAdapter? = null
    @JvmField
    var searchWatcher: SearchDebounceHandler? = null
    @JvmField
    var loader: ContentLoader? = null
    @JvmField
    var trackingType: String? = null
    @JvmField
    var selectionView: SymptomChipsView? = null
    @JvmField
    var popupWindow: AnchoredPopupWindow? = null
    @JvmField
    var anchorView: View? = null
    @JvmField
    var pendingSymptomsMode = 0
    @JvmField
    var selectedIds: Set<Int> = emptySet()
    @JvmField
    var items: List<Symptom> = emptyList()

    @JvmField
    val modeLoaderCallbacks = JournalModeLoaderCallbacks(this, 0)

    @JvmField
    internal val touchListener2 = GestureInterceptor(this)

    @JvmField
    val textChangedListener = TypedTextWatcher(this, 1)

    @JvmField
    val itemBinder = androidx.appcompat.view.menu.n_2(this, 26)

    @JvmField
    val loaderListener = FragmentCallbackHolder(this, 1)

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.journal_symptoms, menu)
        val anchor = anchorView
        // The introduction popup is shown only when no popup is tracked, the action-bar anchor was
        // found and the helper reports it enabled. onPause clears popupWindow, so the popup can be
        // considered again after the screen resumes.
        if (popupWindow == null && anchor != null && BootstrapHelper.isEnabled(4, requireContext())) {
            BootstrapHelper.show(anchor, 4, PopupCallback(this, 5), FabDismissListener(this, 6))
        }
    }

    // The screen's source context: the journal's section and page, the action with the theme as
    // tactic, and the journal mode's role as content stage.
    override fun getTrackingInfo(): ScreenSourceContext {
        val info = ScreenSourceContext(parentTrackingInfo)
        info.subSource = "tools"
        // For example, a new entry gives "create_" followed by the theme name for the current
        // dark-mode flag.
        info.tactic = (if (isEditingSession) "edit" else "create") + "_" +
                TrackingManager.themeName(CommonUtils.isDarkMode(requireContext()))
        info.contentStage = trackingType
        info.section = "my_journal"
        info.pageType = "add_symptom"
        return info
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        // The know-more action opens a view intent limited to this app's own package, so it
        // resolves inside the app. Any other item returns false.
        if (item.itemId == R.id.action_know_more) {
            val intent = Intent(Intent.ACTION_VIEW, IntentActions.KNOW_MORE_URI)
            intent.setPackage(requireContext().packageName)
            startActivity(intent)
            return true
        }
        return false
    }

    fun applySymptomsMode(symptomsMode: Int) {
        // The pending symptom is applied only if one was requested and it falls in the value range
        // of the given mode. Otherwise it is dropped without selecting anything.
        if (pendingSymptomsMode != 0
            && FeedingUtils.isInValueRange(pendingSymptomsMode, symptomsMode)
        ) {
            val ctx = requireContext()
            val symptomName = FeedingUtils.getSymptomName(pendingSymptomsMode, ctx)
            // The search field shows the symptom's name. The item is selected and pushed into the
            // entry only when that name is not empty.
            searchField?.setText(symptomName)
            if (!symptomName.isNullOrEmpty()) {
                adapter?.apply {
                    selectionState?.setItemSelected(pendingSymptomsMode, true)
                }
                pushSelectedIds()
            }
        }
        // The pending symptom is cleared in every case, whether or not it was applied.
        pendingSymptomsMode = 0
        loader?.apply {
            val settingsArgs = Bundle(1)
            settingsArgs.putInt("mode", symptomsMode)
            // The second argument to load is true only when a SymptomsListLoader already exists
            // for a different group id. It is false when no loader exists yet or when the existing
            // one already matches the mode.
            @Suppress("UNCHECKED_CAST")
            val l = loaderManager.getLoader<Any>(loaderId) as SymptomsListLoader?
            load(settingsArgs, l != null && l.symptomGroupId != symptomsMode)
        }
    }

    fun pushSelectedIds() {
        adapter?.apply {
            // The entry is ensured first so that symptoms can be assigned. The selection is then
            // copied into the entry, mirrored in the chip view, and saving is enabled.
            ensureSession()
            val ids = selectionState.selectedIds.toIntArray()
            (session as JournalSymptomsEntry).symptoms = ids
            selectionView?.setSymptoms(ids)
            updateSaveEnabled(true)
        }
    }

    override fun getSubtitle(): String? {
        return "Journal_symptoms"
    }

    override fun getScreenName(): String = throw UnsupportedOperationException()

    override fun getSessionType(): Int {
        return 9
    }

    override fun hasUnsavedChanges(): Boolean {
        // Unsaved changes count only if the base check reports them and at least one symptom is
        // selected. A missing adapter counts as no changes.
        return super.hasUnsavedChanges() &&
                adapter?.selectionState?.selectedIds?.isNotEmpty()
                    ?: false

    }

    override fun isValidSession(activity: JournalSymptomsEntry): Boolean {
        // An entry is valid only with at least one symptom id.
        return activity.symptoms.isNotEmpty()
    }

    override fun createNewSession(): JournalSymptomsEntry {
        val activity = JournalSymptomsEntry(recordId, -1L)
        activity.appSessionUid = tracker.appSessionId
        activity.start()
        // The entry records the mode current at creation time.
        activity.profileMode = symptomsMode
        return activity
    }

    override fun isFeedingTracker(): Boolean = false

    override fun createSessionAdapter(activity: Activity2): SessionAdapter {
        val logRequestAdapter = super.createSessionAdapter(activity)
        val accountActionHandler = AccountActionHandler(presenter.authState.account)
        // The success-action list is created if absent, then the account handler is appended to
        // it, so it runs along with any actions the base adapter already added.
        if (logRequestAdapter.onSuccessActions == null) {
            logRequestAdapter.onSuccessActions = LinkedList<Any?>()
        }
        logRequestAdapter.onSuccessActions.add(accountActionHandler)
        return logRequestAdapter
    }

    override fun createIntentFor(activity: JournalSymptomsEntry): Intent? {
        val historyIntent: Intent = super.createIntentFor(activity)

        // An edited entry goes back to the history intent. A new entry goes to
        // SymptomsRelatedContentActivity, carrying both the entry and the history intent. When the
        // fragment has no context, it falls back to the history intent.
        return when {
            isEditingSession -> historyIntent
            else -> {
                val ctx = context
                if (ctx != null) {
                    val intent = Intent(ctx, SymptomsRelatedContentActivity::class.java)
                    intent.putExtra("SymptomsRelatedContentActivity.ACTIVITY", activity)
                    intent.putExtra("SymptomsRelatedContentActivity.HISTORY_INTENT", historyIntent)
                    intent
                } else {
                    historyIntent
                }
            }
        }
    }

    /**
     * Queues a delete event for the entry unless one of this kind is already queued.
     */
    override fun applyEditedSession(activity: JournalSymptomsEntry, dataList: LinkedList<Event>?) {
        if (dataList != null) {
            // The event is appended only if no event of type 1153 is already in the list. A null
            // list leaves everything unchanged.
            if (!BaseFeedingEditFragment.hasItemOfType(
                    1153,
                    dataList
                )
            ) {
                dataList.add(Event.fromType(activity.type))
            }
        }
    }

    override fun getLabel(): String {
        return "028b365da5124cba82e7f2684845ee1a"
    }

    override fun getLink(): String {
        return "journal_add_symptom"
    }

    override fun onClick(v: View) {
        if (v.id == R.id.clear) {
            // Clearing the text also fires the field's text watchers, so the debounced search
            // reacts as it does to typing.
            searchField?.setText(null)
        } else {
            super.onClick(v)
        }
    }

    override fun onDialogResult(resultCode: Int, data: Bundle?) {
        // Only result code 2 is handled: it dismisses the popup and drops the reference. Other
        // codes are ignored.
        when (resultCode) {
            2 -> {
                popupWindow?.dismiss()
                popupWindow = null
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The views are only cached here. Listeners and the adapter are attached in onViewCreated.
        val view = inflater.inflate(R.layout.fragment_journal_symptoms, container, false)
        searchField = view.findViewById(R.id.search_field)
        clearButton = view.findViewById(R.id.clear)
        recyclerView = view.findViewById(R.id.list)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val watcher = searchWatcher
        // Undoes what onViewCreated registered. The compareAndSet lets the release run once even
        // if this path is reached again; it drops queued messages with what 0 and detaches the
        // watcher from the field.
        watcher?.let { lifecycle.removeObserver(it.completionCallback) }
        if (watcher != null && watcher.isReleased.compareAndSet(false, true)) {
            watcher.removeMessages(0)
            watcher.editText.removeTextChangedListener(watcher.textWatcher)
        }
    }

    override fun onPause() {
        super.onPause()

        val window = popupWindow
        // Dismissing and nulling the popup here stops it from outliving the visible screen, and it
        // re-arms the null check in onCreateOptionsMenu.
        window?.dismiss()
        popupWindow = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The selection state and the still-pending symptom are restored in onViewCreated. A
        // pending symptom that was already applied is saved as 0.
        outState.putParcelable(ADAPTER_STATE_KEY, adapter?.selectionState)
        outState.putInt(SYMPTOM_ID_KEY, pendingSymptomsMode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        clearButton?.setOnClickListener(clickListener)
        recyclerView?.apply {
            val ctx = context
            val field = searchField
            // Adapter, search handler, touch listener and swipe decoration are set up only when
            // both the list and the search field exist.
            if (field != null) {
                field.addTextChangedListener(textChangedListener)
                val state = if (savedInstanceState != null) {
                    AppHelpers.getParcelableCompat(
                        savedInstanceState,
                        ADAPTER_STATE_KEY,
                        SymptomSelection::class.java
                    )
                } else null
                // Saved state takes priority over arguments for the pending symptom, so a
                // recreated screen does not reapply the original request after it was consumed.
                val args = savedInstanceState ?: arguments
                pendingSymptomsMode = args?.getInt(SYMPTOM_ID_KEY, 0) ?: 0
                val a = SymptomsAdapter(ctx, state ?: SymptomSelection(), itemBinder)
                setAdapter(a)
                layoutManager = LinearLayoutManager(ctx)
                this@JournalSymptomsFragment.adapter = a
                // The handler is registered with the lifecycle and attached to the field here;
                // onDestroyView reverses both steps.
                searchWatcher = SearchDebounceHandler(field, a).also {
                    lifecycle.addObserver(it.completionCallback)
                    it.editText.addTextChangedListener(it.textWatcher)
                }
                addOnItemTouchListener(touchListener2)
                val padding = this@JournalSymptomsFragment.resources
                    .getDimensionPixelSize(R.dimen.content_padding_small)
                val swipeCallback = SymptomSwipeCallback(ctx, a, padding)
                addItemDecoration(swipeCallback)
            }
        }
        anchorView = requireActivity().findViewById(R.id.action_bar_anchor)
        setHasOptionsMenu(true)

        val loaderManager = LoaderManager.getInstance(this)
        loader = ContentLoader(loaderManager, this, view.context)

        // The chip view is created only when the layout has a consent root. Otherwise
        // selectionView stays null and its updates are skipped.
        val consentRoot = view.findViewById<View>(R.id.consent_root)
        if (consentRoot != null) {
            val listener = com.lansano.otpublishers.headless.UI.fragment.d_2(this, 16)
            selectionView = SymptomChipsView(consentRoot, listener)
        }

        // bindSession must run before the edit branch, which reads the entry's profileMode.
        bindSession(session)

        if (isEditingSession) {
            val mode = (session as JournalSymptomsEntry).profileMode
            symptomsMode = mode
            // Maps the entry's mode to the tracking label: 1 gives "preg", 2 "baby" and 4
            // "healing", and any other value, such as 3, gives "ttc". isDisplayable stays false
            // until trackingType is set.
            trackingType = when (mode) {
                1 -> "preg"
                2 -> "baby"
                4 -> "healing"
                else -> "ttc"
            }

            applySymptomsMode(mode)
            loadSupportContent(symptomsMode, 9)
        } else {
            val account = presenter.authState.account
            val loaderArgs = Bundle(1)
            loaderArgs.putParcelable(IntentActions.EXTRA_ACCOUNT, account)
            @Suppress("UNCHECKED_CAST")
            val l = loaderManager.getLoader<Any>(9) as JournalModeLoader?
            if (l != null && l.account != account) {
                loaderManager.restartLoader(9, loaderArgs, modeLoaderCallbacks)
            } else {
                loaderManager.initLoader(9, loaderArgs, modeLoaderCallbacks)
            }
        }

        // Loader 11 is started for both new and edited entries; its callbacks
        // (FragmentCallbackHolder kind 1) run on the project's loader manager.
        loader2.LoaderManager.getInstance(this).initLoader(
            11,
            null,
            loaderListener
        )
    }

    override fun onSaveSession(activity: JournalSymptomsEntry, dataList: LinkedList<Event>?) {
        // For a new entry, an end event of type 1152, stamped now, is queued once and linked to
        // the entry through endEventUid. A null list queues nothing. An edited entry only gets its
        // end time set to now.
        if (!isEditingSession) {
            if (dataList != null) {
                if (!BaseFeedingEditFragment.hasItemOfType(
                        1152,
                        dataList
                    )
                ) {
                    val entry = Event(1152).apply { mCreatedDate = System.currentTimeMillis() }
                    activity.endEventUid = entry.mUid
                    dataList.add(entry)
                }
            }
        } else {
            activity.endTime = System.currentTimeMillis()
        }
    }

    override fun onAccountValidated(
        accountInfo: AccountProfile,
        cached: AccountSettings
    ) {
        // Restarting rather than initializing loader 9 forces the mode to be reloaded for the
        // validated account, even if a loader for that id already exists.
        val manager = LoaderManager.getInstance(this)
        val weightLoaderArgs = Bundle(1)
        weightLoaderArgs.putParcelable(IntentActions.EXTRA_ACCOUNT, cached.account)
        manager.restartLoader(9, weightLoaderArgs, modeLoaderCallbacks)
    }

    override fun setControlsEnabled(enabled: Boolean) {
        // The search field and the clear button are enabled or disabled together.
        searchField?.isEnabled = enabled
        clearButton?.isEnabled = enabled
    }

    override fun isDisplayable(): Boolean {
        return super.isDisplayable() && (trackingType != null)
    }

    override fun onSessionBound(activity: JournalSymptomsEntry?) {
        val symptoms = activity?.symptoms ?: NO_SYMPTOM_IDS
        adapter?.apply {
            val state = selectionState
            // The selection is replaced only if the entry has an id that is not already selected.
            // For example, a selection of {2, 5} with an entry of [2] stays {2, 5}, while an entry
            // of [2, 7] replaces it with {2, 7} and rebinds the list. Empty entries leave the
            // selection untouched.
            for (id in symptoms) {
                if (!state.selectedIds.contains(id)) {
                    state.selectedIds.clear()
                    for (selectedId in symptoms) {
                        state.selectedIds.add(selectedId)
                    }
                    setData(symptomData)
                    break
                }
            }
        }
        selectionView?.setSymptoms(symptoms)
    }
}
