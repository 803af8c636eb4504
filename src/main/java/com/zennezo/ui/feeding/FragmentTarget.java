/*
 * An immutable pair of a feeding fragment and a request code; the edit screen registers one with
 * its host activity.
 */
package com.zennezo.ui.feeding;

public final class FragmentTarget {

    public final int requestCode;
    public final BaseFeedingFragment fragment;

    public FragmentTarget(BaseFeedingFragment fragment, int requestCode) {
        this.requestCode = requestCode;
        this.fragment = fragment;
    }
}
