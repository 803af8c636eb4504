/*
 * Declares a dialog on BaseDialogFragment2 that supplies only its Dialogs type and layout
 * resource. This class adds no view logic of its own beyond calling the base class.
 */
package com.zennezo.ui.fragment.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualalia.view.R;

public class HelpCommunitySafeDialogFragment extends BaseDialogFragment2 {
    /**
     * Holds the fully qualified class name, unlike the FragmentUtils tags used by the sibling
     * dialogs.
     */
    public static final String CLASS_NAME = HelpCommunitySafeDialogFragment.class.getName();

    public static HelpCommunitySafeDialogFragment getInstance() {
        final HelpCommunitySafeDialogFragment fragment = new HelpCommunitySafeDialogFragment();
        // With cancelable set to false, the back button and touches outside the dialog do not
        // dismiss it.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context ctx = view.getContext();
    }

    @Override
    public Dialogs getType() {
        return Dialogs.COMMUNITY_SAFE;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialogfragment_help_community_safe;
    }
}
