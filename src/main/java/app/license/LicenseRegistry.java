package app.license;

import java.util.HashMap;

/**
 * Where the player looks up which licence types allow each module (WebPlayerScriptRunner checks
 * every module a script needs against the current licence). It holds no key and grants no licence:
 * no licence type in the project allows a module, so for any other licence than INVALID or FREE
 * (which runScript lets through without the per-module check) a script that needs a module is
 * dropped.
 */
public final class LicenseRegistry {

    /** Every module, with the licence types that allow it. */
    public static final HashMap<JsArgument, LicenseType[]> moduleLicenses = new HashMap<>();

    static {
        for (JsArgument module : JsArgument.values()) {
            moduleLicenses.put(module, new LicenseType[0]);
        }
    }

    private LicenseRegistry() {
    }
}
