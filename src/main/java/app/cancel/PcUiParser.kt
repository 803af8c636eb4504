package app.cancel

import B0.q_2
import N2.y_2
import U2.z_2
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.json.JSONObject
import app.network2.u_2
import java.io.ByteArrayOutputStream

/**
 * One class serves several unrelated roles, chosen by the constructor through kind. data and count
 * are reinterpreted per role, and each method casts data to the type its role expects. Calling a
 * method meant for another kind throws ClassCastException.
 */
class PcUiParser : Z2.b_2<Bitmap, ByteArray> {
    @JvmField
    val kind: Int

    @JvmField
    var data: Any? = null

    @JvmField
    var count: Int = 0

    /**
     * count is the mode value passed to every color and button helper below. In the shown code, 11
     * selects the dark-color variants.
     */
    constructor(count: Int, context: Context) {
        kind = 4
        data = context
        this.count = count
    }

    /**
     * configuration is not kept. count starts at 0 and serves as the object nesting depth in
     * read().
     */
    constructor(configuration: w9.g_2, lexer: A4.a_2) {
        kind = 9
        data = lexer
    }

    /**
     * Kind 8 leaves data null. append, ensureCapacity, release and toString cast it to CharArray,
     * so a CharArray must be assigned first. Every kind not listed here gets an 8-byte u_2 scratch
     * buffer, which readUint relies on.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            3 -> {
                data = Bitmap.CompressFormat.JPEG
                // JPEG at quality 100, the compress settings that a() reads back.
                count = 100
            }
            5 -> data = HashMap<Any?, Any?>()
            6 -> {
                count = 255
                data = null
            }
            // Initial capacity of 32 for add(); count starts at 0 as the size.
            7 -> data = LongArray(32)
            8 -> {}
            else -> data = u_2(8)
        }
    }

    constructor(routes: ArrayList<*>) {
        kind = 0
        data = routes
    }

    constructor(value: N2.i_2, count: Int) {
        kind = 1
        data = value
        this.count = count
    }

    /**
     * Compresses using the format and quality set for kind 3. The bitmap is read before recycle()
     * is called, and the resource must not be used after this returns.
     */
    override fun a(resource: y_2<Bitmap>, options: L2.i_2): y_2<ByteArray> {
        val stream = ByteArrayOutputStream()
        resource.get().compress(data as Bitmap.CompressFormat, count, stream)
        resource.recycle()
        return z_2(stream.toByteArray())
    }

    /**
     * Needs a kind 4 instance, since mode comes from count. Either section is skipped when its
     * root key is missing. When pcUIData exists, "general" and "purposeTree.styling" are required,
     * and getJSONObject throws JSONException without them.
     */
    fun parseUiProperties(
        pcData: JSONObject,
        vendorData: JSONObject,
        isIabFlow: Boolean
    ): com.lansano.otpublishers.headless.UI.UIProperty.a_2 {
        val uiProperty = com.lansano.otpublishers.headless.UI.UIProperty.a_2()
        val pcuidata = pcData.optJSONObject("pcUIData")
        val vendorListUIData = vendorData.optJSONObject("vendorListUIData")
        val styleHolder = com.lansano.otpublishers.headless.UI.UIProperty.j_2()
        val mode = count
        if (pcuidata != null) {
            val generalObject = pcuidata.getJSONObject("general")
            uiProperty.a = I9.l_2.b(
                mode,
                generalObject.optString("backgroundColor"),
                generalObject.optString("backgroundColorDark")
            )
            uiProperty.b = I9.l_2.b(
                mode,
                generalObject.optString("lineBreakColor"),
                generalObject.optString("lineBreakColorDark")
            )
            uiProperty.c = I9.l_2.b(
                mode,
                generalObject.optString("toggleActiveColor"),
                generalObject.optString("toggleActiveColorDark")
            )
            uiProperty.d = I9.l_2.b(
                mode,
                generalObject.optString("toggleInactiveColor"),
                generalObject.optString("toggleInactiveColorDark")
            )
            uiProperty.p = generalObject.optString("filterTitleLabel", "Filter List")
            val stylingObject = pcuidata.getJSONObject("purposeTree").getJSONObject("styling")
            // Stays empty when itemTitle is missing, so every field filled from it below becomes
            // "".
            var purposeButtonColor = ""
            if (stylingObject.has("itemTitle")) {
                val itemTitleObject = stylingObject.getJSONObject("itemTitle")
                val textProperty = com.lansano.otpublishers.headless.UI.UIProperty.c_2()
                // getString throws when any of textColor, textColorDark, textAlign or fontSize is
                // missing.
                val itemTitleColor: String = I9.l_2.b(
                    mode,
                    itemTitleObject.getString("textColor"),
                    itemTitleObject.getString("textColorDark")
                )
                textProperty.e = itemTitleColor
                textProperty.d = T7.b_2.w(itemTitleObject.getString("textAlign"))
                (textProperty.c as com.lansano.otpublishers.headless.UI.UIProperty.f_2).c =
                    itemTitleObject.getString("fontSize")
                // styleHolder.I must hold the item-title style before any build* helper runs,
                // because they read its font size.
                styleHolder.I = textProperty
                // A null color turns into the text "null" through toString().
                purposeButtonColor = (textProperty.e as String?).toString()
                val allowAllConsentText: String = generalObject.optString("allowAllConsentText")
                uiProperty.s = buildButtonProperty(styleHolder, purposeButtonColor, allowAllConsentText)
                generalObject.optString("allowAllConsentText")
            }
            val filterObject = pcuidata.optJSONObject("filter")
            if (filterObject != null) {
                uiProperty.f = I9.l_2.b(
                    mode,
                    filterObject.optString("onColor"),
                    filterObject.optString("onColorDark")
                )
                uiProperty.g = I9.l_2.b(
                    mode,
                    filterObject.optString("color"),
                    filterObject.optString("colorDark")
                )
                val buttonsObject = pcuidata.optJSONObject("buttons")
                if (buttonsObject != null) {
                    if (buttonsObject.has("savePreferencesButton")) {
                        val savePreferencesButton = buttonsObject.getJSONObject("savePreferencesButton")
                        // The same JSON object is reused three times and mutated in between, so
                        // the order matters. v is built from its original text, w from
                        // filterApplyText, and q from filterCloseText.
                        uiProperty.v = I9.d_2.n(savePreferencesButton, mode)
                        // put writes into the caller's pcData, so the caller sees the replaced
                        // text afterwards. A missing filterApplyText becomes "".
                        savePreferencesButton.put("text", filterObject.optString("filterApplyText"))
                        uiProperty.w = I9.d_2.n(savePreferencesButton, mode)
                        savePreferencesButton.put("text", filterObject.optString("filterCloseText"))
                        uiProperty.q = buildTextProperty(styleHolder, purposeButtonColor, savePreferencesButton)
                    }
                    if (buttonsObject.has("backButton")) {
                        val backButton = buttonsObject.getJSONObject("backButton")

                        val accessibilityLabels = E.d_2(0.toByte(), 7)
                        accessibilityLabels.c =
                            I9.l_2.b(mode, backButton.optString("color"), backButton.optString("colorDark"))
                        accessibilityLabels.d = backButton.optString("backBtnVoiceOverText")
                        uiProperty.z = accessibilityLabels

                    }
                }
            }
            uiProperty.h = purposeButtonColor
            uiProperty.m = purposeButtonColor
            uiProperty.r = buildTitleProperty(styleHolder, purposeButtonColor)
            uiProperty.t = buildTitleProperty(styleHolder, purposeButtonColor)
            uiProperty.x = purposeButtonColor
            val pageHeader = Z7.a_2(9)
            val headerTextProperty = com.lansano.otpublishers.headless.UI.UIProperty.c_2()
            // Reads back the item-title color so the page header matches it. Without a color the
            // header keeps its default.
            val headerColor = styleHolder.I.e as String?
            if (headerColor != null) {
                headerTextProperty.e = headerColor
            }
            pageHeader.b = headerTextProperty
            uiProperty.y = pageHeader
        }
        if (vendorListUIData != null) {
            val vendorGeneralObject = vendorListUIData.getJSONObject("general")
            val searchBarObject = vendorGeneralObject.optJSONObject("searchBar")
            if (searchBarObject != null) {
                val searchBar = parseSearchBar(searchBarObject, mode)
                uiProperty.u = searchBar
                searchBar.k = searchBarObject.optString("searchNoResultsFoundText")
            }
            uiProperty.i = vendorGeneralObject.optString("pageHeaderTitle")
            (uiProperty.y.b as com.lansano.otpublishers.headless.UI.UIProperty.c_2).g =
                vendorGeneralObject.optString("pageHeaderTitle")
            uiProperty.j = vendorGeneralObject.optString("iabVendorsTitle")
            uiProperty.k = vendorGeneralObject.optString("googleVendorsTitle")
            uiProperty.l = vendorGeneralObject.optString("generalVendorsTitle")
            if (!isIabFlow) {
                uiProperty.n = vendorGeneralObject.optString("filterVendorListTitle")
                val filterVendorsListObject = if (vendorGeneralObject.optBoolean("showFilterIcon")) 0 else 8
                uiProperty.A.d = filterVendorsListObject
            }
        }
        return uiProperty
    }

    /**
     * Needs kind 4 (data must be a Context). Returns null when no banner data is stored or it has
     * at most one character. Returns defaults when the data lacks bannerUIData.
     */
    fun parseBannerUi(customLayout: Boolean): com.lansano.otpublishers.headless.UI.UIProperty.h_2? {
        val bannerProperty = com.lansano.otpublishers.headless.UI.UIProperty.h_2()
        val context = data as Context
        var profileSelected = false
        // Mode 0 is Context.MODE_PRIVATE.
        val defaultUserPreferences = context.getSharedPreferences(
            "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
            0
        )
        val cmpEnabled = com.lansano.otpublishers.headless.cmp.d_2.a
        var backgroundColor = ""
        var cmpProfilePreferences: SharedPreferences? = null
        var profilePreferences: SharedPreferences? = null
        // With multiple profiles enabled, the banner data is read from the active profile's preferences
        run profile@{
            if (cmpEnabled) {
                val settingsPreferences = (if (cmpEnabled)
                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
                else
                    com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0))
                    .e()
                if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                        false,
                        settingsPreferences,
                        "OT_ENABLE_MULTI_PROFILE"
                    )
                ) {
                    val activeProfileId = defaultUserPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                    OTLogger.c(3, "OTCMP", "activeprofileId = $activeProfileId")
                    cmpProfilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                        context,
                        defaultUserPreferences,
                        activeProfileId,
                        0
                    )
                    profileSelected = true
                    profilePreferences = null
                    // Leaves early so the second check below cannot replace the profile chosen
                    // here.
                    return@profile
                }
            }
            val settingsPreferences = (if (com.lansano.otpublishers.headless.cmp.d_2.a)
                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, ".OT_CMP_DEFAULT_USER", 0)
            else
                com.lansano.otpublishers.headless.Internal.Preferences.c_2(context, "OTT_DEFAULT_USER", 0))
                .e()
            if (com.lansano.otpublishers.headless.Internal.Helper.b_2.z(
                    false,
                    settingsPreferences,
                    "OT_ENABLE_MULTI_PROFILE"
                )
            ) {
                val activeProfileId = defaultUserPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                profilePreferences = com.lansano.otpublishers.headless.Internal.Preferences.a_2(
                    context,
                    defaultUserPreferences,
                    activeProfileId,
                    1
                )
                profileSelected = true
                cmpProfilePreferences = null
            } else {
                profilePreferences = null
                cmpProfilePreferences = null
            }
        }
        // The default-user preferences are used unless a profile was selected. The profile store
        // chosen depends on whether cmp.d_2.a is set.
        var sharedPreferences: SharedPreferences? = defaultUserPreferences
        if (com.lansano.otpublishers.headless.cmp.d_2.a && profileSelected) {
            sharedPreferences = cmpProfilePreferences
        } else if (profileSelected) {
            sharedPreferences = profilePreferences
        }
        // !! throws NullPointerException if the chosen profile store came back null.
        val bannerData = sharedPreferences!!.getString("OT_CMP_BANNER_DATA", null)
        // A one-character value is treated the same as no data.
        if (bannerData != null && bannerData.length > 1) {
            val bannerUiData = JSONObject(bannerData).optJSONObject("bannerUIData")
            if (bannerUiData != null) {
                val hasButtons = bannerUiData.has("buttons")
                val mode = count
                if (hasButtons) {
                    val buttonsObject = bannerUiData.getJSONObject("buttons")
                    if (buttonsObject.has("acceptAll")) {
                        // With the standard layout, a missing button hides the default one by
                        // setting l to 8. A custom layout keeps the defaults untouched.
                        bannerProperty.i = I9.d_2.n(buttonsObject.getJSONObject("acceptAll"), mode)
                    } else if (!customLayout) {
                        bannerProperty.i.l = 8
                    }
                    if (buttonsObject.has("rejectAll")) {
                        bannerProperty.j = I9.d_2.n(buttonsObject.getJSONObject("rejectAll"), mode)
                    } else if (!customLayout) {
                        bannerProperty.j.l = 8
                    }
                    if (buttonsObject.has("showPreferences")) {
                        val showPreferencesObject = buttonsObject.getJSONObject("showPreferences")
                        val showPreferencesButton = I9.d_2.n(showPreferencesObject, mode)
                        if (showPreferencesObject.has("showAsLink")) {
                            showPreferencesButton.m = showPreferencesObject.getBoolean("showAsLink").toString()
                        }
                        var textColor: String = showPreferencesObject.optString("textColor")
                        val textColorDark = showPreferencesObject.optString("textColorDark")
                        // In mode 11 a missing dark color yields "", never the light color.
                        if (mode == 11) {
                            textColor = if (!com.lansano.otpublishers.headless.Internal.a_2.p(textColorDark)) {
                                textColorDark
                            } else {
                                ""
                            }
                        } else if (com.lansano.otpublishers.headless.Internal.a_2.p(textColor)) {
                            textColor = ""
                        }
                        // The computed text color is applied only for custom layouts.
                        if (customLayout) {
                            showPreferencesButton.d = textColor
                        }
                        bannerProperty.k = showPreferencesButton
                        if (buttonsObject.has("vendorList")) {
                            // The vendor-list button starts as a copy of showPreferences and is
                            // then overwritten field by field below.
                            bannerProperty.s = I9.d_2.n(showPreferencesObject, mode)
                        } else {
                            bannerProperty.s.l = 8
                        }
                    } else if (!customLayout) {
                        bannerProperty.k.l = 8
                    }
                    // If showPreferences is absent, these values land on the default s instead.
                    if (buttonsObject.has("vendorList")) {
                        val vendorListObject = buttonsObject.getJSONObject("vendorList")
                        val vendorListButton = bannerProperty.s
                        vendorListButton.g = vendorListObject.optString("text")
                        vendorListButton.c = vendorListObject.optString("textColor")
                        vendorListButton.b = vendorListObject.optString("color")
                        vendorListButton.n = vendorListObject.optInt("position")
                    }
                    if (customLayout) {
                        if (buttonsObject.has("closeButton")) {
                            val closeButtonObject = buttonsObject.getJSONObject("closeButton")
                            val closeButton: com.lansano.otpublishers.headless.UI.UIProperty.e_2 =
                                E.d_2.k(closeButtonObject, mode)
                            closeButton.d = "true"
                            var imageColor: String = closeButtonObject.optString("imgcolor")
                            val imageColorDark = closeButtonObject.optString("imgcolorDark")
                            if (mode == 11) {
                                imageColor = if (!com.lansano.otpublishers.headless.Internal.a_2.p(imageColorDark)) {
                                    imageColorDark
                                } else {
                                    ""
                                }
                            } else if (com.lansano.otpublishers.headless.Internal.a_2.p(imageColor)) {
                                imageColor = ""
                            }
                            closeButton.e = imageColor
                            val closeText = closeButtonObject.optString("text")
                            closeButton.i.g = closeText
                            val closeLabels = closeButton.h
                            closeLabels.c = imageColor
                            closeLabels.d = closeButtonObject.optString("closeBtnVoiceOverText")
                            // When the parsed flag holds, the close text is turned off and f is
                            // set to 8.
                            if (java.lang.Boolean.parseBoolean(closeButton.i.m)) {
                                closeButton.i.h = "false"
                                closeButton.f = 8
                            } else {
                                closeButton.i.h = "true"
                            }
                            bannerProperty.h = closeButton
                        }
                    } else {
                        // The standard layout takes its close button from cmp.b_2. The focus-color
                        // block below depends on h being set.
                        bannerProperty.h = com.lansano.otpublishers.headless.cmp.b_2(mode, context).j(buttonsObject)
                        if (!buttonsObject.has("vendorList")) {
                            bannerProperty.s.l = 8
                        }
                    }
                    if (buttonsObject.has("vendorList")) {
                        val vendorListObject = buttonsObject.getJSONObject("vendorList")
                        val vendorListLink: A4.a_2 = E.d_2.b(vendorListObject, mode, true)
                        // textNonIAB wins, falling back to text when a_2.p holds for it. e is
                        // marked "true" only for text that passes that check.
                        var linkText = vendorListObject.optString("textNonIAB", "")
                        val defaultText = vendorListObject.optString("text", "")
                        if (com.lansano.otpublishers.headless.Internal.a_2.p(linkText)) {
                            linkText = defaultText
                        }
                        (vendorListLink.c as com.lansano.otpublishers.headless.UI.UIProperty.c_2).g = linkText
                        if (!com.lansano.otpublishers.headless.Internal.a_2.p(linkText)) {
                            vendorListLink.e = "true"
                        }
                        bannerProperty.m = vendorListLink
                    }
                }
                val generalObject = bannerUiData.optJSONObject("general")
                if (generalObject != null) {
                    val lightBackground = generalObject.optString("backgroundColor")
                    val darkBackground = generalObject.optString("backgroundColorDark")
                    // Example: mode 11 with backgroundColor "#FFF" and backgroundColorDark ""
                    // leaves the background "".
                    if (mode == 11) {
                        if (!com.lansano.otpublishers.headless.Internal.a_2.p(darkBackground)) {
                            backgroundColor = darkBackground
                        }
                    } else if (!com.lansano.otpublishers.headless.Internal.a_2.p(lightBackground)) {
                        backgroundColor = lightBackground
                    }
                    bannerProperty.a = backgroundColor
                    if (generalObject.has("layoutHeight")) {
                        bannerProperty.b = generalObject.optString("layoutHeight")
                    }
                    if (generalObject.has("bannerLinkScreenReaderAriaLabel")) {
                        bannerProperty.w = generalObject.getString("bannerLinkScreenReaderAriaLabel")
                    }
                    if (generalObject.has("openNewViewAriaLabel")) {
                        bannerProperty.x = generalObject.getString("openNewViewAriaLabel")
                    }
                    if (generalObject.has("bannerLandingDescription")) {
                        bannerProperty.y = generalObject.getString("bannerLandingDescription")
                    }
                    if (generalObject.has("linkRoleLabel")) {
                        bannerProperty.z = generalObject.getString("linkRoleLabel")
                    }
                    // Layout and focus styling apply only to the standard layout.
                    if (!customLayout) {
                        val buttonBorderShow = generalObject.optBoolean("buttonBorderShow")
                        if (generalObject.has("layout")) {
                            bannerProperty.q = generalObject.optString("layout")
                        }
                        if (generalObject.has("buttonFocusColor")) {
                            val focusColor = generalObject.optString("buttonFocusColor")
                            bannerProperty.i.i = focusColor
                            bannerProperty.j.i = focusColor
                            bannerProperty.k.i = focusColor
                            bannerProperty.s.i = focusColor
                            bannerProperty.h.i.i = focusColor
                        }
                        if (generalObject.has("buttonFocusTextColor")) {
                            val focusTextColor = generalObject.optString("buttonFocusTextColor")
                            val acceptAllButton = bannerProperty.i
                            acceptAllButton.j = focusTextColor
                            val rejectAllButton = bannerProperty.j
                            rejectAllButton.j = focusTextColor
                            val showPreferencesButton = bannerProperty.k
                            showPreferencesButton.j = focusTextColor
                            val closeButton = bannerProperty.h.i
                            closeButton.j = focusTextColor
                            val vendorListButton = bannerProperty.s
                            vendorListButton.j = focusTextColor
                            // With borders shown, the focus text color also becomes the border
                            // color, and each button's c is copied into d.
                            if (buttonBorderShow) {
                                acceptAllButton.k = focusTextColor
                                rejectAllButton.k = focusTextColor
                                showPreferencesButton.k = focusTextColor
                                closeButton.k = focusTextColor
                                vendorListButton.k = focusTextColor
                                val acceptAllTextColor = acceptAllButton.c
                                if (acceptAllTextColor != null) {
                                    acceptAllButton.d = acceptAllTextColor
                                }
                                val rejectAllTextColor = rejectAllButton.c
                                if (rejectAllTextColor != null) {
                                    rejectAllButton.d = rejectAllTextColor
                                }
                                val showPreferencesTextColor = showPreferencesButton.c
                                if (showPreferencesTextColor != null) {
                                    showPreferencesButton.d = showPreferencesTextColor
                                }
                                val closeTextColor = closeButton.c
                                // The close button skips empty strings as well as null, unlike the
                                // other buttons.
                                if (!closeTextColor.isNullOrEmpty()) {
                                    bannerProperty.h.i.d = closeTextColor
                                }
                                val currentVendorListButton = bannerProperty.s
                                val vendorListTextColor = currentVendorListButton.c
                                if (vendorListTextColor != null) {
                                    currentVendorListButton.d = vendorListTextColor
                                }
                            }
                        }
                        if (generalObject.has("additionalDescriptionPlacement")) {
                            bannerProperty.r = generalObject.getString("additionalDescriptionPlacement")
                        }
                    }
                }
                if (bannerUiData.has("logo")) {
                    val logoObject = bannerUiData.getJSONObject("logo")
                    val logoProperty = com.lansano.otpublishers.headless.UI.UIProperty.f_2(2)
                    if (logoObject.has("url")) {
                        val logoUrl = logoObject.getString("url")
                        // b is set only when a_2.p rejects the url, but c is always stored once
                        // the key exists.
                        if (!com.lansano.otpublishers.headless.Internal.a_2.p(logoUrl)) {
                            logoProperty.b = "true"
                        }
                        logoProperty.c = logoUrl
                    }
                    bannerProperty.n = logoProperty
                }
                val summaryObject = bannerUiData.optJSONObject("summary")
                if (summaryObject != null) {
                    if (summaryObject.has("title")) {
                        bannerProperty.c = I9.d_2.r(summaryObject.getJSONObject("title"), mode)
                    }
                    if (summaryObject.has("description")) {
                        bannerProperty.e = I9.d_2.r(summaryObject.getJSONObject("description"), mode)
                    }
                    if (summaryObject.has("dpdTitle")) {
                        bannerProperty.d = I9.d_2.r(summaryObject.getJSONObject("dpdTitle"), mode)
                    }
                    if (summaryObject.has("dpdDescription")) {
                        bannerProperty.f = I9.d_2.r(summaryObject.getJSONObject("dpdDescription"), mode)
                    }
                    if (summaryObject.has("additionalDescription")) {
                        bannerProperty.g = I9.d_2.r(summaryObject.getJSONObject("additionalDescription"), mode)
                    }
                }
                if (bannerUiData.has("links")) {
                    val linksObject = bannerUiData.getJSONObject("links")
                    if (linksObject.has("policyLink")) {
                        val policyLinkObject = linksObject.getJSONObject("policyLink")
                        val policyLink = A4.a_2(4)
                        if (policyLinkObject.has("url")) {
                            policyLink.d = policyLinkObject.getString("url")
                        }
                        // A missing "show" defaults to "true".
                        if (policyLinkObject.has("show")) {
                            policyLink.e = policyLinkObject.getBoolean("show").toString()
                        } else {
                            policyLink.e = "true"
                        }
                        policyLink.c = I9.d_2.e(policyLinkObject, mode, true, null)
                        policyLink.f = policyLinkObject.optString("linkVoiceOverText")
                        bannerProperty.l = policyLink
                        // The policy link's alignment is copied onto the vendor-list link m, which
                        // keeps its default when no vendorList was given.
                        val textAlignment =
                            (policyLink.c as com.lansano.otpublishers.headless.UI.UIProperty.c_2).d as String?
                        if (textAlignment != null) {
                            (bannerProperty.m.c as com.lansano.otpublishers.headless.UI.UIProperty.c_2).d =
                                textAlignment
                        }
                    }
                }
            }
            return bannerProperty
        }
        return null
    }

    /**
     * Needs kind 4. Nothing is parsed unless pcUIData has "general". purposeTree and styling are
     * then required, because getJSONObject throws when either is missing.
     */
    fun parseSdkListUi(pcData: JSONObject): com.lansano.otpublishers.headless.UI.UIProperty.k {
        val sdkListProperty = com.lansano.otpublishers.headless.UI.UIProperty.k()
        val pcuidata = pcData.optJSONObject("pcUIData")
        val mode = count
        val cmpParser = com.lansano.otpublishers.headless.cmp.b_2(mode, data as Context)
        val styleHolder = com.lansano.otpublishers.headless.UI.UIProperty.j_2()
        if (pcuidata != null && pcuidata.has("general")) {
            val generalObject = pcuidata.getJSONObject("general")
            sdkListProperty.a = I9.l_2.b(
                mode,
                generalObject.optString("backgroundColor"),
                generalObject.optString("backgroundColorDark")
            )
            sdkListProperty.b = I9.l_2.b(
                mode,
                generalObject.optString("lineBreakColor"),
                generalObject.optString("lineBreakColorDark")
            )
            sdkListProperty.j = generalObject.optString("filterSDKListTitle")
            val filterAriaLabel = generalObject.optString("filterAriaLabel")
            val filterLabels = sdkListProperty.t
            filterLabels.b = filterAriaLabel
            val searchBarObject = pcuidata.optJSONObject("searchBar")
            if (searchBarObject != null) {
                val searchBar = parseSearchBar(searchBarObject, mode)
                sdkListProperty.n = searchBar
                searchBar.k = searchBarObject.optString("searchNoResultsFoundText")
            }
            sdkListProperty.u = generalObject.optString("filterTitleLabel", "Filter List")
            val purposeTreeObject: JSONObject? = pcuidata.getJSONObject("purposeTree")
            val stylingObject: JSONObject? = purposeTreeObject?.getJSONObject("styling")
            val itemTitleColor: String
            if (stylingObject != null && stylingObject.has("itemTitle")) {
                val itemTitleObject = stylingObject.getJSONObject("itemTitle")
                val itemTitleProperty = cmpParser.m(itemTitleObject)
                styleHolder.I = itemTitleProperty
                itemTitleColor = (itemTitleProperty.e as String?).toString()
                // Required whenever itemTitle exists: getJSONObject and getString("text") throw if
                // missing.
                val headerTitleObject: JSONObject? = stylingObject.getJSONObject("headerTitle")
                val headerTitleProperty = com.lansano.otpublishers.headless.UI.UIProperty.c_2()
                if (headerTitleObject != null) {
                    cmpParser.g(headerTitleObject, headerTitleProperty)
                }
                if (headerTitleObject != null) {
                    val headerText: String? = headerTitleObject.getString("text")
                    if (headerText != null) {
                        headerTitleProperty.g = headerText
                    }
                }
                // The list header takes the header-title color filled in by cmpParser.g.
                sdkListProperty.l = buildTitleProperty(styleHolder, (headerTitleProperty.e as String?).toString())
                val allowAllConsentText: String = generalObject.optString("allowAllConsentText")
                sdkListProperty.m = buildButtonProperty(styleHolder, itemTitleColor, allowAllConsentText)
            } else {
                itemTitleColor = ""
            }
            if (stylingObject != null && stylingObject.has("itemDetailsLinks")) {
                val detailsLinksObject: JSONObject? = stylingObject.getJSONObject("itemDetailsLinks")
                sdkListProperty.f = detailsLinksObject?.optString("sdkListText")
            }
            if (stylingObject != null && stylingObject.has("itemDetailsConsentCheckboxInfo")) {
                val checkboxInfoObject: JSONObject? = stylingObject.getJSONObject("itemDetailsConsentCheckboxInfo")
                sdkListProperty.g = checkboxInfoObject?.optString("interactionChoiceText")
                sdkListProperty.h = checkboxInfoObject?.optString("activeText")
                sdkListProperty.i = checkboxInfoObject?.optString("inActiveText")
            }
            val filterObject = pcuidata.optJSONObject("filter")
            if (filterObject != null) {
                sdkListProperty.c = I9.l_2.b(
                    mode,
                    filterObject.optString("onColor"),
                    filterObject.optString("onColorDark")
                )
                sdkListProperty.d = I9.l_2.b(
                    mode,
                    filterObject.optString("color"),
                    filterObject.optString("colorDark")
                )
                filterLabels.c = filterObject.optString("filterSelectedAriaLabel")
                filterLabels.e = filterObject.optString("filterUnSelectedAriaLabel")
            }
            val buttonsObject = pcuidata.optJSONObject("buttons")
            if (buttonsObject != null) {
                if (buttonsObject.has("savePreferencesButton")) {
                    val savePreferencesButton = buttonsObject.getJSONObject("savePreferencesButton")
                    // With no filter object the value is null, and org.json's put with null
                    // removes "text". r is then built without it, and buildTextProperty leaves g
                    // unset. This also changes the caller's pcData.
                    savePreferencesButton.put("text", filterObject?.optString("filterApplyText"))
                    sdkListProperty.r = I9.d_2.n(savePreferencesButton, mode)
                    savePreferencesButton.put("text", filterObject?.optString("filterCloseText"))
                    sdkListProperty.p = buildTextProperty(styleHolder, itemTitleColor, savePreferencesButton)
                }
                if (buttonsObject.has("backButton") && !Z6.a_2.y(buttonsObject.getJSONObject("backButton"))) {
                    val backButton = buttonsObject.getJSONObject("backButton")
                    sdkListProperty.s = cmpParser.k(backButton)
                }
            }
            sdkListProperty.e = itemTitleColor
            sdkListProperty.o = itemTitleColor
            sdkListProperty.q = buildTitleProperty(styleHolder, itemTitleColor)
            sdkListProperty.k = buildTitleProperty(styleHolder, itemTitleColor)
        }
        return sdkListProperty
    }

    /**
     * Appends to the growable long list. When full, capacity doubles, for example 32 to 64. copyOf
     * zero-fills the new tail, and count is the logical size.
     */
    fun add(value: Long) {
        val size = count
        val values = data as LongArray
        if (size == values.size) {
            data = values.copyOf(size * 2)
        }
        (data as LongArray)[count++] = value
    }

    /**
     * Grows even when the needed size exactly equals the current capacity, so one spare slot
     * always remains. The new size is the larger of the need and twice oldSize. Example: capacity
     * 16, oldSize 10, additional 6 needs 16, so it grows to max(16, 20) = 20.
     */
    fun ensureCapacity(oldSize: Int, additional: Int) {
        val newSize = additional + oldSize
        val chars = data as CharArray
        if (chars.size <= newSize) {
            data = chars.copyOf(newSize.coerceAtLeast(oldSize * 2))
        }
    }

    /**
     * Bounds are checked against count, not array capacity. Slots past count are zero padding from
     * growth.
     */
    fun get(index: Int): Long {
        if (index < 0 || index >= count) {
            throw IndexOutOfBoundsException("Invalid index $index, size is $count")
        }
        return (data as LongArray)[index]
    }

    fun hasNext(): Boolean = count < (data as ArrayList<*>).size

    fun hasValue(): Boolean = (data as r2.a_2?) != null

    fun read(): JsonElement {
        val lexer = data as A4.a_2
        val token = lexer.v()
        if (token == TOKEN_STRING) {
            return readValue(true)
        }
        if (token == TOKEN_OTHER) {
            return readValue(false)
        }
        if (token == TOKEN_BEGIN_OBJ) {
            val result: JsonElement
            // Deeply nested objects switch to a heap-based recursion to avoid overflowing the stack
            if (++count != 200) {
                // lastToken starts as the opening-brace token. If the loop never runs, as in "{}",
                // it stays BEGIN_OBJ and the closing brace is consumed after the loop.
                var lastToken = lexer.i(TOKEN_BEGIN_OBJ)
                if (lexer.v() == TOKEN_COMMA) {
                    A4.a_2.s(lexer, "Unexpected leading comma", 0, 6)
                }
                val content = LinkedHashMap<String, JsonElement>()
                while (lexer.e()) {
                    val key = lexer.l()
                    lexer.i(TOKEN_COLON)
                    content[key] = read()
                    // h() consumes the separator after each value. A comma continues the loop;
                    // anything other than a closing brace is an error.
                    lastToken = lexer.h()
                    if (lastToken == TOKEN_COMMA) {
                        continue
                    }
                    if (lastToken != TOKEN_END_OBJ) {
                        A4.a_2.s(lexer, "Expected end of the object or comma", 0, 6)
                    }
                    break
                }
                // Example: "{"a":1,}" leaves lastToken as COMMA once e() turns false, which is
                // reported as a trailing comma. A normally closed object already consumed its
                // brace through h().
                if (lastToken == TOKEN_BEGIN_OBJ) {
                    lexer.i(TOKEN_END_OBJ)
                } else if (lastToken == TOKEN_COMMA) {
                    A4.a_2.s(lexer, "Unexpected trailing comma", 0, 6)
                }
                result = JsonObject(content)
            } else {
                // Inside the deep path, objects are read by readObject in heap-allocated frames.
                // Any other token goes back through read().
                result = DeepRecursiveFunction<Unit, JsonElement> {
                    if ((data as A4.a_2).v() == TOKEN_BEGIN_OBJ) readObject() else read()
                }.invoke(Unit)
            }
            // The depth is restored only on a normal return. A call that throws from the lexer
            // leaves count raised.
            count--
            return result
        }
        if (token != TOKEN_BEGIN_LIST) {
            A4.a_2.s(lexer, "Cannot begin reading element, unexpected token: $token", 0, 6)
        }
        return readArray()
    }

    /**
     * Same object grammar as the inline branch of read(), but nested values go through
     * callRecursive so deep inputs don't grow the thread stack.
     */
    private suspend fun DeepRecursiveScope<Unit, JsonElement>.readObject(): JsonElement {
        val lexer = data as A4.a_2
        var lastToken = lexer.i(TOKEN_BEGIN_OBJ)
        if (lexer.v() == TOKEN_COMMA) {
            A4.a_2.s(lexer, "Unexpected leading comma", 0, 6)
        }
        val content = LinkedHashMap<String, JsonElement>()
        while (lexer.e()) {
            val key = lexer.l()
            lexer.i(TOKEN_COLON)
            val element = callRecursive(Unit)
            content[key] = element
            lastToken = lexer.h()
            if (lastToken == TOKEN_COMMA) {
                continue
            }
            if (lastToken != TOKEN_END_OBJ) {
                A4.a_2.s(lexer, "Expected end of the object or comma", 0, 6)
            }
            break
        }
        if (lastToken == TOKEN_BEGIN_OBJ) {
            lexer.i(TOKEN_END_OBJ)
        } else if (lastToken == TOKEN_COMMA) {
            A4.a_2.s(lexer, "Unexpected trailing comma", 0, 6)
        }
        return JsonObject(content)
    }

    /**
     * Same leading-comma, trailing-comma and empty-container rules as objects. Only the
     * missing-separator error reports the lexer position.
     */
    fun readArray(): JsonArray {
        val lexer = data as A4.a_2
        var lastToken = lexer.h()
        if (lexer.v() == TOKEN_COMMA) {
            A4.a_2.s(lexer, "Unexpected leading comma", 0, 6)
        }
        val elements = ArrayList<JsonElement>()
        while (lexer.e()) {
            elements.add(read())
            lastToken = lexer.h()
            if (lastToken != TOKEN_COMMA) {
                val isEnd = lastToken == TOKEN_END_LIST
                val position = lexer.b
                if (!isEnd) {
                    A4.a_2.s(lexer, "Expected end of the array or comma", position, 4)
                }
            }
        }
        // An empty array "[]" never enters the loop, so the closing bracket is consumed here.
        if (lastToken == TOKEN_BEGIN_LIST) {
            lexer.i(TOKEN_END_LIST)
        } else if (lastToken == TOKEN_COMMA) {
            A4.a_2.s(lexer, "Unexpected trailing comma", 0, 6)
        }
        return JsonArray(elements)
    }

    /**
     * Reads a variable-length unsigned integer without advancing input, since peekFully only
     * peeks. The number of leading zero bits in the first byte gives the count of extra bytes, and
     * the first set bit is a marker that is cleared. For example, 0x81 gives 1 using one byte, and
     * 0x40 0x05 gives 5 using two bytes.
     */
    fun readUint(input: q_2): Long {
        val scratch = data as u_2
        var index = 0
        input.peekFully(scratch.a, 0, 1)
        val firstByte = scratch.a[0].toInt() and 0xff
        // A first byte of zero has no marker bit. It returns Long.MIN_VALUE as a sentinel and
        // leaves count unchanged.
        if (firstByte == 0) {
            return Long.MIN_VALUE
        }
        var mask = 128
        var length = 0
        // A nonzero byte always has a set bit, so length is at most 7. Together with the first
        // byte that fits the 8-byte scratch buffer allocated for this role.
        while ((firstByte and mask) == 0) {
            mask = mask shr 1
            length++
        }
        var value = firstByte and mask.inv()
        input.peekFully(scratch.a, 1, length)
        while (index < length) {
            val bytes = scratch.a
            // Pre-increment: the extra bytes sit at positions 1..length, after the first byte at
            // 0.
            index++
            value = (bytes[index].toInt() and 0xff) + (value shl 8)
        }
        // count accumulates the total bytes peeked across calls, including the first byte.
        count = length + 1 + count
        return value.toLong()
    }

    /**
     * Only an unquoted literal null becomes JsonNull. A quoted "null" stays a string primitive.
     */
    fun readValue(isString: Boolean): JsonPrimitive {
        val lexer = data as A4.a_2
        val content: String = if (!isString) {
            lexer.m()
        } else {
            lexer.l()
        }
        if (!isString && content == "null") {
            return JsonNull
        }
        return w9.p_2(content, isString, null)
    }

    /**
     * Returns the char buffer to the shared pool, but only while the pooled total stays under
     * x9.c_2.a. Otherwise the array is simply dropped. The pool is shared, so it is updated under
     * its own lock.
     */
    fun release() {
        val pool = x9.d_2.c
        val chars = data as CharArray
        synchronized(pool) {
            val pooledSize = pool.a
            if (chars.size + pooledSize < x9.c_2.a) {
                pool.a = pooledSize + chars.size
                @Suppress("UNCHECKED_CAST")
                (pool.b as ArrayDeque<CharArray>).addLast(chars)
            }
        }
    }

    /**
     * Empty text is a no-op. count is the used length, and the buffer is grown before copying so
     * the write never runs past the array.
     */
    fun append(text: String) {
        val length = text.length
        if (length == 0) {
            return
        }
        ensureCapacity(count, length)
        val chars = data as CharArray
        val position = count
        text.toCharArray(chars, position, 0, text.length)
        count += length
    }

    /**
     * For kind 8 this gives the first count chars of the buffer.
     */
    override fun toString(): String {
        return when (kind) {
            8 -> String(data as CharArray, 0, count)
            else -> super.toString()
        }
    }

    companion object {
        private const val TOKEN_OTHER: Byte = 0
        private const val TOKEN_STRING: Byte = 1
        private const val TOKEN_COMMA: Byte = 4
        private const val TOKEN_COLON: Byte = 5
        private const val TOKEN_BEGIN_OBJ: Byte = 6
        private const val TOKEN_END_OBJ: Byte = 7
        private const val TOKEN_BEGIN_LIST: Byte = 8
        private const val TOKEN_END_LIST: Byte = 9

        /**
         * Text colors are read only when textColor is present, and the background only when
         * backgroundColorDark is present. The four text slots share one color. Example: mode 11
         * with textColorDark absent gives "" in all four.
         */
        @JvmStatic
        fun parseSearchBar(
            searchbarPropertyData: JSONObject,
            mode: Int
        ): com.lansano.otpublishers.headless.UI.UIProperty.b_2 {
            val searchBar = com.lansano.otpublishers.headless.UI.UIProperty.b_2()
            if (searchbarPropertyData.has("textColor")) {
                val textColor = searchbarPropertyData.optString("textColor")
                val textColorDark = searchbarPropertyData.optString("textColorDark")
                val darkTextColor: String = if (mode == 11) {
                    // If in dark mode and we have a valid dark color, use it
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(textColorDark)) textColorDark else ""
                } else {
                    // If in light mode and we have a valid light color, use it
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(textColor)) textColor else ""
                }

                searchBar.b = darkTextColor
                searchBar.c = darkTextColor
                searchBar.d = darkTextColor
                searchBar.f = darkTextColor
            }
            if (searchbarPropertyData.has("backgroundColorDark")) {
                val lightBackground = searchbarPropertyData.optString("backgroundColor")
                val darkBackground = searchbarPropertyData.optString("backgroundColorDark")
                val backgroundcolor: String = if (mode == 11) {
                    // If in dark mode and we have a valid dark color, use it
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(darkBackground)) darkBackground else ""
                } else {
                    // If in light mode and we have a valid light color, use it
                    if (!com.lansano.otpublishers.headless.Internal.a_2.p(lightBackground)) lightBackground else ""
                }
                searchBar.a = backgroundcolor
            }
            searchBar.i = searchbarPropertyData.optString("searchPlaceholderText")
            return searchBar
        }

        /**
         * Copies only the font size from styleHolder.I. Its c must be an f_2 or the cast throws.
         */
        @JvmStatic
        fun buildTitleProperty(
            styleHolder: com.lansano.otpublishers.headless.UI.UIProperty.j_2,
            color: String
        ): com.lansano.otpublishers.headless.UI.UIProperty.c_2 {
            val textProperty = com.lansano.otpublishers.headless.UI.UIProperty.c_2()
            textProperty.e = color
            val fontProperty = com.lansano.otpublishers.headless.UI.UIProperty.f_2(1)
            val fontSize = (styleHolder.I.c as com.lansano.otpublishers.headless.UI.UIProperty.f_2).c
            if (fontSize != null) {
                fontProperty.c = fontSize
            }
            textProperty.c = fontProperty
            return textProperty
        }

        @JvmStatic
        fun buildButtonProperty(
            styleHolder: com.lansano.otpublishers.headless.UI.UIProperty.j_2,
            color: String,
            buttonTextcolor: String
        ): com.lansano.otpublishers.headless.UI.UIProperty.c_2 {
            val textProperty = com.lansano.otpublishers.headless.UI.UIProperty.c_2()
            textProperty.e = color
            val fontProperty = com.lansano.otpublishers.headless.UI.UIProperty.f_2(1)
            val fontSize = (styleHolder.I.c as com.lansano.otpublishers.headless.UI.UIProperty.f_2).c
            if (fontSize != null) {
                fontProperty.c = fontSize
            }
            textProperty.c = fontProperty
            // Text is set, and f marked "true", only when a_2.p rejects buttonTextcolor.
            if (!com.lansano.otpublishers.headless.Internal.a_2.p(buttonTextcolor)) {
                textProperty.f = "true"
                textProperty.g = buttonTextcolor
            }
            return textProperty
        }

        @JvmStatic
        fun buildTextProperty(
            styleHolder: com.lansano.otpublishers.headless.UI.UIProperty.j_2,
            color: String,
            obj: JSONObject
        ): com.lansano.otpublishers.headless.UI.UIProperty.c_2 {
            val textProperty = com.lansano.otpublishers.headless.UI.UIProperty.c_2()
            textProperty.e = color
            val fontProperty = com.lansano.otpublishers.headless.UI.UIProperty.f_2(1)
            val fontSize = (styleHolder.I.c as com.lansano.otpublishers.headless.UI.UIProperty.f_2).c
            if (fontSize != null) {
                fontProperty.c = fontSize
            }
            textProperty.c = fontProperty
            // g is set only when obj still has "text". A missing key leaves g untouched.
            if (obj.has("text")) {
                textProperty.g = obj.optString("text", "")
            }
            return textProperty
        }
    }
}
