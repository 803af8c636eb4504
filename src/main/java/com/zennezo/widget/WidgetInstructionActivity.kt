/*
 * Shows a widget instruction screen with four parts. These are a title containing a badge-styled
 * phrase, a ViewPager2 carousel of three instruction pictures with page text that follows the
 * current page, a promo button, and a close button. The IS_ONBOARDING extra switches the screen
 * between onboarding and promo modes. That flag then drives the screen name, app id, page key,
 * tracking context, close button visibility and the link-click event sent. onCreate must run
 * first, because it sets onboarding, abTest and previousTactic, which the tracking methods read.
 * trackLinkClick sends its event and then finishes the activity.
 */
package com.zennezo.widget

import app.account.AccountUtil
import feeding.holder.NestedItemAdapter
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zennezo.R
import com.zennezo.abtest.AppWidgetContent
import com.zennezo.abtest.RemoteConfigReader
import com.zennezo.ui.BaseActivity
import com.zennezo.utils.CommonUtils
import app.decor.PageIndicatorDecoration
import app.util3.FormatUtils
import app.helpers.AppHelpers
import app.view.insets.addInsetsListener
import app.view.insets.setupEdgeToEdge
import app.consent.util.IntentActions
import app.widget.InsetsMarginListener
import app.widget.PageTextListener
import app.widget.WidgetClickListener
import spans.BadgeSpan
import app.tracking4.ScreenSourceContext
import app.tracking4.TrackingManager

class WidgetInstructionActivity : BaseActivity() {

    var onboarding = false
    var abTest: AppWidgetContent? = null
    var previousTactic: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widget_add_bottom_sheet)

        // Referrer tracking happens only for the widget instruction action. The flag passed is
        // true only when the intent data, with its query removed, equals IntentActions.WIDGET_URI.
        // So a matching URI that carries extra query parameters still counts, while missing data
        // gives false.
        if (IntentActions.ACTION_WIDGET_INSTRUCTION == intent.action) {
            val data = intent.data
            trackReferrer(data != null && data.buildUpon().clearQuery().build() == IntentActions.WIDGET_URI)
        }
        // A missing extra defaults to false, which selects the promo mode for every mode-dependent
        // method below.
        onboarding = intent.getBooleanExtra(IS_ONBOARDING, false)
        abTest = RemoteConfigReader.getRegistrationAppWidgetContent(this)
        previousTactic = intent.getStringExtra(SNOWPLOW_PREVIOUS_ADDITIONAL_TACTIC)

        // Close button
        val closeButton = findViewById<View>(R.id.close)
        // The close and promo listeners differ only in their second argument, 0 here and 1 for the
        // promo button.
        closeButton.setOnClickListener(WidgetClickListener(this, 0))
        // GONE removes the button from the layout entirely, so onboarding users get no close
        // button on this screen.
        if (onboarding) {
            closeButton.visibility = View.GONE
        }

        // Applying info slide
        val viewPager = findViewById<ViewPager2>(R.id.view_pager2)
        val titleId = findViewById<TextView>(R.id.title)
        val infoText = findViewById<TextView>(R.id.text_info)
        // Both arrays hold three entries in the same order, one per carousel page.
        val promoTextIds = arrayOf(
                R.string.instruction_info_a,
                R.string.instruction_info_b,
                R.string.instruction_info_c
        )
        val promoPicturesIds = arrayOf(
                Pair(R.drawable.ic_instruction_one, R.drawable.img_widget_one),
                Pair(R.drawable.ic_instruction_two, R.drawable.img_widget_two),
                Pair(R.drawable.ic_instruction_three, R.drawable.img_widget_three)
        )

        // Applying Widget Title
        titleId.text = TextUtils.expandTemplate(
                getString(R.string.get_benefits_from_widget),
                createClickableText(R.string.your_baby_wtemama)
        )

        // Applying info slide
        val promoText = findViewById<Button>(R.id.promo_button)
        promoText.setOnClickListener(WidgetClickListener(this, 1))

        // View pager
        viewPager.registerOnPageChangeCallback(PageTextListener(promoTextIds, infoText, this))
        viewPager.adapter = NestedItemAdapter(promoPicturesIds)
        // ViewPager2 hosts its pages in a RecyclerView that is its first child. This cast reaches
        // that RecyclerView so the indicator decoration can be attached to it.
        val recyclerView = viewPager.getChildAt(0) as RecyclerView
        val density = PageIndicatorDecoration.density
        // Two indicator colors, fill style, and a last argument of 5 times
        // PageIndicatorDecoration.density.
        val decoration = PageIndicatorDecoration(
                ContextCompat.getColor(this, R.color.ec0598a),
                ContextCompat.getColor(this, R.color.eeeeeef),
                Paint.Style.FILL,
                density * 5
        )
        decoration.visible = true
        recyclerView.addItemDecoration(decoration)
    }

    fun getScreenName(): String {
        return if (onboarding) "registration" else "promo"
    }

    fun getSnowplowAppId(): String {
        return if (onboarding) "YOUR_REGISTRATION_APP_ID" else "YOUR_APP_ID"
    }

    fun getPageKey(): String {
        return if (onboarding) "widget_onboarding" else "widget_carousel"
    }

    /**
     * Onboarding mode fills fixed registration and onboarding values. Its formId combines the
     * tactic passed in the intent with the A/B content's additional tactic, which is null when
     * abTest is null. Promo mode instead reads the account profile so the section reflects the
     * journal mode. Both modes set the tactic from the current dark-mode theme.
     */
    override fun defaultScreenInfo(): ScreenSourceContext? {
        return if (onboarding) {
            val context = ScreenSourceContext(super.defaultScreenInfo())
            context.subSource = "registration"
            context.tactic = TrackingManager.themeName(CommonUtils.isDarkMode(this))
            context.section = "registration"
            context.pageType = "onboarding"
            context.pageId = "onboarding_widget"
            context.contentStage = "onboarding_widget"
            context.formId = FormatUtils.joinNonEmptyStrings(
                    previousTactic,
                    abTest?.additionalTactic
            )
            context
        } else {
            val journal = AccountUtil.getProfile(this)
            val context = ScreenSourceContext(super.defaultScreenInfo())
            context.subSource = "my_journal"
            context.section = TrackingManager.modeName(journal.mode)
            context.pageType = "widget_carousel"
            context.tactic = TrackingManager.themeName(CommonUtils.isDarkMode(this))
            context
        }
    }

    /**
     * The close button's current margins are captured first and handed to an insets listener, so
     * insets are applied relative to those original margins. The content view is then set up for
     * edge-to-edge drawing.
     */
    override fun applyWindowInsets() {
        val view: View = findViewById(R.id.close)
        val margins = AppHelpers.getMargins(view)
        addInsetsListener(view, InsetsMarginListener(view, margins))
        val contentView: View = findViewById(2131428616)
        setupEdgeToEdge(contentView)
    }

    fun trackOnboardingExit() {
        if (onboarding) tracker.trackFormImpression(this, "onboarding")
    }

    fun trackScreenExit() {
        tracker.trackScreenViewPage(this)
    }

    /**
     * The badge span covers the whole string, from 0 to its length. The result fills the
     * placeholder in the title template through TextUtils.expandTemplate.
     */
    fun createClickableText(resId: Int): SpannableString {
        val textContext = getString(resId)
        val badgeText = SpannableString(textContext)
        badgeText.setSpan(BadgeSpan(this, 2131296261), 0, badgeText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return badgeText
    }

    /**
     * Both branches send the same event name with subtype link_click_simple and the same source
     * context. They differ in app id, page key and the last two link parameters. The activity
     * finishes after the event in either mode.
     */
    fun trackLinkClick(link: String) {
        if (onboarding) {
            tracker.sendSnowplowEvent(
                    "snowplow_link_click",
                    TrackingManager.buildSimpleLinkClickParams(
                            getSnowplowAppId(),
                            link,
                            getPageKey(),
                            null,
                            "button"
                    ).apply {
                        this["Link_click_subtype"] = "link_click_simple"
                    },
                    TrackingManager.buildSourceContextParams(getAction2())
            )
        } else {
            tracker.sendSnowplowEvent(
                    "snowplow_link_click",
                    TrackingManager.buildSimpleLinkClickParams(
                            getSnowplowAppId(),
                            link,
                            "n/a",
                            "native",
                            "widget_carousel"
                    ).apply {
                        this["Link_click_subtype"] = "link_click_simple"
                    },
                    TrackingManager.buildSourceContextParams(getAction2())
            )
        }
        finish()
    }

    /**
     * Extra keys are prefixed with this class's fully qualified name, so they cannot collide with
     * plain extra names used by other components.
     */
    companion object {
        @JvmField
        val IS_ONBOARDING = WidgetInstructionActivity::class.java.name + ".IS_ONBOARDING"
        @JvmField
        val SNOWPLOW_PREVIOUS_ADDITIONAL_TACTIC = WidgetInstructionActivity::class.java.name + ".SNOWPLOW_PREVIOUS_ADDITIONAL_TACTIC"
    }
}
