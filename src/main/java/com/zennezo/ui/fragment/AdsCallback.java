/*
 * Callback contract that receives list loads, list updates and selection changes, and supplies the
 * AdOptions in use.
 */
package com.zennezo.ui.fragment;

import com.zennezo.ad.AdOptions;

import java.util.List;

public interface AdsCallback {
    void onLoaded(List list);
    void onUpdated(List list);
    void onSelectionChanged(int[] selectedIds, boolean isMotherhood);
    AdOptions getAdOptions();
}
