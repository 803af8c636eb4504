/*
 * Shows a dialog that puts a pregnancy week's baby-size comparison in a title and an image, and
 * can reconnect to a bitmap loader that is already running. onViewCreated reads the week, due
 * date, size type and section from the arguments. It finds the named item in the section, builds a
 * bold-styled title from a template and loads the image. It then creates BabySizeBitmapLoader with
 * the same Ref holders, so the loader sees any later change to their elements. The loader check
 * must run after the action view is stored, because a running loader disables that view.
 */
package com.zennezo.ui.feeding

import app.adapter2.DispatchingClickListener
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zennezo.utils.BabySizeUtils
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.EmptyPregnancyProgress
import com.zennezo.utils.PregnancyProgress
import com.zennezo.utils.PregnancyTimeline
import com.zennezo.utils.PregnancyWeek
import com.zennezo.utils.ParcelWebUriUtils
import com.zennezo.utils.WeekByWeekUtils
import compat.BundleUtils
import app.dialog2.DialogBase
import app.imageloader.BitmapShaders
import app.imageloader.ImageLoaderImpl
import kotlin.jvm.internal.Ref
import androidx.loader.app.LoaderManager
import app.error.MappingUtils
import models.Section
import java.util.Locale

class BabySizeFragment : DialogBase() {
    override fun getType(): Int {
        return 49
    }

    override fun getLayoutId(): Int {
        return 2131624111
    }

    /**
     * Kept as a field so the action can be disabled when an earlier loader is still running.
     */
    var actionView: View? = null
    /**
     * Replaced on every onViewCreated, so it always refers to the current view's holders.
     */
    lateinit var bitmapSaveLoader: BabySizeBitmapLoader

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val root = view.findViewById<View?>(2131429276) as ConstraintLayout?
        val imageLoader = BitmapShaders.getInstance(this)
        val image = view.findViewById<View?>(2131427591) as ImageView?
        val title = view.findViewById<View?>(2131427596) as TextView?
        val action = view.findViewById<View>(2131429165)
        this.actionView = action
        // Clicks on the action view go to a DispatchingClickListener with code 28, this fragment
        // and the root layout.
        action.setOnClickListener(
            DispatchingClickListener(
                28,
                this,
                root
            )
        )
        // Ref holders, not plain locals, because the same objects are handed to
        // BabySizeBitmapLoader below.
        val sizeType = Ref.ObjectRef<String>()
        // "fruits" is used when there are no arguments or the argument is missing.
        sizeType.element = "fruits"
        val babySize = Ref.ObjectRef<Section?>()
        val week = Ref.IntRef()
        var dueDate: Long
        val args = getArguments()
        if (args != null) {
            week.element = args.getInt("week_extras", 1)
            // Long.MIN_VALUE marks "no due date" and selects EmptyPregnancyProgress below.
            dueDate = args.getLong("due_date_extras", Long.MIN_VALUE)
            sizeType.element = args.getString("baby_size_type_extras", "fruits")
            babySize.element = BundleUtils.getParcelableCompat(args, "baby_size_extras", Section::class.java)
        } else {
            dueDate = Long.MIN_VALUE
        }
        // An invalid week from the arguments falls back to week 1, the same as a missing argument.
        if (!PregnancyWeek.isValidWeek(week.element)) {
            week.element = 1
        }
        val now = System.currentTimeMillis()
        var pp: PregnancyProgress
        if (dueDate != Long.MIN_VALUE) {
            pp = PregnancyTimeline(dueDate, now)
        } else {
            pp = EmptyPregnancyProgress.INSTANCE
        }
        val weekCount = MappingUtils.getPageCount(pp, 7)
        val days = pp.currentWeek % 7
        val context = requireContext()
        val section = babySize.element
        // With no section, item is null and every text and image value below takes its fallback.
        val item = if (section != null) CommonUtils.findNamedItem(
            section,
            sizeType.element
        ) else null
        var imageUri: String? = null
        var babySizeName: String? = null
        var babySizeUnit: String? = null
        // The item's size field supplies the image URI, slug the name and color the unit.
        if (item != null) {
            imageUri = item.size
            babySizeName = item.slug
            babySizeUnit = item.color
        }
        val titleTemplate = getText(2132019222)
        val res = context.getResources()
        val weeks = week.element
        // The day count is passed only when weekCount equals the shown week; any other week passes
        // -1.
        val weekTitle = WeekByWeekUtils.getPregnancyWeekTitle(
            res,
            weeks,
            if (weekCount == weeks) days else -1
        )
        val weekString = getString(2132019223, weekTitle.lowercase(Locale.ROOT))
        var titleSpan: CharSequence = weekString
        // An empty week string stays plain text, so only non-empty text gets a bold span.
        if (weekString.length > 0) {
            val span = SpannableString(titleSpan)
            span.setSpan(StyleSpan(Typeface.BOLD), 0, weekString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            titleSpan = span
        }
        // Null name and unit become empty strings, so the template still receives three values.
        if (babySizeName == null) {
            babySizeName = ""
        }
        if (babySizeUnit == null) {
            babySizeUnit = ""
        }
        var unitSpan: CharSequence = babySizeUnit
        if (babySizeUnit.length > 0) {
            val span = SpannableString(unitSpan)
            span.setSpan(StyleSpan(Typeface.BOLD), 0, babySizeUnit.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            unitSpan = span
        }
        // TextUtils.expandTemplate replaces ^1, ^2 and ^3 in the template with the week span, name
        // and unit span, and keeps their styling; title!! throws if the layout has no such view.
        title!!.text = TextUtils.expandTemplate(
            titleTemplate,
            titleSpan,
            babySizeName,
            unitSpan
        )
        // A missing or empty item URI falls back to an image URI built from the week and size
        // type.
        if (imageUri == null || imageUri.length == 0) {
            imageUri = ParcelWebUriUtils.getBabySizeImageUri(
                week.element,
                sizeType.element
            )
                .toString()
        }
        val imageRequest = (imageLoader as ImageLoaderImpl).loadUrl(imageUri)
        // The same drawable serves as placeholder and as error image, so a failed load still shows
        // a picture.
        imageRequest.placeholder(2131231842)
        imageRequest.error(2131231842)
        imageRequest.into(image)
        val loaderManager = LoaderManager.getInstance(this)
        val loaderContext = requireContext()
        bitmapSaveLoader = BabySizeBitmapLoader(
            loaderManager,
            this,
            babySize,
            week,
            context,
            sizeType,
            loaderContext
        )
        // Loader id 0 is the number BabySizeLoaderBase passes to BaseLoaderHelper. A loader that
        // already exists is still running from before, so the action stays disabled while the
        // helper reconnects to it.
        val loader = loaderManager.getLoader<Any>(0)
        if (loader != null) {
            if (actionView != null) {
                actionView!!.setEnabled(false)
            }
            bitmapSaveLoader.reconnect()
        }
    }
}
