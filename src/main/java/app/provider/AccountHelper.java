package app.provider;

/**
 * Hands out one object that its holder looks up on demand (WebviewConsentHelper hands out the
 * connectivity service).
 */
public interface AccountHelper {

    Object get();
}
