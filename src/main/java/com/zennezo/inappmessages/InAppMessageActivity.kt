/*
 * Shows one in-app message full screen. `setupContent` inflates the layout, sets up a toolbar with
 * a tinted up arrow, connects an `InAppMessageBinder` to the layout's views and attaches
 * impression tracking. The other overrides then feed that setup: `onMessageLoaded` passes a
 * `Message` to the binder, `setContentVisible` switches between the binder's views and the
 * progress view, and `applyWindowInsets` applies insets to the toolbar and scroll view.
 * `messageView` and `progressView` are only assigned inside `setupContent`, so hooks that run
 * earlier reach them through safe calls and do nothing.
 */
package com.zennezo.inappmessages

import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.zennezo.R
import com.zennezo.utils.CommonUtils
import app.deeplink.CheckBoxTint
import app.dispatch6.ActionFunction
import app.dispatch6.BaseInAppMessageActivity
import app.dispatch6.InAppMessageBinder
import impression.createForActivity
import app.inappmessage.Message
import app.view.insets.setupEdgeToEdge
import app.view.insets.setupToolbarInsets

class InAppMessageActivity : BaseInAppMessageActivity() {
    var messageView: InAppMessageBinder? = null
    var progressView: View? = null

    public override fun setupContent() {
        setContentView(R.layout.activity_inappmessages)
        // Add toolbar
        setSupportActionBar(findViewById(R.id.toolbar))
        // Configure the action bar
        supportActionBar?.run {
            // Clearing the title leaves only the up arrow in the action bar.
            setTitle(null)
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            // Tint the back arrow.
            val upDrawable = CommonUtils.getDrawableCompat(this@InAppMessageActivity, R.drawable.ic_arrow_back)
            val upDrawableTintColor = ContextCompat.getColor(this@InAppMessageActivity, R.color.black87_0)
            // The `!!` throws a NullPointerException if `getDrawableCompat` returns null, so
            // `ic_arrow_back` must resolve to a drawable.
            CommonUtils.tintDrawable(upDrawable!!, upDrawableTintColor)
            setHomeAsUpIndicator(upDrawable)
        }
        // The base class's `onPrimaryCtaClick` and `onSecondaryCtaClick` are passed as function
        // references, so CTA clicks in the bound views come back to this activity. The view ids
        // are mapped as they stand (`titleView` from `R.id.message`, `bodyView` from `R.id.link`),
        // and the bottom-sheet activity uses the same mapping.
        messageView = InAppMessageBinder(
            this,
            ::onPrimaryCtaClick,
            ::onSecondaryCtaClick
        ).apply {
            imageView = findViewById(R.id.banner)
            titleView = findViewById(R.id.message)
            bodyView = findViewById(R.id.link)
            bulletList = findViewById(R.id.cta_container)
            primaryButton = findViewById(android.R.id.button1)
            secondaryButton = findViewById(android.R.id.button2)
        }
        progressView = findViewById(R.id.progress)

        // Set up impression tracker.
        createForActivity(this, tracker)
            .run {
                // Inside `run`, plain `this` is the tracker returned by `createForActivity`. That
                // is why the `ActionFunction` argument needs the qualified
                // `this@InAppMessageActivity`.
                CheckBoxTint.attach(
                    this,
                    findViewById<View>(R.id.scroll),
                    findViewById<ViewGroup>(R.id.content),
                    ActionFunction(this@InAppMessageActivity, 1)
                )
            }
    }

    override fun onMessageLoaded(message: Message) {
        messageView?.bind(message)
    }

    override fun setContentVisible(visible: Boolean) {
        // The binder gets the inverse flag, so the progress view's state is the opposite of what
        // the binder is told. For example, `visible = true` passes false to `switchView` and makes
        // the progress view VISIBLE. `visible = false` passes true and sets the progress view to
        // GONE, which also takes it out of layout.
        messageView?.switchView(!visible)
        progressView?.run {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun applyWindowInsets() {
        // The toolbar and the scroll view are looked up again by id here, so this works whether or
        // not `setupContent` has already stored any views.
        setupToolbarInsets(findViewById<Toolbar>(R.id.toolbar))
        setupEdgeToEdge(findViewById<View>(R.id.scroll))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow closes this screen with `finish()`. Every other menu item goes to the
            // superclass.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
