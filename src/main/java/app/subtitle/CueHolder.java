/*
 * Holds a CueElement with its int index, next to one shared SortComparator built with argument 1.
 */
package app.subtitle;

import com.zennezo.utils.SortComparator;

public final class CueHolder {

    public static final SortComparator sharedPool = new SortComparator(1);

    public final CueElement element;

    public final int index;

    public CueHolder(CueElement element, int index) {
        this.element = element;
        this.index = index;
    }
}
