package model

/**
 * The postal address a profile screen shows for an account (FeedingDispatcher kind 17, loader 4
 * of ProfileEditFragment): [location]'s status 1 means an address is stored, and only then is
 * the address written into the screen's postal address row.
 */
class LocationResult(@JvmField val location: Location) {

    /** The stored address with its status (the account's AddressStatus; -1 when none is stored). */
    class Location(@JvmField val status: Int, @JvmField val address: Address)

    /**
     * One postal address: the street line, city and region (state or province), and the two
     * codes the account stores: [postalCode] (Canada) and [geoCode] (the US ZIP code).
     */
    class Address(
        @JvmField val line1: String?,
        @JvmField val city: String?,
        @JvmField val region: String?,
        @JvmField val postalCode: String?,
        @JvmField val geoCode: String?,
    )
}
