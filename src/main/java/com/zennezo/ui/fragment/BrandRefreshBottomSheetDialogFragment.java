/*
 * Shows a bottom sheet prompt that opens fully expanded and can't be dismissed with the back
 * button or an outside tap. Its title gets an optional prefix formatted with the user name passed
 * to newInstance, and both of its buttons simply dismiss it.
 */
package com.zennezo.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qualalia.view.R;

public class BrandRefreshBottomSheetDialogFragment extends BottomSheetDialogFragment implements
        View.OnClickListener {
    public static final String FRAGMENT_NAME =
            BrandRefreshBottomSheetDialogFragment.class.getName();

    public static final String ARG_USER_NAME = FRAGMENT_NAME + ".USER_NAME";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The lock is applied in the show listener, once the dialog is actually shown.
        dialog.setOnShowListener(BrandRefreshBottomSheetDialogFragment::lockSheetExpanded);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.view_dialog_brand_refresh_prompt, container, false);

        View closeView = root.findViewById(R.id.close_button);
        View continueView = root.findViewById(R.id.start_explore_button);
        TextView titleView = root.findViewById(R.id.title);

        closeView.setOnClickListener(this);
        continueView.setOnClickListener(this);

        // The formatted prefix goes in front of the title text set in the layout.
        titleView.setText(formatTitle(titleView));

        return root;
    }

    /**
     * The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog;
     * setCancelable(false) also blocks dismissal with the back button.
     */
    public static void lockSheetExpanded(DialogInterface dialog) {
        BottomSheetDialog d = (BottomSheetDialog) dialog;
        // Prevent hiding the sheet by touch events outside.
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        // Keep the sheet fully expanded.
        BottomSheetBehavior<FrameLayout> behavior = d.getBehavior();

        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public static BrandRefreshBottomSheetDialogFragment newInstance(String userName) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_NAME, userName);
        BrandRefreshBottomSheetDialogFragment fragment = new BrandRefreshBottomSheetDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The name is trimmed first. A null, empty or literal "null" name leaves the layout title
     * unchanged; otherwise the formatted prefix is concatenated before it. toString drops any
     * styling spans.
     */
    public final String formatTitle(TextView titleView) {
        String userName = "";
        Bundle arguments = getArguments();
        if (arguments != null) {
            userName = arguments.getString(ARG_USER_NAME);
            if (userName != null) {
                userName = userName.trim();
            }
        }
        Context context = titleView.getContext();
        CharSequence text = titleView.getText();

        if (!TextUtils.isEmpty(userName) && !userName.equals("null")) {
            text = TextUtils.concat(
                    context.getString(R.string.brand_refresh_prompt_title_name_fmt, userName),
                    text
            );
        }
        return text.toString();
    }

    /**
     * The close and explore buttons both end up here and behave the same.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}
