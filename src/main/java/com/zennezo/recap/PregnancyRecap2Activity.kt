package com.zennezo.recap

import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.content.UriMatcher
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import app.ads2.Child
import app.breastfeeding.AccountsListener
import app.consent.util.IntentActions
import app.dialog2.AutoAdvanceController
import app.dialog2.AutoAdvanceTicker
import app.dialog2.ConditionSupplier
import app.dialog2.PagerFunction
import app.dialog2.PagerTouchListener
import app.feed.ui.ViewClickDispatcher
import app.imageloader.ImageLoaderHolder
import app.account.AccountHelper
import com.zennezo.ui.CustomSnackbar
import com.zennezo.R
import com.zennezo.ui.BaseOverlayActivity
import com.zennezo.ui.StartupActivity
import com.zennezo.ui.feeding.FeedingDispatcher
import com.zennezo.ui.feeding.FragmentCallbackHolder
import com.zennezo.utils.CustomTabsLifecycleObserver
import constants.Extras
import impression.ElementImpressionTracker
import impression.Impression
import impression.createForActivity
import loader2.LoaderManager
import recap.CardBitmapCapturer
import recap.AbstractBaseEntry
import recap.RecapAdapter
import recap.RecapBitmapLoader
import recap.RecapItemBlock
import recap.RecapPageChangeListener
import recap.RecapResponse

/**
 * The pregnancy recap: its cards, one a page, that move on by themselves (auto advance) and can be
 * shared as images. The recap comes from the intent's uri (see [URI_MATCHER]) for the signed-in
 * account's pregnancy: loader 0 resolves the account's current child, loader 1 loads the recap.
 */
class PregnancyRecap2Activity : BaseOverlayActivity() {

    @JvmField var pager: ViewPager2? = null
    @JvmField var pagerAdapter: RecapAdapter? = null
    @JvmField var imageView: ImageView? = null

    /** The loaded recap; null until loader 1 delivers. */
    @JvmField var recapData: RecapResponse? = null

    /** Turns a shared card into a PNG and hands it on to the share sheet. */
    @JvmField var syncController: RecapBitmapLoader? = null

    /** The capture waiting for the shared card's next draw, if any. */
    @JvmField var preDrawListener: CardBitmapCapturer? = null

    @JvmField var snackbar: CustomSnackbar? = null

    /** Set while loader 0 (the account's child) runs. */
    @JvmField var accountLoaded = false

    /** Set while loader 1 (the recap) runs. */
    @JvmField var loading = false

    @JvmField var contentAvailable = true

    /** The window background colour resource now shown; 0 before the first page. */
    @JvmField var backgroundColor = 0

    /** The background image resource now shown; 0 for none. */
    @JvmField var trackedCount = 0

    /** The recap whose page view was tracked last. */
    @JvmField var lastTrackedEntryId: String? = null

    /** Whether the page view of the recap now shown was tracked. */
    @JvmField var pageSettled = false

    lateinit var autoAdvanceController: AutoAdvanceController
    lateinit var pageTracker: ElementImpressionTracker
    lateinit var cardTracker: ElementImpressionTracker

    val recapAccountListener = AccountsListener(this, 6)
    val accountCallbacks = FragmentCallbackHolder(this, 26)
    val recapCallbacks = FeedingDispatcher(this, 26)

    /** The pager page whose card a share captures. */
    val lastPosition: Int?
        get() = pager?.currentItem

    /** Custom tabs for the cards' web links. */
    val sharedHelper: CustomTabsLifecycleObserver?
        get() = customTabs

    private var customTabs: CustomTabsLifecycleObserver? = null

    override fun getContentLayoutId(): Int = R.layout.activity_pregnancy_recap_2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        customTabs = CustomTabsLifecycleObserver(this)
        imageView = findViewById(R.id.recap_background)
        val pager: ViewPager2 = findViewById(R.id.recap_pager)
        this.pager = pager

        @Suppress("UNCHECKED_CAST")
        val controller = AutoAdvanceController(
            lifecycle,
            ConditionSupplier(3, this, pager) as () -> Boolean,
            PagerFunction(pager, 0) as () -> Boolean,
            PagerFunction(pager, 1) as () -> Unit,
            { closeActivity() }
        )
        autoAdvanceController = controller
        val adapter = RecapAdapter(
            this,
            ImageLoaderHolder.getImageLoader(this),
            AutoAdvanceTicker(controller, lifecycle),
            PagerFunction(pager, 2),
            ViewClickDispatcher(
                2,
                this,
                PregnancyRecap2Activity::class.java,
                "onLinkClick",
                "onLinkClick(Landroid/view/View;Ljava/lang/String;)V",
                0,
                14
            ),
            this
        )
        pagerAdapter = adapter
        pager.adapter = adapter
        pager.registerOnPageChangeCallback(RecapPageChangeListener(this, controller))
        // Touches on the cards pause auto advance; they reach the pager through the listener.
        findViewById<View>(R.id.recap_touch_overlay)
            .setOnTouchListener(PagerTouchListener(controller, pager, 0))

        pageTracker = createForActivity(this, tracker)
        cardTracker = createForActivity(this, tracker)
        syncController = RecapBitmapLoader(this, androidx.loader.app.LoaderManager.getInstance(this))

        AccountHelper.getInstance(this).registerListener(recapAccountListener)
        initAccountLoader(account)
    }

    override fun onDestroy() {
        super.onDestroy()
        AccountHelper.getInstance(this).unregisterListener(recapAccountListener)
        dismissSnackbar()
    }

    override fun onSupportNavigateUp(): Boolean {
        closeActivity()
        return true
    }

    /**
     * The recap now shown, or null while nothing is loaded.
     */
    val currentRecap: RecapResponse?
        get() = recapData

    /**
     * Resolves the account's child (loader 0), which then loads the recap.
     */
    fun initAccountLoader(account: Account?) {
        val args = Bundle(1)
        args.putParcelable(IntentActions.EXTRA_ACCOUNT, account)
        LoaderManager.getInstance(this).restartLoader(0, args, accountCallbacks)
    }

    /**
     * Loads the recap that [uri] names for the account's child (loader 1).
     */
    fun initEntryLoader(account: Account?, child: Child?, uri: Uri?) {
        val args = Bundle(3)
        args.putParcelable(Extras.ACCOUNT, account)
        args.putParcelable(EXTRA_TARGET, child)
        args.putParcelable(EXTRA_URI, uri ?: IntentActions.PREGNANCY_RECAP_2_URI)
        LoaderManager.getInstance(this).restartLoader(1, args, recapCallbacks)
    }

    /**
     * The progress shows while either loader runs.
     */
    fun updateLoadingState() {
        setProgressVisible(loading || accountLoaded)
    }

    fun setContentAvailable(available: Boolean) {
        contentAvailable = available
    }

    fun dismissSnackbar() {
        snackbar?.dismiss()
        snackbar = null
    }

    /**
     * Tracks the page view of the recap once, and each card the first time it shows.
     */
    fun updateTrackedCard() {
        val recap = recapData ?: return
        val position = pager?.currentItem ?: return
        val item = pagerAdapter?.items?.getOrNull(position) as? RecapItemBlock ?: return
        val name = "pregnancy_recap_" + recap.getTrackingName()
        lastTrackedEntryId = recap.id
        if (!pageSettled) {
            pageSettled = true
            pageTracker.scheduleImpression(Impression(name, name, "page", null, getAction2()))
        }
        val card = item.entry
        cardTracker.scheduleImpression(
            Impression(name + "_" + card.cardId, card.cardId, "card", card.trackingTopic, getAction2())
        )
    }

    /**
     * Leaves the recap. Opened from a notification (EXTRA_CLOSE_AS_UP_ENABLED), it goes on to the
     * app instead of back to where the user was.
     */
    fun closeActivity() {
        if (intent.getBooleanExtra(EXTRA_CLOSE_AS_UP_ENABLED, false)) {
            startActivity(Intent(this, StartupActivity::class.java))
        }
        finish()
    }

    companion object {
        const val EXTRA_CLOSE_AS_UP_ENABLED = "PregnancyRecap2Activity.CLOSE_AS_UP_ENABLED"
        const val EXTRA_TARGET = "PregnancyRecap2Activity.TARGET"
        const val EXTRA_URI = "PregnancyRecap2Activity.URI"

        /**
         * The recap uris, under any host: 0 the current week's recap, 1 a week's, 2 a
         * trimester's, 3 the latest one.
         */
        @JvmField
        val URI_MATCHER = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI("*", "pregnancy-recap", 0)
            addURI("*", "pregnancy-recap/week/#", 1)
            addURI("*", "pregnancy-recap/trimester/#", 2)
            addURI("*", "pregnancy-recap/latest", 3)
        }

        /**
         * The text shared with a card's image: the card's own headline when it has one, else the
         * recap's period.
         */
        @JvmStatic
        fun getRecapTitle(
            context: Context,
            activity: PregnancyRecap2Activity,
            position: Int,
            response: RecapResponse
        ): String {
            val item = activity.pagerAdapter?.items?.getOrNull(position) as? RecapItemBlock
            val title = (item?.entry as? AbstractBaseEntry)?.headline
            if (!title.isNullOrEmpty()) {
                return title
            }
            return when {
                response.type == 2 && response.trimester > 0 ->
                    context.getString(R.string.pregnancy_recap_share_trimester, response.trimester)
                response.week > 0 ->
                    context.getString(R.string.pregnancy_recap_share_week, response.week)
                else -> context.getString(R.string.pregnancy_recap_share)
            }
        }
    }
}
