package app.support

import android.view.LayoutInflater
import app.feed.ui.CallbackRef
import app.offers.CustomFieldsState
import com.zennezo.utils.MiscHelpers
import android.content.Context
import android.graphics.BitmapFactory
import android.text.SpannableStringBuilder
import android.util.Base64
import android.util.Pair
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.DisclosureAdapter
import app.adapter2.OnItemActionListener
import app.bundle.Cue
import app.bundle.MutableCue
import app.community.GradientColorParser
import app.consent.ServiceClient
import app.consent4.ConsentConfig
import app.consent4.ConsentViewController
import app.consent4.TaskCallback
import app.converter.BodyConverterFactory
import app.delegate.DelegatingListener
import app.delegate2.Delegate
import app.dialog2.AutoFitGridLayoutManager
import app.feed.model.Message2
import app.http.CacheControl
import app.http.HttpUrl
import app.http.UrlBuilder
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import app.listener.PrimaryListener
import app.listener.SecondaryListener
import app.media.ItemHolder
import app.network2.SortedArrayUtils
import app.rest.BuiltInAdapter
import app.rest.BuiltInConverters
import app.rest.CallAdapter
import app.rest.CallbackExecutorProvider
import app.rest.ConverterFactory
import app.rest.ExecutorCallAdapter
import app.skintone.picker.SkinToneItem
import app.skintone.picker.TonePicker
import app.subtitle.CueParser
import app.subtitle.CueStyle
import app.subtitle.SpanMarker
import app.viewmodel.CreationExtras
import com.lansano.otpublishers.headless.Internal.Network.f_2
import com.lansano.otpublishers.headless.UI.DataModels.h_2
import com.lansano.otpublishers.headless.UI.UIProperty.GroupProperty
import com.lansano.otpublishers.headless.UI.UIProperty.OtSdkListUIProperty
import com.lansano.otpublishers.headless.UI.mobiledatautils.b_2
import com.lansano.otpublishers.headless.UI.mobiledatautils.d_2
import com.zennezo.R
import com.zennezo.ui.feeding.FeedCallbacks
import com.zennezo.ui.fragment.discussion.MessageRange
import com.zennezo.ui.survey.ViewClickDispatcher
import com.zennezo.utils.CommonUtils
import java.util.Arrays
import java.util.Collections
import java.util.Objects
import java.util.TreeMap
import java.util.TreeSet
import kotlin.collections.t_2
import kotlin.reflect.KClass
import org.json.JSONObject

/**
 * Each constructor gives the five untyped fields a different meaning, and each method casts them
 * back to what its own constructor stored. Calling a method on an instance built by another
 * constructor fails with a ClassCastException or NullPointerException.
 */
class LazyConsentCueHolder : Lazy<ViewModel>, ItemHolder, TaskCallback {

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

    constructor(first: PrimaryListener?,
                firstDelegate: DelegatingListener?,
                second: SecondaryListener?,
                third: SecondaryListener?,
                secondDelegate: DelegatingListener?) {
        source = first
        config = firstDelegate
        listener = second
        items = third
        cache = secondDelegate
    }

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

    internal operator fun component1() = source as LayoutInflater

    internal operator fun component2() = config as MiscHelpers

    internal operator fun component3() = listener as CustomFieldsState

    internal operator fun component4() = items as CallbackRef

    internal operator fun component5() = cache as app.feed.ui.ViewClickDispatcher

    constructor(pcData: JSONObject,
                otDataConfigUtils: GradientColorParser,
                otSdkListUIProperty: OtSdkListUIProperty,
                uiProperty: GroupProperty?,
                vlDataConfig: d_2,
                pcDataConfig: b_2) {
        source = pcData
        config = otDataConfigUtils
        listener = otSdkListUIProperty
        items = uiProperty
        cache = pcDataConfig;
    }

    constructor(viewModelClass: KClass<*>,
                storeProducer: () -> Any?,
                factoryProducer: () -> Any?,
                extrasProducer: () -> Any?) {
        source = viewModelClass
        config = storeProducer
        listener = factoryProducer
        items = extrasProducer
    }

    /**
     * Any mode other than 13 or 15 sets up builder state. items holds converter factories and
     * cache holds call adapters, both empty at the start.
     */
    constructor(mode: Int) {
        when (mode) {
            13 -> cache = "Next Up in xx"
            15 -> {
                config = HashMap<Any?, Any?>()
            }
            else -> {
                val platform = CallbackExecutorProvider.INSTANCE
                items = ArrayList<Any?>()
                cache = ArrayList<Any?>()
                source = platform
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

    constructor(parser: CueParser, styles: HashMap<*, *>, regions: HashMap<*, *>?, images: HashMap<*, *>?) {
        source = parser
        config = regions
        listener = images
        cache = Collections.unmodifiableMap(styles)
        // The TreeSet sorts and de-duplicates the times, so the array is strictly ascending as the
        // binary search in getNextEventTimeIndex requires.
        val set = TreeSet<Long>()
        var i = 0
        parser.collectEventTimes(set, false)
        val eventTimes = LongArray(set.size)
        set.forEach { time ->
            eventTimes[i++] = time
        }
        items = eventTimes
    }

    /**
     * With no parent, both links are null. Under a root, items points to this and cache is null.
     * Deeper, items points to the parent and cache to this.
     */
    constructor(parent: LazyConsentCueHolder?, message: Message2?, range: MessageRange?) {
        source = parent
        config = message
        listener = range
        if (parent != null) {
            // the parent must carry a message
            parent.config as Message2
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
        config = itemListener;
        val adapter = DisclosureAdapter(context, delegate);
        items = adapter;
        val dimensionPixelSize = context.resources.getDimensionPixelSize(R.dimen.ma_skin_tone_width);
        // The grid layout is sized by the skin-tone width dimension.
        view.layoutManager = AutoFitGridLayoutManager(spanCount, dimensionPixelSize, 0);
        view.adapter = adapter;
    }

    constructor()

    override fun onTaskResult(controller: ConsentViewController, consentConfig: ConsentConfig?) {
        val clickListener = cache as ViewClickDispatcher?;
        val button = source as Button;
        button.setOnClickListener(clickListener);
        if (consentConfig != null) {
            button.visibility = View.VISIBLE;
            val action = consentConfig.submitButton;
            button.text = action.text;
            // items holds the submit action while a config is present and null otherwise.
            items = action;
        } else {
            // INVISIBLE hides the button but keeps its layout space. The click listener set above
            // stays attached either way.
            button.visibility = View.INVISIBLE;
            items = null;
        }
    }

    fun buildModel(): h_2 {
        val useDefaultUser = com.lansano.otpublishers.headless.cmp.d_2.a;
        val pcData = source as JSONObject;
        // When the flag is set, the cookie description is always shown and PCShowCookieDescription
        // is not read.
        val showCookieDescription = if (!useDefaultUser) FeedCallbacks.getBooleanSafe("PCShowCookieDescription", pcData) else true;
        val uiProperty = listener as OtSdkListUIProperty;
        val textColorValue = uiProperty.backButtonColor;
        val colorParser = config as GradientColorParser;
        var textColor: String? = null;
        // Each color is resolved only when its property is non-empty. Otherwise it stays null.
        if (textColorValue != null && textColorValue.isNotEmpty()) {
            val textColorSource = uiProperty.backButtonColor;
            textColor = colorParser.resolveColor(textColorSource!!, FeedCallbacks.getStringOrDefault(pcData, "PcTextColor", ""), "#696969", "#FFFFFF");
        }
        val backgroundValue = uiProperty.backgroundColor;
        var backgroundColor: String? = null;
        if (backgroundValue != null && backgroundValue.isNotEmpty()) {
            val backgroundSource = uiProperty.backgroundColor;
            backgroundColor = colorParser.resolveColor(backgroundSource!!, FeedCallbacks.getStringOrDefault(pcData, "PcBackgroundColor", ""), "#696969", "#FFFFFF");
        }
        val buttonValue = uiProperty.filterOnColor;
        var buttonColor: String? = null;
        if (buttonValue != null && buttonValue.isNotEmpty()) {
            val buttonSource = uiProperty.filterOnColor;
            buttonColor = colorParser.resolveColor(buttonSource!!, FeedCallbacks.getStringOrDefault(pcData, "PcButtonColor", ""), "#6CC04A", "#80BE5A");
        }
        val alternateValue = uiProperty.filterOffColor;
        var alternateTextColor: String? = null;
        if (alternateValue != null && alternateValue.isNotEmpty()) {
            val alternateSource = uiProperty.filterOffColor;
            // The alternate text color also falls back to the PcTextColor entry.
            alternateTextColor = colorParser.resolveColor(alternateSource!!, FeedCallbacks.getStringOrDefault(pcData, "PcTextColor", ""), "#696969", "#FFFFFF");
        }
        val defaultColor = GradientColorParser.resolveTextColor(uiProperty.dividerColor, null);
        val groupProperty = items as GroupProperty?;
        val primaryValue = groupProperty?.toggleActiveColor;
        val secondaryValue = groupProperty?.toggleInactiveColor;
        val tertiaryValue = groupProperty?.toggleTrackColor;
        val consentText = FeedCallbacks.getStringOrDefault(pcData, "BConsentText", "");
        val nameText = d_2.b(pcData, uiProperty.summaryTitleProperty, "Name", true);
        val descriptionText = d_2.b(pcData, uiProperty.summaryDescriptionProperty, "Description", true);
        val searchBar = d_2.a(uiProperty.searchBarProperty, uiProperty.backgroundColor);
        val allowAllText = d_2.b(pcData, uiProperty.allowAllToggleTextProperty, "PCenterAllowAllConsentText", false);
        val pcProperty = (cache as b_2).u;
        val listProperty = listener as OtSdkListUIProperty;
        return h_2(showCookieDescription, textColor, backgroundColor, buttonColor, alternateTextColor, defaultColor,
                primaryValue, secondaryValue, tertiaryValue, consentText, nameText, descriptionText, searchBar,
                allowAllText, listProperty, pcProperty);
    }

    fun addConverterFactory(factory: BodyConverterFactory?) {
        (items as ArrayList<Any?>).add(factory)
    }

    fun setBaseUrl(url: String?) {
        Objects.requireNonNull(url, "baseUrl == null");
        val builder = UrlBuilder();
        builder.parse(url, null);
        val baseUrl = builder.build();
        val segments = baseUrl.pathSegments;
        // Accepts only a path ending in "/", whose last segment is empty. "…/api/" passes and
        // "…/api" throws.
        if ("" != segments[segments.size - 1]) {
            throw IllegalArgumentException("baseUrl must end in /: $baseUrl")
        }
        listener = baseUrl;
    }

    fun buildRetrofit(): ServiceClient {
        if (listener as HttpUrl? == null) {
            throw IllegalStateException("Base URL required.");
        }
        var client = config as CacheControl?;
        // A fresh CacheControl is used when none was supplied.
        if (client == null) {
            client = CacheControl();
        }
        val executor = (source as CallbackExecutorProvider).defaultCallbackExecutor();
        // Copying the lists means that later calls to addConverterFactory do not change an already
        // built instance.
        val callAdapters = ArrayList<Any?>(cache as ArrayList<*>);
        val executorAdapter = ExecutorCallAdapter(executor);
        // Caller-supplied adapters come first, and the built-in and executor adapters are appended
        // after them.
        callAdapters.addAll(Arrays.asList<CallAdapter>(BuiltInAdapter.INSTANCE, executorAdapter));
        val converters = items as ArrayList<*>;
        // The capacity of size + 2 covers the leading built-in converter and the trailing
        // BuiltInConverters.
        val allConverters = ArrayList<Any?>(converters.size + 2);
        val builtInConverter = ConverterFactory()
        builtInConverter.enabled = true
        // Converters are kept in this order: the enabled built-in converter, then the caller's
        // converters in insertion order, then BuiltInConverters last.
        allConverters.add(builtInConverter)
        allConverters.addAll(converters);
        allConverters.addAll(Collections.singletonList(BuiltInConverters.INSTANCE));
        return ServiceClient(client, listener as HttpUrl, Collections.unmodifiableList(allConverters),
                Collections.unmodifiableList(callAdapters), executor);
    }

    fun registerSerializer(kClass: KClass<*>, typeArgumentsSerializers: List<*>) {
        source as t_2;
    }

    /**
     * Creates the view model on first access and caches it.
     */
    override val value: ViewModel
    get() {
        val cached = cache as ViewModel?;
        if (cached == null) {
            // The producers run only on first access. After that the cached model is returned and
            // they are not called again.
            val store = (config as () -> Any?)() as ViewModelStore;
            val factory = (listener as () -> Any?)() as ViewModelProvider.Factory;
            val extras = (items as () -> Any?)() as CreationExtras;
            val provider = f_2(store, factory, extras);
            val modelClass = source as KClass<ViewModel>;
            // Local and anonymous classes have no qualified name, so no key can be built for them.
            val qualifiedName = modelClass.qualifiedName ?: throw IllegalArgumentException ("Local and anonymous classes can not be ViewModels");
            // The key depends only on the class name, so every lookup for the same class against
            // one store uses the same key.
            val viewModel: ViewModel = provider.t0("androidx.lifecycle.ViewModelProvider.DefaultKey:$qualifiedName", modelClass);
            cache = viewModel;
            return viewModel;
        }
        return cached;
    }

    /**
     * True only after value has stored a model in cache.
     */
    override fun isInitialized(): Boolean = cache != null

    override fun getCues(timeUs: Long): MutableList<Any> {
        val parser = source as CueParser
        val imageCues = ArrayList<Any?>()
        parser.collectImages(timeUs, parser.regionId, imageCues)
        val textCues = TreeMap<Any?, Any?>()
        parser.collectTextCues(timeUs, false, parser.regionId, textCues)
        val regions = config as HashMap<Any?, Any?>
        parser.applyStyles(timeUs, cache as Map<Any?, Any?>, regions, parser.regionId, textCues)
        val cues = ArrayList<Any>()
        for (item in imageCues) {
            val pair = item as Pair<*, *>
            val imageId = pair.second
            // Images with no encoded data in the map are skipped rather than producing an empty
            // cue.
            val encoded = (listener as HashMap<Any?, Any?>)[imageId] as String? ?: continue
            val bytes = Base64.decode(encoded, 0)
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size);
            val region = regions[pair.first] as CueStyle;
            cues.add(Cue(null, null, null, bitmap, region.line, 0, region.lineAnchor, region.position, 0,
                    Int.MIN_VALUE, -3.4028235E38f, region.width, region.height, false, -16777216,
                    region.verticalType, 0.0f))
        }
        for (entry in textCues.entries) {
            val region = regions[entry.key] as CueStyle
            val value = entry.value as MutableCue
            val text = value.text
            val builder = text as SpannableStringBuilder
            val markers: Array<SpanMarker> = builder.getSpans(0, builder.length, SpanMarker::class.java);
            // Span positions are read again for each marker because each replacement shifts the
            // text after it.
            for (marker in markers) {
                val spanStart = builder.getSpanStart(marker)
                val spanEnd: Int = builder.getSpanEnd(marker)
                builder.replace(spanStart, spanEnd, "")
            }
            // Collapse runs of spaces and trim whitespace around line breaks
            var i = 0
            // A space at i followed by k more spaces deletes the k characters starting at i,
            // leaving one space. For example, "a   b" becomes "a b". Collapsing runs first leaves
            // at most one space beside each line break, so the loops below need to delete only one
            // character.
            while (i < builder.length) {
                if (builder[i] == ' ') {
                    val start = i + 1
                    var end = start
                    while (end < builder.length && builder[end] == ' ') {
                        end += 1
                    }
                    val extraSpaces = end - start
                    if (extraSpaces > 0) {
                        builder.delete(i, extraSpaces + i)
                    }
                }
                i += 1
            }
            if (builder.length > 0 && builder[0] == ' ') {
                builder.delete(0, 1)
            }
            i = 0
            // Drops a single space right after a line break, so "a\n b" becomes "a\nb".
            while (i < builder.length - 1) {
                if (builder[i] == '\n') {
                    val next = i + 1
                    if (builder[next] == ' ') {
                        builder.delete(next, i + 2)
                    }
                }
                i += 1
            }
            if (builder.length > 0 && builder[builder.length - 1] == ' ') {
                builder.delete(builder.length - 1, builder.length)
            }
            i = 0
            // Drops a single space right before a line break, so "a \nb" becomes "a\nb".
            while (i < builder.length - 1) {
                if (builder[i] == ' ') {
                    val next = i + 1
                    if (builder[next] == '\n') {
                        builder.delete(i, next)
                    }
                }
                i += 1
            }

            if (builder.length > 0 && builder[builder.length - 1] == '\n') {
                builder.delete(builder.length - 1, builder.length)
            }

            value.line = region.line
            value.lineType = region.lineType
            value.lineAnchor = region.lineAnchor
            value.position = region.position
            value.size = region.width
            value.textSize = region.textSize
            value.textSizeType = region.textSizeType
            value.verticalType = region.verticalType
            cues.add(value.build())
        }
        return cues
    }

    override fun getEventTime(i: Int): Long {
        val eventTimes = items as LongArray
        return eventTimes[i]
    }

    override fun getEventTimeCount(): Int {
        val eventTimes = items as LongArray
        return eventTimes.size
    }

    override fun getNextEventTimeIndex(timeUs: Long): Int {
        val eventTimes = items as LongArray
        val index = SortedArrayUtils.binarySearchCeil(eventTimes, timeUs, false)
        // An index equal to the array size means no event lies past timeUs, which is reported as
        // -1.
        return if (index < eventTimes.size) index else -1
    }

    fun loadImage(url: String?) {
        val imageView = listener as ImageView
        val layoutParams = imageView.layoutParams
        // The view must already have a layout size, because its width and height are used for the
        // resize.
        CommonUtils.requirePositiveSize(layoutParams)
        val request = (source as ImageLoaderImpl).loadUrl(url);
        request.resize(layoutParams.width, layoutParams.height);
        request.placeholder(R.drawable.ahd_placeholder);
        // The placeholder image is also shown when loading fails.
        request.error(R.drawable.ahd_placeholder);
        request.into(imageView);
    }

    fun applyFilter() {
        // Nothing happens when no picker is held.
        if ((cache as TonePicker?) != null) {
            val adapter = items as DisclosureAdapter
            var selected = adapter.selectedId as String?
            if ("" == selected) {
                selected = (cache as TonePicker).defaultId
                if (adapter.selectedId != selected) {
                    adapter.selectedId = selected
                    adapter.notifyDataSetChanged()
                }
            }
            // The first tone whose id matches the selection is loaded. If none matches, no image
            // is loaded.
            for (tone in (cache as TonePicker).tones) {
                val skin = tone as SkinToneItem
                if (skin.id.equals(selected)) {
                    loadImage(skin.imageUrl)
                    return
                }
            }
        }
    }
}
