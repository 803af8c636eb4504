package app.license;

/**
 * A player module that a script run in the player's page needs (WebPlayerScriptRunner.runScript's
 * requirements). LicenseRegistry lists the licence types that allow each one.
 */
public enum JsArgument {
    /** Ads: the config's advertising, or a playlist item's ad schedule or ad tag. */
    ADS,
    /** IMA dynamic ad insertion: DAI advertising, or a playlist item's DAI settings. */
    IMA_DAI
}
