/*
 * Fills the author bio layout on top of NativeArticleFragment: it picks screen-tracking labels
 * from the current article and the arguments, supplies a feed builder for only one type group, and
 * wires a collapsing toolbar, bottom insets and a share button. onAttach resolves the toolbar
 * host, onViewCreated uses it and registers an offset listener on the app bar, and onDestroyView
 * removes that same listener, so these lifecycle calls must run in that order.
 */
package com.zennezo.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import app.consent.util.IntentActions
import builders.AuthorArticleBuilder
import app.article.adapter.FeedAdapterBuilder
import app.error.MappingUtils
import app.view.insets.setupBottomInsets
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.zennezo.R
import com.zennezo.ad.AdUtils
import com.zennezo.ui.ActionBarHelper
import com.zennezo.ui.ViewClickDispatcher
import com.zennezo.ui.view.AdsLinearLayout
import com.zennezo.utils.CommonUtils
import content.articles.Article
import androidx.core.content.ContextCompat as ColorResources
import app.loaders.SpannableHolder

/**
 * Fragment that
 * displays an author's bio and list of articles
 * that were posted by the author.
 */
class AuthorBioFragment : NativeArticleFragment() {

    private lateinit var toolbarHandler: ActionBarHelper
    private lateinit var shareButton: ImageView
    private lateinit var scrollContainer: NestedScrollView

    private lateinit var actionBarLayout: AppBarLayout

    /**
     * Kept as a field so the exact instance added to the app bar in onViewCreated can be removed
     * again in onDestroyView.
     */
    private lateinit var actionBarOffsetListener: CollapsingToolbarTinter

    override fun getSubtitle(): String {
        val locationRes: String
        val article = getArticle()
        // A null article, photo or name makes the safe-call chain yield null, and null == true is
        // false, so those cases fall back to "Author_bio".
        locationRes = if (article != null &&
            article.photo?.name?.contains("reviewers") == true
        ) {
            "Med_reviewer"
        } else {
            "Author_bio"
        }
        return locationRes
    }

    override fun onFirstScreenView() {
        // Sends the screen view with the subtitle chosen from the article and the section from the
        // arguments, so it depends on both being available when the first view is reported.
        tracker.trackScreenView(
            requireActivity(),
            getSubtitle(),
            getDescription(),
            null
        )
    }

    override fun getDescription(): String {
        // requireArguments() throws if the fragment has no arguments; a missing section key falls
        // back to "My_pregnancy".
        val myPregnancy = requireArguments().getString(IntentActions.EXTRA_SECTION)
        return myPregnancy ?: "My_pregnancy"
    }

    override fun createArticleBuilder(context: Context, type: Int, params: SpannableHolder): FeedAdapterBuilder {
        val builder: FeedAdapterBuilder
        // Masking with the inverse of 0xFFFF clears the low 16 bits and keeps only the group bits.
        // For example, 0x10003 becomes 0x10000 and gets an AuthorArticleBuilder, while 0x20001
        // becomes 0x20000 and 0x0005 becomes 0, and both throw.
        when (type and 0xFFFF.inv()) {
            0x10000 -> {
                builder = AuthorArticleBuilder(context)
            }
            else -> {
                throw IllegalArgumentException(
                    MappingUtils.concatIntAndString(
                        type,
                        "No author article builder for type: "
                    )
                )
            }
        }
        return builder
    }

    override fun applyAdSettings(article: Article) = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Resolved here so the helper exists before onViewCreated sets up the toolbar.
        toolbarHandler = CommonUtils.requireCallbackHost(this, ActionBarHelper::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_author_bio, container, false)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Relies on onViewCreated having initialised both lateinit fields; without this removal
        // the app bar would keep calling the tinter after the view is gone.
        actionBarLayout.removeOnOffsetChangedListener(actionBarOffsetListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val collapsingToolbarLayout = view.findViewById<CollapsingToolbarLayout>(
            R.id.CollapsingToolbarLayout
        )
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbarHandler.setupToolbar(toolbar)
        val purple = ColorResources.getColor(view.context, R.color.purple)
        // The tinter has to be created before the listener registration below, which reads this
        // field; the same purple is passed for both colour parameters.
        actionBarOffsetListener = CollapsingToolbarTinter.attach(
            requireActivity(), collapsingToolbarLayout, toolbar, purple, purple
        )

        actionBarLayout = view.findViewById(R.id.app_bar_layout)

        actionBarLayout.addOnOffsetChangedListener(actionBarOffsetListener)

        shareButton = view.findViewById(R.id.share)
        setupBottomInsets(shareButton)

        scrollContainer = view.findViewById(R.id.scroll_container)
        AdUtils.fixFocus(scrollContainer)

        val container = scrollContainer.findViewById<AdsLinearLayout>(R.id.container)
        // Clicks on the share button go through a dispatcher bound to this fragment rather than a
        // local lambda.
        shareButton.setOnClickListener(ViewClickDispatcher(this, 18))
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
