/*
 * Binds either an in-app message or a consent form's submit action onto views that the caller
 * assigns. bind() copies a Message's image, headline, HTML body, CTA texts and bullets into
 * whichever views are set, hides each view whose content comes out empty, and gives the two
 * buttons ClickAction listeners with indexes 0 and 1. The TaskCallback override onTaskResult
 * labels the consent buttons with the CTA format strings that the second constructor loads,
 * optionally replaced through setCTAFormats beforehand, and records the bound ButtonItem.
 * switchView shows or hides every assigned view at once, whatever its content.
 */
package app.dispatch6

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common7.IndexedClickListener
import app.consent4.ButtonItem
import app.consent4.ConsentConfig
import app.consent4.ConsentViewController
import app.consent4.ConsentViewState
import app.consent4.TaskCallback
import app.imageloader.ImageLoaderHolder
import app.imageloader.ImageLoaderImpl
import app.inappmessage.Message
import com.zennezo.ui.survey.ViewClickDispatcher
import com.zennezo.utils.CommonUtils

/**
 * Two ways to build this. One is driven by an in-app message activity with CTA callbacks. The
 * other wraps consent buttons with a click listener and the consent form's view state. The view fields are
 * assigned by the caller, and the bind methods skip any view left null.
 */
class InAppMessageBinder : TaskCallback {
    var primaryButton: Button? = null
    var secondaryButton: Button? = null
    var titleView: TextView? = null
    var bodyView: TextView? = null
    var imageView: ImageView? = null
    var bulletList: RecyclerView? = null

    /**
     * These are String.format patterns that take the submit action's text as their one argument.
     * Primary and secondary apply when the form has checkboxes, single applies otherwise.
     */
    var primaryCtaFormat: String? = null
    var secondaryCtaFormat: String? = null
    var singleCtaFormat: String? = null

    /**
     * Only the activity constructor sets this. bind passes it to ImageLoaderHolder.getImageLoader,
     * so with the consent constructor that call receives null.
     */
    val activity: BaseInAppMessageActivity?
    val onPrimaryCtaClick: ((View, String?) -> Unit)?
    var onSecondaryCtaClick: ((View, String?) -> Unit)? = null

    /**
     * Only the consent constructor sets this; with the activity constructor it stays null.
     */
    val state: ConsentViewState?
    val clickListener: View.OnClickListener?

    var viewClickHandler: ViewClickDispatcher? = null

    /** The consent form's submit button as last bound; the clicked button's text replaces its text. */
    var button: ButtonItem? = null

    /**
     * Leaves clickListener and state null. The CTA formats stay null here, so
     * bindButtons cannot be used with this constructor.
     */
    constructor(
        activity: BaseInAppMessageActivity,
        primaryCallback: (View, String?) -> Unit,
        secondaryCallback: (View, String?) -> Unit
    ) {
        this.activity = activity
        this.onPrimaryCtaClick = primaryCallback
        this.onSecondaryCtaClick = secondaryCallback

        this.state = null
        this.clickListener = null
    }

    /**
     * Loads all three CTA formats from string resources through the primary button's context, and
     * creates the dispatcher that onTaskResult attaches to both buttons. The activity callbacks
     * stay null here.
     */
    constructor(
        primaryButton: Button,
        secondaryButton: Button?,
        clickListener: View.OnClickListener,
        viewState: ConsentViewState) {

        this.primaryButton = primaryButton
        this.secondaryButton = secondaryButton

        this.clickListener = clickListener
        this.state = viewState

        this.viewClickHandler = ViewClickDispatcher(this, 9)

        val context = primaryButton.context
        this.secondaryCtaFormat = context.getString(2132017220)
        this.primaryCtaFormat = context.getString(2132017219)
        this.singleCtaFormat = context.getString(2132019066)

        this.activity = null
        this.onPrimaryCtaClick = null
    }

    /**
     * primaryButton must be set, or the !! throws. A null config hides the buttons and clears
     * button. A form with checkboxes shows both buttons (primary: accept all, secondary: accept the
     * selection); without checkboxes, or without a secondary button, only the submit button shows.
     */
    override fun onTaskResult(controller: ConsentViewController, config: ConsentConfig?) {
        val clickHandler = viewClickHandler
        val submitButton = primaryButton!!
        submitButton.setOnClickListener(clickHandler)
        val privacyButton = secondaryButton
        privacyButton?.setOnClickListener(clickHandler)
        if (config == null) {
            submitButton.visibility = View.INVISIBLE
            privacyButton?.visibility = View.INVISIBLE
            button = null
            return
        }
        // Example: with checkboxes and a primary format of "%s all", an action text of "Accept"
        // makes the submit button read "Accept all".
        val action = config.submitButton
        submitButton.visibility = View.VISIBLE
        if (privacyButton != null && config.checkboxes.isNotEmpty()) {
            submitButton.text = String.format(primaryCtaFormat!!, action.text)
            // This replaces the dispatcher set above: the accept-all click goes to the controller.
            submitButton.setOnClickListener(IndexedClickListener(29, controller, this))
            privacyButton.visibility = View.VISIBLE
            privacyButton.text = String.format(secondaryCtaFormat!!, action.text)
        } else {
            // The !! needs the consent constructor, because the activity constructor leaves this
            // format null. An empty format shows the action text unformatted.
            val singleFormat = singleCtaFormat!!
            submitButton.text = if (singleFormat.isEmpty()) action.text else String.format(singleFormat, action.text)
            // The secondary button's text is cleared as well as hidden, so no label from an
            // earlier checkbox form stays on it.
            privacyButton?.visibility = View.INVISIBLE
            privacyButton?.text = null
        }
        button = action
    }

    fun bind(message: Message) {
        val imageView = this.imageView
        val image = message.image
        imageView?.apply {
            // GONE rather than INVISIBLE, so the layout closes the gap when the message has no
            // image.
            visibility = if (image == null) View.GONE else View.VISIBLE
        }
        if (imageView != null && image != null) {
            // The "square_big" type gives a size of 0. Any other type uses one dimension resource
            // for both sides. Either value goes into the width, the height and the resize call
            // alike.
            val imageSize = if (image.type == "square_big") {
                0
            } else {
                imageView.resources.getDimensionPixelSize(2131165644)
            }

            // Only "centerInside" fits the whole image; any other value crops it to fill.
            if (image.scaleType == "centerInside") {
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            } else {
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            }

            val layoutParams = imageView.layoutParams
            layoutParams.width = imageSize
            layoutParams.height = imageSize
            imageView.layoutParams = layoutParams

            // The cast throws ClassCastException if the holder returns any other loader
            // implementation.
            val imageLoader = ImageLoaderHolder.getImageLoader(activity) as ImageLoaderImpl

            val request = imageLoader.loadUrl(image.url)
            request.resize(imageSize, imageSize)
            request.placeholder(2131231843)
            request.noFade()
            request.onlyScaleDown()
            request.into(imageView)
        }

        titleView?.apply {
            text = message.headline
            visibility =
                if (text.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
        }

        bodyView?.apply {
            // The body goes through CommonUtils.fromHtml. A null text is never parsed; it stays
            // null and hides the view.
            text = message.text?.let { CommonUtils.fromHtml(it) }
            visibility =
                if (text.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
        }

        primaryButton?.apply {
            text = message.primaryCTA?.text
            visibility =
                if (text.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            // The index (0 here, 1 for the secondary) tells ClickAction which CTA was pressed. The
            // listener is attached even when the button is hidden.
            setOnClickListener(ClickAction(message, this@InAppMessageBinder, 0))
        }

        secondaryButton?.apply {
            text = message.secondaryCTA?.text
            visibility =
                if (text.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            setOnClickListener(ClickAction(message, this@InAppMessageBinder, 1))
        }

        bulletList?.apply {
            // A null bullet list counts as zero entries and hides the list. An adapter is still
            // installed with an empty list, so items from a previously bound message are replaced.
            val size = message.bullets?.size ?: 0
            visibility =
                if (size == 0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            adapter = ItemAdapter(context, message.bullets ?: emptyList<Any>(), 0)
        }
    }

    /**
     * The secondary format comes first in the parameter order. Call this before onTaskResult,
     * because the formats are only read when the button texts are built.
     */
    fun setCTAFormats(secondaryFormat: String?, primaryFormat: String?) {
        // Replace the CTA formats only with non-empty ones
        if (!secondaryFormat.isNullOrEmpty()) {
            secondaryCtaFormat = secondaryFormat
        }
        if (!primaryFormat.isNullOrEmpty()) {
            primaryCtaFormat = primaryFormat
        }
    }

    /**
     * This ignores content, so switchView(true) also reveals views that bind hid because their
     * content was empty.
     */
    fun switchView(show: Boolean) {
        imageView?.apply {
            visibility = if (show) View.VISIBLE else View.GONE
        }

        titleView?.apply {
            visibility = if (show) View.VISIBLE else View.GONE
        }

        bodyView?.apply {
            visibility = if (show) View.VISIBLE else View.GONE
        }

        bulletList?.apply {
            visibility = if (show) View.VISIBLE else View.GONE
        }

        primaryButton?.apply {
            visibility = if (show) View.VISIBLE else View.GONE
        }

        secondaryButton?.apply {
            visibility = if (show) View.VISIBLE else View.GONE
        }
    }
}
