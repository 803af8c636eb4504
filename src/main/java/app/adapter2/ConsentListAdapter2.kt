package app.adapter2

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ads2.TextFormatter
import app.accessibility.ItemAccessibilityDelegate
import app.ad.webbridge.AppHelper
import app.ad.webbridge.AppUiHelper
import app.ads2.Child
import app.breastfeeding.FeedingUtils
import app.consent2.ArgsBuilder
import app.consent2.CommonUtils
import app.delegate2.Delegate
import app.dialog.FeedingViewHolder
import app.dialog2.TopicSearchListener
import app.feed.ui.ActionViewHolder
import app.feed.ui.ImageCaptionHolder
import app.feed.ui.LinkClickHandler
import app.feed.ui.SingleTextHolder
import app.feed.ui.TextImageViewHolder
import app.helpers.ConfigHelpers
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import app.imagetransform.ImageTransformation
import app.json.JsonMapper
import app.layout.InflateUtils
import app.listeners.CheckedChangeDispatcher
import app.preferences.PreferencesAccess
import app.search.SearchTopic
import app.text.LinkSpan
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.zennezo.R
import com.zennezo.ui.feeding.DefaultWidgetItem
import com.zennezo.ui.feeding.SymptomWidgetItem
import com.zennezo.ui.feeding.SymptomsRelatedContent
import com.zennezo.ui.feeding.SymptomsRelatedContentActivity
import com.zennezo.utils.UiUtils
import com.zennezo.utils.ValuePair
import kotlin.NoWhenBranchMatchedException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Collections

class ConsentListAdapter2 private constructor(
    @JvmField val mode: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @JvmField
    var auxData_: Any? = null

    @JvmField
    var source_: Any? = null

    @JvmField
    var items: Any? = null

    @JvmField
    var itemCallback_: Any? = null

    @JvmField
    var callback_: Any? = null

    constructor(
        filterItems: JSONArray,
        pcTextColor: String,
        selectedMap: ArrayList<String>,
        itemListener: com.lansano.otpublishers.headless.cmp.ui.tv.fragments.l_2,
        pcProperty: com.lansano.otpublishers.headless.UI.UIProperty.PcUIProperty
    ) : this(6) {
        this.auxData_ = filterItems
        this.source_ = pcTextColor
        this.itemCallback_ = itemListener
        ArrayList<String>()
        this.items = selectedMap
        this.callback_ = pcProperty
    }

    constructor(
        filterItems: JSONArray,
        filterList: List<String>,
        otConfiguration: OTConfiguration?,
        listProperties: ValuePair,
        pcFocusListener: com.lansano.otpublishers.headless.UI.fragment.B_2?
    ) : this(4) {
        this.source_ = filterItems
        this.itemCallback_ = listProperties.second as com.lansano.otpublishers.headless.UI.UIProperty.OtSdkListUIProperty?
        this.auxData_ = otConfiguration
        this.callback_ = pcFocusListener
        this.items = ArrayList(filterList)
    }

    constructor(
        vendorListData: JSONObject,
        otPublishersHeadlessSDK: OTPublishersHeadlessSDK,
        page1Item: com.lansano.otpublishers.headless.UI.UIProperty.DetailUIProperty?,
        legacyJSON: JSONObject?,
        otConfiguration: OTConfiguration?
    ) : this(5) {
        this.auxData_ = vendorListData
        this.source_ = otPublishersHeadlessSDK
        this.items = page1Item
        itemCallback_ = legacyJSON
        callback_ = otConfiguration
    }

    constructor(
        itemList: JSONObject,
        itemListener: com.lansano.otpublishers.headless.cmp.ui.tv.fragments.t_2,
        context: Context,
        vendorListUIProperty: com.lansano.otpublishers.headless.cmp.ui.datamodels.c_2?,
        purposeListType: String?
    ) : this(7) {
        this.source_ = itemList
        this.itemCallback_ = itemListener
        auxData_ = context
        items = vendorListUIProperty
        callback_ = purposeListType
    }

    constructor(
        context: Context,
        items: ArrayList<Child>
    ) : this(3) {
        callback_ = ArgsBuilder(this, 19)
        this.source_ = LayoutInflater.from(context)
        this.items = items
        this.itemCallback_ = if (items.isEmpty()) null else items[0]
    }

    constructor(
        context: Context,
        items: ArrayList<SearchTopic>?,
        listener: ArgsBuilder?,
        itemCallback: TopicSearchListener?,
        imageLoader: ImageLoader?
    ) : this(2) {
        this.items = items
        this.callback_ = itemCallback
        this.source_ = LayoutInflater.from(context)
        this.itemCallback_ = listener
        auxData_ = imageLoader
    }

    constructor(
        context: SymptomsRelatedContentActivity,
        imageLoader: ImageLoader,
        linksCallback: LinkClickHandler,
        educationalItemCallback: com.google.firebase.crashlytics.internal.concurrency.b_2
    ) : this(8) {
        auxData_ = imageLoader
        this.items = linksCallback
        itemCallback_ = educationalItemCallback
        this.source_ = LayoutInflater.from(context)
    }

    constructor(context: Context, m: ImageLoader, mode: Int) : this(mode) {
        when (mode) {
            1 -> {
                callback_ = Delegate(this, 11)
                this.source_ = LayoutInflater.from(context)
                auxData_ = m
                items = ArrayList<Uri>()
            }

            else -> {
                callback_ = androidx.webkit.internal.i_2(this, 7)
                this.source_ = LayoutInflater.from(context)
                auxData_ = m
                items = ArrayList<Uri>()
            }
        }
    }

    override fun getItemCount(): Int {
        return when (this.mode) {
            0 -> {
                val items = items as ArrayList<*>
                items.size
            }
            1 -> {
                val items = items as ArrayList<*>
                items.size
            }
            2 -> {
                val items = items as ArrayList<*>?
                items?.size ?: 0
            }
            3 -> {
                val items = items as ArrayList<*>?
                items?.size ?: 0
            }
            4 -> {
                val otSdkFilterList = source_ as JSONArray
                if (otSdkFilterList.length() > 0)    {
                    otSdkFilterList.length()
                }   else    {
                    0
                }
            }
            5 -> {
                try {
                    (auxData_ as JSONObject).getJSONArray("disclosures").length()
                } catch (e: JSONException) {
                    OTLogger.c(6, "OneTrust", "Error on populating disclosures")
                    0
                }
            }
            6 -> {
                (auxData_ as JSONArray).length()
            }
            7 -> {
                val ariaLabels = source_ as JSONObject?
                ariaLabels?.length() ?: 0
            }
            else -> {
                val ca = callback_ as SymptomsRelatedContent?
                var count = 0
                if (ca != null) {
                    if (ca.medicalDisclaimer != null) {
                        count += 1
                    }
                    count + (1 + ca.educationalContent.entries.size)
                } else count
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        when (mode) {
            7 -> {
                try {
                    val names = (source_ as JSONObject?)?.names()
                    if (names != null) {
                        return (source_ as JSONObject?)?.getInt(names.get(position).toString()) ?: -1
                    }
                } catch (e: Exception) {
                    com.lansano.otpublishers.headless.Internal.Helper.b_2.w("error while getting view type ",
                        e.message, "OneTrust")
                }
                return 0
            }

            8 -> {
                val ca = callback_ as SymptomsRelatedContent?
                if (ca == null) {
                    return super.getItemViewType(position)
                }
                return if (position != 0) {
                    if (position == 1 && ca.medicalDisclaimer != null) {
                        ACTIONS_TYPE_ITEM
                    } else {
                        ACTIONS_TYPE_BUTTON
                    }
                } else {
                    ACTIONS_TYPE_HEADER
                }
            }

            else -> return super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                val imageHolder = holder as ImageHolder
                val uri = (items as ArrayList<*>)[position] as Uri
                imageHolder.imageUri = uri
                val imageView = imageHolder.imageView
                val params = imageView.layoutParams
                UiUtils.validate(params)
                (imageHolder.imageLoader as ImageLoaderImpl).requests.b().U(uri)
                    .h(R.drawable.wen_drawable_image_placeholder)
                    .t(R.drawable.wen_drawable_image_error).s(params.width, params.height)
                    .I(ImageTransformation())
                    .Q(imageView)
            }

            1 -> {
                val photoHolder = holder as PhotoViewHolder
                val uri = (items as ArrayList<*>)[position] as Uri
                photoHolder.photoUri = uri
                val imageView = photoHolder.icon
                val param = imageView.layoutParams
                UiUtils.validate(param)
                (photoHolder.imageLoader as ImageLoaderImpl).requests.b().U(uri)
                    .h(R.drawable.img_placeholder)
                    .t(R.drawable.img_placeholder).s(param.width, param.height)
                    .I(ImageTransformation())
                    .Q(imageView)
            }

            2 -> {
                val itemHolder = holder as TextImageViewHolder
                val item = (items as ArrayList<*>)[position] as SearchTopic
                itemHolder.item = item
                val category = item.category
                if (TextUtils.isEmpty(category)) {
                    // Remove any images of recycled ViewHolder
                    itemHolder.imageBinder.attach(null)
                    itemHolder.iconView.setImageResource(R.drawable.img_wte_placeholder)
                } else {
                    itemHolder.imageBinder.attach(category)
                }
                itemHolder.titleView.text = item.name
            }

            3 -> {
                val item = (items as ArrayList<*>)[position] as Child
                val itemHolder = holder as FeedingViewHolder
                val checked = item === itemCallback_
                itemHolder.selectedFeeding = item
                itemHolder.radioButton.isChecked = checked
                itemHolder.titleView.text = item.name
                val format = itemHolder.itemView.resources
                    .getString(R.string.wte_feeding_entry_bf_const,
                        itemHolder.dateFormat.format(item.birthday))
                itemHolder.textView.text = format
            }

            4 -> {
                val filterHolder = holder as com.lansano.otpublishers.headless.UI.adapter.t_2
                var groupChecked = false
                filterHolder.setIsRecyclable(false)
                val title = filterHolder.a
                val filterCheckbox = filterHolder.b
                val purposeObject: JSONObject
                val categoryName: String
                try {
                    val otSdkFilterList = source_ as JSONArray
                    purposeObject = otSdkFilterList.getJSONObject(filterHolder.adapterPosition)
                    categoryName  = purposeObject.getString("GroupName")
                    title.text = categoryName
                } catch (e: JSONException) {
                    com.valtator.google.c_2.w("error while parsing ", e, 6, "OneTrust")
                    return
                }

                val pageItem = itemCallback_ as com.lansano.otpublishers.headless.UI.UIProperty.OtSdkListUIProperty? ?: return

                try {
                    title.setLabelFor(R.id.main_checkbox)
                    val pcSdkFilterTextColor = pageItem.filterItemColor
                    val pcCheckedColor = pageItem.filterItemTextProperty.textColor
                    val customGroupId = purposeObject.getString("CustomGroupId")
                    // the group is checked when its id is among the selected filters
                    val filters = items as ArrayList<String>
                    var index = 0
                    while (index  < filters.size) {
                        val filter = filters[index].trim { it <= ' ' }
                        if (filter == customGroupId) {
                            groupChecked = true
                            break
                        }
                        index++
                    }

                    OTLogger.c(3, "OTPurposeListAdapter", "CategoryName : $categoryName, purpose status : $groupChecked")
                    filterCheckbox.isChecked = groupChecked
                    // set title text properties
                    applyTextStyle(title, pageItem.filterItemTextProperty)
                    AppUiHelper.setCheckBoxColors(filterCheckbox, Color.parseColor(pcSdkFilterTextColor),
                        Color.parseColor(pcCheckedColor))

                    //set line break color
                    val breaksColor = pageItem.dividerColor
                    AppUiHelper.setLineBreakColor(filterHolder.c, breaksColor)
                    if(filterHolder.adapterPosition == 0) {
                        OTLogger.c(3, "OT_Automation", "setLineBreakColor SDK Filter List: $breaksColor")
                    }
                    filterCheckbox.contentDescription = "Filter"
                    filterCheckbox.setOnClickListener(
                        com.lansano.otpublishers.headless.UI.adapter.s_2(this, filterHolder,
                            pcSdkFilterTextColor, pcCheckedColor, customGroupId))
                } catch (e: JSONException) {
                    com.valtator.google.c_2.w("error while parsing ", e, 6, "OneTrust")
                }
            }

            5 -> {
                val cHolder = holder as com.lansano.otpublishers.headless.UI.adapter.G_2
                // Populating Disclosures
                try {
                    val otSdk = source_ as OTPublishersHeadlessSDK
                    val vlPCData: JSONObject? = otSdk.getLegacyPreferenceCenterData()
                    val intentDisclosures: JSONArray = (auxData_ as JSONObject).getJSONArray("disclosures")

                    if (vlPCData == null) {
                        return
                    }

                    applyVendorStyles(vlPCData, cHolder)

                    val storageIdentifierDesc = cHolder.b
                    val storageDomainDesc = cHolder.d
                    val storageTypeDesc = cHolder.e

                    storageIdentifierDesc.text = vlPCData.optString("PCenterVendorListStorageIdentifier")

                    val storageDisclosedDesc = cHolder.f
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(
                            intentDisclosures.getJSONObject(position).optString("identifier"))) {
                        storageDisclosedDesc.text = intentDisclosures.getJSONObject(position).optString("identifier")
                    } else if (!com.lansano.otpublishers.headless.Internal.a_2.p(
                            intentDisclosures.getJSONObject(position).optString("name"))) {
                        storageDisclosedDesc.text = intentDisclosures.getJSONObject(position).optString("name")
                    } else {
                        storageDisclosedDesc.visibility = View.GONE
                        cHolder.b.visibility = View.GONE
                    }

                    storageTypeDesc.text = vlPCData.optString("PCenterVendorListStorageType")
                    val storageTypeValue = cHolder.g
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(
                            intentDisclosures.getJSONObject(position).optString("type"))) {
                        storageTypeValue.text = intentDisclosures.getJSONObject(position).optString("type")
                    } else {
                        storageTypeValue.visibility = View.GONE
                        storageTypeDesc.visibility = View.GONE
                    }

                    storageDomainDesc.text = vlPCData.optString("PCenterVendorListStorageDomain")
                    val storageDomainValue = cHolder.i
                    if (intentDisclosures.getJSONObject(position).has("domain")) {
                        storageDomainValue.text = intentDisclosures.getJSONObject(position).optString("domain")
                    } else {
                        storageDomainDesc.visibility =  View.GONE
                        storageDomainValue.visibility = View.GONE
                    }

                    cHolder.c.text = vlPCData.optString("PCenterVendorListLifespan")
                    val maxAgeSeconds = intentDisclosures.getJSONObject(position).optLong("maxAgeSeconds")
                    cHolder.h.text = app.ad.webbridge.CommonUtils.formatLifespan(maxAgeSeconds, vlPCData)
                    val purposesHeader = cHolder.a
                    purposesHeader.text = vlPCData.optString("PCenterVendorListStoragePurposes")
                    bindPurposes(cHolder, vlPCData, intentDisclosures.getJSONObject(position).optJSONArray("purposes"))
                } catch (e: Exception) {
                    com.valtator.google.c_2.u("Error on populating disclosures, err : ", e, 6, "OneTrust")
                }
            }

            6 -> {
                val tvHolder = holder as com.lansano.otpublishers.headless.cmp.ui.tv.adapters.e_2
                val pcTextColor = source_ as String?
                tvHolder.setIsRecyclable(false)
                val groupName = tvHolder.a
                val checkBox = tvHolder.b
                val itemLayout = tvHolder.c
                try {
                    val jsonObject = (auxData_ as JSONArray).getJSONObject(tvHolder.adapterPosition)
                    groupName.text = jsonObject.optString("GroupName")
                    val customGroupId = jsonObject.optString("CustomGroupId", "")
                    val selectedItems = items as ArrayList<String>
                    val size = selectedItems.size
                    var checked = false
                    for (index in 0 until size) {
                        if (selectedItems[index].trim { it <= ' ' } == customGroupId) {
                            checked = true
                            break
                        }
                    }
                    checkBox.isChecked = checked
                    val pcProperty = callback_ as com.lansano.otpublishers.headless.UI.UIProperty.PcUIProperty?
                    val backgroundColor = pcProperty?.backgroundColor
                    itemLayout.setBackgroundColor(com.bumptech.glide.c_2.b(Color.BLACK, backgroundColor))
                    groupName.setTextColor(com.bumptech.glide.c_2.b(Color.GRAY, pcTextColor))
                    tintCheckBox(checkBox, com.bumptech.glide.c_2.b(Color.GRAY, pcTextColor))
                    itemLayout.onFocusChangeListener =
                        com.lansano.otpublishers.headless.Internal.syncnotif.d_2(tvHolder, 3, this, backgroundColor)
                    itemLayout.setOnKeyListener(com.lansano.otpublishers.headless.UI.TVUI.adapter.o_2(tvHolder, 2))
                    itemLayout.accessibilityDelegate =
                        com.lansano.otpublishers.headless.UI.TVUI.adapter.n_2(tvHolder, 2)
                    checkBox.setOnCheckedChangeListener(CheckedChangeDispatcher(tvHolder, 4, this, customGroupId))
                } catch (e: JSONException) {
                    com.lansano.otpublishers.headless.Internal.Helper.b_2.w("error while parsing ",
                        e.message, "OneTrust")
                }
            }
            7 -> {
                bindTvHolder(holder, position)
            }
            else -> {
                val ca = (callback_ as SymptomsRelatedContent?)!!
                when (holder) {
                    is SingleTextHolder -> {
                        holder.textView.text = ca.title
                    }

                    is ImageCaptionHolder -> {
                        val item = ca.medicalDisclaimer!!
                        if (holder.abTest != item) {
                            holder.abTest = item
                            val iconImageUrl: String? = item.imageUrl
                            val iconView = holder.iconView
                            if (!iconImageUrl.isNullOrEmpty()) {
                                iconView.visibility = View.VISIBLE
                                val lp = iconView.layoutParams
                                UiUtils.validate(lp)
                                val request = (holder.imageLoader as ImageLoaderImpl).load(iconImageUrl)
                                request.override(lp.width, lp.height)
                                request.centerInside()
                                request.into(iconView)
                            } else {
                                iconView.visibility = View.GONE
                            }
                            val spannable =
                                SpannableStringBuilder.valueOf(UiUtils.parseHtml(item.text))
                                    .also { UiUtils.replaceUrlSpans(it, holder.callback) }
                            // Make LinkSpans underlined and bold
                            val linkSpans = spannable.getSpans(0, spannable.length, LinkSpan::class.java)
                            if (linkSpans.isNotEmpty()) {
                                for (span in linkSpans) {
                                    val start = spannable.getSpanStart(span)
                                    val end = spannable.getSpanEnd(span)
                                    val flags = spannable.getSpanFlags(span)
                                    spannable.setSpan(UnderlineSpan(), start, end, flags)
                                    spannable.setSpan(StyleSpan(Typeface.BOLD), start, end, flags)
                                }
                            }
                            holder.captionView.text = spannable
                        }
                    }

                    is ActionViewHolder -> {
                        // Skip the title row and, when present, the disclaimer row
                        val i: Int = if (ca.medicalDisclaimer != null) (position - 2) else (position - 1)
                        val item = ca.educationalContent.entries[i]
                        if (holder.item != item) {
                            holder.item = item
                            val dateView = holder.dateView
                            when (item) {
                                is DefaultWidgetItem -> {
                                    dateView.visibility = View.GONE
                                }

                                is SymptomWidgetItem -> {
                                    dateView.visibility = View.VISIBLE
                                    val context = holder.itemView.context
                                    dateView.text = FeedingUtils.format(item.symptomId, context)
                                }

                                else -> throw NoWhenBranchMatchedException()
                            }
                            holder.descView.text = item.entry.description
                            holder.titleView.text = item.entry.title
                            val anchorLink: String = item.entry.anchorLink
                            val buttonVisibility =
                                if (anchorLink.length > 0) View.VISIBLE else View.GONE
                            val actionButton = holder.actionButton
                            actionButton.visibility = buttonVisibility
                            actionButton.text = item.buttonText()
                        }
                    }

                    else -> throw IllegalStateException("Unsupported holder: $holder")
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (mode) {
            0 -> {
                val v = (source_ as LayoutInflater).inflate(R.layout.item_photo,
                    parent,
                    false)
                holder = ImageHolder(v, auxData_ as ImageLoader, callback_ as androidx.webkit.internal.i_2)
            }

            1 -> {
                val v = (source_ as LayoutInflater).inflate(R.layout.item_add_photo,
                    parent,
                    false)
                holder = PhotoViewHolder(v, auxData_ as ImageLoader, callback_ as Delegate)
            }

            2 -> {
                val view = (source_ as LayoutInflater)
                    .inflate(R.layout.item_searchlist, parent, false)
                holder = TextImageViewHolder(view,
                    itemCallback_ as ArgsBuilder?,
                    callback_ as TopicSearchListener?,
                    auxData_ as ImageLoader?)
            }
            3 -> {
                val view = (source_ as LayoutInflater)
                    .inflate(R.layout.wte_view_vh_feeding_entry_child, parent, false)
                holder = FeedingViewHolder(view, callback_ as ArgsBuilder)
            }
            4 -> {
                val view = InflateUtils.inflate(parent, R.layout.ot_fragment_filter_list_item, parent, false)
                holder = com.lansano.otpublishers.headless.UI.adapter.t_2(view)
            }
            5 -> {
                val view = InflateUtils.inflate(parent, R.layout.ot_fragment_pc_vendor_details_item, parent, false)
                holder = com.lansano.otpublishers.headless.UI.adapter.G_2(view)
            }
            6 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.ot_purpose_vendor_iab_tv_item, parent, false)
                holder = com.lansano.otpublishers.headless.cmp.ui.tv.adapters.e_2(view)
            }
            7 -> {
                when (viewType) {
                    1 -> holder = com.lansano.otpublishers.headless.cmp.ui.tv.adapters.n_2(
                        InflateUtils.inflate(parent, R.layout.ot_list_tv_item_label, parent, false))

                    2-> holder = com.lansano.otpublishers.headless.cmp.ui.tv.adapters.m_2(
                        InflateUtils.inflate(parent, R.layout.ot_list_tv_item_header, parent, false))

                    3 -> holder = com.lansano.otpublishers.headless.cmp.ui.tv.adapters.k(
                        InflateUtils.inflate(parent, R.layout.ot_list_tv_item_group, parent, false))

                    4 -> holder = com.lansano.otpublishers.headless.cmp.ui.tv.adapters.l_2(
                        InflateUtils.inflate(parent, R.layout.ot_list_tv_item_item, parent, false))

                    5 -> holder = com.lansano.otpublishers.headless.cmp.ui.tv.adapters.m_2(
                        InflateUtils.inflate(parent, R.layout.ot_list_tv_item_pcheader, parent, false))

                    else -> throw RuntimeException("Invalid view type found")
                }
            }
            else -> {
                val inflater = source_ as LayoutInflater
                holder = when (viewType) {
                    ACTIONS_TYPE_HEADER -> {
                        val v = inflater
                            .inflate(R.layout.wte_view_vh_actions_list_header, parent, false)
                        SingleTextHolder(v)
                    }

                    ACTIONS_TYPE_ITEM -> {
                        val v = inflater
                            .inflate(R.layout.wte_view_vh_actions_list_item, parent, false)
                        ImageCaptionHolder(v, auxData_ as ImageLoader, items as LinkClickHandler)
                    }

                    ACTIONS_TYPE_BUTTON -> {
                        val itemView: View = inflater.inflate(R.layout.wte_view_vh_actions_list_item_button,
                            parent,
                            false)
                        ActionViewHolder(itemView,
                            itemCallback_ as com.google.firebase.crashlytics.internal.concurrency.b_2)
                    }

                    else -> throw IllegalStateException("Unsupported viewType: $viewType")
                }
            }
        }
        return holder
    }

    private fun bindTvHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val context = auxData_ as Context
        if (AppHelper.isAccessibilityEnabled(context)) {
            holder.itemView.nextFocusRightId = R.id.check_button
            holder.itemView.nextFocusLeftId = R.id.text_search_box
            if(holder.adapterPosition == itemCount - 1)    {
                holder.itemView.nextFocusDownId = holder.itemView.id
                holder.itemView.nextFocusForwardId = holder.itemView.id
            }
        }

        val pcTextColor = callback_ as String?
        when (holder.itemViewType) {
            1 -> {

                val labelViewHolder = holder as com.lansano.otpublishers.headless.cmp.ui.tv.adapters.n_2
                // Populate Reference Title
                val jRefTitles = (source_ as JSONObject?)!!
                val refTitleNames = jRefTitles.names() ?: return
                val title = refTitleNames.optString(position)
                val titleText = labelViewHolder.a
                titleText.text = title
                androidx.core.view.T_2.k(labelViewHolder.itemView, ItemAccessibilityDelegate(6))

                // Set PCtextColor
                titleText.setTextColor(Color.parseColor(pcTextColor))

                // Set OnKeyListener
                labelViewHolder.itemView.isFocusable = true
                labelViewHolder.itemView.setOnKeyListener(
                    com.lansano.otpublishers.headless.UI.TVUI.adapter.b_2(12, this, labelViewHolder))
            }
            2, 5 -> {
                val castViewHolder = holder as com.lansano.otpublishers.headless.cmp.ui.tv.adapters.m_2
                // Populate Title
                val jRefTitles = (source_ as JSONObject?)!!
                val refTitleNames = jRefTitles.names() ?: return
                val title = refTitleNames.optString(position)
                val titleText = castViewHolder.a
                titleText.text = title
                androidx.core.view.T_2.k(castViewHolder.itemView, ItemAccessibilityDelegate(8))

                // Set PCtextColor
                if(!pcTextColor.isNullOrEmpty()) {
                    titleText.setTextColor(Color.parseColor(pcTextColor))
                }

                if(pcTextColor != null && pcTextColor.isNotEmpty()) {
                    TextFormatter.applyColor(titleText, pcTextColor)
                }

                // Set OnKeyListener
                castViewHolder.itemView.isFocusable = true
                castViewHolder.itemView.setOnKeyListener(
                    com.lansano.otpublishers.headless.UI.TVUI.adapter.b_2(14, this, castViewHolder))
            }
            3 -> {

                val groupViewHolder = holder as com.lansano.otpublishers.headless.cmp.ui.tv.adapters.k
                val vendorListUIProperty = items as com.lansano.otpublishers.headless.cmp.ui.datamodels.c_2?
                // Populate Category Header
                val jCategoryHeader = source_ as JSONObject?
                val categoryHeaderNames = jCategoryHeader?.names() ?: return
                val groupData = categoryHeaderNames.optString(position)
                val layout = groupViewHolder.itemView
                val lifespanValue = groupViewHolder.h
                val lifespanLabel = groupViewHolder.c
                val domainValue = groupViewHolder.i
                val domainLabel = groupViewHolder.d
                val typeValue = groupViewHolder.g
                val typeLabel = groupViewHolder.b
                val identifierValue = groupViewHolder.f
                val identifierLabel = groupViewHolder.a
                val recycler = groupViewHolder.j

                layout.isFocusable = true
                androidx.core.view.T_2.k(groupViewHolder.itemView, ItemAccessibilityDelegate(7))

                try {
                    val disclosures = JSONObject(groupData)
                    val maxAgeSeconds = disclosures.optLong("maxAgeSeconds")
                    val sp = context.getSharedPreferences(
                        "com.lansano.otpublishers.headless.preference" + ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
                    val isCmp = com.lansano.otpublishers.headless.cmp.d_2.a

                    // With multiple profiles enabled, read from the active profile's preferences
                    var cmpProfilePreferences: SharedPreferences? = null
                    var ottProfilePreferences: SharedPreferences? = null
                    var multiProfile = false
                    if (isCmp) {
                        val pS = if (isCmp) {
                            com.lansano.otpublishers.headless.Internal.Preferences.c_2(context,
                                ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
                        } else {
                            com.lansano.otpublishers.headless.Internal.Preferences.c_2(context,
                                "OTT_DEFAULT_USER", Context.MODE_PRIVATE)
                        }
                        if (CommonUtils.parseBoolean(pS.e()
                                .getString("OT_ENABLE_MULTI_PROFILE", false.toString()))) {
                            val activeProId = sp.getString("OT_ACTIVE_PROFILE_ID", "")
                            OTLogger.c(3, "OTCMP", "activeprofileId = $activeProId")
                            cmpProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                                context, sp, activeProId, 0)
                            multiProfile = true
                        }
                    }
                    if (!multiProfile) {
                        val pS = if (com.lansano.otpublishers.headless.cmp.d_2.a) {
                            com.lansano.otpublishers.headless.Internal.Preferences.c_2(context,
                                ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE)
                        } else {
                            com.lansano.otpublishers.headless.Internal.Preferences.c_2(context,
                                "OTT_DEFAULT_USER", Context.MODE_PRIVATE)
                        }
                        if (CommonUtils.parseBoolean(pS.e()
                                .getString("OT_ENABLE_MULTI_PROFILE", false.toString()))) {
                            val activeProId = sp.getString("OT_ACTIVE_PROFILE_ID", "")
                            ottProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                                context, sp, activeProId, 1)
                            multiProfile = true
                        }
                    }
                    val pc: SharedPreferences? = if (com.lansano.otpublishers.headless.cmp.d_2.a && multiProfile) {
                        cmpProfilePreferences
                    } else if (multiProfile) {
                        ottProfilePreferences
                    } else {
                        sp
                    }

                    val purposeLegitIntSPrefData = pc!!.getString(
                        "OT_CMP_PURPOSE_LIST_FOR_VENDOR_DETAILS",
                        "")
                    val isLegIntFeatureDisabled =
                        com.lansano.otpublishers.headless.Internal.a_2.p(purposeLegitIntSPrefData)

                    val purposesLabel = groupViewHolder.e
                    if (!isLegIntFeatureDisabled) {
                        val jsonObjectPreferenceCenter: JSONObject? = if (purposeLegitIntSPrefData != null) {
                            JSONObject(purposeLegitIntSPrefData)
                        } else {
                            null
                        }
                        val purposeObj: JSONObject? = if (jsonObjectPreferenceCenter != null && jsonObjectPreferenceCenter.has("purposes")) {
                            jsonObjectPreferenceCenter.getJSONObject("purposes")
                        } else {
                            null
                        }

                        val jsonArray = disclosures.optJSONArray("purposes")
                        if(!JsonMapper.isEmptyArray(jsonArray) && !JsonMapper.isEmptyObject(purposeObj)) {
                            val jsonPurposeIds = JSONArray()
                            for (i in 0 until jsonArray!!.length()) {
                                val id = jsonArray[i].toString()
                                jsonPurposeIds.put(purposeObj!!.getJSONObject(id))
                            }
                            // Populate purpose list
                            if (!pcTextColor.isNullOrEmpty()) {
                                val adapter = com.lansano.otpublishers.headless.UI.TVUI.adapter.f_2(
                                    context,
                                    pcTextColor,
                                    jsonPurposeIds
                                )
                                purposesLabel.text = vendorListUIProperty?.q
                                purposesLabel.setTextColor(Color.parseColor(pcTextColor))
                                recycler.layoutManager = LinearLayoutManager(recycler.context)
                                recycler.adapter = adapter
                            }
                        }
                    } else {
                        groupViewHolder.L.visibility = View.GONE
                    }

                    // Populate identifier
                    val identifierLabelText: String = vendorListUIProperty?.s ?: ""
                    val identifier: String =
                        com.lansano.otpublishers.headless.UI.TVUI.datautils.e_2.b(disclosures)
                    ConfigHelpers.setLabelAndValue(identifierLabel, identifierLabelText, identifierValue, identifier,
                        groupViewHolder.o)

                    // Populate type
                    val typeLabelText = vendorListUIProperty?.t ?: ""
                    val type = disclosures.optString("type")
                    ConfigHelpers.setLabelAndValue(typeLabel, typeLabelText, typeValue, type, groupViewHolder.p)

                    // Populate domain
                    val domainLabelText = vendorListUIProperty?.r ?: ""
                    val domain = disclosures.optString("domain")
                    ConfigHelpers.setLabelAndValue(domainLabel, domainLabelText, domainValue, domain,
                        groupViewHolder.w)

                    // Populate lifespan
                    val lifespanLabelText = "${vendorListUIProperty?.j} :"
                    var lifespan = ""
                    if (vendorListUIProperty != null) {
                        val formatted = com.lansano.otpublishers.headless.cmp.d_2.b(maxAgeSeconds, vendorListUIProperty)
                        if (formatted != null) {
                            lifespan = formatted
                        }
                    }
                    ConfigHelpers.setLabelAndValue(lifespanLabel, lifespanLabelText, lifespanValue, lifespan,
                        groupViewHolder.v)

                    // Set PCtextColor
                    purposesLabel.setTextColor(Color.parseColor(pcTextColor))
                    identifierLabel.setTextColor(Color.parseColor(pcTextColor))
                    domainLabel.setTextColor(Color.parseColor(pcTextColor))
                    lifespanLabel.setTextColor(Color.parseColor(pcTextColor))
                    typeLabel.setTextColor(Color.parseColor(pcTextColor))
                    identifierValue.setTextColor(Color.parseColor(pcTextColor))
                    domainValue.setTextColor(Color.parseColor(pcTextColor))
                    lifespanValue.setTextColor(Color.parseColor(pcTextColor))
                    typeValue.setTextColor(Color.parseColor(pcTextColor))

                    // Set OnKeyListener
                    groupViewHolder.itemView.setOnKeyListener(
                        com.lansano.otpublishers.headless.UI.TVUI.adapter.b_2(13, this, groupViewHolder))
                } catch (e: JSONException) {
                    OTLogger.h("OneTrust", "exception thrown while populating disclosure items, err : $e")
                }
            }
            4 -> {
                // Populate Detail data
                val detailViewHolder = holder as com.lansano.otpublishers.headless.cmp.ui.tv.adapters.l_2
                val vendorListUIProperty = items as com.lansano.otpublishers.headless.cmp.ui.datamodels.c_2?
                val purposeSdkData = (source_ as JSONObject?)!!
                val purposeSdkDataKeys = purposeSdkData.names() ?: return
                val sdkDetailsItems = purposeSdkDataKeys.optString(position)
                try {
                    val jsonObject = JSONObject(sdkDetailsItems)
                    androidx.core.view.T_2.k(detailViewHolder.itemView, ItemAccessibilityDelegate(5))

                    if (!JsonMapper.isEmptyObject(jsonObject)) {
                        val domainValueView = detailViewHolder.b
                        val domainLabelView = detailViewHolder.a
                        // Check if domain values are null or empty
                        if (jsonObject.has("domain") &&
                            !com.lansano.otpublishers.headless.Internal.a_2.p(jsonObject.optString("domain"))) {

                            // Populate SDK Detail domain
                            val lblDetailsDomain = "${vendorListUIProperty?.r} :"
                            if (!com.lansano.otpublishers.headless.Internal.a_2.p(lblDetailsDomain)) {
                                domainLabelView.text = lblDetailsDomain
                            }
                            //Set PCTextColor
                            domainLabelView.setTextColor(Color.parseColor(pcTextColor))

                            // Populate SDK Detail value
                            val detailsDomain = jsonObject.optString("domain")
                            if (!com.lansano.otpublishers.headless.Internal.a_2.p(detailsDomain)) {
                                domainValueView.text = detailsDomain
                            }
                            //Set PCTextColor
                            domainValueView.setTextColor(Color.parseColor(pcTextColor))
                        } else {
                            // Hide domain details
                            domainLabelView.visibility = View.GONE
                            domainValueView.visibility = View.GONE
                        }

                        val useValueView = detailViewHolder.d
                        val useLabelView = detailViewHolder.c
                        // Check if use values are null or empty
                        if (jsonObject.has("use") &&
                            !com.lansano.otpublishers.headless.Internal.a_2.p(jsonObject.optString("use"))) {
                            // Populate SDK Detail use
                            val useDetailsLabel = "${vendorListUIProperty?.y} :"
                            if (!com.lansano.otpublishers.headless.Internal.a_2.p(useDetailsLabel)) {
                                useLabelView.text = useDetailsLabel
                            }
                            //Set PCTextColor
                            useLabelView.setTextColor(Color.parseColor(pcTextColor))

                            val useDetailsValue = jsonObject.optString("use")
                            if (!com.lansano.otpublishers.headless.Internal.a_2.p(useDetailsValue)) {
                                useValueView.text = useDetailsValue
                            }
                            //Set PCTextColor
                            useValueView.setTextColor(Color.parseColor(pcTextColor))
                        } else {
                            // Hide use details
                            useLabelView.visibility = View.GONE
                            useValueView.visibility = View.GONE

                        }
                    }

                    // Set OnKeyListener
                    detailViewHolder.itemView.isFocusable = true
                    detailViewHolder.itemView.setOnKeyListener(
                        com.lansano.otpublishers.headless.UI.TVUI.adapter.b_2(11, this, detailViewHolder))
                } catch (e: Exception) {
                    com.lansano.otpublishers.headless.Internal.Helper.b_2.w("Error on populating disclosures, err : ",
                        e.message, "OneTrust")
                }
            }
        }
    }

    fun getUris(): Array<Uri> {
        return when (mode) {
            0 -> (items as ArrayList<Uri>).toTypedArray()
            else -> {
                (items as ArrayList<Uri>)
                    .toTypedArray()
            }
        }
    }

    fun addUris(uris: Array<Uri>) {
        val uriArrayList = items as ArrayList<Uri>
        val urisSize = uriArrayList.size
        Collections.addAll(uriArrayList, *uris)
        notifyItemRangeInserted(urisSize, uris.size)
    }

    fun applyTextStyle(title: TextView, pcTextConfig: com.lansano.otpublishers.headless.UI.UIProperty.TextProperty) {
        val pcFilterProperty = pcTextConfig.fontProperty as com.lansano.otpublishers.headless.UI.UIProperty.FilterProperty
        val otTypeFaceMap = pcFilterProperty.fontName
        val otConfig = auxData_ as OTConfiguration?
        val pcIsOTTypeFace = !com.lansano.otpublishers.headless.Internal.a_2.p(otTypeFaceMap)
        var tf: Typeface? = null
        if (pcIsOTTypeFace && otConfig != null)    {
            tf = otConfig.getOtTypeFaceMap(otTypeFaceMap)
        }
        if (tf != null) {
            title.typeface = tf
        } else {
            val textStyle = com.lansano.otpublishers.headless.UI.UIProperty.FilterProperty.typefaceStyle(title, pcFilterProperty.textStyle)
            if (!com.lansano.otpublishers.headless.Internal.a_2.p(pcFilterProperty.fontFamily)) {
                title.typeface = Typeface.create(pcFilterProperty.fontFamily, textStyle)
            } else {
                PreferencesAccess.setTypefaceStyle(title, textStyle)
            }
        }

        if (!com.lansano.otpublishers.headless.Internal.a_2.p(pcFilterProperty.value)) {
            title.textSize = pcFilterProperty.value!!.toFloat()
        }

        if (!com.lansano.otpublishers.headless.Internal.a_2.p(pcTextConfig.textColor as String?)) {
            title.setTextColor(Color.parseColor(pcTextConfig.textColor as String?))
        }

        // set alignment
        app.ad.webbridge.CommonUtils.setTextAlignment(title, pcTextConfig.textAlignment as String?)
    }

    fun applyVendorStyles(
        vlPCData: JSONObject,
        cHolder: com.lansano.otpublishers.headless.UI.adapter.G_2
    ) {
        val pcTextColor: String?
        val otConfig = callback_ as OTConfiguration?
        val otRegularUIProperty = items as com.lansano.otpublishers.headless.UI.UIProperty.DetailUIProperty?
        try {
            if (otRegularUIProperty != null) {
                val pcText = otRegularUIProperty.descriptionProperty
                // Set PCTextColor
                pcTextColor = if (!com.lansano.otpublishers.headless.Internal.a_2.p(pcText.textColor as String?)) {
                    pcText.textColor as String?
                } else {
                    vlPCData.optString("PcTextColor")
                }

                if (!com.lansano.otpublishers.headless.Internal.a_2.p(
                        otRegularUIProperty.descriptionProperty.fontProperty.value)) {
                    val textSize =
                        otRegularUIProperty.descriptionProperty.fontProperty.value!!.toFloat()
                    cHolder.b.textSize = textSize
                    cHolder.f.textSize = textSize
                    cHolder.e.textSize = textSize
                    cHolder.g.textSize = textSize
                    cHolder.d.textSize = textSize
                    cHolder.i.textSize = textSize
                    cHolder.c.textSize = textSize
                    cHolder.h.textSize = textSize
                    cHolder.a.textSize = textSize
                }
                applyDisclosureText(cHolder, otRegularUIProperty)

                // Set all labels font
                val pcButtonText = otRegularUIProperty.descriptionProperty.fontProperty

                val tfStorageIdentifier = cHolder.b
                app.ad.webbridge.CommonUtils.applyTypeface(tfStorageIdentifier, pcButtonText, otConfig)

                val tfStorageDisclose = cHolder.f
                app.ad.webbridge.CommonUtils.applyTypeface(tfStorageDisclose, pcButtonText, otConfig)

                val tfStorageName = cHolder.e
                app.ad.webbridge.CommonUtils.applyTypeface(tfStorageName, pcButtonText, otConfig)

                val tfStorageUse = cHolder.g
                app.ad.webbridge.CommonUtils.applyTypeface(tfStorageUse, pcButtonText, otConfig)

                val tfStorageDomain = cHolder.d
                app.ad.webbridge.CommonUtils.applyTypeface(tfStorageDomain, pcButtonText, otConfig)

                val tfStorageType = cHolder.i
                app.ad.webbridge.CommonUtils.applyTypeface(tfStorageType, pcButtonText, otConfig)

                val tfStorageDescription = cHolder.c
                app.ad.webbridge.CommonUtils.applyTypeface(tfStorageDescription, pcButtonText, otConfig)

                val tfStorageLifeSpan = cHolder.h
                app.ad.webbridge.CommonUtils.applyTypeface(tfStorageLifeSpan, pcButtonText, otConfig)

                val tfStoragePurposes = cHolder.a
                app.ad.webbridge.CommonUtils.applyTypeface(tfStoragePurposes, pcButtonText, otConfig)
            } else {
                pcTextColor = vlPCData.optString("PcTextColor")
            }
            cHolder.b.setTextColor(Color.parseColor(pcTextColor))
            cHolder.f.setTextColor(Color.parseColor(pcTextColor))
            cHolder.e.setTextColor(Color.parseColor(pcTextColor))
            cHolder.g.setTextColor(Color.parseColor(pcTextColor))
            cHolder.d.setTextColor(Color.parseColor(pcTextColor))
            cHolder.i.setTextColor(Color.parseColor(pcTextColor))
            cHolder.c.setTextColor(Color.parseColor(pcTextColor))
            cHolder.h.setTextColor(Color.parseColor(pcTextColor))
            cHolder.a.setTextColor(Color.parseColor(pcTextColor))
        } catch (e: Exception) {
            com.valtator.google.c_2.u("Error while applying styles to Vendor disclosures, err : ", e, 6,
                "OneTrust")
        }
    }

    @Throws(JSONException::class)
    fun bindPurposes(
        cHolder: com.lansano.otpublishers.headless.UI.adapter.G_2,
        vlPCData: JSONObject,
        jsonArray: JSONArray?
    ) {
        if (!JsonMapper.isEmptyArray(jsonArray)) {
            // Loading purposes data
            val purposes = itemCallback_ as JSONObject?
            // Check if map is empty or null
            if (!JsonMapper.isEmptyObject(purposes)) {
                val jsonPurposeIds = JSONArray()
                for (i in 0 until jsonArray!!.length()) {
                    if (jsonArray.getInt(i) <= 10) {
                        val id = jsonArray.get(i).toString()
                        jsonPurposeIds.put(purposes!!.getJSONObject(id))
                    }
                }
                val pcText = (items as com.lansano.otpublishers.headless.UI.UIProperty.DetailUIProperty).descriptionProperty
                val pcBackGroundColor: String? =
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(pcText.textColor as String?)) {
                        pcText.textColor as String?
                    } else {
                        vlPCData.optString("PcTextColor")
                    }
                val purposeListAdapter = com.lansano.otpublishers.headless.UI.adapter.F_2(
                    jsonPurposeIds,
                    pcBackGroundColor,
                    items as com.lansano.otpublishers.headless.UI.UIProperty.DetailUIProperty,
                    callback_ as OTConfiguration?,
                    null,
                    null,
                    0)
                val recyclerView = cHolder.j
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                cHolder.j.adapter = purposeListAdapter
                return
            }
        }
        cHolder.a.visibility = View.GONE
    }

    companion object {
        private const val ACTIONS_TYPE_HEADER = 0

        private const val ACTIONS_TYPE_ITEM = 1

        private const val ACTIONS_TYPE_BUTTON = 2

        @JvmStatic
        fun applyDisclosureText(
            vendorListHolder: com.lansano.otpublishers.headless.UI.adapter.G_2,
            otRegularUIProperty: com.lansano.otpublishers.headless.UI.UIProperty.DetailUIProperty
        ) {

            val tfStorageIdentifier = vendorListHolder.b
            val dPairings: String? = otRegularUIProperty.descriptionProperty.textAlignment
            app.ad.webbridge.CommonUtils.setTextAlignment(tfStorageIdentifier, dPairings)

            val tfStorageDisclose = vendorListHolder.f
            app.ad.webbridge.CommonUtils.setTextAlignment(tfStorageDisclose, dPairings)

            val tfStorageName = vendorListHolder.e
            app.ad.webbridge.CommonUtils.setTextAlignment(tfStorageName, dPairings)

            val tfStorageUse = vendorListHolder.g
            app.ad.webbridge.CommonUtils.setTextAlignment(tfStorageUse, dPairings)

            val tfStorageDomain = vendorListHolder.d
            app.ad.webbridge.CommonUtils.setTextAlignment(tfStorageDomain, dPairings)

            val tfStorageType = vendorListHolder.i
            app.ad.webbridge.CommonUtils.setTextAlignment(tfStorageType, dPairings)

            val tfStorageDescription = vendorListHolder.c
            app.ad.webbridge.CommonUtils.setTextAlignment(tfStorageDescription, dPairings)

            val tfStorageLifeSpan = vendorListHolder.h
            app.ad.webbridge.CommonUtils.setTextAlignment(tfStorageLifeSpan, dPairings)

            val tfStoragePurposes = vendorListHolder.a
            app.ad.webbridge.CommonUtils.setTextAlignment(tfStoragePurposes, dPairings)
        }

        @JvmStatic
        fun tintCheckBox(checkBox: CheckBox, color: Int) {
            val states = arrayOf(
                intArrayOf(android.R.attr.state_checked), // checked
                intArrayOf() // unchecked
            )
            val colors = intArrayOf(
                color, color
            )
            val colorStateList = ColorStateList(states, colors)
            checkBox.buttonTintList = colorStateList
        }
    }
}
