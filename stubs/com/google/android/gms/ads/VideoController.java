// Stand-in for the Google Mobile Ads SDK's VideoController: the video of an ad. The stand-in's
// ads carry no video.
package com.google.android.gms.ads;

public final class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
