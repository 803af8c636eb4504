/*
 * Plain item for a section, with a view type chosen by the caller. getId2 is always 0, so every
 * SectionItem shares one id; count holds the cap argument.
 */
package app.adapter2;

import app.tracking4.FeedSection;

public final class SectionItem extends Item {
    public final int type;
    public final int count;
    public SectionItem(int type , Object section, int cap) {
        super(section);
        this.type = type;
        this.count = cap;
    }

    @Override
    public final long getId2() {
        return 0L;
    }

    @Override
    public final int getViewType() {
        return type;
    }
}
