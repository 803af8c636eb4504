/*
 * Mutable relative size and position of one tracker child, tagged with the slot index that
 * ChildrenState uses to place it.
 */
package com.zennezo.ui.animation.pregnancytracker;

public class ViewParams {

    public int childIndex;
    public float relativeSize;
    public float relativeX;
    public float relativeY;

    public ViewParams(int childIndex, float relativeSize, float relativeX, float relativeY) {
        this.childIndex = childIndex;
        this.relativeSize = relativeSize;
        this.relativeX = relativeX;
        this.relativeY = relativeY;
    }

    /**
     * Independent copy, needed because interpolation overwrites these fields in place.
     */
    public ViewParams copy() {
        return new ViewParams(this.childIndex, this.relativeSize, this.relativeX, this.relativeY);
    }
}
