/*
 * Picks one playback URL from a set of video renditions. addSource wraps each rendition in a
 * VideoSource and offers it to every SourceSink; getSource asks the sinks in the same order and
 * returns the first non-null pick, so later sinks act as fallbacks. The chooser built by get
 * places a sink that keeps only renditions the MPEG-4 decoder accepts, matched against measured
 * bandwidth, ahead of a sink that accepts everything. SOURCE_ORDER ranks renditions from largest
 * to smallest for both sinks, and reset clears them before a new set is offered.
 */
package com.zennezo.utils;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.utils.log.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public final class VideoSourceChooser {

    public static final String LOG_TAG = VideoSourceChooser.class.getName();

    /**
     * Sorting with this puts larger renditions first: short side, then long side, bit rate, total
     * bitrate and frame rate, each descending, then an https URL ahead of a non-https one. For
     * 1080x1920 against 720x1280 the short sides 1080 and 720 decide and -1 is returned, so the
     * first sorts ahead.
     */
    public static final Comparator<? super VideoSource> SOURCE_ORDER = (s1, s2) -> {
        if (s1.shortSide < s2.shortSide) {
            return 1;
        }
        if (s1.shortSide > s2.shortSide) {
            return -1;
        }
        if (s1.longSide < s2.longSide) {
            return 1;
        }
        if (s1.longSide > s2.longSide) {
            return -1;
        }
        if (s1.bitRate < s2.bitRate) {
            return 1;
        }
        if (s1.bitRate > s2.bitRate) {
            return -1;
        }
        if (s1.totalBitrateKbps < s2.totalBitrateKbps) {
            return 1;
        }
        if (s1.totalBitrateKbps > s2.totalBitrateKbps) {
            return -1;
        }
        int res = Double.compare(s1.frameRate, s2.frameRate) * -1;
        if (res != 0) {
            return res;
        }
        if ((s1.url != null) && !s1.url.startsWith("https") &&
                (s2.url != null) && s2.url.startsWith("https")) {
            return 1;
        }
        if ((s1.url != null) && s1.url.startsWith("https") &&
                (s2.url != null) && !s2.url.startsWith("https")) {
            return -1;
        }
        return 0;
    };

    public static final BandwidthProvider DEFAULT_BANDWIDTH_PROVIDER =
            new NetworkBandwidthProvider();

    /**
     * Queried in array order; an earlier sink's pick wins in getSource.
     */
    public final SourceSink[] selectors;

    public VideoSourceChooser(SourceSink... selectors) {
        this.selectors = selectors;
    }

    public void addSource(int videoWidth, int videoHeight, int bitrate, double frameRate,
                          int totalBitrateKbps, String source) {
        VideoSource s = new VideoSource(videoWidth, videoHeight, bitrate, frameRate,
                totalBitrateKbps, source);
        for (SourceSink selector : selectors) {
            selector.offer(s);
        }
    }

    @Nullable
    public String getSource() {
        for (SourceSink selector : selectors) {
            VideoSource s = selector.getSource();
            if (s != null) {
                return s.url;
            }
        }
        return null;
    }

    public void reset() {
        for (SourceSink selector : selectors) {
            selector.reset();
        }
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    public static Comparator getSourceOrder() {
        return SOURCE_ORDER;
    }

    public static VideoSourceChooser get(@NonNull Context ctx) {
        // The decoder-filtered sink comes first; the second sink answers only when no offered
        // source passed the codec check.
        return new VideoSourceChooser(
                new VideoSourceChooser.CodecSupportedSources(ctx),
                new BestSourceTracker()
        );
    }

    public static int getDefaultBandwidthKbps(@NonNull ConnectivityManager connectivityManager) {
        return DEFAULT_BANDWIDTH_PROVIDER.getBandwidthKbps(connectivityManager);
    }

    public static int getBandwidthKbps(ConnectivityManager connectivityManager) {
        return getDefaultBandwidthKbps(connectivityManager);
    }

    public interface BandwidthProvider {

        int getBandwidthKbps(@NonNull ConnectivityManager connectivityManager);
    }

    public static final class NetworkBandwidthProvider implements BandwidthProvider {

        public NetworkBandwidthProvider() {
        }

        @Override
        public int getBandwidthKbps(@NonNull ConnectivityManager connectivityManager) {
            // Takes the highest estimated downstream bandwidth among networks with internet
            // capability, or 0 when none reports one; CodecSupportedSources treats 0 as unknown.
            int bandwidth = 0;
            for (Network n : connectivityManager.getAllNetworks()) {
                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(n);
                if ((nc != null) && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    int candidate = nc.getLinkDownstreamBandwidthKbps();
                    if (bandwidth < candidate) {
                        bandwidth = candidate;
                    }
                }
            }
            return bandwidth;
        }
    }

    public static final class VideoSource {
        public final int shortSide;
        public final int longSide;
        public final int bitRate;
        public final double frameRate;
        public final int totalBitrateKbps;
        public final String url;

        public VideoSource(int width, int height, int bitRate, double frameRate,
                           int totalBitrateKbps, String url) {
            // Orientation is ignored: 1920x1080 and 1080x1920 both give short side 1080 and long
            // side 1920, so portrait and landscape renditions compare alike.
            shortSide = Math.min(width, height);
            longSide = Math.max(width, height);
            this.bitRate = bitRate;
            this.frameRate = frameRate;
            this.totalBitrateKbps = totalBitrateKbps;
            this.url = url;
        }

        @Override
        public String toString() {
            // The label bw carries the long side and sw the short side.
            return "Video{" +
                    "bw=" + longSide +
                    ", sw=" + shortSide +
                    ", bitRate=" + bitRate +
                    ", frameRate=" + frameRate +
                    ", totalBitrateKbps=" + totalBitrateKbps +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    public interface SourceSink {
        void offer(@NonNull VideoSource s);

        @Nullable
        VideoSource getSource();

        void reset();
    }

    public static class BestSourceTracker implements SourceSink {
        /**
         * Every field is at its maximum, so any source with a side below Integer.MAX_VALUE
         * compares as sorting after it, and the first offer replaces it.
         */
        public static final VideoSource EMPTY_SOURCE = new VideoSource(
                Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE,
                Double.MAX_VALUE, Integer.MAX_VALUE, "");
        public VideoSource best;

        public BestSourceTracker() {
        }

        @Override
        public void offer(@NonNull VideoSource s) {
            VideoSource candidate = best != null ? best : EMPTY_SOURCE;
            // A result of 0 or more means s sorts at or after the current pick, so the tracker
            // ends up holding the source that sorts last under SOURCE_ORDER, the smallest
            // rendition, with the latest offered winning ties. Offering 1080p and then 720p leaves
            // 720p.
            if (SOURCE_ORDER.compare(s, candidate) >= 0) {
                best = s;
            }
        }

        @Nullable
        @Override
        public VideoSource getSource() {
            // Null before any offer and after reset.
            return best == EMPTY_SOURCE ? null : best;
        }

        @Override
        public void reset() {
            best = null;
        }
    }

    public static class CodecSupportedSources implements SourceSink {
        public static final String CODEC_LOG_TAG = getLogTag() + "_BSQ";

        /**
         * Measured once in the constructor, and 0 when no ConnectivityManager is available; later
         * network changes are not seen by this instance.
         */
        public final int bandwidthKbps;
        /**
         * Null when no MPEG-4 decoder or its video capabilities were found; offer then rejects
         * every source and this sink stays empty.
         */
        public final MediaCodecInfo.VideoCapabilities mp4VideoCapabilities;
        public final LinkedList<VideoSource> sources;

        public CodecSupportedSources(Context ctx) {
            ConnectivityManager connectivityManager = (ConnectivityManager)ctx.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            this.bandwidthKbps = connectivityManager != null
                    ? getBandwidthKbps(connectivityManager)
                    : 0;
            this.mp4VideoCapabilities = getVideoCapabilities(MediaFormat.MIMETYPE_VIDEO_MPEG4);
            this.sources = new LinkedList<>();
        }

        @Nullable
        public static MediaCodecInfo.VideoCapabilities getVideoCapabilities(@NonNull String mime) {
            try {
                MediaCodecInfo codecInfo = findCodecInfo(mime);
                if (codecInfo == null) {
                    throw new IllegalArgumentException("No codec information found for ["
                            + mime + "]");
                }
                MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo
                        .getCapabilitiesForType(mime);
                MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities
                        .getVideoCapabilities();
                if (videoCapabilities == null) {
                    throw new IllegalArgumentException("[" + mime + "] video capabilities are missing");
                }
                return videoCapabilities;
            } catch (IllegalArgumentException e) {
                Log.crashlytics(CODEC_LOG_TAG, "Codec error", e);
            }
            return null;
        }

        @Nullable
        public static MediaCodecInfo findCodecInfo(@NonNull String mimeType) {
            // Returns the first decoder, never an encoder, among the regular codecs that lists
            // exactly this MIME type.
            MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            for (MediaCodecInfo info : codecList.getCodecInfos()) {
                if (!info.isEncoder()) {
                    for (String type : info.getSupportedTypes()) {
                        if (type.equals(mimeType)) {
                            return info;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public void offer(@NonNull VideoSource s) {
            // Keeps a source only when the decoder supports its size, with the long side as width
            // and the short side as height, at its frame rate, and its bit rate lies within the
            // decoder's range.
            if ((mp4VideoCapabilities != null)
                    && mp4VideoCapabilities.areSizeAndRateSupported(s.longSide, s.shortSide, s.frameRate)
                    && mp4VideoCapabilities.getBitrateRange().contains(s.bitRate)) {
                sources.add(s);
            }
        }

        @Nullable
        @Override
        public VideoSource getSource() {
            int size = sources.size();
            if (size > 0) {
                // Sorted largest first, then the first source whose total bitrate fits the
                // bandwidth wins. With bandwidth 3000 and sources at 1080p/5000, 720p/2500 and
                // 480p/800 kbps, 720p is returned.
                Collections.sort(sources, SOURCE_ORDER);
                if (bandwidthKbps > 0) {
                    for (VideoSource s : sources) {
                        if (s.totalBitrateKbps <= bandwidthKbps) {
                            return s;
                        }
                    }
                }
                // With unknown bandwidth, or when nothing fits, the smallest source is returned;
                // in the example above a bandwidth of 500 gives 480p.
                return sources.getLast();
            }
            return null;
        }

        @Override
        public void reset() {
            sources.clear();
        }
    }
}
