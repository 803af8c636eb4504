package playback;

import androidx.media3.extractor.metadata.id3.Id3Frame;

import java.util.List;

/**
 * Collects the properties of the media the player reports in a metadata event (its video and
 * audio streams and the ID3 frames it carries) before they are fixed in a {@link MediaInfo}.
 * Numbers that the event leaves out stay -1.
 */
public class MediaInfoBuilder {

    public int bitrate = -1;
    public String mimeType;
    public float frameRate = -1f;
    public int droppedFrames = -1;
    public String id;
    public int width = -1;
    public int height = -1;

    public int channels = -1;
    public int audioBitrate = -1;
    public int samplingRate = -1;
    public String audioMimeType;
    public String audioId;
    public String language;

    public List<Id3Frame> id3Frames;
}
