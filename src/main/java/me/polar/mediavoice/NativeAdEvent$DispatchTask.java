/*
 * Runs one event dispatch on a background thread. It first sends the event through
 * PixelRequestBuilder, then, for impressions and clicks, passes the tag's third-party tracking
 * URIs to PixelService. Each path that completes adds a null to results after the builder's
 * result, sets done and calls notifyAll. After that, threads waiting on this task's monitor see
 * two results.
 */
package me.polar.mediavoice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

final class NativeAdEvent$DispatchTask implements Runnable
{
    private final List results;
    private boolean done;
    final NativeAdEvent event;

    NativeAdEvent$DispatchTask(NativeAdEvent event)
    {
        super();
        this.event = event;
        results = new ArrayList();
        done = false;
    }

    /**
     * Being synchronized makes results and done visible to threads that lock the task, and
     * notifyAll requires holding the monitor.
     */
    public synchronized final void run() {
        final PixelRequestBuilder pb = new PixelRequestBuilder(event.context, event.settings, event.ad.mPropertyID);

        pb.label = event.label;
        List results = this.results;
        Context context = event.context;
        results.add(pb.dispatch(event));
        TrackingSettings settings = new TrackingSettings(event.settings);
        List results1 = this.results;
        Context context1 = event.context;
        NativeAdEvent nativeAdEvent = event;
        NativeAdTracking nTracking = nativeAdEvent.ad.mTag.mTracking;
        // With no tracking block on the tag, only the builder's pixel is sent.
        boolean notValid = nTracking == null;
        if(!notValid){
            Uri uriarray[];
            switch(nativeAdEvent.kind){
                case IMPRESSION: 
                    Uri tracking[] = JsonUtils.toUris(nTracking.mImpression);
                    uriarray = tracking;
                    break;

                case CLICK: 
                    Uri tracking1[] = JsonUtils.toUris(nTracking.mClick);
                    uriarray = tracking1;
                    break;

                // Any other kind, such as PAGE_VIEW, sends no third-party URIs and finishes here
                // with the same null, done and notify steps.
                default: 
                    results1.add(null);
                    done = true;
                    notifyAll();
                    return;
            }
            // A null or empty URI list starts no service, but the task still finishes below.
            notValid = uriarray == null || uriarray.length <= 0;
            if(!notValid){
                Intent intent = new Intent(context1, PixelService.class);
                intent.putExtra("me.polar.mediavoice.PixelService.LOGGING_ENABLED", settings.logger.enabled);
                intent.putExtra("me.polar.mediavoice.PixelService.URI_ARRAY", uriarray);
                intent.putExtra("me.polar.mediavoice.PixelService.EVENT_DESCRIPTION", nativeAdEvent.toString());
                context1.startService(intent);
            }          
        }
        results1.add(null);
        done = true;
        notifyAll();      
    }
}
