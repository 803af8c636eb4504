/*
 * Chooses one MPEG-4 video source that both the device decoder and the current network can handle.
 * The constructor records the video capabilities of the first non-encoder codec listing MPEG-4
 * video. It also records the largest downstream bandwidth estimate among internet-capable
 * networks, and both values stay fixed for the object's life. add filters candidates against the
 * decoder, getSource sorts the survivors with the shared comparator and picks by bandwidth, and
 * reset empties the list for reuse.
 */
package com.zennezo.utils;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.Collections;
import java.util.LinkedList;

import app.log.CrashLog;

public final class BandwidthSourceSelector implements SourceSelector {

    public static final String LOG_TAG = "com.zennezo.utils.r0".concat("_BSQ");

    public final LinkedList<VideoSource> sources;
    /**
     * Stays 0 when there is no ConnectivityManager or no internet-capable network reports more;
     * getSource treats 0 as unknown and skips the bandwidth filter.
     */
    public final int maxDownstreamKbps;
    /**
     * Null after any codec lookup failure, in which case add rejects every source and getSource
     * returns null.
     */
    public final MediaCodecInfo.VideoCapabilities videoCapabilities;

    public BandwidthSourceSelector(Context context) {
        MediaCodecInfo.VideoCapabilities capabilities;
        try {
            // Find the first decoder that supports MPEG-4 video
            MediaCodecInfo codecInfo = null;
            // The label lets the inner match break out of both loops, so the first matching
            // decoder in list order wins.
            search:
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (!info.isEncoder()) {
                    for (String type : info.getSupportedTypes()) {
                        if (type.equals(MediaFormat.MIMETYPE_VIDEO_MPEG4)) {
                            codecInfo = info;
                            break search;
                        }
                    }
                }
            }
            if (codecInfo == null) {
                throw new IllegalArgumentException("No codec information found for ["
                        + MediaFormat.MIMETYPE_VIDEO_MPEG4 + "]");
            }
            capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_MPEG4)
                    .getVideoCapabilities();
            if (capabilities == null) {
                throw new IllegalArgumentException("[" + MediaFormat.MIMETYPE_VIDEO_MPEG4
                        + "] video capabilities are missing");
            }
        } catch (IllegalArgumentException e) {
            // Catches the explicit throws above as well as the IllegalArgumentException
            // getCapabilitiesForType can raise; failure is logged and leaves the selector usable
            // but empty.
            CrashLog.logErrorWithCause(LOG_TAG, "Codec error", e);
            capabilities = null;
        }
        this.videoCapabilities = capabilities;

        int maxDownstreamKbps = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkCapabilities networkCapabilities =
                        connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null &&
                        networkCapabilities.hasCapability(
                                NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    int linkDownstreamBandwidthKbps =
                            networkCapabilities.getLinkDownstreamBandwidthKbps();
                    if (maxDownstreamKbps < linkDownstreamBandwidthKbps) {
                        maxDownstreamKbps = linkDownstreamBandwidthKbps;
                    }
                }
            }
        }
        this.maxDownstreamKbps = maxDownstreamKbps;
        this.sources = new LinkedList<>();
    }

    @Override
    public void add(VideoSource source) {
        // The decoder check takes the long side as width and the short side as height, and bitRate
        // must lie in the codec's bitrate range; a source failing either is dropped silently.
        if (videoCapabilities != null &&
                videoCapabilities.areSizeAndRateSupported(
                        source.longSide, source.shortSide, source.frameRate) &&
                    videoCapabilities.getBitrateRange().contains(
                            source.bitRate)) {
            this.sources.add(source);
        }
    }

    @Override
    public VideoSource getSource() {
        final LinkedList<VideoSource> sources = this.sources;
        if (sources.size() > 0) {
            Collections.sort(sources, CustomTabWrapper.VIDEO_SOURCE_COMPARATOR);
            final int maxDownstreamKbps = this.maxDownstreamKbps;
            // Example: if the sorted totals are 8000, 4000, 2000 Kbps and the link reports 5000,
            // the 4000 source is returned; at 1000 none fits and the fallback gives the last,
            // 2000.
            if (maxDownstreamKbps > 0) {
                for (VideoSource source : sources) {
                    if (source.totalBitrateKbps <= maxDownstreamKbps) {
                        return source;
                    }
                }
            }
            return sources.getLast();
        }
        return null;
    }

    @Override
    public void reset() {
        sources.clear();
    }
}
