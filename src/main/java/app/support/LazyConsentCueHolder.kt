/*
 * Holds five untyped slots (source, config, listener, items, cache) whose meaning depends on which
 * constructor filled them. The roles are offer custom-field list arguments read back through
 * componentN, playlist "next up" settings through typed properties, a message-tree node, a
 * skin-tone grid that loads the chosen tone's thumbnail, and a consent callback driving a submit
 * button. Every accessor casts a slot, so reading a holder through another role's accessors throws
 * a cast exception.
 */
package app.support

import android.view.LayoutInflater
import app.feed.ui.CallbackRef
import app.offers.CustomFieldsState
import com.zennezo.utils.MiscHelpers
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.DisclosureAdapter
import app.adapter2.OnItemActionListener
import app.consent4.ConsentConfig
import app.consent4.ConsentViewController
import app.consent4.TaskCallback
import app.delegate2.Delegate
import app.dialog2.AutoFitGridLayoutManager
import app.feed.model.Message2
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import app.skintone.picker.SkinToneItem
import app.skintone.picker.TonePicker
import com.zennezo.R
import com.zennezo.ui.fragment.discussion.MessageRange
import com.zennezo.ui.survey.ViewClickDispatcher
import com.zennezo.utils.CommonUtils

class LazyConsentCueHolder : TaskCallback {

    /**
     * Public to Java callers as plain fields; the applyFilter path reads cache as a TonePicker
     * that no constructor here sets, so it must be assigned directly.
     */
    @JvmField
    var source: Any? = null
    @JvmField
    var config: Any? = null
    @JvmField
    var listener: Any? = null
    @JvmField
    var items: Any? = null
    @JvmField
    var cache: Any? = null

    /**
     * The offer card's custom-field list arguments, kept until the card's first bind builds the
     * list's adapter from them; read back in this order by destructuring.
     */
    internal constructor(inflater: LayoutInflater,
                         validator: MiscHelpers,
                         state: CustomFieldsState,
                         onDisplayDatePicker: CallbackRef,
                         onTrackClientDataEntered: app.feed.ui.ViewClickDispatcher) {
        source = inflater
        config = validator
        listener = state
        items = onDisplayDatePicker
        cache = onTrackClientDataEntered
    }

    /**
     * Casts to non-null types, so each call throws if its slot is null or holds another type, as
     * it does for holders from the other constructors.
     */
    internal operator fun component1() = source as LayoutInflater

    internal operator fun component2() = config as MiscHelpers

    internal operator fun component3() = listener as CustomFieldsState

    internal operator fun component4() = items as CallbackRef

    internal operator fun component5() = cache as app.feed.ui.ViewClickDispatcher

    /**
     * Mode 13 starts a playlist item's "next up" settings with the default autoplay message; mode
     * 15 (ConsentCallbacks) holds an empty map in config.
     */
    constructor(mode: Int) {
        // Any other mode leaves all five slots null.
        when (mode) {
            13 -> cache = "Next Up in xx"
            15 -> {
                config = HashMap<Any?, Any?>()
            }
        }
    }

    // Mode 13 builds a playlist item's "next up" settings (AppUiHelper.parsePlaylistItem): source
    // holds the file, config the oncomplete action, listener the onclick action, items the
    // autoplay timer and cache the autoplay message.
    var file: String?
        get() = source as String?
        set(value) { source = value }
    var onComplete: String?
        get() = config as String?
        set(value) { config = value }
    var onClick: String?
        get() = listener as String?
        set(value) { listener = value }
    var autoplayTimer: Int?
        get() = items as Int?
        set(value) { items = value }
    var autoplayMessage: String?
        get() = cache as String?
        set(value) { cache = value }

    /**
     * Stores parent, message and range, then links the node. With no parent, items and cache stay
     * null. When the parent is a root, items is this node and cache null. When the parent itself
     * has a parent, items is the parent and cache is this node.
     */
    constructor(parent: LazyConsentCueHolder?, message: Message2?, range: MessageRange?) {
        source = parent
        config = message
        listener = range
        if (parent != null) {
            // the parent must carry a message
            parent.config as Message2
            // The parent's source must be another holder or null, or this cast throws.
            val grandParent = parent.source as LazyConsentCueHolder?
            items = if (grandParent == null) this else parent
            cache = if (grandParent != null) this else null
        } else {
            cache = null
            items = null
        }
    }

    constructor(context: Context,
                imageLoader: ImageLoader?,
                imageView: ImageView?,
                view: RecyclerView,
                spanCount: Int,
                itemListener: OnItemActionListener?) {
        val delegate = Delegate(this, 24)
        source = imageLoader;
        listener = imageView;
        // The item listener sits in config, the image loader in source and the thumbnail view in
        // listener, which loadImage later reads back.
        config = itemListener;
        val adapter = DisclosureAdapter(context, delegate);
        items = adapter;
        // The skin-tone width dimension is passed with spanCount to the grid layout manager.
        val dimensionPixelSize = context.resources.getDimensionPixelSize(R.dimen.ma_skin_tone_width);
        view.layoutManager = AutoFitGridLayoutManager(spanCount, dimensionPixelSize, 0);
        view.adapter = adapter;
    }

    constructor()

    override fun onTaskResult(controller: ConsentViewController, consentConfig: ConsentConfig?) {
        // Dispatcher may be null; source must hold a Button, or this cast throws.
        val clickListener = cache as ViewClickDispatcher?;
        val button = source as Button;
        // The listener is set before branching, so it applies whether the button ends up shown or
        // hidden.
        button.setOnClickListener(clickListener);
        if (consentConfig != null) {
            button.visibility = View.VISIBLE;
            val action = consentConfig.submitButton;
            button.text = action.text;
            items = action;
        } else {
            // INVISIBLE keeps the button's layout space. Clearing items drops the submit action
            // saved by an earlier result.
            button.visibility = View.INVISIBLE;
            items = null;
        }
    }

    fun loadImage(url: String?) {
        val imageView = listener as ImageView
        val layoutParams = imageView.layoutParams
        CommonUtils.requirePositiveSize(layoutParams)
        // Needs the concrete ImageLoaderImpl; an ImageLoader of another type passed to the grid
        // constructor makes this cast throw.
        val request = (source as ImageLoaderImpl).loadUrl(url);
        // Sized to the view's layout-param width and height; the placeholder serves both while
        // loading and on error.
        request.resize(layoutParams.width, layoutParams.height);
        request.placeholder(R.drawable.ahd_placeholder);
        request.error(R.drawable.ahd_placeholder);
        request.into(imageView);
    }

    fun applyFilter() {
        // Does nothing until cache holds a TonePicker.
        if ((cache as TonePicker?) != null) {
            val adapter = items as DisclosureAdapter
            var selected = adapter.extra as String?
            if ("" == selected) {
                selected = (cache as TonePicker).defaultToneId
                if (adapter.extra != selected) {
                    adapter.extra = selected
                    adapter.notifyDataSetChanged()
                }
            }
            // Loads only the first tone whose id matches. If the selection is null or matches no
            // tone, no image is loaded.
            for (tone in (cache as TonePicker).tones) {
                val skin = tone
                if (skin.id.equals(selected)) {
                    loadImage(skin.thumbnailUrl)
                    return
                }
            }
        }
    }
}
