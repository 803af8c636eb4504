package app.widget;

import com.zennezo.content.model.PregnancyFeed;

import app.ads2.TestScreeningEntry;

/**
 * The widget's list takes every row as a content entry: a tests-and-screening row, read as the
 * feed's entry, becomes the content entry of the same screening field by field (the feed entry's
 * guid is the content entry's url and its link the name that a row opens, as DailyFeedCommand
 * fills articles).
 */
public final class ScreeningContentEntry {

    private ScreeningContentEntry() {
    }

    public static TestScreeningEntry of(PregnancyFeed.TestScreeningEntry source) {
        TestScreeningEntry entry = new TestScreeningEntry();
        entry.title = source.title;
        entry.description = source.description;
        entry.url = source.guid;
        entry.name = source.link;
        entry.iconType = source.iconType;
        entry.iconText = source.iconText;
        entry.notification = source.notification;
        entry.reviewer = source.content;
        entry.status = source.headline2;
        entry.comment = source.guidOld;
        entry.pubDate = source.pubDate;
        return entry;
    }
}
