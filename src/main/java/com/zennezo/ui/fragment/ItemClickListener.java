/*
 * Routes a suggestion click to owner.onSuggestionSelected with the input chosen by mode: 0 picks
 * addressInput, 1 picks cityInput and any other value picks stateInput. The adapter view and
 * clicked position are passed through, and the row id is not used.
 */
package com.zennezo.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {

    public final PostalAddressCaptureFragment owner;
    public final int mode;

    public ItemClickListener(PostalAddressCaptureFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final PostalAddressCaptureFragment owner = this.owner;
        switch (mode) {
            case 0: {
                owner.onSuggestionSelected(owner.addressInput, adapterView, i);
                break;
            }
            case 1: {
                owner.onSuggestionSelected(owner.cityInput, adapterView, i);
                break;
            }
            default: {
                owner.onSuggestionSelected(owner.stateInput, adapterView, i);
                break;
            }
        }
    }

}
