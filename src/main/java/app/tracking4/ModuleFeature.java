/*
 * Contract for a pluggable module: support and enabled checks, setup with a TrackingManager,
 * identity and priority.
 */
package app.tracking4;

import android.content.Context;

public interface ModuleFeature {
    boolean isSupported();
    void setup(Context context, TrackingManager manager);
    
    boolean isEnabled();
    
    int getType();
    String getId();
    String getGroupId();
    
    long getPriority();
}
