package com.google.firebase.crashlytics;

/**
 * The host's stand-in for Crashlytics (firebase-crashlytics 19.3.0). On a device Crashlytics runs in the
 * app's Firebase project, whose settings the build takes from the maker's google-services file; the host has
 * no such project, so the jar's getInstance() finds no default FirebaseApp. This copy, ahead of the jar on the
 * test class path (start.sh and the tests), keeps the collection switch that the app sets from the crash
 * reporting consent and sends nothing (the app logs each error itself). Only the members that the
 * app calls are here.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public boolean isCrashlyticsCollectionEnabled() {
        return collectionEnabled;
    }

    public void log(String message) {
    }

    public void recordException(Throwable throwable) {
    }
}
