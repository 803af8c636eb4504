package app.community

import android.text.TextUtils
import app.ads2.ConceptionAttempt
import app.ads2.Pregnancy
import app.color.AccessibilityLabels
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.zennezo.content.ContentUtils
import com.zennezo.content.model.ConceptionTypeUtils
import links.AdParams
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * Two roles, picked by the constructor's kind.
 *
 * Kind 0: the body of the user service's user updates (registration address, cached user sync,
 * trying-to-conceive update, hard-stop consent, consent save). Fields left null are left out; the
 * "TTC" and "UserProfile" objects are sent only when they have content. The layout is the one the
 * user service reads (applyProfile: UserProfile keys, TTC) and the one ResponseParsers.readUserV2
 * reads back into a [Pregnancy] (the user): pregnancyId the e-mail, uid the display name, region
 * and locale first and last name, status the gender ("m"/"f"), settings the mailing address, owner
 * the trying-to-conceive entry.
 *
 * Kind 1: a consent preference-center detail page's UI data (colours, texts, links) as the
 * consent UI readers fill it.
 */
class BannerProperties(@JvmField val kind: Int) {

    // ---- kind 0: user update body ----
    @JvmField var email: String? = null
    @JvmField var username: String? = null
    /** The password (a registration's). */
    @JvmField var extraData: String? = null
    @JvmField var firstName: String? = null
    @JvmField var lastName: String? = null
    @JvmField var gender: String? = null
    @JvmField var birthday: Long? = null
    @JvmField var zip: String? = null
    @JvmField var postalCode: String? = null
    @JvmField var address1: String? = null
    @JvmField var address2: String? = null
    @JvmField var city: String? = null
    @JvmField var mailingState: String? = null
    @JvmField var ageGroup: String? = null
    /** Country of origin. */
    @JvmField var country: String? = null
    /** State of residence. */
    @JvmField var state: String? = null
    @JvmField var tryingToConceive: Boolean? = null
    @JvmField var startDate: Long? = null
    @JvmField var conceptionType: Int? = null

    /**
     * Takes the user's own fields, mailing address and trying-to-conceive entry. A null user
     * clears them; password, age group, country and state of residence stay as they are.
     */
    fun setPregnancy(user: Pregnancy?) {
        email = user?.pregnancyId
        username = user?.uid
        firstName = user?.region
        lastName = user?.locale
        gender = user?.status
        birthday = user?.birthday
        val address = user?.settings
        zip = address?.zip
        postalCode = address?.postalCode
        address1 = address?.line1
        address2 = address?.line2
        city = address?.city
        mailingState = address?.state
        setProfile(user?.owner)
    }

    /**
     * The trying-to-conceive entry. An inactive entry still sends IsTryingToConcieve=false, but
     * its start date and conception type are dropped.
     */
    fun setProfile(profile: ConceptionAttempt?) {
        if (profile != null && profile.active) {
            tryingToConceive = true
            startDate = profile.startDate
            conceptionType = profile.conceptionType
        } else {
            tryingToConceive = if (profile == null) null else false
            startDate = null
            conceptionType = null
        }
    }

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val body = JSONObject()
        val profile = JSONObject()
        val ttc = JSONObject()
        ContentUtils.putNonEmpty(body, "Email", email)
        ContentUtils.putNonEmpty(body, "Username", username)
        ContentUtils.putNonEmpty(body, "Password", extraData)

        ContentUtils.putNonEmpty(profile, "FirstName", firstName)
        ContentUtils.putNonEmpty(profile, "LastName", lastName)
        val gender = gender
        if (!TextUtils.isEmpty(gender)) {
            // The reverse of readUserV2: "m" is Male, anything else Female.
            profile.put("Gender", if ("m" == gender) "Male" else "Female")
            profile.put("IsMom", "m" != gender)
        }
        // Long.MIN_VALUE means "not set"; Long.MIN_VALUE + 1 clears the birthday.
        val birthday = birthday
        if (birthday != null && birthday != Long.MIN_VALUE) {
            profile.put("BirthDate", if (birthday == Long.MIN_VALUE + 1) JSONObject.NULL else birthday)
        }
        ContentUtils.putNonEmpty(profile, "MailingZip", zip)
        ContentUtils.putNonEmpty(profile, "MailingAddress1", address1)
        ContentUtils.putNonNull(profile, "MailingAddress2", address2)
        ContentUtils.putNonEmpty(profile, "MailingCity", city)
        ContentUtils.putNonEmpty(profile, "MailingState", mailingState)
        // The device's country, named in English (as the V2 user body builder sends it).
        ContentUtils.putNonEmpty(profile, "MailingCountry", Locale.getDefault().getDisplayCountry(Locale.US))
        ContentUtils.putNonEmpty(profile, "MailingPostalCode", postalCode)
        ContentUtils.putNonEmpty(profile, "CountryOfOrigin", country)
        ContentUtils.putNonEmpty(profile, "StateOfResidence", state)
        ContentUtils.putNonEmpty(profile, "AgeGroup", ageGroup)
        ContentUtils.putNonNull(profile, "IsTryingToConcieve", tryingToConceive)

        val startDate = startDate
        if (startDate != null && startDate != Long.MIN_VALUE) {
            ttc.put("StartDate", startDate)
        }
        val type = conceptionType
        if (type != null && type != 0) {
            ttc.putOpt("PlannedConceptionMethod", ConceptionTypeUtils.toApiContentType(type))
        }
        if (ttc.length() > 0) {
            body.put("TTC", ttc)
        }
        if (profile.length() > 0) {
            body.put("UserProfile", profile)
        }
        return body
    }

    // ---- kind 1: preference-center detail UI ----
    @JvmField var backgroundColor: String? = null
    @JvmField var toggleActiveColor: String? = null
    @JvmField var toggleInactiveColor: String? = null
    @JvmField var backButtonProperty: AccessibilityLabels = AccessibilityLabels()
    @JvmField var titleTextProperty: TextProperty = TextProperty()
    @JvmField var itemTitleTextProperty: TextProperty = TextProperty()
    @JvmField var itemProperty: TextProperty = TextProperty()
    @JvmField var categoryTitleProperty: TextProperty = TextProperty()
    @JvmField var categoryHeaderProperty: TextProperty = TextProperty()
    @JvmField var descriptionTextProperty: TextProperty = TextProperty()
    @JvmField var detailDescriptionTextProperty: TextProperty = TextProperty()
    @JvmField var listDescriptionTextProperty: TextProperty = TextProperty()
    @JvmField var descriptionTextColor: String? = null
    @JvmField var alwaysActiveProperty: TextProperty = TextProperty()
    @JvmField var consentTextProperty: TextProperty = TextProperty()
    @JvmField var legitInterestTextProperty: TextProperty = TextProperty()
    @JvmField var policyLinkProperty: AdParams = AdParams(4)
    @JvmField var detailPolicyLinkProperty: AdParams = AdParams(4)
    @JvmField var listPolicyLinkProperty: AdParams = AdParams(4)
    @JvmField var sdkListLinkProperty: AdParams = AdParams(4)
    @JvmField var vendorListLinkProperty: AdParams = AdParams(4)
    @JvmField var fullLegalTextLinkProperty: AdParams = AdParams(4)
    @JvmField var consentActiveText: String? = null
    @JvmField var consentInactiveText: String? = null
    @JvmField var interactionChoiceText: String? = null
    @JvmField var subCategoryHeaderText: String? = null
}
