/*
 * Stores a new device volume in the VolumeState of the VolumeObserver behind its TaskDispatcher.
 * It then pushes that volume to every tracked session by calling the JavaScript function
 * setDeviceVolume in each publisher's WebView through OmidBridge.
 */
package app.volume;

import app.dispatch.TaskDispatcher;

import background.VolumeState;

import android.webkit.WebView;

import java.util.Collections;
import java.util.Iterator;

import app.adsession.SessionEntry;

import app.viewability.SessionRegistry;

import app.viewability.OmidBridge;

public final class VolumeUpdater implements Runnable
{
    public final TaskDispatcher owner;
    public final float volume;

    public VolumeUpdater(TaskDispatcher owner, float volume)
    {
        this.owner = owner;
        this.volume = volume;
    }

    public final void run()
    {
        // owner.target must be a VolumeObserver, or this cast throws ClassCastException.
        VolumeState volumeState = ((VolumeObserver)owner.target).state;
        float volume = this.volume;
        volumeState.volume = volume;
        // Falls back to the global SessionRegistry.instance when none is set, and stores it in the
        // state for later runs.
        if (volumeState.sessionRegistry == null)
            volumeState.sessionRegistry = SessionRegistry.instance;
    
        // Loops over a read-only view of the registry's trackers, each of which must be a
        // SessionEntry.
        Iterator iterator = Collections.unmodifiableCollection(((SessionRegistry)volumeState.sessionRegistry).trackers).iterator();
        while(iterator.hasNext())
        {
            com.iab.omid.library.valtator.publisher.a_2 publisher = ((SessionEntry)iterator.next()).publisher;
            OmidBridge bridge = OmidBridge.instance;
            WebView view = publisher.g();
            // Sends the new volume together with the publisher's a value as the two call
            // arguments.
            bridge.callJavaScript(view, "setDeviceVolume", new Object[] {volume, publisher.a});
        }
    
    }

}
