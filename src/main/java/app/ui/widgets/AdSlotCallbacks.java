package app.ui.widgets;

import android.view.View;

import com.zennezo.ui.view.AdsLinearLayout;

/**
 * NativeAdAdapter uses index values in bindSlot and releaseSlot directly as array indices. The
 * findPosition implementations in this package ignore count and return -2 for an empty container
 * and -1 when no position applies.
 */
public interface AdSlotCallbacks {

    /**
     * Binds the ad slot view at the given index.
     * @param container the container holding the slot.
     * @param view the view supposed to be used as a slot.
     */
    void bindSlot(AdsLinearLayout container, View view, int index);

    /**
     * Releases the ad slot view, which is no longer used and must be recycled.
     * @param slotIndex the index of the slot to be recycled.
     */
    void releaseSlot(int slotIndex);

    /**
     * Returns index of the slot
     * @param container the container holding the slots.
     * @param index the suggested position
     */
    int findPosition(AdsLinearLayout container, int index, int count);

    /**
     * Notify the callback target about view hierarchy is about to be detached.
     * @param container the container to be detaching.
     */
    void detach(AdsLinearLayout container);

    /**
     * Prepare a (slot) view that will be injected into the container
     * @param container that will be used as a parent.
     */
    View createView(AdsLinearLayout container);

    /**
     * Notify the callback target about view hierarchy is about to be attached.
     * @param container the container to be attaching.
     */
    void attach(AdsLinearLayout container);

}
