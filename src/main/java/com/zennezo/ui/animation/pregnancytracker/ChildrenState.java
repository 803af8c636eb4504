/*
 * Holds the per-child layout parameters of one tracker state, each stored in the array slot named
 * by its own child index.
 */
package com.zennezo.ui.animation.pregnancytracker;

public class ChildrenState {

    public final float viewAspectRation;
    public final int childrenCount;
    public final ViewParams[] params;

    public ChildrenState(float viewAspectRation, int count) {
        this.viewAspectRation = viewAspectRation;
        this.childrenCount = count;
        params = new ViewParams[count];
    }

    public ChildrenState addParams(ViewParams params) {
        // An index outside 0 to count minus 1 throws, and a repeated index overwrites the earlier
        // entry.
        this.params[params.childIndex] = params;
        return this;
    }
}
