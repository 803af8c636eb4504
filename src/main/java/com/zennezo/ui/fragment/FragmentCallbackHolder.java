/*
 * An immutable pair of a host fragment and an integer position, with no behaviour of its own.
 */
package com.zennezo.ui.fragment;

public final class FragmentCallbackHolder {

    public final int position;
    public final BaseFragment host;

    public FragmentCallbackHolder(BaseFragment host, int position) {
        this.position = position;
        this.host = host;
    }

}
