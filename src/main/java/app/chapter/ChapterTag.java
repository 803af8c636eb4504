package app.chapter;

import androidx.annotation.NonNull;

/**
 * One chapter of a video, read from its chapters track: a title and the range it covers, in
 * whole seconds from the start of the video (both ends inclusive). Chapters sort by their start.
 */
public final class ChapterTag implements Comparable<ChapterTag> {
    public final String title;
    public final long start;
    public final long end;

    public ChapterTag(String title, long start, long end) {
        this.title = title;
        this.start = start;
        this.end = end;
    }

    @Override
    public int compareTo(@NonNull ChapterTag other) {
        return Long.compare(start, other.start);
    }
}
