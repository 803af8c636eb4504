package app.adapter2

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.ad.webbridge.AppHelper
import app.consent2.CommonUtils
import app.delegate2.Delegate
import app.feed.ui.ThumbnailHolder
import app.hash.HashUtils
import app.json.JsonMapper
import app.preferences.PreferencesAccess
import app.skintone.picker.SkinToneItem
import app.address.ConsentCheckedListener
import app.ui.a11y.TvAccessibilityDelegate
import ads2.TextFormatter
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

/**
 * One adapter serves several lists. The constructor fixes mode, and mode decides what source,
 * data, items and extra hold and how every override reads them. (Mode 1, the player's chapter
 * list, was the player SDK's: nothing in the project creates it.)
 */
class DisclosureAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    var source: Any? = null
    var data: Any? = null
    var items: Any? = null
    var extra: Any? = null
    val mode: Int

    constructor(
        domainsUsedArray: JSONArray,
        vendorDetailData: com.lansano.otpublishers.headless.cmp.ui.datamodels.c_2,
        detailsUIProperty: com.lansano.otpublishers.headless.UI.UIProperty.DetailUIProperty,
        otConfiguration: OTConfiguration?
    ) : super() {
        mode = 6
        source = domainsUsedArray
        items = detailsUIProperty
        data = vendorDetailData
        extra = otConfiguration
    }

    constructor(
        avlCDisclosure: JSONArray?,
        avldata: String?,
        purposelist: ArrayList<String?>?,
        fragment: com.lansano.otpublishers.headless.UI.TVUI.fragments.w_2?
    ) : super() {
        mode = 2
        this.items = avlCDisclosure
        this.extra = avldata
        this.source = fragment
        this.data = purposelist
    }

    constructor(
        it: JSONArray?,
        purposename: String?,
        PCObject: HashMap<String, String>,
        fragment: com.lansano.otpublishers.headless.UI.TVUI.fragments.M_2?
    ) : super() {
        this.mode = 3
        this.data = HashMap<String, String>()
        this.items = it
        this.extra = purposename
        this.source = fragment
        // Copied, so later changes to the caller's map do not change which purposes show as
        // checked.
        this.data = HashMap(PCObject)
    }

    constructor(
        disclosureList: JSONArray?,
        disclosureheaders: JSONObject?,
        uiProperty: com.lansano.otpublishers.headless.UI.UIProperty.DetailUIProperty?,
        mCfg: OTConfiguration?
    ) : super() {
        mode = 5
        source = disclosureList
        data = disclosureheaders
        items = uiProperty
        extra = mCfg
    }

    constructor(
        DisclosureObject: JSONObject?,
        DisclosurTypes: com.lansano.otpublishers.headless.UI.TVUI.fragments.L_2?,
        activity: Context?
    ) : super() {
        this.mode = 4
        this.items = DisclosureObject
        this.data = com.lansano.otpublishers.headless.UI.TVUI.datautils.d_2.a()
        this.extra = DisclosurTypes
        this.source = activity
    }

    constructor(context: Context, delegate: Delegate?) : super() {
        mode = 0
        this.source = LayoutInflater.from(context)
        this.extra = ""
        this.data = delegate
    }

    companion object {
        @JvmStatic
        fun tintCheckBox(checkBox: CheckBox, color: Int) {
            val states = arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            )
            val colors = intArrayOf(color, color)
            // ボタンに色合いを適用するためのChecked状態リストの作成
            checkBox.buttonTintList = ColorStateList(states, colors)
        }

        @JvmStatic
        fun tintCheckBoxAlt(checkBox: CheckBox, color: Int) {
            val states = arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf()
            )

            val colors = intArrayOf(color, color)
            checkBox.buttonTintList = ColorStateList(states, colors)
        }
    }

    // Whether multi-profile mode is switched on in the default user store
    private fun isMultiProfileEnabled(context: Context): Boolean {
        val store = if (com.lansano.otpublishers.headless.cmp.d_2.a) {
            com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
        } else {
            com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0)
        }
        return java.lang.Boolean.parseBoolean(store.e().getString("OT_ENABLE_MULTI_PROFILE", false.toString()))
    }

    // Picks the active profile's preferences when multi-profile is enabled, else the default user preferences
    private fun resolveUserPreferences(context: Context): SharedPreferences? {
        val defaultPreferences = context.getSharedPreferences(
            "com.lansano.otpublishers.headless.preference" + "OTT_DEFAULT_USER", 0
        )
        var cmpProfilePreferences: SharedPreferences? = null
        var profilePreferences: SharedPreferences? = null
        var multiProfile = false
        if (com.lansano.otpublishers.headless.cmp.d_2.a && isMultiProfileEnabled(context)) {
            val profileId = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
            OTLogger.c(3, "OTCMP", "activeprofileId = $profileId")
            cmpProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                context, defaultPreferences, profileId, 0
            )
            multiProfile = true
        } else if (isMultiProfileEnabled(context)) {
            val profileId = defaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
            profilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                context, defaultPreferences, profileId, 1
            )
            multiProfile = true
        }

        // Opens the active profile's store as the default store does
        val cmpDefaultPreferences = context.getSharedPreferences(
            "com.lansano.otpublishers.headless.preference" + ".OT_CMP_DEFAULT_USER", 0
        )
        if (com.lansano.otpublishers.headless.cmp.d_2.a && isMultiProfileEnabled(context)) {
            val profileId = cmpDefaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
            OTLogger.c(3, "OTCMP", "activeprofileId = $profileId")
            val resolver = com.lansano.otpublishers.headless.Internal.profile.b_2(context)
            val profileName = resolver.p(profileId)
            val profileStore = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_USER." + (profileName ?: resolver.o()), 0
            )
            cmpDefaultPreferences.edit()
            profileStore.edit()
        } else if (isMultiProfileEnabled(context)) {
            val profileId = cmpDefaultPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
            val resolver = com.lansano.otpublishers.headless.Internal.profile.b_2(context)
            val profileName = resolver.p(profileId)
            val profileStore = context.getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OTT_USER_" + (profileName ?: resolver.o()), 0
            )
            cmpDefaultPreferences.edit()
            profileStore.edit()
        }

        // multiProfile is set only together with the matching profile store, so each branch
        // returns the store chosen in the first block.
        return if (com.lansano.otpublishers.headless.cmp.d_2.a && multiProfile) {
            cmpProfilePreferences
        } else if (multiProfile) {
            profilePreferences
        } else {
            defaultPreferences
        }
    }

    // Binds the TV cookie list rows by their view type
    private fun bindTvItem(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val context = source as Context?
        if (AppHelper.isFocusNavigationEnabled(context)) {
            // Left and right focus go to fixed resource ids outside this list.
            viewHolder.itemView.nextFocusRightId = 2131429541
            viewHolder.itemView.nextFocusLeftId = 2131429732
            // On the last row, down and forward focus point back at the row itself, so the D-pad
            // cannot move focus past the end of the list.
            if (viewHolder.adapterPosition == itemCount - 1) {
                viewHolder.itemView.nextFocusDownId = viewHolder.itemView.id
                viewHolder.itemView.nextFocusForwardId = viewHolder.itemView.id
            }
        }
        val itemViewType = viewHolder.itemViewType
        val config = data as com.lansano.otpublishers.headless.UI.TVUI.datautils.d_2
        when (itemViewType) {
            1 -> {
                val holder = viewHolder as com.lansano.otpublishers.headless.UI.TVUI.adapter.y_2
                val names = (items as JSONObject).names() ?: return
                // The key itself is the row text. For types 3 and 4 the key is parsed as a JSON
                // object instead.
                val name = names.optString(i)
                val title = holder.a
                title.text = name
                androidx.core.view.T_2.k(holder.itemView, TvAccessibilityDelegate(3))
                title.setTextColor(Color.parseColor(config.b as String))
                holder.itemView.isFocusable = true
                holder.itemView.setOnKeyListener(
                    com.lansano.otpublishers.headless.UI.TVUI.adapter.b_2(3, this, holder)
                )
            }

            2, 5 -> {
                val holder = viewHolder as com.lansano.otpublishers.headless.UI.TVUI.adapter.x_2
                val names = (items as JSONObject).names() ?: return
                val name = names.optString(i)
                val title = holder.a
                title.text = name
                androidx.core.view.T_2.k(holder.itemView, TvAccessibilityDelegate(4))
                title.setTextColor(Color.parseColor(config.b as String))
                TextFormatter.applyColor(title, config.b as String)
                holder.itemView.isFocusable = true
                holder.itemView.setOnKeyListener(
                    com.lansano.otpublishers.headless.UI.TVUI.adapter.b_2(4, this, holder)
                )
            }

            3 -> {
                val holder = viewHolder as com.lansano.otpublishers.headless.UI.TVUI.adapter.v_2
                val names = (items as JSONObject).names() ?: return
                val entry = names.optString(i)
                val labels = com.lansano.otpublishers.headless.UI.TVUI.datautils.e_2.a()
                val textColor = config.b as String
                val itemView = holder.itemView
                val purposesList = holder.j
                itemView.isFocusable = true
                androidx.core.view.T_2.k(holder.itemView, TvAccessibilityDelegate(2))
                try {
                    // A key that is not valid JSON throws here, and the whole row stays as
                    // inflated.
                    val disclosure = JSONObject(entry)
                    val maxAgeSeconds = disclosure.optLong("maxAgeSeconds")
                    val translatedPurposes = resolveUserPreferences(purposesList.context)!!
                        .getString("OT_IAB_PURPOSES_TRANSLATED", "")

                    val purposesTitle = holder.e
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(translatedPurposes)) {
                        val translated = JSONObject(translatedPurposes)
                        val purposeMap = if (translated.has("purposes")) {
                            translated.getJSONObject("purposes")
                        } else {
                            null
                        }
                        val purposeIds = disclosure.optJSONArray("purposes")
                        if (!JsonMapper.isEmptyArray(purposeIds) && !JsonMapper.isEmptyObject(purposeMap)) {
                            val purposes = JSONArray()
                            for (index in 0 until purposeIds!!.length()) {
                                // Purpose ids are looked up as string keys, so id 1 reads
                                // purposes["1"]. An id missing from the map throws JSONException.
                                // That skips every later field, the text colors and the key
                                // listener for this row.
                                purposes.put(purposeMap!!.getJSONObject(purposeIds[index].toString()))
                            }
                            val purposeAdapter = com.lansano.otpublishers.headless.UI.TVUI.adapter.f_2(
                                context, textColor, purposes, 1
                            )
                            purposesTitle.text = labels.v
                            purposesTitle.setTextColor(Color.parseColor(textColor))
                            purposesList.layoutManager = LinearLayoutManager(purposesList.context)
                            purposesList.adapter = purposeAdapter
                        }
                    } else {
                        // Hidden only when no translated purposes are stored at all.
                        holder.L.visibility = View.GONE
                    }

                    val nameLabel = labels.r
                    val nameValue = com.lansano.otpublishers.headless.UI.TVUI.datautils.e_2.b(disclosure)
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(nameValue)) {
                        holder.a.text = nameLabel
                        holder.f.text = nameValue
                    } else {
                        holder.o.visibility = View.GONE
                    }

                    val typeLabel = labels.s
                    val typeValue = disclosure.optString("type")
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(typeValue)) {
                        holder.b.text = typeLabel
                        holder.g.text = typeValue
                    } else {
                        holder.p.visibility = View.GONE
                    }

                    val domainLabel = labels.u
                    val domainValue = disclosure.optString("domain")
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(domainValue)) {
                        holder.d.text = domainLabel
                        holder.i.text = domainValue
                    } else {
                        holder.w.visibility = View.GONE
                    }

                    val lifespanLabel = labels.t
                    val itemContext = holder.itemView.context
                    // Cached data from the config object is preferred. The stored OTT_PC_DATA
                    // string is parsed only when that is null, and a blank string leaves pcData
                    // null for formatLifespan.
                    var pcData = config.a as JSONObject?
                    if (pcData == null) {
                        val pcDataString = resolveUserPreferences(itemContext)!!.getString("OTT_PC_DATA", null)
                        pcData = if (!com.lansano.otpublishers.headless.Internal.a_2.p(pcDataString)) {
                            JSONObject(pcDataString)
                        } else {
                            null
                        }
                    }
                    val lifespanValue = CommonUtils.formatLifespan(maxAgeSeconds, pcData)
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(lifespanValue)) {
                        holder.c.text = lifespanLabel
                        holder.h.text = lifespanValue
                    } else {
                        holder.v.visibility = View.GONE
                    }

                    purposesTitle.setTextColor(Color.parseColor(textColor))
                    holder.a.setTextColor(Color.parseColor(textColor))
                    holder.d.setTextColor(Color.parseColor(textColor))
                    holder.c.setTextColor(Color.parseColor(textColor))
                    holder.b.setTextColor(Color.parseColor(textColor))
                    holder.f.setTextColor(Color.parseColor(textColor))
                    holder.i.setTextColor(Color.parseColor(textColor))
                    holder.h.setTextColor(Color.parseColor(textColor))
                    holder.g.setTextColor(Color.parseColor(textColor))
                    holder.itemView.setOnKeyListener(
                        com.lansano.otpublishers.headless.UI.TVUI.adapter.b_2(5, this, holder)
                    )
                } catch (e: JSONException) {
                    com.lansano.otpublishers.headless.Internal.Helper.b_2.x(
                        "exception thrown while populating disclosure items, err : ",
                        e,
                        "OneTrust"
                    )
                }
            }

            4 -> {
                val holder = viewHolder as com.lansano.otpublishers.headless.UI.TVUI.adapter.w_2
                val names = (items as JSONObject).names() ?: return
                val entry = names.optString(i)
                try {
                    val disclosure = JSONObject(entry)
                    val labels = com.lansano.otpublishers.headless.UI.TVUI.datautils.e_2.a()
                    androidx.core.view.T_2.k(holder.itemView, TvAccessibilityDelegate(1))
                    if (!JsonMapper.isEmptyObject(disclosure)) {
                        // Domain and use are each shown only when the key is present and
                        // non-blank. Otherwise both label and value are hidden. A blank label
                        // keeps the layout's text, but the color is still applied.
                        if (disclosure.has("domain") &&
                            !com.lansano.otpublishers.headless.Internal.a_2.p(disclosure.optString("domain"))
                        ) {
                            val domainLabel = labels.u
                            if (!com.lansano.otpublishers.headless.Internal.a_2.p(domainLabel)) {
                                holder.a.text = domainLabel
                            }
                            holder.a.setTextColor(Color.parseColor(config.b as String))
                            val domainValue = disclosure.optString("domain")
                            if (!com.lansano.otpublishers.headless.Internal.a_2.p(domainValue)) {
                                holder.b.text = domainValue
                            }
                            holder.b.setTextColor(Color.parseColor(config.b as String))
                        } else {
                            holder.a.visibility = View.GONE
                            holder.b.visibility = View.GONE
                        }
                        if (disclosure.has("use") &&
                            !com.lansano.otpublishers.headless.Internal.a_2.p(disclosure.optString("use"))
                        ) {
                            val useLabel = labels.x
                            if (!com.lansano.otpublishers.headless.Internal.a_2.p(useLabel)) {
                                holder.c.text = useLabel
                            }
                            holder.c.setTextColor(Color.parseColor(config.b as String))
                            val useValue = disclosure.optString("use")
                            if (!com.lansano.otpublishers.headless.Internal.a_2.p(useValue)) {
                                holder.d.text = useValue
                            }
                            holder.d.setTextColor(Color.parseColor(config.b as String))
                        } else {
                            holder.c.visibility = View.GONE
                            holder.d.visibility = View.GONE
                        }
                    }
                    holder.itemView.isFocusable = true
                    holder.itemView.setOnKeyListener(
                        com.lansano.otpublishers.headless.UI.TVUI.adapter.b_2(6, this, holder)
                    )
                } catch (e: Exception) {
                    com.valtator.google.c_2.u("Error on populating disclosures, err : ", e, 6, "OneTrust")
                }
            }
        }
    }

    /**
     * Each mode counts the field its constructor filled. Mode 0 uses a list, modes 2, 3, 5
     * and 6 use a JSONArray, and mode 4 uses the number of keys.
     */
    override fun getItemCount(): Int {
        return when (mode) {
            0 -> (items as List<*>?)?.size ?: 0
            2 -> (items as JSONArray).length()
            3 -> (items as JSONArray).length()
            4 -> (items as JSONObject?)?.length() ?: 0
            // A null or non-array source is logged and counted as zero rows instead of throwing.
            5 ->  {
                try {
                    (source as JSONArray).length()
                } catch (e: Exception) {
                    0.also {
                        OTLogger.c(
                            Log.ERROR, "OneTrust",
                            "Error on populating domains used"
                        )
                    }
                }
            }

            else -> {
                try {
                    (source as JSONArray).length()
                } catch (ex: java.lang.Exception) {
                    0.also {
                        OTLogger.c(
                            Log.ERROR, "OneTrust",
                            "Error on populating domains used"
                        )
                    }
                }
            }
        }
    }

    /**
     * In mode 4 each key of the JSONObject is one row, and the int stored under that key is the
     * row's view type. Keys are taken in the order names() returns them, which is the same order
     * bindTvItem uses. The return inside let leaves the whole function with that int.
     */
    override fun getItemViewType(position: Int): Int {
        return when (mode) {
            4 -> {
                try {
                    (items as JSONObject).let { obj ->
                        obj.names()?.let { array ->
                            return obj.getInt(array[position].toString())
                        }
                    }
                } catch (e: Exception) {
                    com.valtator.google.c_2.u(
                        "error while getting view type ",
                        e,
                        6,
                        "OneTrust"
                    )
                }

                // Reached when names() is null, the key is missing or the value is not an int.
                // onCreateViewHolder rejects type 0 with a RuntimeException.
                0
            }

            else -> {
                super.getItemViewType(position)
            }
        }
    }

    // リサイクラービューへのビューモデルのバインド
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        when (mode) {
            0 -> {
                val item = (items as List<SkinToneItem>)[i]
                val isActive = item.id == extra as String?
                val holder = viewHolder as ThumbnailHolder
                holder.selectedItem = item
                val backgroundColor = Color.parseColor(item.color)
                holder.playIcon.setBackgroundColor(backgroundColor)
                holder.checkIcon.visibility = if (isActive) View.VISIBLE else View.INVISIBLE

            }

            2 -> {
                val holder = viewHolder as com.lansano.otpublishers.headless.UI.TVUI.adapter.p_2
                // Rows are not recycled, so each holder keeps the listeners attached to its own
                // group.
                holder.setIsRecyclable(false)

                val groupName = holder.a
                val groupserv = holder.b
                val divider = holder.c
                try {
                    val store = com.lansano.otpublishers.headless.UI.TVUI.datautils.c_2.h()
                    // adapterPosition is the holder's current place in the adapter, which can
                    // differ from the bound index i after the list changes.
                    val next = (items as JSONArray).getJSONObject(holder.adapterPosition)
                    groupName.text = next.optString("GroupName")
                    val customGroupId = next.optString("CustomGroupId", "")

                    var isChecked = false
                    // Checked when the group is in the selected list
                    for (i in (data as ArrayList<String?>).indices) {
                        // Entries are compared after trimming spaces and control characters, so a
                        // padded entry still matches its group id. An empty selection list leaves
                        // every box unchecked.
                        val trimmed = (data as ArrayList<String?>)[i]!!.trim { it <= ' ' }

                        if (trimmed == customGroupId) {
                            isChecked = true
                            break
                        }
                    }
                    groupserv.setChecked(isChecked)

                    val finalSelectedColor = store.a()
                    divider.setBackgroundColor(Color.parseColor(finalSelectedColor))

                    groupName.setTextColor(Color.parseColor(this.extra as String))
                    tintCheckBox(groupserv, Color.parseColor(this.extra as String))

                    divider.onFocusChangeListener =
                        com.lansano.otpublishers.headless.UI.TVUI.adapter.g_2(1, this, holder, store, finalSelectedColor)
                    divider.setOnKeyListener(com.lansano.otpublishers.headless.UI.TVUI.adapter.o_2(holder, 0))
                    divider.accessibilityDelegate = com.lansano.otpublishers.headless.UI.TVUI.adapter.n_2(holder, 0)
                    // Attached after setChecked, so restoring the bound state does not fire the
                    // listener.
                    groupserv.setOnCheckedChangeListener(ConsentCheckedListener(this, 1, holder, customGroupId))
                } catch (e: JSONException) {
                    com.valtator.google.c_2.w("error while parsing ", e, 6, "OneTrust")
                }
            }

            3 -> {
                val holder = viewHolder as com.lansano.otpublishers.headless.UI.TVUI.adapter.t_2
                holder.setIsRecyclable(false)

                val Purposename = holder.a
                val purposeCheckBox = holder.b
                val divider = holder.c
                try {
                    val store = com.lansano.otpublishers.headless.UI.TVUI.datautils.c_2.h()
                    val next = (items as JSONArray).getJSONObject(holder.adapterPosition)
                    Purposename.text = next.getString("GroupName")
                    val customPurposeId = next.optString("CustomGroupId", "")
                    OTLogger.c(
                        4, "OneTrust", "Purposes to pass on apply filters : " + (data as HashMap<String, String>?)
                    )
                    // Only the key matters. A purpose shows as checked when its CustomGroupId is a
                    // key in the map, whatever value it maps to.
                    val isChecked = if ((data as HashMap<String, String>?) != null) {
                        OTLogger.c(
                            4,
                            "OneTrust",
                            "Purposes to pass on apply filters : " + (data as HashMap<String, String>?)
                        )
                        (data as HashMap<String, String>).containsKey(customPurposeId)
                    } else {
                        false
                    }

                    purposeCheckBox.setChecked(isChecked)

                    val finalSelectedColor = store.a()

                    divider.setBackgroundColor(Color.parseColor(finalSelectedColor))
                    Purposename.setTextColor(Color.parseColor(this.extra as String))
                    tintCheckBoxAlt(purposeCheckBox, Color.parseColor(this.extra as String))

                    divider.onFocusChangeListener =
                        com.lansano.otpublishers.headless.UI.TVUI.adapter.g_2(2, this, holder, store, finalSelectedColor)
                    divider.setOnKeyListener(com.lansano.otpublishers.headless.UI.TVUI.adapter.o_2(holder, 1))
                    divider.accessibilityDelegate = com.lansano.otpublishers.headless.UI.TVUI.adapter.n_2(holder, 1)
                    val purposeType = next.getString("Type")
                    // Attached after setChecked, so restoring the bound state does not fire the
                    // listener.
                    purposeCheckBox.setOnCheckedChangeListener(
                        com.lansano.otpublishers.headless.UI.TVUI.adapter.s_2(
                            this,
                            holder,
                            customPurposeId,
                            purposeType,
                            0
                        )
                    )
                } catch (e: JSONException) {
                    com.valtator.google.c_2.w("error while parsing ", e, 6, "OneTrust")
                }
            }

            4 -> bindTvItem(viewHolder, i)
            5 -> {
                val holder = viewHolder as com.lansano.otpublishers.headless.UI.adapter.H_2
                val domain: JSONObject
                try {
                    domain = (source as JSONArray).getJSONObject(holder.adapterPosition)
                } catch (e: JSONException) {
                    com.valtator.google.c_2.w("Error on populating disclosures, err : ", e, 6, "OneTrust")
                    return
                }
                // Without header labels nothing is bound. An empty domain object also leaves the
                // row as inflated.
                if (data == null) {
                    return
                }
                try {
                    if (JsonMapper.isEmptyObject(domain)) {
                        return
                    }
                    // Label and value are shown or hidden as a pair, and 8 is View.GONE.
                    if (domain.has("domain") &&
                        !com.lansano.otpublishers.headless.Internal.a_2.p(domain.optString("domain"))
                    ) {
                        applyTextStyle(holder.a, (data as JSONObject?)!!.optString("PCenterVendorListStorageDomain"))
                        applyTextStyle(holder.b, domain.optString("domain"))
                    } else {
                        holder.a.visibility = 8
                        holder.b.visibility = 8
                    }
                    if (domain.has("use") &&
                        !com.lansano.otpublishers.headless.Internal.a_2.p(domain.optString("use"))
                    ) {
                        applyTextStyle(holder.c, (data as JSONObject?)!!.optString("PCVLSUse"))
                        applyTextStyle(holder.d, domain.optString("use"))
                    } else {
                        holder.c.visibility = 8
                        holder.d.visibility = 8
                    }
                } catch (e: JSONException) {
                    com.valtator.google.c_2.w("Error on populating disclosures, err : ", e, 6, "OneTrust")
                }
            }

            else -> {
                val holder = viewHolder as com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.l_2
                val domain: JSONObject
                try {
                    domain = (source as JSONArray).getJSONObject(holder.adapterPosition)
                } catch (je: JSONException) {
                    com.lansano.otpublishers.headless.Internal.Helper.b_2.w(
                        "Error on populating disclosures, err : ", je.message, "OneTrust"
                    )
                    return
                }
                if (data == null) {
                    return
                }
                try {
                    if (JsonMapper.isEmptyObject(domain)) {
                        return
                    }
                    // Same pairing as mode 5, but the labels come from the vendor detail model.
                    if (domain.has("domain") &&
                        !com.lansano.otpublishers.headless.Internal.a_2.p(domain.optString("domain"))
                    ) {
                        applyTextStyle(holder.a, (data as com.lansano.otpublishers.headless.cmp.ui.datamodels.c_2?)!!.r)
                        applyTextStyle(holder.b, domain.optString("domain"))
                    } else {
                        holder.a.visibility = 8
                        holder.b.visibility = 8
                    }
                    if (domain.has("use") &&
                        !com.lansano.otpublishers.headless.Internal.a_2.p(domain.optString("use"))
                    ) {
                        applyTextStyle(holder.c, (data as com.lansano.otpublishers.headless.cmp.ui.datamodels.c_2?)!!.y)
                        applyTextStyle(holder.d, domain.optString("use"))
                    } else {
                        holder.c.visibility = 8
                        holder.d.visibility = 8
                    }
                } catch (je: JSONException) {
                    com.lansano.otpublishers.headless.Internal.Helper.b_2.w(
                        "Error on populating disclosures, err : ", je.message, "OneTrust"
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return when (mode) {
            0 -> {
                val view =
                    (source as LayoutInflater).inflate(R.layout.skintone_item_state, parent, false)

                ThumbnailHolder(view, data as Delegate?)
            }
            2 -> {
                val v1: View = HashUtils.inflateView(
                    parent,
                    R.layout.ott_item_tv_purpose,
                    parent,
                    false
                )
                com.lansano.otpublishers.headless.UI.TVUI.adapter.p_2(v1)
            }
            3 -> {
                val v1: View = HashUtils.inflateView(
                    parent,
                    R.layout.ott_item_tv_purpose,
                    parent,
                    false
                )
                com.lansano.otpublishers.headless.UI.TVUI.adapter.t_2(v1)
            }
            4 -> {

                var view: RecyclerView.ViewHolder
                // Mode 4 view types are 1 plain row, 2 header, 3 full cookie disclosure, 4 domain
                // entry and 5 footer. Header and footer share holder x_2 and are bound by the same
                // branch.
                if (i == 1) {
                    view = com.lansano.otpublishers.headless.UI.TVUI.adapter.y_2(
                        HashUtils.inflateView(
                            parent,
                            R.layout.ott_item_tv_row,
                            parent,
                            false
                        )
                    )
                } else if (i == 2) {
                    view = com.lansano.otpublishers.headless.UI.TVUI.adapter.x_2(
                        HashUtils.inflateView(
                            parent,
                            R.layout.ott_header_cookie_tv,
                            parent,
                            false
                        )
                    )
                } else if (i == 3) {
                    view = com.lansano.otpublishers.headless.UI.TVUI.adapter.v_2(
                        HashUtils.inflateView(
                            parent,
                            R.layout.ott_tv_row_disclosure,
                            parent,
                            false
                        )
                    )
                } else if (i == 4) {
                    view = com.lansano.otpublishers.headless.UI.TVUI.adapter.w_2(
                        HashUtils.inflateView(
                            parent,
                            R.layout.ott_item_tv_domain_list,
                            parent,
                            false
                        )
                    )
                } else if (i == 5) {
                    view = com.lansano.otpublishers.headless.UI.TVUI.adapter.x_2(
                        HashUtils.inflateView(
                            parent,
                            R.layout.ott_footer_cookie_disc_tv,
                            parent,
                            false
                        )
                    )
                } else {
                    throw RuntimeException("Invalid view type found")
                }
                view
            }
            5 -> {
                val view = HashUtils.inflateView(parent, R.layout.adapter_disclosure_item, parent, false)
                com.lansano.otpublishers.headless.UI.adapter.H_2(view)
            }
            else -> {
                val view2 = LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.adapter_disclosure_item, parent, false)
                com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.l_2(view2)
            }
        }
    }




    override fun onViewAttachedToWindow(viewHolder: RecyclerView.ViewHolder) {
        when(mode) {
            0 -> {
                super.onViewAttachedToWindow(viewHolder)
                // Attach and detach are passed on only in mode 0, and only to holders that
                // implement AttachListener.
                if (viewHolder is AttachListener) {
                    (viewHolder as AttachListener).onAttached()
                }
            }
            else -> {
                super.onViewAttachedToWindow(viewHolder)
            }
        }
    }

    override fun onViewDetachedFromWindow(viewHolder: RecyclerView.ViewHolder) {
        when (mode) {
            0 -> {
                super.onViewDetachedFromWindow(viewHolder)

                if (viewHolder is AttachListener) {
                    (viewHolder as AttachListener).onDetached()
                }
            }
            else -> {
                super.onViewDetachedFromWindow(viewHolder)
            }
        }
    }

    /**
     * Styles one text view from the UI property held in items, and does nothing when items is
     * null. Text is replaced only when non-blank.
     */
    fun applyTextStyle( view: TextView?, text: String?) {
        when (mode) {
            5 -> {
                val uiProperty = items as com.lansano.otpublishers.headless.UI.UIProperty.DetailUIProperty?
                if (uiProperty != null) {
                    val b2 = uiProperty.descriptionProperty
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(text)) {
                        view!!.text = text
                    }
                    // An empty configured color falls back to PcTextColor from the disclosure
                    // headers.
                    val tvColor = if (!com.lansano.otpublishers.headless.Internal.a_2.p(b2.textColor as String?)) {
                        b2.textColor as String
                    } else {
                        val jsonObject = data as JSONObject?
                        jsonObject!!.optString("PcTextColor")
                    }
                    view!!.setTextColor(Color.parseColor(tvColor))
                    CommonUtils.applyFontFamily(view, b2.textAlignment as String?)
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(
                            b2.fontProperty.value
                        )
                    ) {
                        view.textSize = b2.fontProperty.value!!.toFloat()
                    }
                    val filterProp = b2.fontProperty
                    val fontName = filterProp.fontName
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(fontName)) {
                        // A typeface registered in OTConfiguration for this font family wins and
                        // ends styling, so the style from typefaceStyle is not applied.
                        val config = extra as OTConfiguration?
                        if (config != null) {
                            val typeface = config.getOtTypeFaceMap(fontName)
                            if (typeface != null) {
                                view.setTypeface(typeface)
                                return
                            }
                        }
                    }
                    // Otherwise the style is applied to the named family, or on its own when no
                    // family is set.
                    val b = com.lansano.otpublishers.headless.UI.UIProperty.FilterProperty.typefaceStyle(view!!, filterProp.textStyle)
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(filterProp.fontFamily)) {
                        view.typeface = Typeface.create(filterProp.fontFamily, b)
                    } else {
                        PreferencesAccess.setTextStyle(view, b)
                    }
                }
                return

            }
            else -> {
                val uiProperty = items as com.lansano.otpublishers.headless.UI.UIProperty.DetailUIProperty?
                if (uiProperty != null) {
                    val b3 = uiProperty.descriptionProperty
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(text)) {
                        view!!.text = text
                    }
                    // In this mode an empty configured color leaves the view's current color.
                    val tvColor = b3.textColor as String?
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(tvColor)) {
                        view!!.setTextColor(Color.parseColor(b3.textColor as String?))
                    }
                    CommonUtils.applyFontFamily(view, b3.textAlignment as String?)
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(
                            b3.fontProperty.value
                        )
                    ) {
                        val textSize = b3.fontProperty.value
                        if (textSize != null) {
                            view!!.textSize = textSize.toFloat()
                        }
                    }

                    val filterProp = b3.fontProperty
                    val fontName = filterProp.fontName
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(fontName)) {
                        val config = extra as OTConfiguration?
                        if (config != null) {
                            val typeface = config.getOtTypeFaceMap(fontName)
                            if (typeface != null) {
                                view!!.setTypeface(typeface)
                                return
                            }
                        }
                    }
                    val b = com.lansano.otpublishers.headless.UI.UIProperty.FilterProperty.typefaceStyle(view!!, filterProp.textStyle)
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(filterProp.fontFamily)) {
                        view!!.typeface = Typeface.create(filterProp.fontFamily, b)
                    } else {
                        PreferencesAccess.setTextStyle(view, b)
                    }
                }

                return
            }
        }
    }
}
