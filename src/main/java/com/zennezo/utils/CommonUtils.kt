/*
 * Collects stand-alone helpers that screens call directly: toasts and keyboard control, drawable
 * tinting, locale and calendar-day arithmetic, stream copying, HTML and span editing, URI
 * classification, mapping article cards to content models, version-aware Bundle and Intent reads,
 * and token parsing. Most functions work alone, but some chain. fromHtml feeds trimSpanned, and
 * stripHtmlImages calls both. extractFirstHttpUrl runs replaceLinkSpansWithUrl and then
 * applyLinkify, and both sort with linkOrder. applyLinkHandler turns URLSpans into LinkSpans
 * through replaceUrlSpans. Inside the object the only state is the @JvmField constants at the top.
 * The calendar helpers that take a Calendar overwrite its time and leave it at the last value they
 * set.
 */
package com.zennezo.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.Base64
import android.util.Log
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.autofill.AutofillManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.DimenRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.textfield.TextInputLayout
import com.zennezo.R
import com.zennezo.ui.view.ContainerDrawable

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

import app.log.CrashLog
import app.imageloader.ImageLoaderHolder
import app.imageloader.ImageLoaderImpl
import app.error.MappingUtils
import app.build.FeatureFlags
import app.bridge.status.ResultStatus
import app.forms.SwitchComparator
import app.loaders2.IdSetFilter
import app.loaders2.MessageIdSetFilter
import app.ads2.ContentEntry
import app.ads2.ContentSource
import app.ads2.ContentGroup
import app.ads2.Item as ContentGroupItem
import app.ads2.ChildModeItem
import app.ads2.AuthToken
import app.feed.model.Message2
import app.feed.model.Topic2
import app.article.ArticleMetadata
import content.articles.ArticleCard
import content.articles.ArticleGroup
import models.Item
import models.Section
import com.vungle.ads.internal.util.e_2
import androidx.core.content.ContextCompat as ColorResources
import compat.ParcelableCompat
import sdk.SdkCompat
import app.preferences.PreferencesAccess
import androidx.core.os.BundleCompat as BundleHelper
import spans.LinkSpan
import spans.GradientSpan
import gradient.GradientColors

object CommonUtils {
    /**
     * Hosts that classifyWteUri accepts, matched ignoring case. Its first entry is the one host
     * that classifyWteUri also maps to 0 when the URI has no path.
     */
    @JvmField
    val WTE_HOSTS = arrayOf("community.zennezo.com", "www.zennezo.com")

    /**
     * Comparator that both extractFirstHttpUrl and applyLinkify use to order UrlSpanInfo lists.
     * The overlap pass in applyLinkify compares only adjacent entries after this sort.
     */
    @JvmField
    val linkOrder = SwitchComparator(28)

    /**
     * Host list read by isWteHost, matched ignoring case. It differs from WTE_HOSTS, so isWteHost
     * and classifyWteUri can disagree on the same host.
     */
    @JvmField
    val TRUSTED_HOSTS = arrayOf("www.zennezo.com", "com.qualalia.view")

    @JvmField
    val DEFAULT_INDEXES = intArrayOf(0, 1, 2)

    @JvmField
    val FLAG_BYTES = byteArrayOf(0x03, 0x01)

    /**
     * formatCount picks by position: index 0 is the millions format and index 1 the thousands
     * format, so the order must stay.
     */
    @JvmField
    val COUNT_FORMAT_IDS = intArrayOf(
        R.string.count_format_millions,
        R.string.count_format_thousands
    )

    @JvmField
    val alphabeticFilter = e_2(19)

    /**
     * On API 33 and newer, uses the flags-object overload with SdkCompat's flags; earlier, uses
     * the deprecated int overload with 0. NameNotFoundException reaches the caller;
     * getAppVersionCode catches it.
     */
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun getPackageInfo(pm: PackageManager, packageName: String): PackageInfo {
        return if (FeatureFlags.isApi33Plus) {
            pm.getPackageInfo(packageName, SdkCompat.packageInfoFlags())
        } else {
            @Suppress("DEPRECATION")
            pm.getPackageInfo(packageName, 0)
        }
    }

    /**
     * Passing the application context keeps the toast from holding a reference to the caller's
     * Activity.
     */
    @JvmStatic
    fun showToast(messageResId: Int, context: Context) {
        Toast
            .makeText(context.applicationContext, messageResId, Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * A null or empty message falls back to the default error text, so a toast is shown either
     * way.
     */
    @JvmStatic
    fun showLongToast(context: Context, message: CharSequence?) {
        val resolvedMessage = message?.takeIf { it.isNotEmpty() } ?: context.getText(R.string.common_err_default)
        Toast
            .makeText(context.applicationContext, resolvedMessage, Toast.LENGTH_LONG)
            .show()
    }

    /**
     * Same fallback as showLongToast, but it takes a String and uses the short duration.
     */
    @JvmStatic
    fun showToastMessage(context: Context, message: String?) {
        val resolvedMessage = if (message.isNullOrEmpty()) {
            context.getText(R.string.common_err_default)
        } else {
            message
        }
        Toast
            .makeText(context.applicationContext, resolvedMessage, Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * SHOW_IMPLICIT requests the keyboard without forcing it. Any exception, including a failed
     * service cast, is swallowed and the call does nothing.
     */
    @JvmStatic
    fun showSoftKeyboard(view: View) {
        try {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        } catch (ignored: Exception) {
        }
    }

    /**
     * The view's windowToken names the window whose input is hidden. A null view, or any
     * exception, leaves the keyboard as it is.
     */
    @JvmStatic
    fun hideSoftKeyboard(view: View?) {
        try {
            if (view != null) {
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Resolves colorId to a color int through ContextCompat, then delegates to tintDrawable.
     */
    @JvmStatic
    fun tintDrawableWithResource(context: Context, colorId: Int, drawable: Drawable) {
        tintDrawable(drawable, ColorResources.getColor(context, colorId))
    }

    @JvmStatic
    fun tintDrawable(drawable: Drawable, color: Int) {
        // mutate() comes first so the tint does not spread to other drawables loaded from the same
        // resource that share its constant state.
        drawable.mutate()
        drawable.setTint(color)
    }

    /**
     * Applies the text_color state list to each of the four relative compound drawables (start,
     * top, end, bottom), skipping empty slots. It then sets all four back on the view so the view
     * holds the tinted instances.
     */
    @JvmStatic
    fun tintCompoundDrawables(context: Context, view: TextView) {
        val colorList = ColorResources.getColorStateList(context, R.color.text_color)
        val drawables = view.compoundDrawablesRelative
        for (i in drawables.indices) {
            val drawable = drawables[i] ?: continue
            drawable.mutate()
            drawable.setTintList(colorList)
            drawables[i] = drawable
        }
        view.setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3])
    }

    @JvmStatic
    fun getDrawableCompat(context: Context, resId: Int): Drawable? {
        // Resolves the drawable against the context's theme. An unknown resource id makes
        // getDrawable throw rather than return null.
        return context.resources.getDrawable(resId, context.theme)
    }

    /**
     * Trims only characters at or below the space code point, as String.trim does. A non-breaking
     * space therefore stays.
     */
    @JvmStatic
    fun getTrimmedText(view: TextView): String = view.text.toString().trim { it <= ' ' }

    /**
     * A null layout is ignored. An empty or null error clears the error and restores the default
     * hint style. Any other error applies the error style to both the message and the hint. The
     * edit text's drawable state is then refreshed so its background follows the new state.
     */
    @JvmStatic
    fun setLayoutError(layout: TextInputLayout?, error: String?) {
        if (layout != null) {
            layout.error = error
            if (TextUtils.isEmpty(error)) {
                layout.setHintTextAppearance(R.style.WteTextInputLayout_HintDefault)
            } else {
                layout.setErrorTextAppearance(R.style.WteTextInputLayout_ErrorAppearance)
                layout.setHintTextAppearance(R.style.WteTextInputLayout_HintError)
            }
            refreshDrawable(layout.editText)
        }
    }

    @JvmStatic
    fun refreshDrawable(view: View?) {
        view?.refreshDrawableState()
    }

    /**
     * Prefers the message carried in the bundle and maps the status code only when that message is
     * missing or empty. Any 5xx code is checked first, then 401, 403 and 408. For example, 503
     * gives the server error and 404 the unknown error. A missing code reads as 0, which also
     * gives the unknown error.
     */
    @JvmStatic
    fun getErrorMessage(context: Context, resultData: Bundle): CharSequence? {
        val errorMessage = resultData.getString(ResultStatus.MESSAGE_KEY)
        if (TextUtils.isEmpty(errorMessage)) {
            val statusCode = resultData.getInt(ResultStatus.STATUS_CODE_KEY)
            @StringRes val resId: Int = when {
                statusCode / 100 == 5 -> R.string.common_err_server
                statusCode == 401 -> R.string.common_err_unauthorized
                statusCode == 403 -> R.string.common_err_forbidden
                statusCode == 408 -> R.string.common_err_conn_timeout
                else -> R.string.common_err_unknown
            }
            return context.getText(resId)
        }
        return errorMessage
    }

    /**
     * Checks the parent fragment before the activity, so a nested fragment reports to its parent
     * when both implement clazz. Returns null when neither does, including when the fragment is
     * detached and both are null.
     */
    @JvmStatic
    fun <T> findCallbackHost(fragment: Fragment, clazz: Class<T>): T? {
        val parent = fragment.parentFragment
        val activity = fragment.activity
        return when {
            clazz.isInstance(parent) -> clazz.cast(parent)
            clazz.isInstance(activity) -> clazz.cast(activity)
            else -> null
        }
    }

    /**
     * Same lookup as findCallbackHost, but with no match it throws ClassCastException. The message
     * names the parent fragment, or the activity when there is no parent.
     */
    @JvmStatic
    fun <T> requireCallbackHost(fragment: Fragment, clazz: Class<T>): T {
        val parent = fragment.parentFragment
        val activity = fragment.activity
        return when {
            clazz.isInstance(parent) -> clazz.cast(parent)!!
            clazz.isInstance(activity) -> clazz.cast(activity)!!
            else -> throw ClassCastException(
                "${(parent ?: activity)} must implement $clazz"
            )
        }
    }

    /**
     * The walk starts at the view's parent, so the view's own id never matches. It ends, returning
     * null, at the first parent that is not a View, such as the view root.
     */
    @JvmStatic
    fun findAncestorWithId(@IdRes id: Int, view: View): View? {
        var v: View? = view
        while (v?.parent is View) {
            v = v.parent as View
            if (v.id == id) {
                return v
            }
        }
        return null
    }

    /**
     * Reads the request code stored under the FragmentUtils key. Gives -1 when the fragment has no
     * arguments or the key is absent.
     */
    @JvmStatic
    fun getTargetRequestCode(fragment: Fragment): Int {
        return fragment.arguments?.getInt(
            "com.zennezo.utils.FragmentUtils.TARGET_REQUEST_CODE",
            -1
        ) ?: -1
    }

    @JvmStatic
    fun removeChar(sb: StringBuilder, ch: Char) {
        // Scans from the end, so deleting a character never shifts indexes that are still to be
        // visited. For example, "a-b-c" with '-' becomes "abc".
        var i = sb.length - 1
        while (i >= 0) {
            if (sb[i] == ch) {
                sb.delete(i, i + 1)
            }
            i--
        }
    }

    @JvmStatic
    fun getLocale(context: Context): Locale {
        // First entry of the configuration's locale list, which is the user's top preference.
        return context.resources.configuration.locales[0]
    }

    @JvmStatic
    fun getCountryCode(context: Context): String = getLocale(context).country

    /**
     * Exact, case-sensitive comparison against the top locale's country. With no codes passed, it
     * returns false.
     */
    @JvmStatic
    fun isLocaleIn(context: Context, vararg countryCodes: String): Boolean {
        val countryCode = getCountryCode(context)
        for (code in countryCodes) {
            if (code == countryCode) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun isUsOrCanada(context: Context): Boolean = isLocaleIn(context, "US", "CA")

    @JvmStatic
    fun isUnitedStates(context: Context): Boolean = isLocaleIn(context, "US")

    /**
     * Compares year and day-of-year in the calendar's own time zone, and equal millis
     * short-circuit. Otherwise the calendar is left set to millis2.
     */
    @JvmStatic
    fun isSameDay(cal: Calendar, millis1: Long, millis2: Long): Boolean {
        if (millis1 == millis2) {
            return true
        }
        cal.timeInMillis = millis1
        val y1: Int = cal.get(Calendar.YEAR)
        val d1: Int = cal.get(Calendar.DAY_OF_YEAR)
        cal.timeInMillis = millis2
        return y1 == cal.get(Calendar.YEAR) && d1 == cal.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * Counts calendar days between the two moments; negative when [millisFrom] is after [millisTo].
     */
    @JvmStatic
    fun countDaysBetween(cal: Calendar, millisFrom: Long, millisTo: Long): Int {
        var multiplier = 1
        var from = millisFrom
        var to = millisTo
        // The swap means the year loop only counts forward; multiplier restores the sign at the
        // end.
        if (from > to) {
            from = millisTo
            to = millisFrom
            multiplier = -1
        }
        cal.timeInMillis = from
        var fromY: Int = cal.get(Calendar.YEAR)
        val fromD: Int = cal.get(Calendar.DAY_OF_YEAR)
        cal.timeInMillis = to
        val toY: Int = cal.get(Calendar.YEAR)
        val toD: Int = cal.get(Calendar.DAY_OF_YEAR)
        var days = 0
        // Adds the full length of each year from fromY up to, but not including, toY, with leap
        // years counted through getActualMaximum. For example, from day 364 of a 365-day year to
        // day 2 of the next: days = 365, and the result is 365 + 2 - 364 = 3.
        while (fromY < toY) {
            // Setting YEAR leaves the other fields as they are, so getActualMaximum reads the
            // length of that year. The calendar keeps the last year set here.
            cal[Calendar.YEAR] = fromY
            days += cal.getActualMaximum(Calendar.DAY_OF_YEAR)
            fromY++
        }
        return ((days + toD) - fromD) * multiplier
    }

    @JvmStatic
    fun daysBetween(millisFrom: Long, millisTo: Long): Int {
        // A fresh Calendar in the default zone, so callers need not supply or share one.
        val calendar = Calendar.getInstance()
        return countDaysBetween(calendar, millisFrom, millisTo)
    }

    /**
     * Decodes with the named charset in 1024-char chunks until read returns -1. Closing the reader
     * in finally also closes the wrapped stream, including when a read throws.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readStream(stream: InputStream, charsetName: String): String {
        val inputStreamReader: Reader = InputStreamReader(stream, charsetName)
        val sb = StringBuilder(4096)
        try {
            val buf = CharArray(1024)
            while (true) {
                val len: Int = inputStreamReader.read(buf)
                if (len != -1) {
                    sb.append(buf, 0, len)
                } else {
                    break
                }
            }
        } finally {
            closeQuietly(inputStreamReader)
        }
        return sb.toString()
    }

    @JvmStatic
    fun closeQuietly(vararg closeables: Closeable?) {
        // Null entries are skipped and each close failure is swallowed, so every later closeable
        // still gets its close call.
        for (closeable in closeables) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (it: Exception) {
                }
            }
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun copyStreamToFile(stream: InputStream, toFile: File) {
        var inputStream: BufferedInputStream? = null
        var outputStream: BufferedOutputStream? = null
        try {
            // Creates any missing parent directories. toFile must have a parent path, or the !!
            // throws.
            toFile.parentFile!!.mkdirs()
            inputStream = BufferedInputStream(stream)
            outputStream = BufferedOutputStream(FileOutputStream(toFile))
            val data = ByteArray(1024)
            while (true) {
                val len: Int = inputStream.read(data)
                if (len == -1) {
                    break
                }
                outputStream.write(data, 0, len)
            }
        } catch (e: IOException) {
            // On an I/O failure, the partly written file is deleted before the exception is
            // rethrown, so no truncated copy is left behind.
            Log.e("com.zennezo.utils.j", "Unable to store file", e)
            toFile.delete()
            throw e
        } finally {
            // Closing the buffered output here writes its last buffered bytes to the file. The
            // caller's stream is also closed, through the BufferedInputStream that wraps it.
            closeQuietly(inputStream, outputStream)
        }
    }

    /**
     * Upper-cases the one character at pos with the default locale and keeps the rest. For
     * example, pos 0 of "hello" gives "Hello". A pos at or past the end returns the input
     * unchanged.
     */
    @JvmStatic
    fun capitalizeCharAt(pos: Int, input: String): String {
        val length = input.length
        if (pos >= length) {
            return input
        }
        val posNext = Math.min(pos + 1, length)
        return StringBuilder(length).apply {
            if (pos > 0) {
                append(input.substring(0, pos))
            }
            append(input.substring(pos, posNext).uppercase(Locale.getDefault()))
            if (posNext < length) {
                append(input.substring(posNext))
            }
        }.toString()
    }

    /**
     * Both offsets are added to today, so negative values reach back. For example, (-7, -1) gives
     * the first millisecond of the day seven days ago and the last millisecond of yesterday. The
     * second add moves by the difference, because the calendar already sits on the start day.
     */
    @JvmStatic
    fun getDayRangeMillis(minusDaysStart: Int, minusDaysEnd: Int): LongArray {
        return Calendar.getInstance().run {
            add(Calendar.DAY_OF_YEAR, minusDaysStart)
            set(Calendar.HOUR_OF_DAY, getMinimum(Calendar.HOUR_OF_DAY))
            set(Calendar.MINUTE, getMinimum(Calendar.MINUTE))
            set(Calendar.SECOND, getMinimum(Calendar.SECOND))
            set(Calendar.MILLISECOND, getMinimum(Calendar.MILLISECOND))
            val rangeStart: Long = timeInMillis
            add(Calendar.DAY_OF_YEAR, minusDaysEnd - minusDaysStart)
            set(Calendar.HOUR_OF_DAY, getMaximum(Calendar.HOUR_OF_DAY))
            set(Calendar.MINUTE, getMaximum(Calendar.MINUTE))
            set(Calendar.SECOND, getMaximum(Calendar.SECOND))
            set(Calendar.MILLISECOND, getMaximum(Calendar.MILLISECOND))
            longArrayOf(rangeStart, timeInMillis)
        }
    }

    @JvmStatic
    fun getAppVersionCode(context: Context): Int {
        val versionCode: Long = try {
            getPackageInfo(context.packageManager, context.packageName).longVersionCode
        } catch (ignored: PackageManager.NameNotFoundException) {
            return 0
        }
        // Keeps only the low 31 bits of the long version code, so the Int is never negative. A
        // missing package gives 0.
        return (versionCode and 0x7fffffffL).toInt()
    }

    /**
     * Loads the bitmap through the app's image loader. I/O errors, out-of-memory errors and null
     * pointers are logged and give null, as does an empty URL.
     */
    @JvmStatic
    fun decodeImage(context: Context, imageUrl: String?): Bitmap? {
        if (!TextUtils.isEmpty(imageUrl)) {
            try {
                val request = (ImageLoaderHolder.getImageLoader(context) as ImageLoaderImpl)
                    .loadUrl(imageUrl)
                return request.getBitmap()
            } catch (e: IOException) {
                Log.e("UIUtils", "Failed to decode image", e)
            } catch (e: OutOfMemoryError) {
                Log.e("UIUtils", "Failed to decode image", e)
            } catch (e: NullPointerException) {
                Log.e("UIUtils", "Failed to decode image", e)
            }
        }
        return null
    }

    @JvmStatic
    fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        if (drawable != null) {
            val bounds = drawable.copyBounds()
            // Uses the drawable's bounds when set, otherwise its intrinsic size. If either side is
            // not positive, null is returned, for example for a color drawable with no bounds,
            // whose intrinsic size is -1.
            val width = if (bounds.width() > 0) bounds.width() else drawable.intrinsicWidth
            val height = if (bounds.height() > 0) bounds.height() else drawable.intrinsicHeight
            if (width > 0 && height > 0) {
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                val outRect = Rect()
                val container = Rect(0, 0, bitmap.width, bitmap.height)
                val savedBounds = drawable.copyBounds()
                // Gravity.FILL stretches to the whole container, so outRect ends up covering the
                // full bitmap whatever sizes ContainerDrawable reports.
                Gravity.apply(
                    Gravity.FILL,
                    ContainerDrawable.getDrawableWidth(drawable),
                    ContainerDrawable.getDrawableHeight(drawable),
                    container,
                    outRect
                )
                drawable.bounds = outRect
                drawable.draw(canvas)
                // The original bounds are restored, so a drawable also used on screen keeps its
                // layout.
                drawable.bounds = savedBounds
                return bitmap
            }
        }
        return null
    }

    @JvmStatic
    fun fromHtml(source: String): Spanned {
        // Flag 0 is legacy mode. Html adds newlines after block elements, and trimSpanned removes
        // them along with any other outer whitespace.
        val html: Spanned = Html.fromHtml(source, 0)
        return trimSpanned(html)
    }

    /**
     * Scans from both ends at once, i from the start and j from the end, and stops once a first
     * and a last non-space character are both found. For example, "  ab " gives start 2 and end 4.
     * Text that is already trimmed is returned as is. All-whitespace text ends the loop with both
     * markers at -1 and gives an empty SpannableString. subSequence keeps the spans inside the
     * kept range.
     */
    @JvmStatic
    fun trimSpanned(text: Spanned): Spanned {
        if (TextUtils.isEmpty(text)) {
            return text
        }
        val length: Int = text.length
        var start = -1
        var end = -1
        var i = 0
        var j = length - 1
        while (i < length) {
            val s = text[i]
            if (start == -1 && !Character.isSpaceChar(s) && !Character.isWhitespace(s)) {
                start = i
            }
            val e = text[j]
            if (end == -1 && !Character.isSpaceChar(e) && !Character.isWhitespace(e)) {
                end = j + 1
            }
            if (start != -1 && end != -1) {
                break
            }
            i++
            j--
        }
        if (start == 0 && end == length) {
            return text
        }
        return if (start < 0 || end <= 0) {
            SpannableString("")
        } else {
            SpannableString(text.subSequence(start, end))
        }
    }

    /**
     * Drops every c at the end of builder, e.g. "a\n\n" with '\n' becomes "a".
     */
    @JvmStatic
    fun trimTrailing(builder: StringBuilder, c: Char) {
        var end = builder.length
        while (end > 0 && builder[end - 1] == c) {
            end--
        }
        // setLength truncates in place, so a builder made only of c becomes empty.
        builder.setLength(end)
    }

    /**
     * Uses the same <= ' ' rule as getTrimmedText but edits the builder itself, so the spans that
     * remain stay attached. The tail is deleted before the head because deleting the head first
     * would shift end.
     */
    @JvmStatic
    fun trimInPlace(builder: SpannableStringBuilder) {
        val length = builder.length
        var start = 0
        while (start < length && builder[start] <= ' ') {
            start++
        }
        var end = length
        while (start < end && builder[end - 1] <= ' ') {
            end--
        }
        if (end < length) {
            builder.delete(end, length)
        }
        if (start > 0) {
            builder.delete(0, start)
        }
    }

    /**
     * A null uri, a missing or empty parameter, or a value that is not a decimal Int all give -1.
     */
    @JvmStatic
    fun getQueryParamInt(uri: Uri?, name: String): Int {
        val input = uri?.getQueryParameter(name) ?: ""
        return if (TextUtils.isEmpty(input)) {
            -1
        } else {
            try {
                input.toInt()
            } catch (ex: Exception) {
                -1
            }
        }
    }

    /**
     * Resolves the default-category activity for the intent and returns it only if it is exported.
     * Gives null when nothing matches or the match is not exported. wrapWithChooser uses this to
     * choose between a direct launch and a chooser.
     */
    @JvmStatic
    fun resolveExportedActivity(intent: Intent, packageManager: PackageManager): ActivityInfo? {
        val ri = intent.resolveActivityInfo(packageManager, PackageManager.MATCH_DEFAULT_ONLY)
        if (ri == null || !ri.exported) {
            return null
        }

        return ri
    }

    @JvmStatic
    fun isTrackingAllowed(dnsNetworks: ArrayList<String>?): Boolean {
        // A null list allows tracking. Otherwise the "Do Not Track" entry must match exactly,
        // including case, to block it.
        return dnsNetworks == null || dnsNetworks.indexOf("Do Not Track") < 0
    }

    /**
     * indexes holds a start at 0 and an end at 1, as findTokenRange returns them. A start of -1
     * means not found and gives false. For example, {3, 7} with min 2 and max 5 is true, since 7 -
     * 3 = 4 lies within 2..5.
     */
    @JvmStatic
    fun isRangeWithin(min: Int, max: Int, indexes: IntArray): Boolean {
        val start = indexes[0]
        if (start > -1) {
            val l = indexes[1] - start
            if (l in min..max) {
                return true
            }
        }
        return false
    }

    /**
     * Resolves attr against the context's theme and defaults to black when it is unset. The
     * TypedArray is recycled in finally even if getColor throws.
     */
    @JvmStatic
    fun getThemeColor(attr: Int, context: Context): Int {
        val ta = context.theme.obtainStyledAttributes(intArrayOf(attr))
        return try {
            ta.getColor(0, Color.BLACK)
        } finally {
            ta.recycle()
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null itemId matches an item with a null id.
     * The first match wins.
     */
    @JvmStatic
    fun findNamedItem(section: Section, itemId: String?): Item? {
        for (item in section.items) {
            if (TextUtils.equals(item.id, itemId)) {
                return item
            }
        }
        return null
    }

    @JvmStatic
    fun isAutofillEnabled(context: Context): Boolean {
        // False when the service is absent, when autofill is unsupported, or when the user has
        // turned it off.
        val am = context.getSystemService(AutofillManager::class.java)
        return am != null && am.isAutofillSupported && am.isEnabled
    }

    /**
     * Only the night bits of uiMode are read; an undefined night mode counts as not dark.
     */
    @JvmStatic
    fun isDarkMode(context: Context) =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES

    @JvmStatic
    fun isItemAccessible(userFilterIds: IdSetFilter,
                         blockedFilterIds: MessageIdSetFilter,
                         message: Message2): Boolean {
        // True as soon as any one of three holds: the message is edited, its author is in
        // userFilterIds, or its id is in blockedFilterIds.
        return message.edited ||
                userFilterIds.containsItem((message.author)) ||
                blockedFilterIds.ids.contains(message.messageId)
    }

    @JvmStatic
    fun isPostAccessible(userFilterIds: IdSetFilter,
                         blockedFilterIds: MessageIdSetFilter,
                         topic: Topic2): Boolean {
        // Same three-way OR as isItemAccessible, applied to the topic's visible flag, content and
        // subtitle.
        return topic.visible ||
                userFilterIds.containsItem(topic.content) ||
                blockedFilterIds.ids.contains(topic.subtitle)
    }

    @JvmStatic
    fun containsLabel(topic: Topic2, tagLabel: String): Boolean {
        // Case-insensitive match on each tag's label. A topic with no tags returns false.
        for (tag in topic.tags) {
            if (tagLabel.equals(tag.label, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    /**
     * Results: -1 for hosts outside WTE_HOSTS or unrecognised paths; 0 for a bare forums path, or
     * the first WTE_HOSTS host with no path; 2 for forums/private/...; 1 for other forum paths and
     * for groups/m/.... For example, /forums/private/5 gives 2, /forums/abc gives 1, /groups gives
     * -1. Segment names are compared ignoring case.
     */
    @JvmStatic
    fun classifyWteUri(uri: Uri): Int {
        val host = uri.host
        if (!TextUtils.isEmpty(host)) {
            val lcHost = host!!.lowercase(Locale.US)
            // Only the first WTE_HOSTS host is singled out, because only it turns an empty path
            // into 0 below.
            val isCommunityHost = "community.zennezo.com" == lcHost
            if (!isCommunityHost &&
                !WTE_HOSTS.any { it.equals(host, ignoreCase = true) }) {
                return -1
            }
            val pathSegments = uri.pathSegments
            val count = pathSegments.size
            return if (count > 0) {
                val category = pathSegments[0]
                if ("forums".equals(category, ignoreCase = true)) {
                    if (count == 1) {
                        0
                    } else if ("private".equals(pathSegments[1], ignoreCase = true)) {
                        2
                    } else {
                        1
                    }
                } else if ("groups".equals(category, ignoreCase = true) &&
                    count > 1 &&
                    "m".equals(pathSegments[1], ignoreCase = true)) {
                    1
                } else {
                    -1
                }
            } else {
                if (isCommunityHost) {
                    0
                } else {
                    -1
                }
            }
        }
        return -1
    }

    @JvmStatic
    fun isWteHost(host: String?): Boolean = !TextUtils.isEmpty(host) &&
            TRUSTED_HOSTS.any { it.equals(host, ignoreCase = true) }

    @JvmStatic
    fun getDateFormatPattern(context: Context): String {
        // Only a US country gives the month-first pattern; Canada, unlike in isUsOrCanada, gets
        // day-first.
        val isDateMonthDay = isUnitedStates(context)
        return if (isDateMonthDay) {
            "MMMM d, yyyy"
        } else {
            "d MMMM, yyyy"
        }
    }

    @JvmStatic
    fun createGradientSpan(context: Context): GradientSpan {
        val colors = intArrayOf(
            ColorResources.getColor(context, R.color.plus_text_gradient_start),
            ColorResources.getColor(context, R.color.plus_text_gradient_center),
            ColorResources.getColor(context, R.color.plus_text_gradient_end)
        )
        // The gradient spans 100 dp converted for the current density; for example, at density 3
        // that is 300 px.
        val width = dpToPx(context, 100.0f)
        val gradientColors = GradientColors(colors, width)
        return GradientSpan(gradientColors)
    }

    @JvmStatic
    fun applyGradientText(textView: TextView) {
        // The gradient runs diagonally from the origin to (text width, text size), and its stops
        // are evenly spaced because positions is null. The width is measured from the text at call
        // time, so text set later keeps this shader. CLAMP repeats the end colors beyond the
        // gradient.
        val textWidth = textView.paint.measureText(textView.text.toString())
        val shader = LinearGradient(
            0f,
            0f,
            textWidth,
            textView.textSize,
            intArrayOf(
                ColorResources.getColor(textView.context, R.color.plus_text_gradient_start),
                ColorResources.getColor(textView.context, R.color.plus_text_gradient_center),
                ColorResources.getColor(textView.context, R.color.plus_text_gradient_end)
            ),
            null,
            Shader.TileMode.CLAMP
        )
        textView.paint.setShader(shader)
    }

    /**
     * Only SUCCESS counts; any other state, such as an update being required, reports unavailable.
     */
    @JvmStatic
    fun isGooglePlayServicesAvailable2(context: Context): Boolean =
        (GoogleApiAvailability
            .getInstance()
            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)

    /**
     * Maps each card through toViewModel, keeping the group's order.
     */
    @JvmStatic
    fun mapToViewModels(articles: ArticleGroup): ArrayList<ContentSource> =
            ArrayList<ContentSource>().apply {
                for (article in articles.items) {
                    add(toViewModel(article))
                }
            }

    /**
     * Builds the same list as mapToViewModels.
     */
    @JvmStatic
    fun toViewModels(articles: ArticleGroup): ArrayList<ContentSource> =
            ArrayList<ContentSource>().apply {
                for (article in articles.items) {
                    add(toViewModel(article))
                }
            }

    /**
     * Chooses the type from the prefix of the group's imageUrl: glossary gives 1, resource 2,
     * articlelist 3, retailercarousel 4, categories 5. The checks run in that order and are
     * case-sensitive, so "Glossary..." falls back to defaultType, as does a null or empty value.
     */
    @JvmStatic
    fun getContentType(articles: ArticleGroup, defaultType: Int): Int {
        val imageUrl = articles.imageUrl
        if (!imageUrl.isNullOrEmpty()) {
            if (imageUrl.startsWith("glossary")) {
                return 1
            }
            if (imageUrl.startsWith("resource")) {
                return 2
            }
            if (imageUrl.startsWith("articlelist")) {
                return 3
            }
            if (imageUrl.startsWith("retailercarousel")) {
                return 4
            }
            if (imageUrl.startsWith("categories")) {
                return 5
            }
        }
        return defaultType
    }

    /**
     * Copies title, subtitle and description into name, kind and url. It then adds one
     * ChildModeItem per card that has an imageUrl; cards without one are skipped.
     */
    @JvmStatic
    fun toArticleMetadata(articles: ArticleGroup): ArticleMetadata {
        val result = ArticleMetadata()
        val tags = result.tags
        result.name = articles.title
        result.kind = articles.subtitle
        result.url = articles.description
        for (card in articles.items) {
            if (!TextUtils.isEmpty(card.imageUrl)) {
                val title = card.title
                val imageUrl = card.imageUrl
                // Key like "Some_title": lower case, spaces to underscores, first letter upper case
                val key = if (TextUtils.isEmpty(title)) {
                    title
                } else {
                    // The empty check above keeps substring(0, 1) from failing. For example, "Baby
                    // Names" becomes "Baby_names".
                    val lower = title.lowercase(Locale.US).replace(' ', '_')
                    lower.substring(0, 1).uppercase(Locale.US) + lower.substring(1)
                }
                tags.add(ChildModeItem(title, imageUrl, key))
            }
        }
        return result
    }

    @JvmStatic
    fun toContentGroup(articles: ArticleGroup): ContentGroup {
        val group = ContentGroup()
        // stripHtmlImages renders any HTML to plain text, drops image placeholders and trims. The
        // same text is then reused as the subtitle, and the group's subtitle becomes the footer.
        group.title = stripHtmlImages(articles.title)
        group.subtitle = group.title
        group.footer = articles.subtitle
        for (card in articles.items) {
            // Each card becomes a fresh item with title, description, url and imageUrl copied one
            // to one, appended in card order.
            val item = ContentGroupItem()
            item.title = card.title
            item.description = card.description
            item.url = card.url
            item.imageUrl = card.imageUrl
            group.items.add(item)
        }
        return group
    }

    @JvmStatic
    fun toViewModel(articleCard: ArticleCard): ContentSource {
        val link = articleCard.link
        return ContentSource(1).apply {
            title = articleCard.title
            subtitle = articleCard.subtitle
            description = articleCard.description
            // The card keeps its article's link in imageUrl and its image in url (ContentJsonParser).
            // A card with no link of its own uses its link's url instead. name below always
            // takes the card's raw link.
            url = if (TextUtils.isEmpty(articleCard.imageUrl) && link != null) {
                link.url
            } else {
                articleCard.imageUrl
            }
            imageUrl = articleCard.url
            name = articleCard.imageUrl
            enabled = articleCard.enabled
            image = articleCard.image
            featured2 = articleCard.featured
            // isFeaturedEntry checks this exact value, so a card with a link is reported as
            // featured, and the two places must change together.
            position = if (link != null) {
                131073
            } else {
                0
            }
            this.link = link
            with(items) {
                // Replaces whatever items the model started with by the card's tags, keeping their
                // order.
                clear()
                addAll(articleCard.tags)
            }
        }
    }

    @JvmStatic
    fun isFeaturedEntry(entry: ContentEntry?): Boolean {
        // Null and non-ContentSource entries give false; only the position toViewModel sets for
        // linked cards counts.
        if (entry == null) {
            return false
        }
        return entry is ContentSource && entry.position == 131073
    }

    @JvmStatic
    fun addDaysToMillis(toAdd: Int, millis: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = millis
        // Adds calendar days in the default time zone rather than fixed 24-hour spans, so across a
        // daylight-saving change the result differs by 23 or 25 hours. A negative toAdd goes back.
        calendar.add(Calendar.DAY_OF_YEAR, toAdd)
        return calendar.timeInMillis
    }

    @JvmStatic
    fun extractFirstHttpUrl(source: CharSequence?): String? {
        // Works on a copy, so the caller's text keeps its spans. LinkSpans become URLSpans, plain
        // web addresses are linkified, then the spans are sorted with linkOrder. The loop returns
        // the URL of the last entry in that order that has an http or https scheme. Empty input,
        // no match, or any exception gives null, and an exception is logged.
        if (!TextUtils.isEmpty(source)) {
            try {
                val copy = SpannableStringBuilder(source)
                replaceLinkSpansWithUrl(copy)
                applyLinkify(copy, Linkify.WEB_URLS)
                val list = mutableListOf<UrlSpanInfo>().apply {
                    UrlSpanInfo.extractUrlSpans(copy, copy.length, false).let {
                        Collections.addAll(this, *it)
                    }
                }
                list.sortWith(linkOrder)
                for (i in list.indices.reversed()) {
                    val url = (list[i].span as URLSpan).url
                    val uri = when {
                        !TextUtils.isEmpty(url) -> Uri.parse(url)
                        else -> null
                    }
                    if (uri != null && ParcelWebUriUtils.hasScheme(uri, "https", "http")) {
                        return url
                    }
                }
            } catch (e: Exception) {
                CrashLog.logErrorWithCause("HtmlUtils", "Unable to extract link", e)
            }
        }
        return null
    }

    /**
     * A mask of 0 does nothing. Linkify.addLinks first strips every URLSpan already on src, which
     * is why both branches set spans back. When links are found, the spans read before the call
     * are merged with those Linkify added, sorted, and overlapping neighbours are thinned. The
     * non-inline entries are then set again at their recorded range and flags. When nothing is
     * found, the spans read before the call are restored unchanged.
     */
    @JvmStatic
    fun applyLinkify(src: SpannableStringBuilder, mask: Int) {
        if (mask != 0) {
            val inlineFilters = UrlSpanInfo.extractUrlSpans(src, src.length, false)
            val hasLinks = Linkify.addLinks(src, mask)
            if (hasLinks) {
                val toRemove = UrlSpanInfo.extractUrlSpans(src, src.length, true)
                mutableListOf<UrlSpanInfo>().apply {
                    addAll(inlineFilters)
                    addAll(toRemove)
                    sortWith(linkOrder)
                    // Where two neighbouring spans overlap, drop the one marked inline
                    var n = size - 1
                    var i = 0
                    while (i < n) {
                        val first = get(i)
                        val second = get(i + 1)
                        val firstStart = first.spanStart
                        val secondStart = second.spanStart
                        var toRemoveIndex = -1
                        // For example, first at 0 to 10 and second at 4 to 8 overlap. The inline
                        // one is removed and its span detached from src. If neither is inline,
                        // both stay and the scan moves on.
                        if (firstStart <= secondStart && first.spanEnd > secondStart) {
                            toRemoveIndex = when {
                                second.inline -> i + 1
                                else -> if (first.inline) i else -1
                            }
                        }
                        if (toRemoveIndex != -1) {
                            removeAt(toRemoveIndex).let {
                                src.removeSpan(it.span)
                            }
                            // The list shrank and i is not advanced, so the entry that slid into i
                            // + 1 is compared with the same first next.
                            n--
                        } else i++
                    }
                    forEach {
                        if (!it.inline) {
                            src.setSpan(it.span, it.spanStart, it.spanEnd, it.spanFlags)
                        }
                    }
                }
            } else {
                for (fi in inlineFilters) {
                    src.setSpan(fi.span, fi.spanStart, fi.spanEnd, fi.spanFlags)
                }
            }
        }
    }

    @JvmStatic
    fun replaceLinkSpansWithUrl(src: SpannableStringBuilder) {
        // Swaps each LinkSpan for a plain URLSpan with the same url, range and flags, so Linkify
        // and URLSpan lookups see it.
        val spans = src.getSpans(0, src.length, LinkSpan::class.java)
        val spansLength = spans.size
        for (i in 0 until spansLength) {
            val span = spans[i]
            val spanStart = src.getSpanStart(span)
            val spanEnd = src.getSpanEnd(span)
            val spanFlags = src.getSpanFlags(span)
            src.removeSpan(span)
            src.setSpan(URLSpan(span.url), spanStart, spanEnd, spanFlags)
        }
    }

    @JvmStatic
    fun applyLinkHandler(targetView: TextView, listener: ViewActionListener) {
        // Spannable text is changed in place. Other text is copied into a SpannableString and set
        // back only when it held URLSpans. LinkMovementMethod is installed only when at least one
        // span was replaced, so plain text keeps its normal touch handling.
        with(targetView.text) {
            if (this is Spannable) {
                if (replaceUrlSpans(this, listener)) {
                    targetView.movementMethod = LinkMovementMethod.getInstance()
                }
            } else {
                val str = SpannableString.valueOf(this)
                if (replaceUrlSpans(str, listener)) {
                    targetView.text = str
                    targetView.movementMethod = LinkMovementMethod.getInstance()
                }
            }
        }
    }

    @JvmStatic
    fun replaceUrlSpans(str: Spannable, listener: ViewActionListener): Boolean {
        // Reverse of replaceLinkSpansWithUrl: each URLSpan becomes a LinkSpan bound to listener at
        // the same range and flags. Returns whether any URLSpan was found.
        val spans = str.getSpans(0, str.length, URLSpan::class.java)
        val spansLength = spans.size
        for (i in 0 until spansLength) {
            val span = spans[i]
            val spanStart = str.getSpanStart(span)
            val spanEnd = str.getSpanEnd(span)
            val spanFlags = str.getSpanFlags(span)
            str.removeSpan(span)
            str.setSpan(
                LinkSpan(
                    span.url,
                    listener
                ), spanStart, spanEnd, spanFlags
            )
        }
        return spansLength != 0
    }

    /**
     * Renders the HTML, removes the characters covered by ImageSpans (Html puts one placeholder
     * character for each img tag), then trims and returns plain text. Null or empty input is
     * returned unchanged.
     */
    @JvmStatic
    fun stripHtmlImages(source: String?): String? {
        if (source.isNullOrEmpty()) {
            return source
        }
        val length = source.length
        val sb = StringBuilder(length)
        sb.append(source, 0, length)
        var result: Spanned = fromHtml(sb.toString())
        if (!TextUtils.isEmpty(result)) {
            result = SpannableStringBuilder(result).apply {
                val imageSpans = getSpans(0, this.length, ImageSpan::class.java)
                for (imageSpan in imageSpans) {
                    // Each span's range is read just before its text is cut, so it already
                    // reflects the shortening caused by earlier removals.
                    val start = getSpanStart(imageSpan)
                    val end = getSpanEnd(imageSpan)
                    removeSpan(imageSpan)
                    replace(start, end, "")
                }
            }
        }
        return trimSpanned(result).toString()
    }

    @JvmStatic
    fun hashString(s: String): String = java.lang.String.format(
        Locale.US, "%08x%08x",
        s.hashCode(),
        s.length
    )

    @JvmStatic
    fun buildStaticLayout(source: CharSequence, textPaint: TextPaint, width: Int): StaticLayout =
        StaticLayout.Builder
            .obtain(source, 0, source.length, textPaint, width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(0f, 1f)
            .setIncludePad(false)
            .build()

    @JvmStatic
    fun setSecureFlag(activity: FragmentActivity?, isSecure: Boolean) {
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays. A null
        // activity, or one without a window, is ignored.
        val window = activity?.window
        if (window != null) {
            if (isSecure) {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE
                )
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
    }

    @JvmStatic
    fun formatCount(res: Resources, count: Int): String {
        // Integer division truncates. For example, 2500000 gives the millions format with 2, 15999
        // the thousands format with 15, and 999 or any negative count prints as is.
        val millions = count / 1000000
        val thousands = count / 1000
        return if (millions > 0) {
            res.getString(COUNT_FORMAT_IDS[0], millions)
        } else if (thousands > 0) {
            res.getString(COUNT_FORMAT_IDS[1], thousands)
        } else {
            count.toString()
        }
    }

    @JvmStatic
    fun recordLaunchCount(token: Int, context: Context) {
        // Counts a launch only when the consumed flag exists and is false. A missing flag defaults
        // to true and counts nothing. The flag is then set to true, so repeated calls add at most
        // one until it is reset to false. A positive token gives per-token keys built by
        // MappingUtils; zero or negative uses the shared keys. apply() writes in the background.
        val pref = PreferencesAccess.getPreferences(context)
        val keyConsumed = if (token > 0) {
            MappingUtils.concatIntAndString(token, "cpm_is_launch_consumed_")
        } else {
            "cpm_is_launch_consumed"
        }
        if (!pref.getBoolean(keyConsumed, true)) {
            val keyLaunches = if (token > 0) {
                MappingUtils.concatIntAndString(token, "cpm_app_launches_")
            } else {
                "cpm_app_launches"
            }
            val count = pref.getInt(keyLaunches, 0)
            pref
                .edit()
                .putInt(keyLaunches, count + 1)
                .putBoolean(keyConsumed, true)
                .apply()
        }
    }

    @JvmStatic
    fun requirePositiveSize(lp: ViewGroup.LayoutParams?) {
        // Passes when width or height is positive. MATCH_PARENT and WRAP_CONTENT are negative, so
        // they do not count. A null lp throws at the !!.
        if (lp!!.width > 0 || lp.height > 0) {
            return
        }
        throw IllegalArgumentException("View must have at least one positive dimension")
    }

    @JvmStatic
    fun hasNoUriGrants(intent: Intent): Boolean =
            (intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0 &&
                    (intent.flags and Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == 0

    @JvmStatic
    fun dpToPx(context: Context, dps: Float): Int =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dps,
            context.resources.displayMetrics
        ).toInt()

    @JvmStatic
    fun getFractionOrDimensionPixels(res: Resources, @DimenRes id: Int): Int {
        // A fraction is taken of the screen width for both base and parent base, so 50% gives half
        // the display width in pixels. A dimension converts through the display metrics. Any other
        // type, such as an integer, gives 0.
        val value = TypedValue()
        res.getValue(id, value, true)
        return when {
            value.type == TypedValue.TYPE_FRACTION -> {
                val dim = res.displayMetrics.widthPixels.toFloat()
                value.getFraction(dim, dim).toInt()
            }
            value.type == TypedValue.TYPE_DIMENSION -> {
                value.getDimension(res.displayMetrics).toInt()
            }
            else -> 0
        }
    }

    @JvmStatic
    fun setToStartOfDay(c: Calendar) {
        // getMinimum makes the time midnight (0:00:00.000) of the calendar's current day.
        c.set(Calendar.HOUR_OF_DAY, c.getMinimum(Calendar.HOUR_OF_DAY))
        c.set(Calendar.MINUTE, c.getMinimum(Calendar.MINUTE))
        c.set(Calendar.SECOND, c.getMinimum(Calendar.SECOND))
        c.set(Calendar.MILLISECOND, c.getMinimum(Calendar.MILLISECOND))
    }

    @JvmStatic
    fun setToEndOfDay(c: Calendar) {
        // getActualMaximum makes the time 23:59:59.999 of the calendar's current day.
        c.set(Calendar.HOUR_OF_DAY, c.getActualMaximum(Calendar.HOUR_OF_DAY))
        c.set(Calendar.MINUTE, c.getActualMaximum(Calendar.MINUTE))
        c.set(Calendar.SECOND, c.getActualMaximum(Calendar.SECOND))
        c.set(Calendar.MILLISECOND, c.getActualMaximum(Calendar.MILLISECOND))
    }

    @JvmStatic
    fun getRelativeHitRect(view: View, ancestor: View?, outRect: Rect) {
        // getHitRect is in the parent's coordinates, and each ancestor below ancestor adds its
        // left and top, so the result becomes relative to ancestor. With a null ancestor, or when
        // ancestor is the direct parent, the rect stays in parent coordinates. Scroll offsets are
        // not applied. If ancestor is not above view, the offsets run up to the root.
        view.getHitRect(outRect)
        var parent = view.parent as? View
        if (ancestor == null || parent === ancestor) {
            return
        }
        while (parent != null && parent !== ancestor) {
            outRect.offset(parent.left, parent.top)
            parent = parent.parent as? View
        }
    }

    @JvmStatic
    fun toBundle(map: HashMap<*, *>): Bundle {
        // Each key and value is cast to String, so other types throw ClassCastException; nulls
        // pass through.
        val bundle = Bundle(map.size)
        for ((key, value) in map) {
            bundle.putString(key as String?, value as String?)
        }
        return bundle
    }

    @JvmStatic
    fun getCyclicIndex(position: Int, count: Int): Int {
        // Shifts position down by one, takes the remainder by count and turns a negative remainder
        // positive. For example, position 5 with count 3 gives 1, and position 0 gives 1. A count
        // of 0 throws ArithmeticException.
        val remainder = (position - 1) % count
        return if (remainder < 0) -remainder else remainder
    }

    /**
     * Absolute tolerance of 0.0001, whatever the size of the values.
     */
    @JvmStatic
    fun isNearlyEqual(a: Double, b: Double): Boolean = Math.abs(a - b) <= 0.0001

    @JvmStatic
    fun isNearlyEqualFloat(a: Float, b: Float): Boolean = Math.abs(a - b) <= 0.0001f

    @JvmStatic
    fun parseDateOrMin(tag: String?, sdf: SimpleDateFormat, dateString: String?): Long =
        try {
            // A ParseException is logged and yields Long.MIN_VALUE, which marks a date that could
            // not be parsed.
            sdf.parse(dateString)!!.time
        } catch (e: ParseException) {
            CrashLog.logErrorWithCause(tag, "Unable to parse date: $dateString", e)
            Long.MIN_VALUE
        }

    /**
     * A trailing 'Z' is rewritten to +0000, so a pattern with a numeric zone can read UTC; for
     * example, "...T10:00:00Z" becomes "...T10:00:00+0000". An empty src throws
     * StringIndexOutOfBoundsException.
     */
    @JvmStatic
    fun parseIsoDate(tag: String?, dateFormat: SimpleDateFormat, src: String): Long =
        parseDateOrMin(
            tag,
            dateFormat,
            if (src[src.length - 1] == 'Z') "${src.substring(0, src.length - 1)}+0000" else src
        )

    @JvmStatic
    fun normalizeDigits(input: String): String {
        // Maps any Unicode decimal digit, such as Arabic-Indic digits, to its ASCII equivalent and
        // keeps other characters. For example, "٣4" becomes "34".
        val result = CharArray(input.length)
        input.forEachIndexed { i, c ->
            result[i] = if (Character.isDigit(c)) {
                Character.forDigit(Character.getNumericValue(c), 10)
            } else {
                c
            }
        }
        return String(result)
    }

    /**
     * Finds the last [token] in the range and the run of matching characters right after it.
     * Returns the start and end of that run, or {-1, -1}.
     */
    @JvmStatic
    fun findTokenRange(
        text: String,
        token: String,
        rangeStart: Int,
        rangeEnd: Int,
        sink: e_2
    ): IntArray {
        // lastIndexOf searches backwards from rangeEnd, so the token may start at rangeEnd itself.
        // It must also start at or after rangeStart.
        val tokenStart = text.lastIndexOf(token, rangeEnd)
        val sourceLength = text.length
        if (tokenStart > -1 && tokenStart >= rangeStart) {
            val end = tokenStart + token.length
            // The token must end before rangeEnd, but the run after it is scanned to the end of
            // the text, not to rangeEnd. For example, "id=42;" with token "id=" and range 0..6
            // gives {3, 5}, and "id=;" gives the empty run {3, 3}.
            if (end < rangeEnd) {
                var tokenEnd: Int
                if (end < sourceLength) {
                    tokenEnd = sourceLength
                    for (i in end until sourceLength) {
                        val c = text[i]
                        // sink.a chooses the test: 19 accepts letters, and any other value accepts
                        // digits.
                        if (!when (sink.a) {
                            19 -> Character.isAlphabetic(c.code)
                            else -> Character.isDigit(c)
                        }
                        ) {
                            tokenEnd = i
                            break
                        }
                    }
                } else {
                    tokenEnd = -1
                }
                // A run that reaches the end of the text keeps tokenEnd at sourceLength.
                if (tokenEnd > -1) {
                    return intArrayOf(end, tokenEnd)
                }
            }
        }
        return intArrayOf(-1, -1)
    }

    @JvmStatic
    fun findAncestorSearchPadding(view: SearchView) {
        // Delegates to removeSearchViewStartPadding.
        removeSearchViewStartPadding(view)
    }

    @JvmStatic
    fun removeSearchViewStartPadding(view: SearchView) {
        // Zeroes the start padding of the query text and the start margin of the edit frame,
        // keeping the other paddings and margins.
        val editFrame = view.findViewById<View>(R.id.search_src_text)
        editFrame.setPaddingRelative(0, editFrame.paddingTop, editFrame.paddingEnd, editFrame.paddingBottom)
        val layoutParams = view.findViewById<View>(R.id.search_edit_frame).layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.marginStart = 0
        }
    }

    @JvmStatic
    fun getFileExtension(url: String?): String? =
        if (TextUtils.isEmpty(url)) {
            null
        } else {
            // Returns the text after the last dot, or null when there is no dot or the dot is
            // last. The whole string is searched, so a dot earlier in a path counts; for example,
            // "a.b/c" gives "b/c".
            val pt = url!!.lastIndexOf('.')
            if (pt > -1 && pt + 1 < url.length) url.substring(pt + 1) else null
        }

    @JvmStatic
    fun concatBytes(vararg arrays: ByteArray): ByteArray {
        // Allocates once for the summed length, then copies each array in argument order.
        val buffer = ByteArray(arrays.sumOf { arr: ByteArray -> arr.size })
        var dstPos = 0
        for (arr in arrays) {
            System.arraycopy(arr, 0, buffer, dstPos, arr.size)
            dstPos += arr.size
        }
        return buffer
    }

    @JvmStatic
    fun wrapWithChooser(context: Context, intent: Intent): Intent {
        val packageManager = context.packageManager
        // Launches directly when an exported default activity resolves; otherwise wraps the intent
        // in a chooser titled text_choose_app.
        return if (resolveExportedActivity(intent, packageManager) != null) {
            intent
        } else Intent.createChooser(intent, context.getString(R.string.text_choose_app))
    }

    @JvmStatic
    fun getSerializableCompat(bundle: Bundle, key: String): Serializable? =
        if (FeatureFlags.isApi33Plus) {
            SdkCompat.getSerializable(bundle, key)
        } else {
            @Suppress("DEPRECATION")
            bundle.getSerializable(key)
        }

    @JvmStatic
    fun getParcelableNested(bundle: Bundle?, key: String, clazz: Class<*>): Parcelable? {
        // Reads the layout that putParcelableNested writes: a one-entry Bundle stored under key,
        // whose only entry also uses key. Gives null when either bundle level is missing.
        val nested = bundle?.getBundle(key) ?: return null
        return BundleHelper.getParcelable(nested, key, clazz) as Parcelable?
    }

    @JvmStatic
    fun Bundle.putParcelableNested(key: String, value: Parcelable?) {
        // Stores value in a new one-entry Bundle under the same key, the layout that
        // getParcelableNested expects.
        Bundle(1).also {
            it.putParcelable(key, value)
            putBundle(key, it)
        }
    }

    @JvmStatic
    fun getParcelableArraySafe(bundle: Bundle?, key: String, clazz: Class<*>): Array<Parcelable>? {
        bundle ?: return null

        // On API 34 and newer, reads through ParcelableCompat; earlier, uses the deprecated
        // untyped getter.
        var array: Array<Parcelable>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            @Suppress("UNCHECKED_CAST")
            ParcelableCompat.getParcelableArray(bundle, key) as Array<Parcelable>?
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelableArray(key)
        }

        // clazz is an array class such as Array<Uri>. When the array read is of another runtime
        // type, such as Parcelable[], it is copied into an array of clazz's type so callers can
        // cast it. An element of a different class throws ArrayStoreException.
        if (array != null && !clazz.isAssignableFrom(array.javaClass)) {
            @Suppress("UNCHECKED_CAST")
            array = Arrays.copyOf(array, array.size, clazz as Class<out Array<Parcelable>>)
        }

        return array
    }

    @JvmStatic
    fun getUriArray(bundle: Bundle?, key: String): Array<Uri>? =
        @Suppress("UNCHECKED_CAST")
        (getParcelableArraySafe(bundle, key, Array<Uri>::class.java) as Array<Uri>?)

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> getParcelableArrayListCompat(bundle: Bundle, key: String, clazz: Class<T>): ArrayList<T>? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ParcelableCompat.getParcelableArrayList(bundle, key, clazz) as ArrayList<T>?
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelableArrayList<Parcelable>(key) as ArrayList<T>?
        }

    @JvmStatic
    fun <T : Parcelable> getParcelableExtraCompat(intent: Intent, key: String, clazz: Class<T>): T? {
        // Before API 34, an extra that is not a clazz instance becomes null, and clazz.cast(null)
        // returns null. A missing extra gives null too.
        val value: Any? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ParcelableCompat.getParcelableExtra(intent, key, clazz)
        } else {
            @Suppress("DEPRECATION")
            val extra = intent.getParcelableExtra<Parcelable>(key)
            if (clazz.isInstance(extra)) extra else null
        }
        return clazz.cast(value)
    }

    @JvmStatic
    fun getSparseParcelableArrayCompat(bundle: Bundle, key: String, clazz: Class<*>): SparseArray<*>? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ParcelableCompat.getSparseParcelableArray(bundle, key, clazz)
        } else {
            @Suppress("DEPRECATION")
            bundle.getSparseParcelableArray<Parcelable>(key)
        }

    @JvmStatic
    fun getTrimmedInput(layout: TextInputLayout): String =
            layout.editText!!.text.toString().trim { it <= ' ' }

    @JvmStatic
    fun clickErrorAction(layout: TextInputLayout?) {
        if (layout != null) {
            // Finds views under the layout whose content description contains the
            // common_err_action text, and clicks only when exactly one matches. None or several
            // matches do nothing.
            val searchString = layout.resources.getString(R.string.common_err_action)
            val views = arrayListOf<View>()
            layout.findViewsWithText(views, searchString, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
            if (views.size == 1) {
                views[0].performClick()
            }
        }
    }

    @JvmStatic
    fun configureEmbedWebView(view: WebView) {
        with(view) {
            // The two shared setups run first, so the four settings below override anything they
            // set. With multiple windows on, new windows go to the WebChromeClient's
            // onCreateWindow, and media can start without a tap.
            EmbedWebViewUtils.configureWebView(this)
            ParcelWebUriUtils.configureWebView(this)
            with(settings) {
                setSupportZoom(false)
                setSupportMultipleWindows(true)
                useWideViewPort = false
                mediaPlaybackRequiresUserGesture = false
            }
        }
    }

    @JvmStatic
    fun parseJwtToken(token: String?): AuthToken? {
        if (!TextUtils.isEmpty(token)) {
            // A token must split into exactly three dot-separated parts; otherwise, as with an
            // empty token, the result is null.
            val parts = token!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (parts.size == 3) {
                // Only the middle part is decoded. Base64url's '-' and '_' are mapped back to '+'
                // and '/' for the default decoder, which accepts missing padding. Malformed base64
                // throws IllegalArgumentException, which is not caught here.
                val payload = String(Base64.decode(parts[1].replace('-', '+').replace('_', '/'), 0))
                try {
                    // Any missing or mistyped claim throws JSONException, which is logged and
                    // gives null. exp is in seconds and is stored as millis; for example, 1000
                    // becomes 1000000.
                    val obj = JSONObject(payload)
                    val authToken = AuthToken(token)
                    authToken.clientId = obj.getString("ClientId")
                    authToken.expires = TimeUnit.SECONDS.toMillis(obj.getLong("exp"))
                    authToken.id = obj.getString("Id")
                    authToken.wteId = obj.getLong("WteId")
                    authToken.email = obj.getString("Email")
                    return authToken
                } catch (e: JSONException) {
                    Log.e("KeyUtils", "cannot parse token JSON", e)
                    return null
                }
            }
        }
        return null
    }
}
