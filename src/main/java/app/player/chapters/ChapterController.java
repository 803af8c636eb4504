/*
 * Turns player events into chapter state published through LiveData. On a progress event it loads
 * WebVTT chapter tracks from the network, a local file or the app assets. It parses their cues
 * into a sorted list of ChapterTag objects. Duration and coordinate events then pick the chapter
 * that holds the given time and publish its title. The fields hasChapters, currentTitle, chapters
 * and currentChapter are shared with ChapterLoadListener, which feeds network responses back into
 * parseVttChapters. Seek range events and load errors reset the list to empty.
 */
package app.player.chapters;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import app.dispatch8.EventRouter;
import app.dispatch8.HandlerDispatcher;
import app.events2.CoordinateEvent;
import app.events2.DurationEvent;
import app.events2.ProgressEvent;
import androidx.media3.common.util.ParsableByteArray;
import app.playback2.PlayerEventListener;
import app.playback2.SeekRangeEvent;
import app.player.event.PlaylistEvent;
import app.player.event.SeekEvent;
import app.player.event.SetupEvent;
import app.provider.UrlMapper;
import consent.webview.WebviewConsentHelper;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.media3.common.ParserException;
import androidx.media3.extractor.text.webvtt.WebvttCueInfo;
import androidx.media3.extractor.text.webvtt.WebvttCueParser;
import androidx.media3.extractor.text.webvtt.WebvttParserUtil;
import androidx.webkit.internal.i_2;

import com.google.common.base.Charsets;

import captions.CaptionTrack;

import app.chapter.ChapterTag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import v4.PlaylistItemEvent;
import v4.SeekRequestEvent;
import v4.TimeEvent;

/**
 * This receives player events and maps them to values for consumers.
 */
public final class ChapterController implements PlayerEventListener, PlaylistItemEvent, SeekRequestEvent, TimeEvent {
    public final RequestQueue requestQueue;
    public final i_2 parserHolder;
    public final UrlMapper urlResolver;
    public final WebviewConsentHelper assetSource;
    /**
     * True whenever a chapter list with at least one entry is loaded, not only while a chapter is
     * current.
     */
    public final MutableLiveData hasChapters = new MutableLiveData(Boolean.FALSE);
    public final MutableLiveData currentTitle = new MutableLiveData("");
    public final MutableLiveData chapters = new MutableLiveData(Collections.EMPTY_LIST);
    /**
     * The chapter last matched by updateChapter, or null after clearChapters.
     */
    public ChapterTag currentChapter;

    /**
     * Publishes an empty list before clearChapters so that hasChapters starts false and the title
     * starts empty.
     */
    public ChapterController(
            RequestQueue requestQueue, HandlerDispatcher itemRouter, EventRouter timeTarget, HandlerDispatcher stateRouter, i_2 parser, UrlMapper resolver, WebviewConsentHelper source) {
        this.requestQueue = requestQueue;
        parserHolder = parser;
        urlResolver = resolver;
        assetSource = source;

        itemRouter.addListener(PlaylistEvent.PLAYLIST_ITEM, this);
        timeTarget.addListener(SeekEvent.TIME, this);
        timeTarget.addListener(SeekEvent.SEEK, this);
        stateRouter.addListener(SetupEvent.SETUP, this);

        chapters.setValue(new ArrayList<>());
        clearChapters();
    }

    @Override
    public void onDuration(DurationEvent event) {
        updateChapter(event.duration);
    }

    @Override
    public void onCoordinate(CoordinateEvent event) {
        updateChapter(event.offsetX);
    }

    /**
     * Does nothing while currentTime stays inside the current chapter. Otherwise it scans the list
     * in order and takes the first chapter whose start and end, both inclusive, hold the time.
     * With chapters 0–10 and 10–20, a time of 10 selects the first and 10.5 the second. If no
     * chapter matches, clearChapters drops the current chapter and the title.
     */
    public void updateChapter(double currentTime) {
        List<ChapterTag> data = (List<ChapterTag>) chapters.getValue();
        boolean hasData = data != null && !data.isEmpty();
        boolean shouldFind = currentChapter == null || currentTime > currentChapter.end || currentTime < currentChapter.start;
        if (hasData && shouldFind) {
            for (ChapterTag chapter : data) {
                if (currentTime >= chapter.start && currentTime <= chapter.end) {
                    currentChapter = chapter;
                    currentTitle.setValue(chapter.title);
                    hasChapters.setValue(Boolean.TRUE);
                    return;
                }
            }
            clearChapters();
        }
    }

    @Override
    public void dispatch(SeekRangeEvent event) {
        // A fresh empty list is set before clearing so that hasChapters ends up false.
        chapters.setValue(new ArrayList<>());
        clearChapters();
    }

    @Override
    public void onProgress(ProgressEvent event) {
        // Earlier chapters are discarded first. Each parsed track then replaces the list, so
        // whichever track is parsed last decides the result, including a network response that
        // arrives later.
        chapters.setValue(new ArrayList<>());
        clearChapters();

        List<CaptionTrack> data = (List<CaptionTrack>) event.stepInfo.getCaptionTracks();
        for (CaptionTrack track : data) {
            // Only tracks of kind 2 are treated as chapter sources.
            if (track.getKind() != 2) {
                continue;
            }
            String url = track.file;
            if (url == null) {
                continue;
            }
            // Scheme 3 is loaded through the request queue, 2 from a local file, anything else from the assets
            if (WebviewConsentHelper.classifyUrl(url) == 3) {
                String mapped = urlResolver.map(url);
                // The same listener type handles success and failure, and parsing happens when the
                // request completes, not in this loop.
                StringRequest stringRequest = new StringRequest(mapped,
                        new ChapterLoadListener(this), new ChapterLoadListener(this));
                requestQueue.add(stringRequest);
                continue;
            }
            // Stays empty if the file is missing or reading fails; an empty string fails header
            // validation and publishes an empty list.
            String content = "";
            if (WebviewConsentHelper.classifyUrl(url) == 2) {
                String localPath = url.replace("file://", "");
                try {
                    File vttFile = new File(localPath);
                    if (vttFile.exists()) {
                        try (FileInputStream stream = new FileInputStream(vttFile)) {
                            // The buffer is sized from available() and filled by one read, then
                            // decoded with the platform default charset.
                            byte[] buffer = new byte[stream.available()];
                            stream.read(buffer);
                            content = new String(buffer);
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                String localPath = url.replace("asset:///", "");
                InputStream is = null;
                try {
                    WebviewConsentHelper helper = assetSource;
                    is = helper.context.getAssets().open(localPath);
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    content = new String(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            parseVttChapters(content);
        }
    }

    /**
     * Resets the ParsableByteArray held by parserHolder over the UTF-8 bytes of the text, so two
     * parses must not overlap. Both exits replace chapters, with an empty list on a bad header;
     * hasChapters and currentChapter are left alone.
     */
    public void parseVttChapters(String vttFile) {
        byte[] vttBytes = vttFile.getBytes(StandardCharsets.UTF_8);
        i_2 parserTyped = parserHolder;
        ArrayList<ChapterTag> newChapters = new ArrayList<>();
        ParsableByteArray ccData = (ParsableByteArray) parserTyped.b;
        ccData.reset(vttBytes, vttBytes.length);

        ArrayList cueStyles = new ArrayList<>();
        try {
            WebvttParserUtil.validateWebvttHeaderLine(ccData);
        } catch (ParserException e) {
            chapters.setValue(newChapters);
            return;
        }
        // Skip the rest of the header
        while (!TextUtils.isEmpty(ccData.readLine(Charsets.UTF_8))) {
        }

        while (true) {
            // 0: end of input, 1: NOTE block, 2: STYLE block, 3: cue
            int nextState = -1;
            int stateLock = 0;
            // Every branch sets nextState, so this reads exactly one line to classify the next
            // block.
            while (nextState == -1) {
                stateLock = ccData.getPosition();
                String line = ccData.readLine(Charsets.UTF_8);
                if (line == null) {
                    nextState = 0;
                } else if ("STYLE".equals(line)) {
                    nextState = 2;
                } else if (line.startsWith("NOTE")) {
                    nextState = 1;
                } else {
                    nextState = 3;
                }
            }

            // Rewinds to the start of the classified line so that the cue parser or the block skip
            // sees the whole block.
            ccData.setPosition(stateLock);
            if (nextState == 0) {
                // Sorted by ChapterTag's own ordering before publishing.
                Collections.sort(newChapters);
                break;
            } else if (nextState == 3) {
                WebvttCueInfo cueInfo = WebvttCueParser.parseCue(ccData, cueStyles);
                // A null result adds nothing for this block.
                if (cueInfo != null) {
                    CharSequence text = cueInfo.cue.text;
                    String title = text != null ? text.toString() : "";
                    // Times are truncated to whole seconds; for example, 90999999 microseconds
                    // becomes 90.
                    ChapterTag _chapter = new ChapterTag(title, TimeUnit.MICROSECONDS.toSeconds(cueInfo.startTimeUs), TimeUnit.MICROSECONDS.toSeconds(cueInfo.endTimeUs));
                    newChapters.add(_chapter);
                }
            } else {
                // NOTE and STYLE blocks are skipped through the next blank line; no style rules
                // are added to cueStyles here.
                while (!TextUtils.isEmpty(ccData.readLine(Charsets.UTF_8))) {
                }
            }
        }

        chapters.setValue(newChapters);
    }

    public void clearChapters() {
        currentChapter = null;
        currentTitle.setValue("");

        List<ChapterTag> data = (List<ChapterTag>) chapters.getValue();
        // Can stay true after the current chapter is cleared, because it only reports whether the
        // list has entries.
        hasChapters.setValue(data != null && !data.isEmpty());
    }
}
