/*
 * MediaSupport acts as a fixed navigation state, item click listener and survey answer recorder,
 * and its companion object holds static helpers that merge consent UI property objects and convert
 * ParcelableAdParams to and from JSON. Most merge steps follow one rule: keep the first argument's
 * own value unless a_2.p is true for it, otherwise take the second argument's value, and write the
 * result back only when it is non-null and p is false for it. The large merges
 * (mergeAllProperties, mergeDetails, mergeSettings) call the smaller text, button and link merges
 * for their nested properties, and each of those ends in mergeTextColor for the font property.
 * Every merge changes the first argument in place. Some fields skip the rule and are copied from
 * the second argument, and a few steps run only while the d_2.a flag is true. fromJson reads the
 * same nine keys that toJson writes.
 */
package app.ad.webbridge

import android.view.View
import androidx.fragment.app.Fragment
import navigation.NavigationState
import app.adapter2.ObjectClickListener
import app.color.AccessibilityLabels
import app.consent2.CommonUtils
import app.holder.PropertyHolder
import app.linkpreview.model.LinkPreview
import links.AdParams
import app.support.LazyConsentCueHolder
import com.lansano.otpublishers.headless.UI.UIProperty.GroupProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonTextProperty
import com.lansano.otpublishers.headless.UI.UIProperty.FilterProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.BannerUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.GlobalUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.OtSdkListUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.DetailUIProperty
import com.zennezo.ui.dependent.EmptyFragment
import com.zennezo.ui.survey.AnswerRecorder
import com.zennezo.ui.survey.QuestionViewHolder
import com.zennezo.ui.survey.SurveyOption
import java.util.Objects
import model.ParcelableAdParams
import org.json.JSONException
import org.json.JSONObject

/**
 * kind chooses the equality rule: 0 makes instances compare by runtime class, and any other value
 * keeps the identity-based equals and hashCode inherited from Any.
 */
class MediaSupport(@JvmField val kind: Int) :
    NavigationState,
    ObjectClickListener,
    AnswerRecorder {

    override fun onItemClick2(view: View, o: Any) {
        o as LinkPreview?
    }

    /**
     * No index has a menu, yet getMenuRes and resolveMenuRes still return fixed resource ids that
     * do not depend on their input.
     */
    override fun hasMenu(i: Int): Boolean {
        return false
    }

    /**
     * Each call builds a new EmptyFragment for any index; nothing is cached, so two calls never
     * return the same instance.
     */
    override fun createFragment(i: Int): Fragment {
        return EmptyFragment()
    }

    /**
     * With kind 0, obj is equal when it is this same instance or has exactly the same runtime
     * class, so kind and every other field of obj are ignored; a null obj gives a null class and
     * therefore false.
     */
    override fun equals(obj: Any?): Boolean {
        when (this.kind) {
            0 -> return this === obj || javaClass == obj?.javaClass

            else -> return super.equals(obj)
        }
    }

    /**
     * With kind 0, every instance returns the hash of one constant string, which agrees with
     * equals treating all same-class instances as equal; other kinds use the identity hash.
     */
    override fun hashCode(): Int {
        when (this.kind) {
            0 -> return "T7.g"?.hashCode() ?: 0
            else -> return super.hashCode()
        }
    }

    /**
     * The index i is ignored, so every position maps to the same menu resource id.
     */
    override fun getMenuRes(i: Int): Int {
        return 2131755011
    }

    override fun resolveMenuRes(): Int {
        return 2131755034
    }

    /**
     * The loaded questions and the chosen answer are both ignored; nothing is stored or forwarded.
     */
    override fun onQuestionsLoaded(options: java.util.ArrayList<QuestionViewHolder>, answer: SurveyOption?) {
    }

    override fun getFragmentTag(i: Int): String {
        // Returns the same name for every index. getVersion is 1.
        return "T7.g"
    }

    override fun getVersion(): Int {
        return 1
    }

    override fun onItemAction(view: View, o: Any) {
        o as LinkPreview?
    }


    // The merge helpers below fill empty values of the first object from the second one.
    companion object {
        /**
         * Fills four banner fields from the holder: title from source, description from config,
         * additional description from listener and the logo from items. A field is filled only
         * when p is true for the banner's own value and false for the holder's. Each holder value
         * is cast to String?, so a non-null value of any other type throws ClassCastException.
         */
        @JvmStatic
        fun applyDefaultTexts(lazyConsentCueHolder: LazyConsentCueHolder, bannerUIProperty: BannerUIProperty) {
            // The property object is changed in place and then assigned back to the banner, so the
            // banner setter runs even though the reference may be the same.
            val textProperty = bannerUIProperty.titleTextProperty
            if (com.lansano.otpublishers.headless.Internal.a_2.p(textProperty.text)
                && !com.lansano.otpublishers.headless.Internal.a_2.p(lazyConsentCueHolder.source as String?)
            ) {
                // Writing a holder text also forces show to "true", so a filled title is shown
                // whatever show held before.
                textProperty.text = lazyConsentCueHolder.source as String?
                textProperty.show = "true"
                bannerUIProperty.titleTextProperty = textProperty
            }
            val textProperty2 = bannerUIProperty.descriptionTextProperty
            if (com.lansano.otpublishers.headless.Internal.a_2.p(textProperty2.text)
                && !com.lansano.otpublishers.headless.Internal.a_2.p(lazyConsentCueHolder.config as String?)
            ) {
                textProperty2.text = lazyConsentCueHolder.config as String?
                textProperty2.show = "true"
                bannerUIProperty.descriptionTextProperty = textProperty2
            }
            val textProperty3 = bannerUIProperty.additionalDescriptionTextProperty
            if (com.lansano.otpublishers.headless.Internal.a_2.p(textProperty3.text)
                && !com.lansano.otpublishers.headless.Internal.a_2.p(lazyConsentCueHolder.listener as String?)
            ) {
                textProperty3.text = lazyConsentCueHolder.listener as String?
                textProperty3.show = "true"
                bannerUIProperty.additionalDescriptionTextProperty = textProperty3
            }
            // The condition reads logoUrl() but the write goes to value, and no show flag is set
            // for the logo.
            val filterProperty = bannerUIProperty.logoProperty
            if (com.lansano.otpublishers.headless.Internal.a_2.p(filterProperty.logoUrl())
                && !com.lansano.otpublishers.headless.Internal.a_2.p(lazyConsentCueHolder.items as String?)
            ) {
                filterProperty.value = lazyConsentCueHolder.items as String?
                bannerUIProperty.logoProperty = filterProperty
            }
            // cache overrides layoutHeight whenever p is false for it, even if it already holds a
            // value. The text fields above are filled only when their own value fails p.
            val cache = lazyConsentCueHolder.cache as String?
            if (!com.lansano.otpublishers.headless.Internal.a_2.p(cache)) {
                bannerUIProperty.layoutHeight = cache
            }
        }

        /**
         * A null object gives null. Missing keys take the defaults: null for the five strings, 0
         * for maxRedirects and false for the three booleans. For example,
         * {"ppid":"x","maxRedirects":3} yields ppid "x", maxRedirects 3, null strings elsewhere
         * and all flags false.
         */
        @JvmStatic
        fun fromJson(jSONObject: JSONObject?): ParcelableAdParams? {
            if (jSONObject == null) {
                return null
            }
            // The values are passed by position in this order: sessionId, ppid, maxRedirects,
            // language, doesRestrictToCustomPlayer, playerType, playerVersion, autoPlayAdBreaks,
            // isDebugMode. Reordering them would silently swap fields of the same type.
            return ParcelableAdParams(
                jSONObject.optString("sessionId", null),
                jSONObject.optString("ppid", null),
                jSONObject.optInt("maxRedirects", 0),
                jSONObject.optString("language", null),
                jSONObject.optBoolean("doesRestrictToCustomPlayer", false),
                jSONObject.optString("playerType", null),
                jSONObject.optString("playerVersion", null),
                jSONObject.optBoolean("autoPlayAdBreaks", false),
                jSONObject.optBoolean("isDebugMode", false)
            )
        }

        /**
         * Compares the java.vm.name system property to "Dalvik" exactly and case-sensitively; if
         * the property is unset, the comparison with null gives false.
         */
        @JvmStatic
        fun isDalvikVm(): Boolean {
            return "Dalvik" == System.getProperty("java.vm.name")
        }

        /**
         * If the first group is null, the second is returned as it is, and that may be null too.
         * If only the second is null, the first is returned unchanged. Otherwise the first group
         * is filled in place from the second and returned.
         */
        @JvmStatic
        fun mergeAllProperties(
            groupProperty: GroupProperty?,
            groupProperty2: GroupProperty?
        ): GroupProperty? {
            if (groupProperty == null) {
                return groupProperty2
            }
            if (groupProperty2 == null) {
                return groupProperty
            }
            // A worked case of the merge rule: if the own colour is "X" and p is false for it, "X"
            // stays. If p is true for the own value and false for the second's "Y", "Y" is
            // written. If p is true for both, nothing is written and the own value remains.
            var name = groupProperty.backButtonColor
            val name2 = groupProperty2.backButtonColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(name)) {
                name = name2
            }
            // Once a back button colour is chosen, the second group's backButtonProperty object
            // gets that colour as its text and is then assigned to the first group.
            if (name != null && !com.lansano.otpublishers.headless.Internal.a_2.p(name)) {
                groupProperty.backButtonColor = name
                val accessibilityLabels = groupProperty2.backButtonProperty
                accessibilityLabels.text = name
                groupProperty.backButtonProperty = accessibilityLabels
            }
            var id = groupProperty.backgroundColor
            val id2 = groupProperty2.backgroundColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(id)) {
                id = id2
            }
            if (id != null && !com.lansano.otpublishers.headless.Internal.a_2.p(id)) {
                groupProperty.backgroundColor = id
            }
            var value = groupProperty.filterItemColor
            val value2 = groupProperty2.filterItemColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(value)) {
                value = value2
            }
            if (value != null && !com.lansano.otpublishers.headless.Internal.a_2.p(value)) {
                groupProperty.filterItemColor = value
            }
            // Summary title and filter cancel text go through mergeFontStyles, which merges text,
            // alignment, show, colour and font. The filter item text goes through
            // mergeButtonStyle, which merges only colour and font.
            val textProperty = groupProperty.summaryTitleProperty
            mergeFontStyles(textProperty, groupProperty2.summaryTitleProperty)
            groupProperty.summaryTitleProperty = textProperty
            val textProperty2 = groupProperty.filterCancelTextProperty
            mergeFontStyles(textProperty2, groupProperty2.filterCancelTextProperty)
            groupProperty.filterCancelTextProperty = textProperty2
            val textProperty3 = groupProperty.filterItemTextProperty
            mergeButtonStyle(textProperty3, groupProperty2.filterItemTextProperty)
            groupProperty.filterItemTextProperty = textProperty3
            var header = groupProperty.itemTitleColor
            val header2 = groupProperty2.itemTitleColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(header)) {
                header = header2
            }
            // Throws NullPointerException if both item title colours are null. Fields merged before this
            // point stay changed, so the merge can end partway through.
            Objects.requireNonNull(header)
            // itemTitleColor is written even when p is true for the chosen value, unlike the
            // colour fields above, which skip such values.
            groupProperty.itemTitleColor = header
            val buttonTextProperty = groupProperty.searchResultProperty
            // searchResultProperty is a ButtonTextProperty, so this call resolves to the
            // mergeLabelFields overload that merges five colours and the placeholder text.
            mergeLabelFields(buttonTextProperty, groupProperty2.searchResultProperty)
            groupProperty.searchResultProperty = buttonTextProperty
            val acceptButton = groupProperty.savePreferencesButtonProperty
            // Both buttons use mergeLabelProperties, which also takes position from the second
            // button and, while d_2.a is true, its text and visibility.
            mergeLabelProperties(acceptButton, groupProperty2.savePreferencesButtonProperty)
            groupProperty.savePreferencesButtonProperty = acceptButton
            val rejectButton = groupProperty.filterApplyButtonProperty
            mergeLabelProperties(rejectButton, groupProperty2.filterApplyButtonProperty)
            groupProperty.filterApplyButtonProperty = rejectButton
            var label = groupProperty.filterOnColor
            val label2 = groupProperty2.filterOnColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(label)) {
                label = label2
            }
            // filterOnColor follows the itemTitleColor rule: NullPointerException if both sides
            // are null, and otherwise the chosen value is written even when p is true for it.
            Objects.requireNonNull(label)
            groupProperty.filterOnColor = label
            var labelColor = groupProperty.filterOffColor
            val labelColor2 = groupProperty2.filterOffColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(labelColor)) {
                labelColor = labelColor2
            }
            // filterOffColor is checked the same way. If it throws, filterOnColor and the fields
            // before it have already changed, while the toggle text, toggle colours and filter
            // title label have not.
            Objects.requireNonNull(labelColor)
            groupProperty.filterOffColor = labelColor
            // The allow-all toggle text gets the full mergeFontStyles treatment, like the summary
            // title.
            val textProperty4 = groupProperty.allowAllToggleTextProperty
            mergeFontStyles(textProperty4, groupProperty2.allowAllToggleTextProperty)
            groupProperty.allowAllToggleTextProperty = textProperty4
            // The active and inactive toggle colours use the skip-on-p rule, so when p is true for
            // both sides, the own value is left in place.
            var color = groupProperty.toggleActiveColor
            val color2 = groupProperty2.toggleActiveColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(color)) {
                color = color2
            }
            if (color != null && !com.lansano.otpublishers.headless.Internal.a_2.p(color)) {
                groupProperty.toggleActiveColor = color
            }
            var description = groupProperty.toggleInactiveColor
            val description2 = groupProperty2.toggleInactiveColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(description)) {
                description = description2
            }
            if (description != null && !com.lansano.otpublishers.headless.Internal.a_2.p(description)) {
                groupProperty.toggleInactiveColor = description
            }
            // Only while the d_2.a flag is set. The own text colour is pushed into the second's holder, and
            // then that holder is assigned to the first. So here the direction is the reverse of
            // the other fields.
            if (com.lansano.otpublishers.headless.cmp.d_2.a) {
                // Both page header holders must wrap a TextProperty; any other type makes the
                // casts below throw ClassCastException.
                val holder: PropertyHolder = groupProperty2.pageHeaderProperty
                val ownHolder: PropertyHolder = groupProperty.pageHeaderProperty
                val ownText = ownHolder.property as TextProperty
                if (!com.lansano.otpublishers.headless.Internal.a_2.p(ownText.textColor)) {
                    (holder.property as TextProperty).textColor = ownText.textColor
                }
                val filterProperty = ownText.fontProperty
                // The first group's font property is filled from the holder's font, placed into
                // the holder's text property and then carried back to the first group with the
                // holder. The holder therefore ends with the first group's font, with gaps taken
                // from the second's.
                mergeTextColor(filterProperty, (holder.property as TextProperty).fontProperty)
                (holder.property as TextProperty).fontProperty = filterProperty
                groupProperty.pageHeaderProperty = holder
                // The three vendor tab labels take the second's value only when it is non-null. Otherwise the own
                // value stays.
                val first = groupProperty2.iabVendorsLabel
                if (first != null) {
                    groupProperty.iabVendorsLabel = first
                }
                val second = groupProperty2.googleVendorsLabel
                if (second != null) {
                    groupProperty.googleVendorsLabel = second
                }
                val third = groupProperty2.generalVendorsLabel
                if (third != null) {
                    groupProperty.generalVendorsLabel = third
                }
            }
            // filterTitleLabel always comes from the second argument, whatever either side holds.
            groupProperty.filterTitleLabel = groupProperty2.filterTitleLabel
            return groupProperty
        }

        /**
         * Only textColor and the font value are merged; text, alignment and show are left as they
         * are, unlike in mergeFontStyles.
         */
        @JvmStatic
        fun mergeButtonStyle(textProperty: TextProperty, textProperty2: TextProperty) {
            var fontFamily = textProperty.textColor
            val fontFamily2 = textProperty2.textColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(fontFamily)) {
                fontFamily = fontFamily2
            }
            // The chosen colour is written only if it is non-null and p is false for it, so two
            // values for which p is true leave the own colour untouched.
            if (fontFamily != null && !com.lansano.otpublishers.headless.Internal.a_2.p(fontFamily)) {
                textProperty.textColor = fontFamily
            }
            val filterProperty = textProperty.fontProperty
            // The font property is merged in place and then assigned back so that the owner's
            // setter runs.
            mergeTextColor(filterProperty, textProperty2.fontProperty)
            textProperty.fontProperty = filterProperty
        }

        /**
         * Returns the first details object filled from the second, with the link text colour also
         * able to come from the global UI property.
         */
        @JvmStatic
        fun mergeDetails(
            detailUIProperty: DetailUIProperty?,
            detailUIProperty2: DetailUIProperty?,
            globalUIProperty: GlobalUIProperty?
        ): DetailUIProperty? {
            // With no own details, the global text colour goes into the second's link text. The
            // second must be non-null in that case, or !! throws.
            if (detailUIProperty == null) {
                if (globalUIProperty != null && !com.lansano.otpublishers.headless.Internal.a_2.p(globalUIProperty.textColor)) {
                    val fallbackText = globalUIProperty.textColor
                    val adParams = detailUIProperty2!!.linkProperty
                    val textProperty = adParams.linkTextProperty
                    textProperty.textColor = fallbackText
                    adParams.linkTextProperty = textProperty
                    detailUIProperty2.linkProperty = adParams
                }
                return detailUIProperty2
            }
            // From here on the second details object must be non-null; !! throws
            // NullPointerException otherwise, before any field of the first has changed.
            var id = detailUIProperty.backgroundColor
            val id2 = detailUIProperty2!!.backgroundColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(id)) {
                id = id2
            }
            if (id != null && !com.lansano.otpublishers.headless.Internal.a_2.p(id)) {
                detailUIProperty.backgroundColor = id
            }
            var titleText = detailUIProperty.backButtonColor
            // The fallback here is the second's back button text, not a colour, cast to String?; a
            // non-String text throws ClassCastException.
            val text = detailUIProperty2.backButtonProperty.text as String?
            if (com.lansano.otpublishers.headless.Internal.a_2.p(titleText)) {
                titleText = text
            }
            if (titleText != null && !com.lansano.otpublishers.headless.Internal.a_2.p(titleText)) {
                // When a value is chosen, the second's backButtonProperty object is given it as
                // text and then assigned to the first details object.
                detailUIProperty.backButtonColor = titleText
                val accessibilityLabels = detailUIProperty2.backButtonProperty
                accessibilityLabels.text = titleText
                detailUIProperty.backButtonProperty = accessibilityLabels
            }
            // Both toggle colours follow the skip-on-p rule, so when p is true on both sides, the
            // own value stays.
            var description = detailUIProperty.toggleActiveColor
            val description2 = detailUIProperty2.toggleActiveColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(description)) {
                description = description2
            }
            if (description != null && !com.lansano.otpublishers.headless.Internal.a_2.p(description)) {
                detailUIProperty.toggleActiveColor = description
            }
            var closeLabel = detailUIProperty.toggleInactiveColor
            val closeLabel2 = detailUIProperty2.toggleInactiveColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(closeLabel)) {
                closeLabel = closeLabel2
            }
            if (closeLabel != null && !com.lansano.otpublishers.headless.Internal.a_2.p(closeLabel)) {
                detailUIProperty.toggleInactiveColor = closeLabel
            }
            // Title, secondary description and description each get the full mergeFontStyles
            // treatment: text, alignment, show, colour and font.
            val header = detailUIProperty.titleProperty
            mergeFontStyles(header, detailUIProperty2.titleProperty)
            detailUIProperty.titleProperty = header
            val searchHint = detailUIProperty.secondaryDescriptionProperty
            mergeFontStyles(searchHint, detailUIProperty2.secondaryDescriptionProperty)
            detailUIProperty.secondaryDescriptionProperty = searchHint
            val footer = detailUIProperty.descriptionProperty
            mergeFontStyles(footer, detailUIProperty2.descriptionProperty)
            detailUIProperty.descriptionProperty = footer
            // The link gets the fallback merge, so its text colour can come from the global text
            // colour before the second's.
            detailUIProperty.linkProperty = mergeTextWithFallback(
                detailUIProperty.linkProperty,
                detailUIProperty2.linkProperty,
                globalUIProperty
            )
            // The consent and legitimate-interest toggles are merged as text properties too, after
            // the link, so a failure in the link merge leaves them unchanged.
            val link = detailUIProperty.consentToggleProperty
            mergeFontStyles(link, detailUIProperty2.consentToggleProperty)
            detailUIProperty.consentToggleProperty = link
            val divider = detailUIProperty.legitInterestToggleProperty
            mergeFontStyles(divider, detailUIProperty2.legitInterestToggleProperty)
            detailUIProperty.legitInterestToggleProperty = divider
            return detailUIProperty
        }

        /**
         * Merges four string fields (text, textAlignment, show and textColor) by the same rule,
         * then the font value through mergeTextColor. For example, if p is true for the own show
         * and the second's show is "true", show becomes "true".
         */
        @JvmStatic
        fun mergeFontStyles(textProperty: TextProperty, textProperty2: TextProperty) {
            var text = textProperty.text
            val text2 = textProperty2.text
            if (com.lansano.otpublishers.headless.Internal.a_2.p(text)) {
                text = text2
            }
            if (text != null && !com.lansano.otpublishers.headless.Internal.a_2.p(text)) {
                textProperty.text = text
            }
            var color = textProperty.textAlignment
            val color2 = textProperty2.textAlignment
            if (com.lansano.otpublishers.headless.Internal.a_2.p(color)) {
                color = color2
            }
            if (color != null && !com.lansano.otpublishers.headless.Internal.a_2.p(color)) {
                textProperty.textAlignment = color
            }
            var visibility = textProperty.show
            val visibility2 = textProperty2.show
            if (com.lansano.otpublishers.headless.Internal.a_2.p(visibility)) {
                visibility = visibility2
            }
            if (visibility != null && !com.lansano.otpublishers.headless.Internal.a_2.p(visibility)) {
                textProperty.show = visibility
            }
            var fontFamily = textProperty.textColor
            val fontFamily2 = textProperty2.textColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(fontFamily)) {
                fontFamily = fontFamily2
            }
            if (fontFamily != null && !com.lansano.otpublishers.headless.Internal.a_2.p(fontFamily)) {
                textProperty.textColor = fontFamily
            }
            val filterProperty = textProperty.fontProperty
            mergeTextColor(filterProperty, textProperty2.fontProperty)
            textProperty.fontProperty = filterProperty
        }

        @JvmStatic
        fun mergeLabelFields(buttonProperty: ButtonProperty, buttonProperty2: ButtonProperty) {
            val borderRadius = buttonProperty.borderRadius
            if (borderRadius != null && !com.lansano.otpublishers.headless.Internal.a_2.p(borderRadius)) {
                buttonProperty.borderRadius = borderRadius
            }
            val backgroundColor = buttonProperty.backgroundColor
            if (backgroundColor != null && !com.lansano.otpublishers.headless.Internal.a_2.p(backgroundColor)) {
                buttonProperty.backgroundColor = backgroundColor
            }
            // Only text is taken from the second argument, and it replaces the own value whenever it
            // is non-null and p is false for it.
            val text = buttonProperty2.text
            if (text != null && !com.lansano.otpublishers.headless.Internal.a_2.p(text)) {
                buttonProperty.text = text
            }
            buttonProperty.fontProperty = buttonProperty.fontProperty
        }

        /**
         * Border radius, background colour and text colour follow the merge rule, and the font
         * value goes through mergeTextColor. Position and, while d_2.a is true, text and
         * visibility are then copied from the second.
         */
        @JvmStatic
        fun mergeLabelProperties(buttonProperty: ButtonProperty, buttonProperty2: ButtonProperty) {
            var borderRadius = buttonProperty.borderRadius
            val borderRadius2 = buttonProperty2.borderRadius
            if (com.lansano.otpublishers.headless.Internal.a_2.p(borderRadius)) {
                borderRadius = borderRadius2
            }
            if (borderRadius != null && !com.lansano.otpublishers.headless.Internal.a_2.p(borderRadius)) {
                // The second's radius is used only when p is true for the own radius; the own
                // radius wins otherwise.
                buttonProperty.borderRadius = borderRadius
            }
            var backgroundColor = buttonProperty.backgroundColor
            val backgroundColor2 = buttonProperty2.backgroundColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(backgroundColor)) {
                backgroundColor = backgroundColor2
            }
            if (backgroundColor != null && !com.lansano.otpublishers.headless.Internal.a_2.p(backgroundColor)) {
                buttonProperty.backgroundColor = backgroundColor
            }
            var textColor = buttonProperty.textColor
            val textColor2 = buttonProperty2.textColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(textColor)) {
                textColor = textColor2
            }
            if (textColor != null && !com.lansano.otpublishers.headless.Internal.a_2.p(textColor)) {
                buttonProperty.textColor = textColor
            }
            // position always comes from the second argument.
            buttonProperty.position = buttonProperty2.position
            val filterProperty = buttonProperty.fontProperty
            mergeTextColor(filterProperty, buttonProperty2.fontProperty)
            buttonProperty.fontProperty = filterProperty
            // Only with the d_2.a flag set. text and visibility are then copied from the second
            // unconditionally, nulls included.
            if (com.lansano.otpublishers.headless.cmp.d_2.a) {
                buttonProperty.text = buttonProperty2.text
                buttonProperty.visibility = buttonProperty2.visibility
            }
        }

        /**
         * This overload is chosen by the static ButtonTextProperty type. Placeholder text colour,
         * border colour, icon colour, text colour and background colour each follow the merge
         * rule. It serves the group's search result property and the SDK list's search bar.
         */
        @JvmStatic
        fun mergeLabelFields(buttonTextProperty: ButtonTextProperty, buttonTextProperty2: ButtonTextProperty) {
            var label = buttonTextProperty.placeholderTextColor
            val label2 = buttonTextProperty2.placeholderTextColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(label)) {
                label = label2
            }
            if (label != null && !com.lansano.otpublishers.headless.Internal.a_2.p(label)) {
                buttonTextProperty.placeholderTextColor = label
            }
            var fontStyle = buttonTextProperty.borderColor
            val fontStyle2 = buttonTextProperty2.borderColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(fontStyle)) {
                fontStyle = fontStyle2
            }
            if (fontStyle != null && !com.lansano.otpublishers.headless.Internal.a_2.p(fontStyle)) {
                buttonTextProperty.borderColor = fontStyle
            }
            var color = buttonTextProperty.iconColor
            val color2 = buttonTextProperty2.iconColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(color)) {
                color = color2
            }
            if (color != null && !com.lansano.otpublishers.headless.Internal.a_2.p(color)) {
                buttonTextProperty.iconColor = color
            }
            var background = buttonTextProperty.textColor
            val background2 = buttonTextProperty2.textColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(background)) {
                background = background2
            }
            if (background != null && !com.lansano.otpublishers.headless.Internal.a_2.p(background)) {
                buttonTextProperty.textColor = background
            }
            var alignment = buttonTextProperty.backgroundColor
            val alignment2 = buttonTextProperty2.backgroundColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(alignment)) {
                alignment = alignment2
            }
            if (alignment != null && !com.lansano.otpublishers.headless.Internal.a_2.p(alignment)) {
                buttonTextProperty.backgroundColor = alignment
            }
            // The placeholder text is replaced by the second's whenever p is false for it, with no
            // check of the own one.
            if (!com.lansano.otpublishers.headless.Internal.a_2.p(buttonTextProperty2.placeholderText)) {
                buttonTextProperty.placeholderText = buttonTextProperty2.placeholderText
            }
        }

        /**
         * A null first list returns the second as it is. A non-null first with a null second
         * throws NullPointerException at the !! below, before anything changes.
         */
        @JvmStatic
        fun mergeSettings(
            otSdkListUIProperty: OtSdkListUIProperty?,
            otSdkListUIProperty2: OtSdkListUIProperty?
        ): OtSdkListUIProperty? {
            if (otSdkListUIProperty == null) {
                return otSdkListUIProperty2
            }
            var id = otSdkListUIProperty.backgroundColor
            val id2 = otSdkListUIProperty2!!.backgroundColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(id)) {
                id = id2
            }
            if (id != null && !com.lansano.otpublishers.headless.Internal.a_2.p(id)) {
                otSdkListUIProperty.backgroundColor = id
            }
            var label = otSdkListUIProperty.backButtonColor
            // The back button colour falls back to the second's back button text. When a colour is
            // chosen, that back button object gets it as its text and is assigned to the first.
            val label2 = otSdkListUIProperty2.backButtonProperty.text as String?
            if (com.lansano.otpublishers.headless.Internal.a_2.p(label)) {
                label = label2
            }
            if (label != null && !com.lansano.otpublishers.headless.Internal.a_2.p(label)) {
                otSdkListUIProperty.backButtonColor = label
                val accessibilityLabels = otSdkListUIProperty2.backButtonProperty
                accessibilityLabels.text = label
                otSdkListUIProperty.backButtonProperty = accessibilityLabels
            }
            // Summary title, summary description and filter cancel text use mergeFontStyles, the
            // filter apply button uses mergeLabelProperties and the filter item text uses
            // mergeButtonStyle, the same choices mergeAllProperties makes for the matching fields.
            val headerText = otSdkListUIProperty.summaryTitleProperty
            mergeFontStyles(headerText, otSdkListUIProperty2.summaryTitleProperty)
            otSdkListUIProperty.summaryTitleProperty = headerText
            val footerText = otSdkListUIProperty.summaryDescriptionProperty
            mergeFontStyles(footerText, otSdkListUIProperty2.summaryDescriptionProperty)
            otSdkListUIProperty.summaryDescriptionProperty = footerText
            val closeText = otSdkListUIProperty.filterCancelTextProperty
            mergeFontStyles(closeText, otSdkListUIProperty2.filterCancelTextProperty)
            otSdkListUIProperty.filterCancelTextProperty = closeText
            val linkButton = otSdkListUIProperty.filterApplyButtonProperty
            mergeLabelProperties(linkButton, otSdkListUIProperty2.filterApplyButtonProperty)
            otSdkListUIProperty.filterApplyButtonProperty = linkButton
            val toggleText = otSdkListUIProperty.filterItemTextProperty
            mergeButtonStyle(toggleText, otSdkListUIProperty2.filterItemTextProperty)
            otSdkListUIProperty.filterItemTextProperty = toggleText
            // filterItemColor is resolved here but written only after the requireNonNull checks on
            // the filter colours below. If either check throws, it keeps its old value while the
            // background and back button colours may already have changed.
            var value = otSdkListUIProperty.filterItemColor
            val value2 = otSdkListUIProperty2.filterItemColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(value)) {
                value = value2
            }
            var color = otSdkListUIProperty.filterOnColor
            val color2 = otSdkListUIProperty2.filterOnColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(color)) {
                color = color2
            }
            // filterOnColor must be non-null after the fallback, or this throws with the background
            // and back button colours already written.
            Objects.requireNonNull(color)
            // As in mergeAllProperties, the chosen filterOnColor is written even when p is true
            // for it.
            otSdkListUIProperty.filterOnColor = color
            var description = otSdkListUIProperty.filterOffColor
            val description2 = otSdkListUIProperty2.filterOffColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(description)) {
                description = description2
            }
            // filterOffColor must be non-null after the fallback, or this throws before
            // filterItemColor and the later fields
            // are merged.
            Objects.requireNonNull(description)
            otSdkListUIProperty.filterOffColor = description
            // filterItemColor keeps the skip-on-p rule, so here it is written only when the chosen
            // value is non-null and p is false for it.
            if (value != null && !com.lansano.otpublishers.headless.Internal.a_2.p(value)) {
                otSdkListUIProperty.filterItemColor = value
            }
            val buttonTextProperty = otSdkListUIProperty.searchBarProperty
            // The search bar is a ButtonTextProperty, so this uses the colour-and-placeholder
            // overload of mergeLabelFields.
            mergeLabelFields(buttonTextProperty, otSdkListUIProperty2.searchBarProperty)
            otSdkListUIProperty.searchBarProperty = buttonTextProperty
            val cancelText = otSdkListUIProperty.allowAllToggleTextProperty
            mergeFontStyles(cancelText, otSdkListUIProperty2.allowAllToggleTextProperty)
            otSdkListUIProperty.allowAllToggleTextProperty = cancelText
            // filterTitleLabel always comes from the second argument.
            otSdkListUIProperty.filterTitleLabel = otSdkListUIProperty2.filterTitleLabel
            return otSdkListUIProperty
        }

        /**
         * This is the last step of every text and button merge; value is the only FilterProperty
         * field it reads or writes.
         */
        @JvmStatic
        fun mergeTextColor(filterProperty: FilterProperty, filterProperty2: FilterProperty) {
            // value takes the second's value only when p is true for the own value. A null or
            // p-failing result leaves value untouched.
            var str = filterProperty.value
            val value = filterProperty2.value
            if (com.lansano.otpublishers.headless.Internal.a_2.p(str)) {
                str = value
            }
            if (str != null && !com.lansano.otpublishers.headless.Internal.a_2.p(str)) {
                filterProperty.value = str
            }
        }

        @JvmStatic
        fun mergeTextProperties(textProperty: TextProperty, textProperty2: TextProperty) {
            // The second's text replaces the own text whenever it is non-null and p is false for
            // it, even when the own text would already pass.
            val text = textProperty2.text
            if (text != null && !com.lansano.otpublishers.headless.Internal.a_2.p(text)) {
                textProperty.text = text
            }
            val color = textProperty.textAlignment
            if (color != null && !com.lansano.otpublishers.headless.Internal.a_2.p(color)) {
                textProperty.textAlignment = color
            }
            val fontFamily = textProperty.textColor
            if (fontFamily != null && !com.lansano.otpublishers.headless.Internal.a_2.p(fontFamily)) {
                textProperty.textColor = fontFamily
            }
            textProperty.fontProperty = textProperty.fontProperty
        }

        /**
         * Merges a link: text, alignment and text colour of the link text property by the merge
         * rule, then its font value, then the URL. Unlike mergeFontStyles, show is not merged but
         * is set to "true" whenever a text is written, and that also happens when the own text is
         * kept.
         */
        @JvmStatic
        fun mergeTextProperties(adParams: AdParams, adParams2: AdParams) {
            val textProperty = adParams.linkTextProperty
            val textProperty2 = adParams2.linkTextProperty
            var text = textProperty.text
            val text2 = textProperty2.text
            if (com.lansano.otpublishers.headless.Internal.a_2.p(text)) {
                text = text2
            }
            if (text != null && !com.lansano.otpublishers.headless.Internal.a_2.p(text)) {
                textProperty.text = text
                textProperty.show = "true"
            }
            var color = textProperty.textAlignment
            val color2 = textProperty2.textAlignment
            if (com.lansano.otpublishers.headless.Internal.a_2.p(color)) {
                color = color2
            }
            if (color != null && !com.lansano.otpublishers.headless.Internal.a_2.p(color)) {
                textProperty.textAlignment = color
            }
            var fontFamily = textProperty.textColor
            val fontFamily2 = textProperty2.textColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(fontFamily)) {
                fontFamily = fontFamily2
            }
            if (fontFamily != null && !com.lansano.otpublishers.headless.Internal.a_2.p(fontFamily)) {
                textProperty.textColor = fontFamily
            }
            val filterProperty = textProperty.fontProperty
            mergeTextColor(filterProperty, textProperty2.fontProperty)
            textProperty.fontProperty = filterProperty
            // The changed text property is assigned back before the URL is merged, so the link
            // text is already updated if the URL step fails.
            adParams.linkTextProperty = textProperty
            var url = adParams.url
            val url2 = adParams2.url
            if (com.lansano.otpublishers.headless.Internal.a_2.p(url)) {
                url = url2
            }
            if (url != null && !com.lansano.otpublishers.headless.Internal.a_2.p(url)) {
                adParams.url = url
            }
        }

        /**
         * A null global property hands everything to the AdParams overload of mergeTextProperties,
         * so the colour can come only from the own value or the second's. Otherwise the steps
         * match that overload except for the colour order below.
         */
        @JvmStatic
        fun mergeTextWithFallback(
            adParams: AdParams,
            adParams2: AdParams,
            globalUIProperty: GlobalUIProperty?
        ): AdParams {
            if (globalUIProperty == null) {
                mergeTextProperties(adParams, adParams2)
                return adParams
            }
            val textProperty = adParams.linkTextProperty
            val textProperty2 = adParams2.linkTextProperty
            var text = textProperty.text
            val text2 = textProperty2.text
            if (com.lansano.otpublishers.headless.Internal.a_2.p(text)) {
                text = text2
            }
            if (text != null && !com.lansano.otpublishers.headless.Internal.a_2.p(text)) {
                // As in mergeTextProperties, writing the text forces show to "true", even when the
                // own text is kept.
                textProperty.text = text
                textProperty.show = "true"
            }
            var color = textProperty.textAlignment
            val color2 = textProperty2.textAlignment
            if (com.lansano.otpublishers.headless.Internal.a_2.p(color)) {
                color = color2
            }
            if (color != null && !com.lansano.otpublishers.headless.Internal.a_2.p(color)) {
                textProperty.textAlignment = color
            }
            // The text colour is taken first from the own value, then from the global text colour,
            // and only then from the second argument. For example, if p is true for the own colour,
            // the global colour is "A" and the other colour is "B", the result is "A".
            var fontFamily = textProperty.textColor
            val fallbackText = globalUIProperty.textColor
            if (com.lansano.otpublishers.headless.Internal.a_2.p(fontFamily)) {
                fontFamily = fallbackText
            }
            // When the global colour is null or p is true for it, the second's colour is tried
            // only in the else branch. For example, if p is true for the own colour, the global
            // colour is null and the second's is "B", the result is "B".
            if (fontFamily != null && !com.lansano.otpublishers.headless.Internal.a_2.p(fontFamily)) {
                textProperty.textColor = fontFamily
            } else {
                val fontFamily2 = textProperty2.textColor
                if (fontFamily2 != null && !com.lansano.otpublishers.headless.Internal.a_2.p(fontFamily2)) {
                    textProperty.textColor = fontFamily2
                }
            }
            val filterProperty = textProperty.fontProperty
            mergeTextColor(filterProperty, textProperty2.fontProperty)
            textProperty.fontProperty = filterProperty
            adParams.linkTextProperty = textProperty
            var url = adParams.url
            val url2 = adParams2.url
            if (com.lansano.otpublishers.headless.Internal.a_2.p(url)) {
                url = url2
            }
            // The link URL follows the same rule: the own value wins unless p is true for it.
            if (url != null && !com.lansano.otpublishers.headless.Internal.a_2.p(url)) {
                adParams.url = url
            }
            return adParams
        }

        /**
         * putOpt leaves out a key whose value is null, so null strings are omitted and read back
         * as null by fromJson. Int and boolean fields are always written.
         */
        @JvmStatic
        fun toJson(parcelableAdParams: ParcelableAdParams): JSONObject {
            val jSONObject = JSONObject()
            try {
                jSONObject.putOpt("autoPlayAdBreaks", parcelableAdParams.autoPlayAdBreaks)
                jSONObject.putOpt("language", parcelableAdParams.language)
                jSONObject.putOpt("maxRedirects", parcelableAdParams.maxRedirects)
                jSONObject.putOpt("playerType", parcelableAdParams.playerType)
                jSONObject.putOpt("playerVersion", parcelableAdParams.playerVersion)
                jSONObject.putOpt("ppid", parcelableAdParams.ppid)
                jSONObject.putOpt("sessionId", parcelableAdParams.sessionId)
                jSONObject.putOpt("isDebugMode", parcelableAdParams.isDebugMode)
                jSONObject.putOpt(
                    "doesRestrictToCustomPlayer",
                    parcelableAdParams.doesRestrictToCustomPlayer
                )
            } catch (e: JSONException) {
                // A JSONException is only printed; the object built so far is returned, so any
                // keys after the failing put are missing.
                e.printStackTrace()
            }
            return jSONObject
        }

        // Appends the value in double quotes, doubling any quotes inside it.
        @JvmStatic
        fun appendQuoted(s: String, builder: StringBuilder) {
            // For the input He said "hi", the builder gets "He said ""hi""" with the outer quotes
            // added and each inner quote doubled; an input without quotes is just wrapped.
            builder.append("\"")
            builder.append(s.replace("\"", "\"\"", false))
            builder.append("\"")
        }
    }
}
