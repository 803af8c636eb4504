// Stand-in for the JW Player SDK's caption track kinds (com.jwplayer; the SDK is not served).
package com.jwplayer.pub.api.media.captions;

public enum CaptionType {
    CAPTIONS
}
