package app.chapter;

/**
 * One chapter of a video, read from its chapters track: the title and the start and end times in
 * whole seconds. Chapters sort by start time.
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
    public int compareTo(ChapterTag other) {
        return Long.compare(start, other.start);
    }
}
