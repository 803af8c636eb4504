/*
 * Builds the sponsored-info notice for product roundups as a plain AlertDialogFragment with a
 * title, a description and a single OK action. The class carries only a tag and the factory.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

public class ProductRoundupSponsoredInfoDialogFragment {
    public static final String TAG = FragmentUtils.getTag(ProductRoundupSponsoredInfoDialogFragment.class);

    public static AlertDialogFragment getInstance(@NonNull Context context) {
        final AlertDialogFragment fragment = new AlertDialogFragment();
        // Only the right action is set, and it uses the shared ok string.
        Bundle args = new AlertDialogFragment.Builder(Dialogs.PRODUCT_ROUNDUP_SPONSORED_INFO)
                .setTitle(context, R.string.product_roundup_sponsored_info_dialog_title)
                .setDescription(context, R.string.product_roundup_sponsored_info_dialog_desc)
                .setActionRight(context, R.string.ok)
                .build();
        fragment.setArguments(args);
        return fragment;
    }
}
