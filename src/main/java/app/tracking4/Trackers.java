/*
 * Holds one shared no-op ad listener and one shared no-op ad view handler.
 */
package app.tracking4;

import app.consent2.CommonUtils;

public final class Trackers extends CommonUtils {

    public static final NoOpAdListener noOpTracker = new NoOpAdListener();

    public static final NoOpAdViewHandler baseTracker = new NoOpAdViewHandler();
}
