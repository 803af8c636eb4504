package playback;

import androidx.media3.extractor.metadata.id3.Id3Frame;

import java.util.Collections;
import java.util.List;

/**
 * The properties of the playing media from a player metadata event: the video stream (bitrate,
 * type, frame rate, dropped frames, id, size), the audio stream (channels, bitrate, sampling rate,
 * type, id, language) and the ID3 frames. Read-only once built.
 */
public final class MediaInfo {

    public final int bitrate;
    public final String mimeType;
    public final float frameRate;
    public final int droppedFrames;
    public final String id;
    public final int width;
    public final int height;

    public final int channels;
    public final int audioBitrate;
    public final int samplingRate;
    public final String audioMimeType;
    public final String audioId;
    public final String language;

    public final List<Id3Frame> id3Frames;

    public MediaInfo(MediaInfoBuilder builder) {
        bitrate = builder.bitrate;
        mimeType = builder.mimeType;
        frameRate = builder.frameRate;
        droppedFrames = builder.droppedFrames;
        id = builder.id;
        width = builder.width;
        height = builder.height;
        channels = builder.channels;
        audioBitrate = builder.audioBitrate;
        samplingRate = builder.samplingRate;
        audioMimeType = builder.audioMimeType;
        audioId = builder.audioId;
        language = builder.language;
        id3Frames = builder.id3Frames == null
                ? Collections.<Id3Frame>emptyList()
                : Collections.unmodifiableList(builder.id3Frames);
    }
}
