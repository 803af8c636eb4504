/*
 * Shows one in-app message as a bottom sheet, following the same hooks as the full-screen
 * activity. `setupContent` inflates the sheet layout, registers a click handler on the action
 * view, links the body text's layout changes to the CTA list, connects an `InAppMessageBinder` and
 * attaches impression tracking. `onMessageLoaded` and `setContentVisible` use the binder and
 * progress view stored by `setupContent`, and they skip through safe calls while those are still
 * null. There is no toolbar. Insets go to the content view through a listener that is given the
 * bottom-sheet container.
 */
package com.zennezo.inappmessages

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennezo.R
import app.deeplink.CheckBoxTint
import app.dispatch6.ActionFunction
import app.dispatch6.BaseInAppMessageActivity
import app.dispatch6.CallbackDispatcher
import app.dispatch6.InAppMessageBinder
import app.dispatch6.LayoutChangeListener
import impression.createForActivity
import app.inappmessage.Message
import app.view.insets.addInsetsListener
import app.consent2.CommonUtils
import app.feeding.tooltip.ClickHandler

class InAppMessageBottomSheetActivity : BaseInAppMessageActivity() {
    var messageView: InAppMessageBinder? = null
    var progressView: View? = null

    public override fun setupContent() {
        setContentView(R.layout.activity_inappmessages_bottom_sheet)
        // Handle clicks on the action view.
        findViewById<View>(R.id.action).setOnClickListener(ClickHandler(this, 4))
        // These two views are looked up once because each is used twice: for the layout-change
        // listener and as binder fields.
        val ctaContainer: RecyclerView = findViewById(R.id.cta_container)
        val message: TextView = findViewById(R.id.link)
        // Every layout pass of the body text calls a `LayoutChangeListener` that holds the CTA
        // list, so the listener must be added before any text is bound.
        message.addOnLayoutChangeListener(
            LayoutChangeListener(ctaContainer)
        )
        // Init binder.
        val primaryCtaClickHandler = ::onPrimaryCtaClick
        // Storing the references in locals behaves the same as passing `::onPrimaryCtaClick`
        // directly.
        val secondaryCtaClickHandler = ::onSecondaryCtaClick
        messageView = InAppMessageBinder(
            this,
            primaryCtaClickHandler,
            secondaryCtaClickHandler
        ).apply {
            imageView = findViewById(R.id.banner)
            titleView = findViewById(R.id.message)
            bodyView = message
            bulletList = ctaContainer
            primaryButton = findViewById(android.R.id.button1)
            secondaryButton = findViewById(android.R.id.button2)
        }
        progressView = findViewById(R.id.progress)
        // Set up impression tracker.
        createForActivity(this, tracker)
            .run {
                // Inside `run`, `this` is the tracker. The activity is named explicitly, and this
                // activity passes 2 where the full-screen one passes 1.
                CheckBoxTint.attach(
                    this,
                    findViewById<View>(R.id.scroll),
                    findViewById<ViewGroup>(R.id.content),
                    ActionFunction(this@InAppMessageBottomSheetActivity, 2)
                )
            }
    }

    override fun onMessageLoaded(message: Message) {
        messageView?.bind(message)
    }

    override fun setContentVisible(visible: Boolean) {
        // This uses the same inversion as the full-screen activity: `visible = true` shows the
        // progress view and passes false to `switchView`.
        messageView?.switchView(!visible)
        progressView?.run {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun applyWindowInsets() {
        val container: View = findViewById(R.id.bottom_sheet)
        val content: View = findViewById(R.id.content)
        // The padding is read once, before the listener is registered, so the `CallbackDispatcher`
        // gets the content view's values from setup time, together with the bottom-sheet
        // container.
        val padding = CommonUtils.getPaddingInsets(content)
        addInsetsListener(
            content,
            CallbackDispatcher(
                0,
                padding,
                container
            )
        )
    }
}
