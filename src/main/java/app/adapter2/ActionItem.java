/*
 * Wraps an ad entry as a list item with view type 2 for the diffing adapters. Two items match only
 * when both are exactly ActionItem and their wrapped AbstractAdEntry values are equal, so the
 * content check and the identity check give the same answer.
 */
package app.adapter2;

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry;

public final class ActionItem extends ComparableItem {

    public ActionItem(Object item) {
        super(item);
    }


    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public long getId2() {
        // Every ActionItem reports the same id, so the id cannot tell two ad rows apart; matching
        // relies on equals and hasSameContent.
        return 0;
    }

    @Override
    public boolean hasSameContent(ComparableItem i) {
        if (this == i) {
            return true;
        }
        Class<?> c = i.getClass();
        if (ActionItem.class != c) {
            return false;
        }

        ActionItem kItem = (ActionItem) i;
        AbstractAdEntry<?> thisEntry = (AbstractAdEntry<?>) value;
        AbstractAdEntry<?> thatEntry = (AbstractAdEntry<?>) kItem.value;
        return thatEntry.equals(thisEntry);
    }

    @Override
    public boolean equals(Object i) {
        if (this == i) {
            return true;
        } else if (i == null || i.getClass() != ActionItem.class) {
            return false;
        }
        ActionItem other = (ActionItem) i;
        AbstractAdEntry<?> thisEntry = (AbstractAdEntry<?>) value;
        AbstractAdEntry<?> thatEntry = (AbstractAdEntry<?>) other.value;
        return thatEntry.equals(thisEntry);
    }
}
