/*
 * Base for the app's dialog fragments. Subclasses supply a layout and a Dialogs type, and the base
 * inflates the layout, wires the left and right buttons and reports clicks and cancels to
 * callbacks found at attach time. A click calls the matching listener method with the type and the
 * subclass's button extras, then dismisses the dialog. The callbacks are set in onAttach and
 * cleared in onDetach, and touching outside the dialog cancels it, which is forwarded when a
 * cancel listener exists.
 */
package com.zennezo.ui.fragment.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.comscore.R;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.UIUtils;

public abstract class BaseDialogFragment2
        extends AppCompatDialogFragment
        implements View.OnClickListener {

    /**
     * When true, onResume applies the soft-keyboard fix to the dialog. Subclasses with text entry
     * set it in onCreate, before onResume runs.
     */
    public boolean usesSoftKeyboardInput;

    public DialogClickListener actionCallback;
    /**
     * The cancel listener comes from getSafeCallback and may be null, which is why onViewCreated
     * checks it before installing the adapter.
     */
    public OnCancelDialogListener cancelListener;

    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public TextView descriptionView;

    /**
     * The type is passed first so a single host listener can tell dialogs apart. Subclasses
     * override the right-click handler to validate input before reporting.
     */
    public void onActionButtonLeftClick(@NonNull View v) {
        actionCallback.onLeftButtonClick(getType(), getActionLeftArgs());
        dismiss();
    }

    public void onActionButtonRightClick(@NonNull View v) {
        actionCallback.onRightButtonClick(getType(), getActionRightArgs());
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        actionCallback = CallbackUtils.getCallback(this, DialogClickListener.class);
        cancelListener = CallbackUtils.getSafeCallback(this, OnCancelDialogListener.class);
    }

    @Override
    public void onClick(@NonNull View v) {
        // Views with any other id are ignored.
        switch (v.getId()) {
            case R.id.right: {
                onActionButtonRightClick(v);
                break;
            }
            case R.id.left: {
                onActionButtonLeftClick(v);
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // setStyle runs before super.onCreate so the no-title style and the rounded theme from
        // getTheme are in place when the dialog is created.
        setStyle(AppCompatDialogFragment.STYLE_NO_TITLE, getTheme());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The buttons are optional and are only wired when present in the layout. The title and
        // description fields are left null if their ids are missing.
        final View v = inflater.inflate(getLayoutRes(), null);
        leftButton = v.findViewById(R.id.left);
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
        }
        rightButton = v.findViewById(R.id.right);
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }
        // Every dialog layout uses the platform text1 and text2 ids for the title and description,
        // so subclasses find them without their own lookups.
        titleView = v.findViewById(android.R.id.text1);
        descriptionView = v.findViewById(android.R.id.text2);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the callbacks means a detached fragment holds no reference to its host.
        actionCallback = null;
        cancelListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (usesSoftKeyboardInput) {
            onFixSoftKeyboardAppearance();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);
        if (cancelListener != null) {
            // The adapter carries the dialog type and the target request code, so a cancel can be
            // matched to the request that opened the dialog.
            dialog.setOnCancelListener(
                    new CancelListenerAdapter(getType(), FragmentUtils.getTargetRequestCode(this), cancelListener));
        }
    }

    public DialogClickListener getActionCallback() {
        return actionCallback;
    }

    public OnCancelDialogListener getCancelListener() {
        return cancelListener;
    }

    public abstract int getLayoutRes();

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public Button getActionLeftButton() {
        return leftButton;
    }

    /**
     * Returns null by default. AlertDialogFragment overrides this and the right-side version to
     * return the extras set through its builder.
     */
    public Bundle getActionLeftArgs() {
        return null;
    }

    public Button getActionRightButton() {
        return rightButton;
    }

    public Bundle getActionRightArgs() {
        return null;
    }

    public abstract Dialogs getType();

    public void onFixSoftKeyboardAppearance() {
        final Dialog dialog = getDialog();
        UIUtils.fixSoftKeyboardAppearance(dialog);
    }

    public void setUsesSoftKeyboardInput(boolean usesSoftKeyboardInput) {
        this.usesSoftKeyboardInput = usesSoftKeyboardInput;
    }

    /**
     * Also passed to setStyle in onCreate, so each subclass gets the rounded-corner dialog theme
     * unless it overrides this.
     */
    @Override
    public int getTheme() {
        return com.qualalia.view.R.style.RoundedCornersDialog;
    }
}
