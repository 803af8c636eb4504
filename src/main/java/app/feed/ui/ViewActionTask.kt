/*
 * Performs one deferred action on a view, chosen by the constructor: either loading an article
 * image into an ImageView, or showing a tooltip popup anchored to the view. Collaborators are held
 * weakly, so if the image loader, selection listener or dismiss listener has been collected by
 * execution time, nothing happens. The tooltip path writes the per-type preference flag as false
 * and builds and measures a bubble layout. It then works out offsets and gravity for the tooltip
 * type, shows the popup through DropDownPopupController and hands it to the selection listener.
 */
package app.feed.ui

import android.content.res.Configuration
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import content.articles.ArticleImage
import com.zennezo.R
import com.zennezo.ui.feeding.AnchoredPopupWindow
import com.zennezo.ui.feeding.ArrowBubbleDrawable
import com.zennezo.ui.feeding.DropDownPopupController
import com.zennezo.ui.feeding.SelectionListener
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.DeferredViewAction
import com.zennezo.utils.ImageTransformation
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import app.preferences.PreferencesAccess
import java.lang.ref.WeakReference

/*
  mode 0:
    target = image
  mode 1:
    ref = SelectionListener
    target = PopupWindow.onDismissListener
 */
class ViewActionTask : DeferredViewAction {
    /**
     * 0 means image loading and 1 means tooltip; execute takes the tooltip path for any value
     * other than 0.
     */
    val mode: Int
    /**
     * In image mode this is a color resource passed to ImageTransformation; in tooltip mode it is
     * the tooltip kind, 0 to 6.
     */
    val type:Int

    val ref:WeakReference<*>
    /**
     * The image in mode 0 is held strongly, while the dismiss listener in mode 1 is itself wrapped
     * in a WeakReference.
     */
    val target:Any

    constructor(view: ImageView, imageLoader: ImageLoader, image: ArticleImage) : super(view) {
        mode = 0
        ref = WeakReference(imageLoader)
        target = image
        type = R.color.list_item_thumb_default_color
    }

    constructor(view: View, type: Int, listener: SelectionListener?, dismissListener: PopupWindow.OnDismissListener?) : super(view) {
        mode = 1
        this.type = type

        ref = WeakReference(listener)
        target = WeakReference(dismissListener)
    }

    override fun execute(view: View) {
        when (mode) {
            0 -> {
                val imageView = view as ImageView
                // The loader must be an ImageLoaderImpl at run time, or the cast below throws
                // ClassCastException.
                val imageLoader = ref.get() as ImageLoader?
                if (imageLoader != null) {
                    val context = imageView.context
                    // Width and height are read when the action runs, not when it was created, and
                    // are passed as the transformation's maximum size.
                    val maxImageWidth = imageView.width
                    val maxImageHeight = imageView.height
                    val image = target as ArticleImage
                    (imageLoader as ImageLoaderImpl).loadUrl(image.url).apply {
                        error(R.drawable.thumbnail_error)
                        transform(ImageTransformation(context, image.ratio, maxImageWidth, maxImageHeight, 0, type))
                        crossFade()
                        into(imageView)
                    }
                }
            }
            else -> {
                val listener = ref.get() as SelectionListener?
                val dismissListener = (target as WeakReference<*>).get() as PopupWindow.OnDismissListener?
                if (listener != null && dismissListener != null) {
                    val context = view.context
                    val res = context.resources
                    var yoff = 0
                    var xoff = 0

                    val p = PreferencesAccess.getPreferences(context)
                    // The flag for this type is written as false before anything is built. A type
                    // outside 0 to 6 throws here, so only types 2 and 3 can reach the final else
                    // branch below.
                    p.edit()
                            .putBoolean(
                                    when (type) {
                                        0 -> "feeding_b_show_tooltip"
                                        1 -> "feeding_p_show_tooltip"
                                        2 -> "tooltip_f_h_t_enabled_2"
                                        3 -> "tooltip_f_h_s_enabled"
                                        4 -> "feeding_babyk_show_tooltip"
                                        5 -> "personalize_b_d_show_tooltip"
                                        6 -> "feeding_history_export_tooltip"
                                        else -> throw UnsupportedOperationException()
                                    },
                                    false).apply()

                    // Inflating with a null parent drops the root's XML layout params, so
                    // WRAP_CONTENT params are set by hand.
                    val contentView = LayoutInflater.from(context).inflate(R.layout.tooltip_layout, null, false)
                    contentView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                    val textView = contentView.findViewById<TextView>(android.R.id.text1)
                    // Each branch measures with an AT_MOST width and an unspecified height, and
                    // that measured size later sizes the popup window.
                    val UNSPECIFIED = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    val elevation = res.getDimension(R.dimen.tooltip_elevation)
                    val bd = ArrowBubbleDrawable.fromContext(context)
                    contentView.background =  bd

                    val gravity:Int
                    when(type) {
                        1 -> {
                            bd.setArrowLayout(3, 2)

                            textView.setText(R.string.feeding_history_header_show_tooltip)
                            // Example: a 300 pixel view and a 60 pixel dimension give (300 - 60) *
                            // 2 = 480, raised to the minimum width if that is larger; a measured
                            // width of 400 then gives xoff -200.
                            val width = (view.width - res.getDimensionPixelSize(2131165620)) * 2
                            contentView.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, contentView.minimumWidth), View.MeasureSpec.AT_MOST), UNSPECIFIED)

                            xoff = -contentView.measuredWidth / 2
                            // yoff subtracts the bubble's measured height, the arrow width and the
                            // view's bottom padding.
                            yoff = -(res.getDimensionPixelSize(R.dimen.arrow_width) + (contentView.measuredHeight + view.paddingBottom))
                            gravity = Gravity.START or Gravity.BOTTOM
                        }
                        4 -> {
                            bd.setArrowLayout(1, 1)
                            textView.setText(R.string.feeding_bk_y_f_icon_tooltip)
                            textView.gravity = Gravity.START or Gravity.CENTER_VERTICAL

                            val padding = res.getDimensionPixelSize(R.dimen.baseline_3_half)
                            // The bubble may be at most the view width minus padding on both
                            // sides: a 1080 pixel view with 24 pixel padding allows 1032.
                            contentView.measure(View.MeasureSpec.makeMeasureSpec(view.width - padding*2, View.MeasureSpec.AT_MOST), UNSPECIFIED)

                            xoff = -res.getDimensionPixelSize(2131165422)
                            gravity = Gravity.END or Gravity.BOTTOM
                        }
                        5 -> {
                            bd.setArrowLayout(3, 1)
                            textView.setText(R.string.fragment_personalized_baby_d_show_tool_tip)
                            textView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                            textView.setPadding(
                                    CommonUtils.dpToPx(context, 16f),
                                    CommonUtils.dpToPx(context, 12f),
                                    CommonUtils.dpToPx(context, 16f),
                                    CommonUtils.dpToPx(context, 20f))

                            val padding = res.getDimensionPixelSize(R.dimen.default_margin_medium)
                            contentView.measure(View.MeasureSpec.makeMeasureSpec(view.width - padding*2, View.MeasureSpec.AT_MOST), UNSPECIFIED)

                            // Landscape uses its own x offset dimension, while portrait reuses the
                            // medium margin.
                            xoff = if(contentView.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)  { -res.getDimensionPixelSize(R.dimen.baby_d_tip_x_off_landscape) }
                                    else -res.getDimensionPixelSize(R.dimen.default_margin_medium)
                            yoff = -res.getDimensionPixelSize(2131165425)
                            gravity = Gravity.END or Gravity.TOP
                        }
                        6 -> {
                            bd.setArrowLayout(1, 1)

                            textView.setText(R.string.feeding_export_tooltip)
                            textView.gravity = Gravity.START or Gravity.CENTER_VERTICAL

                            val padding = res.getDimensionPixelSize(R.dimen.baseline_3_half)
                            contentView.measure(View.MeasureSpec.makeMeasureSpec(view.width - padding*2, View.MeasureSpec.AT_MOST), UNSPECIFIED)

                            xoff = -res.getDimensionPixelSize(2131165422)
                            gravity = Gravity.END or Gravity.BOTTOM
                        }
                        0 -> {
                            bd.setArrowLayout(0, 2)

                            textView.setText(R.string.feeding_history_header_show_tooltip)
                            // xoff skips the anchor width plus two arrow widths, and the bubble
                            // gets the remaining width: an anchor of 40 and an arrow of 8 give
                            // xoff 56, leaving 444 of a 500 pixel view.
                            xoff = res.getDimensionPixelSize(R.dimen.feeding_h_t_tooltip_anchor_width) + res.getDimensionPixelSize(R.dimen.arrow_width)*2
                            val width = view.width - xoff
                            contentView.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, contentView.minimumWidth), View.MeasureSpec.AT_MOST), UNSPECIFIED)

                            // Half the measured height plus the bottom padding: 100 and 10 give
                            // yoff -60.
                            yoff = -(contentView.measuredHeight/2 + view.paddingBottom)
                            gravity = Gravity.START or Gravity.BOTTOM
                        }
                        // 2 and 3
                        else -> {
                            // Types 2 and 3 each pick one of two string resources.
                            textView.setText(if (type == 2) 2132019391 else 2132019390)
                            bd.setArrowLayout(1, 2)
                            textView.gravity = Gravity.START or Gravity.CENTER_VERTICAL

                            val padding = res.getDimensionPixelSize(R.dimen.baseline_3_half)
                            contentView.measure(View.MeasureSpec.makeMeasureSpec(view.width - padding*2, View.MeasureSpec.AT_MOST), UNSPECIFIED)

                            // Centres the bubble over the view: a 1080 pixel view and a 600 pixel
                            // bubble give xoff 240.
                            xoff = (view.width - contentView.measuredWidth)/2
                            gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                        }
                    }

                    val dropDownController = DropDownPopupController(xoff, yoff, gravity)
                    // The window is sized from the measurement made in the branch above, so
                    // measuring must come first.
                    val popup = AnchoredPopupWindow(contentView, contentView.measuredWidth, contentView.measuredHeight)
                    popup.elevation = elevation

                    dropDownController.showAnchored(popup, view)

                    // Both listeners were checked for null above, so these calls run only with
                    // live references.
                    popup.dismissListeners.register(dismissListener)
                    listener.onChanged(popup)
                }
            }
        }
    }
}
