package app.adapter2

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.text.TextUtils
import android.view.View
import app.article.adapter.FeedCardListener
import app.dialog2.CommonSymptomsReportDialogFragment
import app.feed.ui.AuthorSocialLinksViewHolder
import app.feed.ui.ContentViewHolder
import app.feed.ui.FeedingType
import app.feed.ui.ImageTextHolder
import app.feed.ui.PromoTrackerViewHolder
import app.activity.Activity2
import com.zennezo.R
import com.zennezo.ui.CustomSnackbar
import com.zennezo.ui.feeding.BabySizeFragment
import com.zennezo.ui.feeding.TrackerIntentBuilder
import content.articles.PromoTrackerInfo
import schedule.DateScheduleModule

/**
 * One click listener class for many rows and screens. kind fixes how target and arg are read, so a
 * kind must always be paired with the same types:
 *  1 author social icons: target the AuthorSocialLinksViewHolder, arg its FeedCardListener; the
 *    clicked icon's url is opened.
 *  2 author row of a product carousel: target the ImageTextHolder, arg the Author, handed to the
 *    holder's analytics delegate.
 *  4 author name of a message: target the OnPositionListener, arg the Author.
 *  5 a feeding activity row: target the FeedingActivityViewHolder, arg the Activity2; opens the
 *    entry's edit screen.
 *  6 a feeding type row: target the ContentViewHolder, arg the FeedingType, handed to its binder.
 *  9 a promo tracker card: target the PromoTrackerViewHolder, arg the PromoTrackerInfo.
 * 10 a snackbar's action: target the CustomSnackbar, arg the action's OnClickListener; the
 *    snackbar is dismissed after the action ran.
 * 11 a commerce carousel's footer link: arg the DateScheduleModule (label, url); the url is opened.
 * 13 the symptoms report's save action: target the dialog, arg the view to capture.
 * 28 the baby size card's save action: target the BabySizeFragment, arg the card view to capture.
 * Kinds 0 (bookmarks hint button), 3 (item holder action button) and 12 (symptoms report first
 * button) have no action: nothing their callers hold tells what they do.
 */
class DispatchingClickListener(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val arg: Any?
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            1 -> {
                val holder = target as AuthorSocialLinksViewHolder
                val url = when (view.id) {
                    R.id.iconFB -> holder.facebookUrl
                    R.id.iconInsta -> holder.instagramUrl
                    R.id.iconTwitter -> holder.twitterUrl
                    R.id.iconLinkedIn -> holder.linkedinUrl
                    else -> null
                }
                // An icon whose link was never bound keeps its empty url and opens nothing.
                if (!TextUtils.isEmpty(url)) {
                    (arg as FeedCardListener).onOpenUrl(url!!)
                }
            }
            2 -> (target as ImageTextHolder).analytics.onItemClick2(view, arg!!)
            4 -> (target as OnPositionListener).onItemClick2(view, arg!!)
            5 -> {
                val builder = TrackerIntentBuilder()
                builder.setActivity(arg as Activity2)
                view.context.startActivity(builder.buildIntent(view.context))
            }
            6 -> (target as ContentViewHolder).binder?.onAdapterChanged(arg as FeedingType)
            9 -> {
                val info = arg as PromoTrackerInfo
                (target as PromoTrackerViewHolder).listener.onItemEvent(info.trackerType, info)
            }
            10 -> {
                (arg as View.OnClickListener?)?.onClick(view)
                (target as CustomSnackbar).dismiss()
            }
            11 -> openUrl(view, (arg as DateScheduleModule).value)
            13 -> {
                val dialog = target as CommonSymptomsReportDialogFragment
                val loader = dialog.bitmapSaveLoader
                loader.bitmap = capture(arg as View)
                // The action stays disabled while the save runs; a recreated dialog finds the
                // loader and disables it again.
                dialog.actionButton?.isEnabled = false
                loader.load(null, true)
            }
            28 -> {
                val fragment = target as BabySizeFragment
                val loader = fragment.bitmapSaveLoader
                loader.bitmap = capture(arg as View)
                fragment.actionView?.isEnabled = false
                loader.load(null, true)
            }
            // 0, 3, 12 and any other kind: no action.
            else -> {}
        }
    }

    companion object {
        /** Draws the view as it is laid out now into a new bitmap of its size. */
        @JvmStatic
        fun capture(view: View): Bitmap {
            val bitmap = Bitmap.createBitmap(
                maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            return bitmap
        }

        /** Opens the url with whatever app handles it; an empty url or no such app opens nothing. */
        @JvmStatic
        fun openUrl(view: View, url: String?) {
            if (TextUtils.isEmpty(url)) {
                return
            }
            try {
                view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                // Nothing can show the link.
            }
        }
    }
}
