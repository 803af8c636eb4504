/*
 * Gives access to a RangeListener used as the feeding delegate.
 */
package com.zennezo.ui.fragment;

import com.zennezo.ui.feeding.RangeListener;

public interface FeedingDelegateHolder {
    RangeListener getFeedingDelegate();
}
