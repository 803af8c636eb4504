/*
 * Writes the offers operations' inputs as JSON fields, each adapter's u emitting its fields in
 * call order. optional drops a field whose value is an f_2 and otherwise writes the name and
 * passes the value to the given adapter. The lead-gen mutation element nests userData through
 * b_2.b(userInput), and its list fields use listOf, which calls the element adapters directly, so
 * those element adapters call writer.u() and writer.O() themselves around their fields.
 */
package adapter

import G2.a_2
import G2.b_2
import G2.c_2
import G2.f_2
import H2.b_2 as JsonWriter
import k6.e_2
import offers.input.BountyOffersQueryInput
import offers.input.ConsentInput
import offers.input.CustomDataInput
import offers.input.LeadGenOfferMutationInput
import offers.input.LeadGenOffersQueryInput
import offers.input.UserInput

/**
 * Writers of the offers operations' input objects: each writes its input's fields by their schema
 * names (the caller writes the object's braces, through b_2.b). A field left out (G2.f_2) is not
 * written at all; a given one is written even when its value is null.
 */
object InputAdapters {

    @JvmField
    val leadGenInput: a_2<LeadGenOffersQueryInput> = object : a_2<LeadGenOffersQueryInput> {
        override fun u(writer: JsonWriter, customScalarAdapters: c_2, value: LeadGenOffersQueryInput) {
            optional(writer, customScalarAdapters, "client", value.client, b_2.d)
            optional(writer, customScalarAdapters, "offerBrand", value.offerBrand, b_2.d)
            optional(writer, customScalarAdapters, "offerPlacement", value.offerPlacement, b_2.d)
            writer.x("dueDate").G(value.dueDate)
            writer.x("ttcFlag").l(value.ttcFlag)
            writer.x("geoLocale").G(value.geoLocale)
            writer.x("maxSupportedVersion").value(value.maxSupportedVersion)
        }
    }

    @JvmField
    val bountyInput: a_2<BountyOffersQueryInput> = object : a_2<BountyOffersQueryInput> {
        // ttcFlag goes through b_2.f rather than b_2.d, the adapter that stringList shows to be
        // for nullable strings.
        override fun u(writer: JsonWriter, customScalarAdapters: c_2, value: BountyOffersQueryInput) {
            optional(writer, customScalarAdapters, "client", value.client, b_2.d)
            optional(writer, customScalarAdapters, "offerBrand", value.offerBrand, b_2.d)
            optional(writer, customScalarAdapters, "offerPlacement", value.offerPlacement, b_2.d)
            optional(writer, customScalarAdapters, "dueDate", value.dueDate, b_2.d)
            optional(writer, customScalarAdapters, "ttcFlag", value.ttcFlag, b_2.f)
            writer.x("geoLocale").G(value.geoLocale)
            writer.x("maxSupportedVersion").value(value.maxSupportedVersion)
        }
    }

    /**
     * Reached only through leadGenOfferInputList, wrapped by b_2.b; userId is always written, the
     * address fields only when given.
     */
    private val userInput: a_2<UserInput> = object : a_2<UserInput> {
        override fun u(writer: JsonWriter, customScalarAdapters: c_2, value: UserInput) {
            writer.x("userId").G(value.userId)
            optional(writer, customScalarAdapters, "firstName", value.firstName, b_2.d)
            optional(writer, customScalarAdapters, "lastName", value.lastName, b_2.d)
            optional(writer, customScalarAdapters, "email", value.email, b_2.d)
            optional(writer, customScalarAdapters, "address1", value.address1, b_2.d)
            optional(writer, customScalarAdapters, "address2", value.address2, b_2.d)
            optional(writer, customScalarAdapters, "city", value.city, b_2.d)
            optional(writer, customScalarAdapters, "stateOrProvince", value.stateOrProvince, b_2.d)
            optional(writer, customScalarAdapters, "county", value.county, b_2.d)
            optional(writer, customScalarAdapters, "postalCode", value.postalCode, b_2.d)
        }
    }

    /**
     * The adapter of CustomDataInput.selectedValues: a nullable list whose elements may be null.
     */
    private val stringList: a_2<List<String?>?> = listOf(b_2.d)

    private val customDataList: a_2<List<CustomDataInput>?> = listOf(object : a_2<CustomDataInput> {
        override fun u(writer: JsonWriter, customScalarAdapters: c_2, value: CustomDataInput) {
            // listOf passes each element straight to this adapter, not through b_2.b, so it calls
            // u() and O() itself around its fields.
            writer.u()
            writer.x("id").value(value.id)
            optional(writer, customScalarAdapters, "selectedValues", value.selectedValues, stringList)
            writer.O()
        }
    })

    private val consentList: a_2<List<ConsentInput>?> = listOf(object : a_2<ConsentInput> {
        override fun u(writer: JsonWriter, customScalarAdapters: c_2, value: ConsentInput) {
            // As with custom data, id and label are always written between this element's own u()
            // and O() calls.
            writer.u()
            writer.x("id").value(value.id)
            writer.x("label").G(value.label)
            writer.O()
        }
    })

    /**
     * One element of the lead-gen mutation's input list (a LeadGenOfferMutationInput).
     */
    @JvmField
    val leadGenOfferInputList: a_2<Any?> = object : a_2<Any?> {
        override fun u(writer: JsonWriter, customScalarAdapters: c_2, value: Any?) {
            // The element arrives as Any?, so anything other than a non-null
            // LeadGenOfferMutationInput fails at this cast before anything is written.
            val input = value as LeadGenOfferMutationInput
            writer.x("offerId").value(input.offerId)
            optional(writer, customScalarAdapters, "clientId", input.clientId, b_2.d)
            optional(writer, customScalarAdapters, "offerBrand", input.offerBrand, b_2.d)
            optional(writer, customScalarAdapters, "offerPlacement", input.offerPlacement, b_2.d)
            // The name has to come first; the nested user object follows as its value.
            writer.x("userData")
            b_2.b(userInput).u(writer, customScalarAdapters, input.userData)
            writer.x("dueDateOrBirthday").G(input.dueDateOrBirthday)
            writer.x("ttcFlag").l(input.ttcFlag)
            writer.x("geoLocale").G(input.geoLocale)
            // A given but null list reaches listOf, which writes a JSON null instead of an empty
            // list.
            optional(writer, customScalarAdapters, "customData", input.customData, customDataList)
            optional(writer, customScalarAdapters, "optInConsentText", input.optInConsentText, b_2.d)
            optional(writer, customScalarAdapters, "optInConsentDate", input.optInConsentDate, b_2.d)
            optional(writer, customScalarAdapters, "optInConsent", input.optInConsent, consentList)
        }
    }

    /** Writes the field's name and value unless the value is left out. */
    private fun <T> optional(writer: JsonWriter, customScalarAdapters: c_2, name: String, value: e_2<T>, adapter: a_2<T?>) {
        // Returning before writer.x means a left-out field leaves neither a name nor a value
        // behind.
        if (value is f_2) return
        writer.x(name)
        b_2.c(adapter).L(writer, customScalarAdapters, value)
    }

    /** A nullable list whose elements the given adapter writes. */
    private fun <T> listOf(element: a_2<T>): a_2<List<T>?> = object : a_2<List<T>?> {
        override fun u(writer: JsonWriter, customScalarAdapters: c_2, value: List<T>?) {
            // A null list writes nullValue and returns before the y() and v() pair, so that pair
            // always stays matched.
            if (value == null) {
                writer.nullValue()
                return
            }
            writer.y()
            // Elements are written in the list's order, each through the same element adapter.
            for (item in value) {
                element.u(writer, customScalarAdapters, item)
            }
            writer.v()
        }
    }
}
