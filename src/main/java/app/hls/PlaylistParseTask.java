/*
 * Walks the playlist lines once, adding each #EXTINF duration to a running offset that starts from
 * the given offset. Each EXT-X-DATERANGE line becomes a RecordEvent carrying its attribute map,
 * ID, START-DATE and PLANNED-DURATION. Each EXT-X-PROGRAM-DATE-TIME line becomes a
 * TimedRecordEvent. Both events get the running offset and the next segment's end from
 * HlsUtils.computeSegmentStart. The events are kept in playlist order and posted in a single
 * DispatchTask to the main looper, so dataProcessor receives them on the main thread whatever
 * thread runs the task.
 */
package app.hls;

import app.dispatch.DispatchTask;

import app.community.DelegatingCallback;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import app.error.RequestContext;

import app.events2.RecordEvent;
import app.events2.TimedRecordEvent;

/**
 * Parses EXTINF, EXT-X-DATERANGE and EXT-X-PROGRAM-DATE-TIME tags of an HLS playlist
 * and posts the collected events to the main thread.
 */
public final class PlaylistParseTask implements Runnable {
    /**
     * The starting position that all #EXTINF durations are added to.
     */
    public final double offset;
    public final List<String> playlistLines;
    public final RequestContext playlist;
    public final DelegatingCallback dataProcessor;

    public PlaylistParseTask(
            List<String> lines,
            RequestContext playlist,
            double offset,
            DelegatingCallback processor
    ) {
        this.playlistLines = lines;
        this.playlist = playlist;
        this.dataProcessor = processor;
        this.offset = offset;
    }

    @Override
    public void run() {
        ArrayList events = new ArrayList();
        double totalOffset = offset;
        for (int i = 0; i < playlistLines.size(); i++) {
            String line = playlistLines.get(i);
            if (line.startsWith("#EXTINF")) {
                Matcher matcher = HlsUtils.EXTINF_PATTERN.matcher(line);
                // totalOffset includes every #EXTINF at or before line i. Example: an offset of 0
                // and two "#EXTINF:4.0," lines before a DATERANGE give 8.0 for that event.
                totalOffset += matcher.find() ? Double.parseDouble(matcher.group(1)) : 0;
            }
            if (line.startsWith("#EXT-X-DATERANGE")) {
                // When START-DATE is absent the date stays at the current time. A START-DATE that
                // fails to parse sets it to null.
                Date startDate = new Date();
                String id = "";
                double duration = -1;
                HashMap<String, String> attributes = new HashMap<>();
                Matcher matcher = HlsUtils.DATERANGE_PATTERN.matcher(line);
                if (matcher.find()) {
                    String matchGroup = matcher.group(1);
                    // This splits on commas outside quoted values, because the lookahead needs an
                    // even number of quotes after the comma. For example, ID="a,b",X=1 becomes
                    // ID="a,b" and X=1.
                    String[] list = matchGroup.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
                    for (String entry : list) {
                        // The same quote rule applies to "=", and only parts[1] is kept as the
                        // value. A key with no "=" gets an empty value.
                        String[] parts = entry.split("=(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
                        String key = parts[0];
                        String value = "";
                        if (parts.length > 1) {
                            // Only one leading and one trailing quote are removed. Inner quotes
                            // stay.
                            value = parts[1].replaceAll("^\"", "").replaceAll("\"$", "");
                        }
                        // If a key repeats, the later value replaces the earlier one in the map.
                        // ID and the date are likewise taken from the last matching entry.
                        attributes.put(key, value);
                        if (key.equals("ID")) {
                            id = value;
                        }
                        if (key.equals("START-DATE")) {
                            startDate = HlsUtils.parseIsoDate(value);
                        }
                        if (key.equals("PLANNED-DURATION")) {
                            // A value that is not a number leaves the duration at -1.
                            try {
                                duration = Double.parseDouble(value);
                            } catch (NumberFormatException e) {
                                duration = -1;
                            }
                        }
                    }
                }
                RecordEvent event = new RecordEvent(
                        playlist,
                        attributes,
                        line,
                        totalOffset,
                        HlsUtils.computeSegmentStart(playlistLines, i, totalOffset),
                        id,
                        startDate,
                        duration);
                events.add(event);
            }
            if (line.startsWith("#EXT-X-PROGRAM-DATE-TIME")) {
                TimedRecordEvent event;
                // A missing or unparseable date falls back to the current time, so this event
                // never carries a null date.
                Date date = new Date();
                Matcher matcher = HlsUtils.PROGRAM_DATE_TIME_PATTERN.matcher(line);
                if (matcher.find()) {
                    Date parsed = HlsUtils.parseIsoDate(matcher.group(1));
                    if (parsed != null) {
                        date = parsed;
                    }
                }
                event = new TimedRecordEvent(
                        playlist,
                        line,
                        totalOffset,
                        HlsUtils.computeSegmentStart(playlistLines, i, totalOffset),
                        date);
                events.add(event);
            }
        }
        // The list is handed over whole, and this task does not touch it again after posting.
        new Handler(Looper.getMainLooper()).post(new DispatchTask(26, dataProcessor, events));
    }
}
