/*
 * Enumerates named request parameters, each pairing a bracketed upper-case token string with a
 * flag that marks it as required or not. The name, token and flag are all fixed where each
 * constant is declared, so going from a constant to its token or its flag needs no other data or
 * lookup table.
 */
package adparams;

public enum AdParameter {
    /**
     * The first sixteen constants, errorCode through assetURI, are the only ones whose required
     * flag is true.
     */
    errorCode("[ERRORCODE]", true),
    cacheBusting("[CACHEBUSTING]", true),
    timestamp("[TIMESTAMP]", true),
    appBundle("[APPBUNDLE]", true),
    omidPartner("[OMIDPARTNER]", true),
    reason("[REASON]", true),
    limitAdTracking("[LIMITADTRACKING]", true),
    vastVersions("[VASTVERSIONS]", true),
    adCount("[ADCOUNT]", true),
    adType("[ADTYPE]", true),
    placementType("[PLACEMENTTYPE]", true),
    transactionId("[TRANSACTIONID]", true),
    serverSide("[SERVERSIDE]", true),
    clickType("[CLICKTYPE]", true),
    adPlayhead("[ADPLAYHEAD]", true),
    assetURI("[ASSETURI]", true),
    /**
     * From contentCat to the end of the list, all forty constants have required set to false.
     */
    contentCat("[CONTENTCAT]", false),
    gppSectionId("[GPPSECTIONID]", false),
    gppString("[GPPSTRING]", false),
    playbackMethods("[PLAYBACKMETHODS]", false),
    storeId("[STOREID]", false),
    storeURL("[STOREURL]", false),
    adCategories("[ADCATEGORIES]", false),
    blockedAdCategories("[BLOCKEDADCATEGORIES]", false),
    breakMaxAdLength("[BREAKMAXADLENGTH]", false),
    breakMaxAds("[BREAKMAXADS]", false),
    breakMaxDuration("[BREAKMAXDURATION]", false),
    breakMinAdLength("[BREAKMINADLENGTH]", false),
    breakPosition("[BREAKPOSITION]", false),
    contentPlayhead("[CONTENTPLAYHEAD]", false),
    mediaPlayhead("[MEDIAPLAYHEAD]", false),
    universalAdId("[UNIVERSALADID]", false),
    clientUA("[CLIENTUA]", false),
    deviceIP("[DEVICEIP]", false),
    deviceUA("[DEVICEUA]", false),
    latLong("[LATLONG]", false),
    serverUA("[SERVERUA]", false),
    domain("[DOMAIN]", false),
    pageURL("[PAGEURL]", false),
    apiFrameworks("[APIFRAMEWORKS]", false),
    extensions("[EXTENSIONS]", false),
    mediaMIME("[MEDIAMIME]", false),
    playerCapabilities("[PLAYERCAPABILITIES]", false),
    verificationVendors("[VERIFICATIONVENDORS]", false),
    adServingId("[ADSERVINGID]", false),
    contentId("[CONTENTID]", false),
    contentURI("[CONTENTURI]", false),
    inventoryState("[INVENTORYSTATE]", false),
    playerSize("[PLAYERSIZE]", false),
    playerState("[PLAYERSTATE]", false),
    podSequence("[PODSEQUENCE]", false),
    clickPos("[CLICKPOS]", false),
    gdprConsent("[GDPRCONSENT]", false),
    regulations("[REGULATIONS]", false),
    ifa("[IFA]", false),
    ifaType("[IFATYPE]", false);

    /**
     * Literal text including the square brackets; every token is its constant name in upper case,
     * e.g. "[ADCOUNT]" for adCount and "[ASSETURI]" for assetURI.
     */
    public final String token;
    /**
     * True only for the sixteen constants declared first; being final, it cannot change at run
     * time.
     */
    public final boolean required;

    /**
     * Enum constructors are implicitly private, so these token and flag pairs come only from the
     * constant list above.
     */
    AdParameter(String token, boolean required) {
        this.token = token;
        this.required = required;
    }
}
