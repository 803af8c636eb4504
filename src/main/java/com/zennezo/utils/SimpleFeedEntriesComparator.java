/*
 * Sorts feed entries by content-type rank, highest first, then by ascending sort order, then by
 * title through StringUtils.compareTo.
 */
package com.zennezo.utils;

import com.zennezo.content.model.ContentType;
import com.zennezo.content.model.PregnancyFeed;

import java.util.Comparator;

public class SimpleFeedEntriesComparator implements Comparator<PregnancyFeed.Entry> {

    public static final SimpleFeedEntriesComparator INSTANCE = new SimpleFeedEntriesComparator();

    @Override
    public int compare(PregnancyFeed.Entry lhs, PregnancyFeed.Entry rhs) {
        int lhsRank = getTypeRank(lhs.getContentType());
        int rhsRank = getTypeRank(rhs.getContentType());
        int result;
        // Ranks are compared in reverse: a DAILY_TIP (3) comes before videos (2), then
        // TEST_SCREENING (1), then any other type (0).
        if (lhsRank > rhsRank) {
            result = -1;
        } else if (lhsRank == rhsRank) {
            result = 0;
        } else {
            result = 1;
        }
        if (result == 0) {
            int lhsSortOrder = lhs.getSortOrder();
            int rhsSortOrder = rhs.getSortOrder();
            // Ties on rank fall to sort order, smaller first: 2 comes before 5.
            if (lhsSortOrder < rhsSortOrder) {
                result = -1;
            } else if (lhsSortOrder == rhsSortOrder) {
                result = 0;
            } else {
                result = 1;
            }
        }
        // Only entries equal in both rank and sort order are ordered by title.
        if (result == 0) {
            result = StringUtils.compareTo(lhs.getTitle(), rhs.getTitle());
        }
        return result;
    }

    public static int getTypeRank(ContentType type) {
        // Switching on a null type throws NullPointerException.
        switch (type) {
            case TEST_SCREENING:
                return 1;
            case VIDEO_JW:
            case VIDEO_IGN:
                return 2;
            case DAILY_TIP:
                return 3;
            default:
                break;
        }
        return 0;
    }
}
