/*
 * Base fragment for journal entry screens that loads optional supporting content into a widget
 * card and, when no article is shown, may show a promo card instead. loadSupportContent starts,
 * restarts or destroys loader 8 depending on preferences and the promo flag. bindWidget renders
 * the article that arrives, or null, and recomputes widgetPromoEnabled, which then suppresses
 * support content on the next load call. The flag survives recreation through onSaveInstanceState
 * and onViewCreated, and the remaining overrides build this screen's dialogs, session adapter and
 * history intent.
 */
package com.zennezo.ui.feeding

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.activity.Activity2
import app.breastfeeding.SessionAdapter
import app.breastfeeding.JournalSupportContentLoader
import app.consent.util.IntentActions
import app.consent.util.SharedHelper
import app.imageloader.BitmapShaders
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import app.preferences.PreferencesAccess
import app.ui.bridge.DispatchingCallback
import app.dialog2.BaseDialogFragment
import app.util2.AppUtils
import com.zennezo.R
import com.zennezo.ui.NavigationUtils
import content.articles.ArticleMeta

abstract class JournalFragment<T : Activity2?> : com.zennezo.ui.feeding.BaseFeedingEditFragment<T, com.zennezo.ui.feeding.FeedingListener>() {
    @JvmField
    var journalWidget: com.zennezo.ui.feeding.SymptomViewHolder? = null
    @JvmField
    var promoHolder: com.zennezo.ui.feeding.PromoViewHolder? = null
    /**
     * Null until bindWidget has run or a saved value is restored; loadSupportContent treats null
     * like false.
     */
    @JvmField
    var widgetPromoEnabled: Boolean? = null
    @JvmField
    /**
     * The supporting-content loader's callbacks (loader 8). Not named loaderCallbacks: that name is
     * BaseFeedingEditFragment's field for the entry loaders, which a Kotlin property cannot hide.
     */
    val supportContentCallbacks = DispatchingCallback(this, 26)

    final override fun getDescription(): String? {
        return "My Journal"
    }

    final override fun getHostClass(): Class<com.zennezo.ui.feeding.FeedingListener> {
        return com.zennezo.ui.feeding.FeedingListener::class.java
    }

    final override fun getImageUrl(): String? {
        return "tool"
    }

    /**
     * True only for the JournalSymptomsFragment subclass unless overridden, and only then can the
     * promo card appear.
     */
    open val isWidgetMode: Boolean
        get() = this is com.zennezo.ui.feeding.JournalSymptomsFragment

    fun loadSupportContent(position: Int, activityType: Int) {
        val showPromo = widgetPromoEnabled == true
        // Support content is off while the promo is shown, or when the per-type preference
        // (default true) is false; e.g. activityType 2 reads journal_support_content_enabled_2.
        val supportContentEnabled = !showPromo && PreferencesAccess.getPreferences(requireContext()).getBoolean("journal_support_content_enabled_" + activityType, true)
        val lm = loader2.LoaderManager.getInstance(this)
        if (supportContentEnabled) {
            val loader = lm.getLoader(8) as JournalSupportContentLoader?
            val restartLoader = loader != null && (loader.contentSlot != position || loader.activityType != activityType)
            val args = Bundle(4)
            args.putParcelable(IntentActions.UPDATE_ID, presenter.authState.account)
            args.putBoolean(IntentActions.HANDLE_CONSENT_ACTION, true)
            args.putInt(TARGET_MODE_KEY, position)
            args.putInt(ACTIVITY_TYPE_KEY, activityType)
            if (restartLoader) {
                lm.restartLoader(8, args, supportContentCallbacks)
            } else {
                lm.initLoader(8, args, supportContentCallbacks)
            }
        } else {
            // Disabling drops any loaded content and binds null, which hides the widget and
            // recomputes the promo flag.
            NavigationUtils.destroyLoader(lm, 8)
            bindWidget(null)
        }
    }

    fun bindWidget(article: ArticleMeta?) {
        val widget = journalWidget
        if (widget != null) {
            val childId = sessionType
            // Rebinding is skipped when both the article (compared with equals) and the session
            // type are unchanged, so repeated results do not reload the image.
            if (widget.item != article || widget.childId != childId) {
                widget.childId = childId
                widget.item = article
                if (article == null) {
                    widget.itemView.visibility = View.GONE
                } else {
                    widget.itemView.visibility = View.VISIBLE
                    widget.titleView.text = article.name
                    widget.subtitleView.text = article.note
                    val actionUrl = article.value
                    widget.actionView.visibility = if (actionUrl == null || actionUrl.isEmpty()) View.GONE else View.VISIBLE
                    val imageUrl = article.category
                    val imageView = widget.imageView
                    val loader: ImageLoader = widget.imageLoader
                    // With no category URL the image loader is still pointed at the view, with no
                    // URL given, and the view is hidden; otherwise the URL is loaded into it.
                    if (imageUrl == null || imageUrl.isEmpty()) {
                        (loader as ImageLoaderImpl).loadInto(imageView)
                        imageView.visibility = View.GONE
                    } else {
                        imageView.visibility = View.VISIBLE
                        (loader as ImageLoaderImpl).loadUrl(article.category).into(imageView)
                    }
                }
            }
        }
        // Recomputed on every call, even without a widget: true only when no article is shown, the
        // fragment is in widget mode and the promo preference (default true) has not been set to
        // false, e.g. by PromoViewHolder's dismiss button.
        widgetPromoEnabled = article == null && isWidgetMode && PreferencesAccess.getPreferences(requireContext()).getBoolean("journal_widget_promo_module_enabled", true)
        val promoHolder = this.promoHolder
        // The non-null assertion holds because the flag was assigned just above.
        promoHolder?.bindPromo("journal_widget_promo_module_enabled", R.string.journal_symptoms_promo_title, R.string.journal_symptoms_promo_subtitle, widgetPromoEnabled!!)
    }

    final override fun createUnsavedDialog(rightActionExtras: Bundle): BaseDialogFragment {
        val builder = AppUtils.createDialogArgs(1, requireContext())
        val args = builder.bundle as Bundle
        // The caller's extras travel in the dialog arguments under the right-button key.
        args.putBundle(BaseDialogFragment.RIGHT_BUTTON_EXTRAS_KEY, rightActionExtras)
        val dialog = BaseDialogFragment()
        dialog.arguments = args
        return dialog
    }

    final override fun createHistoryDialog(): BaseDialogFragment {
        val builder = SharedHelper.createDialogBundle(1, requireContext())
        val dialog = BaseDialogFragment()
        dialog.arguments = builder.bundle as Bundle
        return dialog
    }

    override fun createSessionAdapter(activity: Activity2): SessionAdapter {
        return SessionAdapter(1, 0)
    }

    final override fun createHistoryIntent(fromTime: Long, toTime: Long, itemId: Long): Intent {
        val builder = com.zennezo.ui.feeding.TrackerIntentBuilder()
        // The time range goes into the builder's extras, while the item id goes into its separate
        // data bundle.
        com.zennezo.ui.feeding.TrackerIntentBuilder.putTimeRange(builder.extras, fromTime, toTime)
        // The journal's history (TrackerActivity's FeedingTabsFragment screen); the entry to show
        // goes in the screens' fragment arguments.
        builder.setScreenType(16384)
        builder.data.putLong(com.zennezo.ui.feeding.TrackerActivity.EXTRA_ITEM, itemId)
        return builder.buildIntent(requireContext())
    }

    @JvmField
    val menuCallback = androidx.appcompat.view.menu.n_2(this, 22)

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val widgetPromoEnabled = widgetPromoEnabled
        // Only a computed flag is saved, so after recreation a missing key still means not yet
        // computed rather than false.
        if (widgetPromoEnabled != null) {
            outState.putBoolean(WIDGET_PROMO_ENABLED_KEY, widgetPromoEnabled)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        widgetPromoEnabled = if (savedInstanceState != null && savedInstanceState.containsKey(WIDGET_PROMO_ENABLED_KEY)) {
            savedInstanceState.getBoolean(WIDGET_PROMO_ENABLED_KEY)
        } else {
            null
        }
        // Holders are created only when the layout has these views; otherwise they stay null and
        // bindWidget skips them.
        val root = view.findViewById<View>(R.id.journal_widget)
        if (root != null) {
            journalWidget = com.zennezo.ui.feeding.SymptomViewHolder(root,
                    BitmapShaders.getInstance(this),
                    com.google.firebase.crashlytics.internal.concurrency.b_2(this, 15))
        }
        val promoRoot = view.findViewById<View>(R.id.promo_root)
        if (promoRoot != null) {
            promoHolder = com.zennezo.ui.feeding.PromoViewHolder(promoRoot, WidgetPromoPresenter(this, "journal"))
        }
    }

    companion object {
        @JvmField
        val TARGET_MODE_KEY = JournalFragment::class.java.name + ".TARGET_MODE"
        @JvmField
        val ACTIVITY_TYPE_KEY = JournalFragment::class.java.name + ".ACTIVITY_TYPE"
        @JvmField
        val WIDGET_PROMO_ENABLED_KEY = JournalFragment::class.java.name + ".WIDGET_PROMO_ENABLED"
    }
}
