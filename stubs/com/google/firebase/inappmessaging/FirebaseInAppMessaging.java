// Stand-in for Firebase In-App Messaging (not served): campaigns come from the Firebase backend,
// which this project does not have, so a triggered event shows no message and no impression
// reaches the listeners.
package com.google.firebase.inappmessaging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();

    private final List<FirebaseInAppMessagingImpressionListener> impressionListeners = new CopyOnWriteArrayList<>();

    private FirebaseInAppMessaging() {
    }

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    public void addImpressionListener(FirebaseInAppMessagingImpressionListener listener) {
        impressionListeners.add(listener);
    }

    /** Triggers the campaigns bound to the event: there are none. */
    public void triggerEvent(String eventName) {
    }
}
