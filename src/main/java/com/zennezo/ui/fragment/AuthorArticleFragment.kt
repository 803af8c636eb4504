/*
 * Shows an author article page with a collapsing toolbar and a share button, and builds its
 * content with the author article builder. The toolbar goes to a ChildToolbarHandler obtained when
 * the fragment attaches. A ToolbarPainter follows the app bar's offset from onViewCreated until
 * onDestroyView. Tracking takes the screen name from the article author's profile URL and the
 * section from the fragment arguments.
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
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.zennezo.ZenneZoConfig
import com.zennezo.ad.AdUtils
import com.zennezo.content.model.articles.NativeArticle
import com.zennezo.net.loaders.NativeArticlesLoader
import com.zennezo.ui.ChildToolbarHandler
import com.zennezo.ui.adapter.articles.BaseArticleBuilder
import com.zennezo.ui.adapter.articles.BuilderFactory
import com.zennezo.ui.view.AdsLinearLayout
import com.zennezo.utils.CallbackUtils
import com.zennezo.utils.UIUtils
import com.zennezo.utils.share.ShareUtils
import com.qualalia.view.R

class AuthorArticleFragment() : BaseNativeArticleFragment() {

    private lateinit var shareButton: ImageView

    private lateinit var scrollContainer: NestedScrollView

    private lateinit var contentContainer: AdsLinearLayout

    private lateinit var appBarLayout: AppBarLayout

    private lateinit var toolbarPainter: ToolbarPainter

    private lateinit var toolbarHandler: ChildToolbarHandler

    /**
     * onViewCreated uses this handler without a check, so CallbackUtils must supply it at attach
     * time.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        toolbarHandler = CallbackUtils.getCallback(this, ChildToolbarHandler::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val collapsingToolbarLayout: CollapsingToolbarLayout =
                view.findViewById(R.id.collapsing_toolbar_layout)

        val toolbar: Toolbar = view.findViewById(R.id.toolbar)

        toolbarHandler.attachToolbar(toolbar)

        val themeTextColor = UIUtils.getThemedAttributeColor(toolbar.context,
                R.attr.colorControlNormal)

        // The painter receives the app bar offsets through the listener added below, with the
        // theme's colorControlNormal for both colors.
        toolbarPainter = ToolbarPainter.getInstance(collapsingToolbarLayout, toolbar,
                themeTextColor, themeTextColor)

        appBarLayout = view.findViewById(R.id.appbar)

        appBarLayout.addOnOffsetChangedListener(toolbarPainter)

        shareButton = view.findViewById(R.id.share_button)

        scrollContainer = view.findViewById(R.id.scroll_container)
        AdUtils.fixFocus(scrollContainer)

        contentContainer = scrollContainer.findViewById(R.id.content_container)

        // The lambda reads article at click time, not now, so a tap before the article is loaded
        // passes null and shareArticle does nothing.
        shareButton.setOnClickListener { shareArticle(article) }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Undoes the add in onViewCreated, so the painter from a destroyed view does not stay
        // registered.
        appBarLayout.removeOnOffsetChangedListener(toolbarPainter)
    }

    /**
     * Builds and starts the share intent, then records the share with the same screen, section and
     * curation source the page tracks.
     */
    private fun shareArticle(article: NativeArticle?) {
        article?.also {
            val intent = ShareUtils.createNativeArticleShareIntent(requireContext(), article)
            intent.share(requireContext())

            trackingManager.trackShareNativeArticle(
                    trackingSection,
                    trackingScreen,
                    it,
                    trackingCurationSource
            )
        }
    }

    override fun onTrackPage() {
        trackingManager.trackScreenAuthorDetail(
                requireActivity(),
                trackingScreen,
                trackingSection
        )
    }

    /**
     * Defaults to Author_bio and switches only when the profile URL contains "reviewers"; for
     * example, a URL with a /reviewers/ path gives Med_reviewer, and a missing article, author or
     * URL keeps Author_bio.
     */
    override fun getTrackingScreen(): String {
        var trackingScreen = "Author_bio"
        article?.author?.profileUrl?.also {
            if (it.contains("reviewers")) {
                trackingScreen = "Med_reviewer"
            }
        }
        return trackingScreen
    }

    override fun getTrackingSection(): String {
        // requireArguments throws IllegalStateException when the fragment has no arguments; when
        // the extra is absent, the section falls back to My_pregnancy.
        return requireArguments().getString(ZenneZoConfig.Intent.EXTRA_TRACKING_SECTION) ?: "My_pregnancy"
    }

    override fun onCreateArticleBuilder(context: Context,
                                        contentType: Int,
                                        data: NativeArticlesLoader.Response
    ): BaseArticleBuilder = BuilderFactory.getAuthorArticleBuilder(context, contentType)

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View
    = inflater.inflate(R.layout.fragment_author_article, container, false)

    override fun onSetupAdsCallback(article: NativeArticle): Boolean = false
}
