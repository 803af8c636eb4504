/*
 * Turns a delivery answer into video entries: parseVideoPlaylist walks the top-level object and,
 * for each "playlist" element, has readItem fill the shared VideoBuilder and build turn it into an
 * entry or null. readItem passes the "sources" value to readSources, which fills and queries the
 * shared SourceSelectorsCompat; "tracks" goes to readCaptions and "tags" to readWeek. Because
 * builder and selectors are reused for every item, readItem clears the builder's item fields and
 * readSources resets the selectors before reading. builder.providerKey is never touched here, so
 * the caller sets it once and every entry carries it.
 */
package P1;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.SourceSelectorsCompat;
import com.zennezo.utils.VideoSource;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.ads2.KeyValue;
import app.ads2.VideoEntry;
import videos.VideoBuilder;

/**
 * Reads the player SDK's delivery API answer, {"playlist": [item, ...]}, into video entries.
 */
public final class VideoCommonUtils {

    /**
     * The content type of the SDK's videos (MappingUtils: VIDEO_JW).
     */
    public static final int CONTENT_TYPE_JW = 5;

    private VideoCommonUtils() {
    }

    /**
     * Appends an entry for each item that has a title and a playable address, in the answer's
     * order. builder and selectors are scratch state shared by all items. An HLS source is taken
     * as it is; else the selectors pick one of the MP4 sources. A read failure is thrown unchecked.
     */
    public static void parseVideoPlaylist(JsonReader reader, ArrayList<VideoEntry> output,
                                          VideoBuilder builder, SourceSelectorsCompat selectors) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                // A "playlist" key holding JSON null, and every other key, is consumed whole by
                // skipValue, which keeps the reader positioned on the next name.
                if ("playlist".equals(reader.nextName()) && reader.peek() != JsonToken.NULL) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        readItem(reader, builder, selectors);
                        // build must run right after readItem, because it reads the builder that
                        // the next item will overwrite; a null result only drops this item, and
                        // the loop goes on.
                        VideoEntry entry = build(builder);
                        if (entry != null) {
                            output.add(entry);
                        }
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            // Only IOException is wrapped; other exceptions the reader throws pass through as they
            // are.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Fills builder from one playlist item object; an absent key leaves its field at the cleared
     * value, not at the previous item's, and unknown keys are skipped.
     */
    public static void readItem(JsonReader reader, VideoBuilder builder,
                                SourceSelectorsCompat selectors) throws IOException {
        builder.id = null;
        builder.title = null;
        builder.description = null;
        builder.imageUrl = null;
        builder.videoUrl = null;
        builder.week = 0;
        builder.duration = 0;
        // An empty array rather than null, so an item without tracks still gives build non-null
        // extras.
        builder.subtitleUrls = new KeyValue[0];
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "mediaid":
                    builder.id = readString(reader);
                    break;
                case "title":
                    builder.title = readString(reader);
                    break;
                case "description":
                    builder.description = readString(reader);
                    break;
                case "image":
                    builder.imageUrl = readString(reader);
                    break;
                case "duration":
                    // Seconds in the answer, milliseconds in the entry.
                    builder.duration = Math.round(reader.nextDouble() * 1000);
                    break;
                case "tags":
                    // The tags arrive as one comma-separated string; a JSON null gives week 0.
                    builder.week = readWeek(readString(reader));
                    break;
                case "sources":
                    builder.videoUrl = readSources(reader, selectors);
                    break;
                case "tracks":
                    builder.subtitleUrls = readCaptions(reader);
                    break;
                default:
                    // skipValue consumes a nested object or array in full, so unread keys never
                    // upset the name/value pairing.
                    reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * The last valid pregnancy week named by a "weekN" tag of the comma-separated tags, else 0.
     */
    public static int readWeek(String tags) {
        int week = 0;
        if (TextUtils.isEmpty(tags)) {
            return week;
        }
        // Tags are checked left to right and each valid one overwrites week; for "intro, Week12,
        // week" the result is 12 if isValidPregnancyWeek accepts 12, since bare "week" fails the
        // length test.
        for (String tag : tags.split(",")) {
            // Lowercasing with a fixed locale lets "Week" and "WEEK" match on any device locale.
            String t = tag.trim().toLowerCase(Locale.US);
            if (t.startsWith("week") && t.length() > 4 && TextUtils.isDigitsOnly(t.substring(4))) {
                int value = Integer.parseInt(t.substring(4));
                if (PregnancyController.isValidPregnancyWeek(value)) {
                    week = value;
                }
            }
        }
        return week;
    }

    /**
     * The playable address of one item's sources: the last HLS source in the array if there is
     * any, else the MP4 source the selectors pick, else null.
     */
    public static String readSources(JsonReader reader, SourceSelectorsCompat selectors)
            throws IOException {
        // Reset comes first, so a null "sources" value also leaves no candidates from the previous
        // item.
        selectors.reset();
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        String hlsUrl = null;
        reader.beginArray();
        while (reader.hasNext()) {
            String file = null;
            String type = null;
            int width = 0;
            int height = 0;
            int bitrate = 0;
            double framerate = 0;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "file":
                        file = readString(reader);
                        break;
                    case "type":
                        type = readString(reader);
                        break;
                    case "width":
                        width = reader.nextInt();
                        break;
                    case "height":
                        height = reader.nextInt();
                        break;
                    case "bitrate":
                        bitrate = reader.nextInt();
                        break;
                    case "framerate":
                        framerate = reader.nextDouble();
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
            // A source without a file is ignored whatever its type.
            if (TextUtils.isEmpty(file)) {
                continue;
            }
            if ("application/vnd.apple.mpegurl".equalsIgnoreCase(type)) {
                hlsUrl = file;
            } else if ("video/mp4".equalsIgnoreCase(type)
                    || (type == null && file.toLowerCase(Locale.US).endsWith(".mp4"))) {
                // The division is integral: a bitrate of 1500000 gives 1500, and a missing bitrate
                // gives 0.
                selectors.add(new VideoSource(width, height, bitrate, framerate, bitrate / 1000, file));
            }
        }
        reader.endArray();
        // HLS wins even when it came before MP4 sources in the array.
        if (hlsUrl != null) {
            return hlsUrl;
        }
        VideoSource source = selectors.getSource();
        return source != null ? source.url : null;
    }

    /**
     * The caption tracks, each as its label (or language) and file.
     */
    public static KeyValue[] readCaptions(JsonReader reader) throws IOException {
        // Each track object yields at most one KeyValue, in the answer's order; a null "tracks"
        // value gives an empty array.
        List<KeyValue> captions = new ArrayList<>();
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return new KeyValue[0];
        }
        reader.beginArray();
        while (reader.hasNext()) {
            String file = null;
            String kind = null;
            String label = null;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "file":
                        file = readString(reader);
                        break;
                    case "kind":
                        kind = readString(reader);
                        break;
                    case "label":
                    case "language":
                        // Whichever of "label" and "language" comes first in the object is kept:
                        // {"language":"en","label":"English"} gives "en".
                        if (label == null) {
                            label = readString(reader);
                        } else {
                            reader.skipValue();
                        }
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
            // Only tracks of kind "captions", in any case, with a non-empty file are kept; their
            // label may still be null.
            if ("captions".equalsIgnoreCase(kind) && !TextUtils.isEmpty(file)) {
                captions.add(new KeyValue(label, file));
            }
        }
        reader.endArray();
        return captions.toArray(new KeyValue[0]);
    }

    /**
     * The entry for the item read last, or null when it lacks a title or a playable address.
     * The entry's url is the media id, and its contentUri is the content the builder was made for.
     */
    public static VideoEntry build(VideoBuilder builder) {
        // TextUtils.isEmpty treats null and "" alike, so an item whose sources gave no address is
        // dropped here.
        if (TextUtils.isEmpty(builder.title) || TextUtils.isEmpty(builder.videoUrl)) {
            return null;
        }
        VideoEntry video = new VideoEntry(CONTENT_TYPE_JW);
        video.url = builder.id;
        video.title = builder.title;
        // The title fills both the title and the video name.
        video.videoName = builder.title;
        video.description = builder.description;
        video.imageUrl = builder.imageUrl;
        video.linkUrl = builder.videoUrl;
        video.duration = builder.duration;
        video.contentUri = builder.providerKey;
        // readWeek only stores weeks that pass this same check, so a tag naming a valid week gives
        // "Weekly video".
        video.contentType2 = PregnancyController.isValidPregnancyWeek(builder.week)
                ? "Weekly video" : "Video";
        video.extras = builder.subtitleUrls;
        return video;
    }

    /**
     * nextString does not accept a JSON null, so null is consumed and mapped to a Java null.
     */
    private static String readString(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }
        return reader.nextString();
    }
}
