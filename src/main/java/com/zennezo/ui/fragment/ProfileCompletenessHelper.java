package com.zennezo.ui.fragment;

import android.view.View;

import app.consent.ConsentStore;
import app.consent.Product;
import com.zennezo.R;

/**
 * The complete-profile action of the profile header: shown while the account's store lists steps
 * (products) still to do, hidden once none are left. A tap goes to the header's click handler.
 */
public final class ProfileCompletenessHelper {
    public final ConsentStore store;
    public final View actionButton;

    public ProfileCompletenessHelper(View root, ConsentStore store, UserProfileHeaderFragment fragment) {
        this.store = store;
        // The layout may have no action button; then there is nothing to show.
        this.actionButton = root.findViewById(R.id.complete_profile_action_button);
        if (actionButton != null) {
            actionButton.setOnClickListener(fragment);
        }
    }

    public void bind(Product[] products) {
        update(products);
    }

    public void update(Product[] products) {
        if (actionButton != null) {
            boolean toDo = false;
            for (int i = 0; products != null && i < products.length; i++) {
                toDo |= !store.isConsented(products[i]);
            }
            actionButton.setVisibility(toDo ? View.VISIBLE : View.GONE);
        }
    }
}
