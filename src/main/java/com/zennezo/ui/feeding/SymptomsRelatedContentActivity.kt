/*
 * Screen that lists content related to a journal symptoms entry, filled by a loader for the
 * current account. Without an entry it closes at once. Otherwise it builds the toolbar and list,
 * starts or restarts the content load, and ties a consent helper to its lifecycle. The home
 * button, navigate-up and the missing-entry case all leave through finishWithIntent, which may
 * start a redirect intent first. The get overrides and screen hooks supply fixed names and a
 * screen context for tracking.
 */
package com.zennezo.ui.feeding

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.JournalSymptomsEntry
import app.adapter2.ConsentListAdapter2
import app.consent.ConsentDataHelper
import app.consent.util.IntentActions
import app.decor.SpacingItemDecoration
import app.feed.ui.LinkClickHandler
import app.imageloader.ImageLoaderHolder
import app.tracking4.ScreenSourceContext
import app.tracking4.TrackingManager
import app.view.insets.setupRecyclerInsets
import com.google.firebase.crashlytics.internal.concurrency.b_2
import com.zennezo.R
import com.zennezo.ui.TrackingBaseActivity
import com.zennezo.ui.NavigationUtils
import com.zennezo.utils.CommonUtils
import androidx.loader.app.LoaderManager

class SymptomsRelatedContentActivity : TrackingBaseActivity() {

    companion object {
        private const val SYMPTOMS_RELATED_CONTENT_LOADER_ID = 0
    }

    /**
     * Both values come from a SymptomsIntentSupplier on first access and are cached after that.
     * Each is cast to its expected type where it is used, so a value of another type would throw
     * there.
     */
    private val journalEntry by lazy(SymptomsIntentSupplier(this, 0))
    private val redirectIntent by lazy(SymptomsIntentSupplier(this, 1))
    private val linkClickHandler = LinkClickHandler(this, 3)
    private val callbackAdapter = b_2(this, 23)

    private var contentLoader: ContentLoader? = null
    var adapter: ConsentListAdapter2? = null
    var progressView: View? = null

    override fun getLabel() = "Symptom_confirmation"

    override fun getDescription() = "Tools"

    override fun getImageUrl() = "tools"

    override fun getSubtitle() = "c7a0593ac7794063962a8b2706ae245e"

    override fun getLink() = "symptom_confirmation"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing entry ends the activity before any layout is set.
        val journalEntry = journalEntry as JournalSymptomsEntry?
        if (journalEntry == null) {
            finishWithIntent()
        } else {
            setContentView(R.layout.symptoms_recommended_activity)

            val toolbar = findViewById<Toolbar>(R.id.toolbar).apply {
                setNavigationIcon(R.drawable.ic_round_close_24)
            }
            setSupportActionBar(toolbar)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setHomeButtonEnabled(true)
                title = null
            }

            progressView = findViewById(android.R.id.progress)

            val recyclerView = findViewById<RecyclerView>(R.id.list)
            recyclerView.layoutManager = LinearLayoutManager(this)
            adapter = ConsentListAdapter2(
                this,
                ImageLoaderHolder.getImageLoader(this),
                linkClickHandler,
                callbackAdapter
            )
            recyclerView.adapter = adapter
            recyclerView.addItemDecoration(SpacingItemDecoration(this))
            setupRecyclerInsets(recyclerView)

            val manager = LoaderManager.getInstance(this)
            val contentLoader = ContentLoader(this, manager)
            // The loader is also kept in a field, for use beyond onCreate.
            this.contentLoader = contentLoader
            val account = accountProfile.account

            if (account != null) {
                // The bundle carries the account, a forced refresh and the entry. The restart flag
                // is false when no loader exists yet under this id, for example on first launch,
                // so only an existing loader can be restarted.
                contentLoader.load(
                    Bundle(3).apply {
                        putParcelable(IntentActions.EXTRA_ACCOUNT, account)
                        putBoolean(IntentActions.EXTRA_FORCE_REFRESH, true)
                        putParcelable("GetSymptomsRecommendedContentLoader.ACTIVITY", journalEntry)
                    },
                    // restart a running loader that was started for another account or is not loaded
                    (contentLoader.loaderManager.getLoader<Any>(contentLoader.loaderId) as SymptomRelatedContentLoader?)
                        .let { it != null && (it.account != account || it.result == null) }
                )
            } else {
                // Without an account nothing is loaded, and any earlier loader under id 0 is
                // destroyed.
                NavigationUtils.destroyLoader(manager, SYMPTOMS_RELATED_CONTENT_LOADER_ID)
            }

            val consentHelper = ConsentDataHelper(this, 9)
            val container = findViewById<ViewGroup>(R.id.scroller_container)
            // The helper gets a MiniTimerView over the scroller container as its callbacks. Its
            // observer is then added to this activity's lifecycle so the helper follows it.
            consentHelper.callbacks = MiniTimerView(container, null, true)
            lifecycle.addObserver(consentHelper.observer as LifecycleBinding)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button closes the screen the same way navigate-up does, through
        // finishWithIntent.
        return if (item.itemId == android.R.id.home) {
            finishWithIntent()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun defaultScreenInfo(): ScreenSourceContext? {
        return ScreenSourceContext(0).apply {
            subSource = "tools"
            tactic = null
            // The section name is derived from the current account mode.
            section = TrackingManager.modeName(accountProfile.mode)
            pageType = "symptom_confirmation"
        }

    }

    override fun onFirstScreenTracked() {
        // label and description resolve to getLabel and getDescription, here
        // "Symptom_confirmation" and "Tools".
        tracker.trackScreenView(this, label, description, null)
    }

    override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    override fun onSupportNavigateUp(): Boolean {
        finishWithIntent()
        return true
    }

    /**
     * The redirect is started only if it exists and CommonUtils.hasNoUriGrants accepts it. finish
     * runs either way.
     */
    private fun finishWithIntent() {
        // get intent to redirect if any
        val i = redirectIntent as Intent?
        if (i != null && CommonUtils.hasNoUriGrants(i)) {
            startActivity(i)
        }
        finish()
    }

}
