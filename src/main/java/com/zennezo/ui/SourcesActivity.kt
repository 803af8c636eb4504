/*
 * Renders HTML text from the launching intent as article sections and collects the link URLs found
 * in them. onCreate parses the text, gathers the URLs into linkTexts, and hands the sections,
 * click handler, header listener and privacy callback to an adapter builder bound to the content
 * container. Each lifecycle callback forwards one matching call to a RequestActionsFragment that
 * the activity holds, and destruction finally unregisters everything it tracks.
 */
package com.zennezo.ui

import app.article.adapter.ArticleSectionsAdapterBuilder
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import com.lansano.otpublishers.headless.UI.fragment.d_2
import com.zennezo.R
import com.zennezo.ui.fragment.NativeArticleFragment
import com.zennezo.ui.fragment.RequestActionsFragment
import app.loaders.NativeArticleLoader
import app.imageloader.ImageLoaderHolder
import app.consent.util.IntentActions
import app.feed.ui.LinkClickHandler
import java.util.LinkedList

/**
 * Activity that displays the sources text passed in its intent.
 */

class SourcesActivity : BaseMenuActivity() {
    /**
     * Created with the activity and driven only through the lifecycle calls below; it is never
     * added through a fragment transaction here.
     */
    val requestActions = RequestActionsFragment()
    /**
     * Defaults to true and is overwritten from EXTRA_SHOW_ADS in onCreate, so ads stay on when the
     * extra is missing.
     */
    var showAds = true
    /**
     * Filled only in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var linkTexts: Array<String>

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_source_fragment)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }

        showAds = intent.getBooleanExtra(IntentActions.EXTRA_SHOW_ADS, true)
        // May be null when the extra is absent; it is passed to the parser unchanged.
        val text = intent.getStringExtra("source_activity_text")
        val parent = findViewById<ViewGroup>(R.id.content)

        val sections = NativeArticleLoader.parseArticleHtml(text, true)

        // The list is filled in the order collectLinkUrls walks the sections and then frozen into
        // an array.
        val stringArrayList = LinkedList<String>()
        NativeArticleFragment.collectLinkUrls(sections, stringArrayList)
        linkTexts = stringArrayList.toTypedArray()

        val imageLoader = ImageLoaderHolder.getImageLoader(this)

        // clickHandler, headerListener and privacyCallback are declared below onCreate, but
        // property initializers run at construction, so all three are set before this block reads
        // them.
        ArticleSectionsAdapterBuilder(this).apply {
            tracker = imageLoader
            items = sections
            utils = clickHandler
            header = headerListener
            privacyFragment = privacyCallback
            showFooter = false
            showDivider = false
            hasMore = false
            // The qualified name is needed because the builder has its own showAds property, which
            // would otherwise shadow the activity's.
            showAds = this@SourcesActivity.showAds
            this.parent = parent
        }.buildAdapter()

    }

    val headerListener = d_2(this, 30)

    /**
     * A fixed "-" is returned in place of a link-derived id.
     */
    override fun getText2(): String = "-"

    override fun getCategory(): String? = null

    val clickHandler = LinkClickHandler(this, 2)

    /**
     * The holders hear the clear action before they are all unregistered.
     */
    public override fun onDestroy() {
        super.onDestroy()
        requestActions.runRetry()
        requestActions.unregisterAll()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId

        return if (itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Every tracked view of this screen is reported as a page view.
     */
    override fun onScreenTracked() {
        tracker.trackScreenViewPage(this)
    }

    /**
     * onStart, onResume, onPause and onStop each forward exactly one call to requestActions, so
     * the helper follows the activity's visible and foreground states.
     */
    public override fun onPause() {
        super.onPause()
        requestActions.runRetryAlt()
    }

    public override fun onResume() {
        super.onResume()
        requestActions.runReload()
    }

    public override fun onStart() {
        super.onStart()
        requestActions.runRefresh()
    }

    public override fun onStop() {
        super.onStop()
        requestActions.runPrivacy()
    }

    val privacyCallback = d_2(this, 9)

    companion object {
        // Nothing in this class reads this constant.
        const val DEFAULT_INDEX = 0
    }

}
