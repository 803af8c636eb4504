package app.consent2

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.webkit.ValueCallback
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import app.loaders.ResolvingLoader
import app.taskloader.Loader
import com.lansano.otpublishers.headless.gcm.consent.OTGCMConsentStatus
import com.zennezo.utils.FileChooserHandler
import com.zennezo.utils.FileChooserParams
import loader2.LoaderCallbacks

/**
 * One holder for several small jobs; the constructor used decides what the four slots mean.
 * - Four values (ErrorViewController): a player error: holder the title, host the detail, store the
 *   action (a TextFormatter, or null for none), source the button label (null for the default).
 * - No values (RecapParcelCreator's ad settings): holder start-on, host frequency, store time
 *   between ads, source start-on-seek, read by AdSettings.
 * - Context and anchor (the journal and feeding history date menus): a popup menu; holder the menu,
 *   host the anchor, store the popup helper, source the menu-item click listener, set by the caller.
 * - No values (NativeArticleFragment2's skin tone tooltip): preferences, inflater, text and
 *   preferenceKey, set by the caller.
 * - Five values (FileChooserHandler): the loader callbacks that resolve a chosen file's uri; holder
 *   the handler, host the chooser params, store the uri, source the page's file callback.
 * - No values (CmpDataManager's Google consent mode): src/dst the analytics class and instance,
 *   consentTypeSrc/consentStatusSrc its consent type and status classes, for mapConsentStatuses.
 */
class IabConsentParser : LoaderCallbacks {
    @JvmField
    var holder: Any? = null

    @JvmField
    var host: Any? = null

    @JvmField
    var store: Any? = null

    @JvmField
    var source: Any? = null

    // The tooltip's fields: where "shown once" is kept, how the tooltip is inflated, its text and
    // the preference key of its "still to show" flag.
    @JvmField
    var preferences: Any? = null

    @JvmField
    var inflater: Any? = null

    @JvmField
    var text: Any? = null

    @JvmField
    var preferenceKey: Any? = null

    // Google consent mode: the analytics class, its instance, and its consent type and status
    // classes, whose static fields mapConsentStatuses looks up by name.
    @JvmField
    var src: Class<*>? = null

    @JvmField
    var dst: Any? = null

    @JvmField
    var consentTypeSrc: Class<*>? = null

    @JvmField
    var consentStatusSrc: Class<*>? = null

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?) {
        holder = first
        host = second
        store = third
        source = fourth
    }

    /**
     * The popup shows under the anchor's end edge. A menu item click goes to the listener in
     * source at click time, so a listener set after construction is the one called.
     */
    constructor(context: Context, anchor: View) {
        host = anchor
        val menu = MenuBuilder(context)
        holder = menu
        menu.setCallback(object : MenuBuilder.Callback {
            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                val listener = source as PopupMenu.OnMenuItemClickListener? ?: return false
                return listener.onMenuItemClick(item)
            }

            override fun onMenuModeChange(menu: MenuBuilder) {}
        })
        // 2130969787 is the popup menu style attribute the helper is built with.
        val popupHelper = MenuPopupHelper(context, menu, anchor, false, 2130969787)
        store = popupHelper
        popupHelper.gravity = Gravity.END
    }

    constructor()

    /** The flag only selects this overload (the file chooser's uri loader callbacks). */
    @Suppress("UNUSED_PARAMETER")
    constructor(handler: FileChooserHandler, params: FileChooserParams?, uri: Uri?, callback: ValueCallback<*>?,
                flag: Boolean) {
        holder = handler
        host = params
        store = uri
        source = callback
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<*> {
        val handler = holder as FileChooserHandler
        return ResolvingLoader(handler.host.getContext(), host as FileChooserParams?, store as Uri?)
    }

    /**
     * The loader is destroyed and the request state cleared before the value is delivered. The
     * callback receives null when no Uri was resolved.
     */
    override fun onLoadFinished(loader: Loader<Any?>, data: Any?) {
        val uri = data as Uri?
        val handler = holder as FileChooserHandler
        handler.host.getLoaderManager().destroyLoader(loader.id)
        handler.cancelRequest(false)
        @Suppress("UNCHECKED_CAST")
        (source as ValueCallback<Uri?>).onReceiveValue(uri)
    }

    override fun onLoaderReset(loader: Loader<Any?>) {}

    /**
     * Maps consent types to their values in the status and type classes, looked up by field name.
     * GRANTED and DENIED are read reflectively as static fields of consentStatusSrc, and each map
     * key names a static field of consentTypeSrc. A key with no matching field throws
     * NoSuchFieldException. Any status other than GRANTED, including null, maps to the DENIED
     * value. Example: {"ANALYTICS_STORAGE": GRANTED} becomes {Type.ANALYTICS_STORAGE: Status.GRANTED}.
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun mapConsentStatuses(map: Map<*, *>): HashMap<Any?, Any?> {
        val result = HashMap<Any?, Any?>()
        val statusClass = consentStatusSrc
        val granted: Any? = statusClass?.getDeclaredField("GRANTED")?.get(null)
        val denied: Any? = statusClass?.getDeclaredField("DENIED")?.get(null)
        for (entry in map.entries) {
            val key = entry.key as String?
            val status = entry.value as OTGCMConsentStatus?
            val type: Any? = consentTypeSrc?.getDeclaredField(key)?.get(null)
            result[type] = if (status == OTGCMConsentStatus.GRANTED) granted else denied
        }
        return result
    }

    /** The popup menu's items (the context-and-anchor constructor). */
    val menu: MenuBuilder
        get() = holder as MenuBuilder
}
