/*
 * Wraps LocaleManager's app-locale getter and setter in static methods that take the manager
 * untyped and cast it, so any other object throws ClassCastException.
 */
package j;

import android.app.LocaleManager;
import android.os.LocaleList;

/**
 * The app's locales in the platform's LocaleManager (API 33).
 */
public final class q_2 {
    private q_2() {
    }

    public static LocaleList a(Object localeManager) {
        return ((LocaleManager) localeManager).getApplicationLocales();
    }

    public static void b(Object localeManager, LocaleList locales) {
        ((LocaleManager) localeManager).setApplicationLocales(locales);
    }
}
