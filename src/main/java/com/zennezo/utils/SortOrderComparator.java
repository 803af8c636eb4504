/*
 * Orders items in one of two ways, chosen by kind. Kind 0, which DEFAULT_ORDER uses, sorts
 * ContentEntry objects by a rank of their content type's ordinal, highest first, then by priority
 * and then by title. Any other kind sorts LabeledValue objects by label through
 * NullSafeComparator. The comparator is raw, so an item of the wrong class throws
 * ClassCastException.
 */
package com.zennezo.utils;

import app.compare.NullSafeComparator;
import helpers.IntValueHelper;
import app.ads2.ContentEntry;

import java.util.Comparator;

public final class SortOrderComparator implements Comparator {

    public static final SortOrderComparator DEFAULT_ORDER = new SortOrderComparator(0);

    public final int kind;

    public SortOrderComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object val1, Object val2) {
        switch (this.kind) {
            // entry comparator.
            case 0: {
                final ContentEntry e1 =(ContentEntry) val1;
                final ContentEntry e2 =(ContentEntry) val2;

                int magic1 = getTypeMagic(IntValueHelper.ordinal(e1.contentType));
                int magic2 = getTypeMagic(IntValueHelper.ordinal(e2.contentType));

                // Higher type rank goes first
                int result;
                // Ordinal 0 ranks 3, 4 ranks 2, 5 ranks 1 and all others rank 0, so an ordinal-0
                // entry comes before an ordinal-4 entry.
                if (magic1 > magic2) {
                    result = -1;
                } else if (magic1 == magic2) {
                    result = 0;
                } else {
                    result = 1;
                }

                if (result == 0) {
                    // Entries with equal ranks fall back to priority, lower value first.
                    result = Integer.compare(e1.priority, e2.priority);
                }

                if (result == 0) {
                    // Sort Alphabetically
                    String s1 = e1.title;
                    String s2 = e2.title;
                    // A null title sorts before any title, and two null titles tie.
                    if (s1 == null || s2 == null) {
                        if (s1 != null) {
                            result = 1;
                        } else result = s2 == null ? 0 : -1;
                    } else {
                        result = s1.compareTo(s2);
                    }
                }

                return result;
            }

            default: {
                LabeledValue s1 = (LabeledValue) val1;
                LabeledValue s2 = (LabeledValue) val2;
                return NullSafeComparator.compareNullSafe(s1.label, s2.label);
            }
        }
    }

    /**
     * Maps a content type ordinal to its sort rank; only 0, 4 and 5 rank above 0.
     */
    private static int getTypeMagic(final int group) {
        int result;
        switch (group) {
            case 0:
                result = 3;
                break;
            case 4:
                result = 2;
                break;
            case 5:
                result = 1;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }
}
