/*
 * Dialog for typing a feeding volume by hand. The starting volume comes from the VOLUME_ARG
 * argument in millilitres, and the unit comes from the VolumeDialogHost that the parent
 * implements. The unit decides the keyboard type, the input filters and the unit text. The field
 * is prefilled in that unit, and both buttons share one MultiActionClickListener.
 */
package com.zennezo.ui.feeding;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.zennezo.R;
import com.zennezo.utils.CommonUtils;

import ads2.TextFormatter;
import app.forms.CharClassFilter;
import app.forms.DecimalFilter;
import app.forms.NumberRangeFilter;
import app.feed.ui.MultiActionClickListener;

public class VolumeDialogFragment extends AppCompatDialogFragment {

    /**
     * Argument key for the starting volume in millilitres; a missing argument bundle means zero.
     */
    public static final String VOLUME_ARG = VolumeDialogFragment.class.getName() + ".VOLUME";

    public final MultiActionClickListener clickListener =
            new MultiActionClickListener(this, 7);

    public LiquidUnit unit;

    public EditText volumeInput;
    public TextView hintText;
    public TextView cancelButton;
    public TextView okButton;

    @Override
    public final int getTheme() {
        return R.style.NummyDialog;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host is looked up as soon as the dialog attaches, before the view needs its unit.
        CommonUtils.requireCallbackHost(this, VolumeDialogHost.class);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        // setStyle comes before super.onCreate so the no-title style is in place before the dialog
        // is created.
        setStyle(STYLE_NO_TITLE, R.style.NummyDialog);
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AppCompatDialog dialog = (AppCompatDialog) super.onCreateDialog(savedInstanceState);
        // Tapping outside the dialog cancels it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.fragment_dialog_volume, container, false);

        final TextView header = (TextView) rootView.findViewById(android.R.id.text1);
        header.setText(R.string.feeding_volume_title);
        this.volumeInput = (EditText) rootView.findViewById(R.id.input);
        this.hintText = (TextView) rootView.findViewById(R.id.unit);
        this.cancelButton = (TextView) rootView.findViewById(R.id.duration_reset);
        this.okButton = (TextView) rootView.findViewById(R.id.duration_set);

        return rootView;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = getArguments();
        final double currentVolume = args != null ? args.getDouble(VOLUME_ARG) : 0d;
        this.unit = CommonUtils.requireCallbackHost(this, VolumeDialogHost.class).getVolumeUnit();

        // Metric input takes whole numbers up to 999, or the current volume if larger
        InputFilter[] filters = null;
        int unitText = 0;
        int inputType = 0;
        // Worked example for millilitres: a current volume of 150 gives a cap of max(150, 999) =
        // 999, while 1200 keeps the cap at 1200, so an existing larger value can still be entered.
        if (this.unit == LiquidUnit.ML) {
            inputType = InputType.TYPE_CLASS_NUMBER;
            filters = new InputFilter[] {
                    new CharClassFilter(0),
                    NumberRangeFilter.upTo(Math.max((double) Math.round(this.unit.fromMilliliters(currentVolume)), 999d))
            };
            unitText = R.string.feeding_volume_hint_ml;
        } else {
            // Other units accept a decimal point; the cap is 99.9 unless the current volume,
            // converted and rounded, is larger.
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            filters = new InputFilter[] {
                    new DecimalFilter(1),
                    NumberRangeFilter.upTo(Math.max(TextFormatter.roundVolume(this.unit.fromMilliliters(currentVolume)), 99.9d))
            };
            unitText = R.string.feeding_volume_hint_oz;
        }

        // Filters are installed before the prefill below, so the prefilled text goes through them
        // as well.
        this.volumeInput.setFilters(filters);
        this.volumeInput.setInputType(inputType);
        this.hintText.setText(unitText);

        this.cancelButton.setText(android.R.string.cancel);
        this.okButton.setText(android.R.string.ok);

        this.cancelButton.setOnClickListener(this.clickListener);
        this.okButton.setOnClickListener(this.clickListener);

        // The field is prefilled only on first creation, so text the EditText restores after
        // recreation is kept; a zero volume leaves the field empty.
        if (savedInstanceState == null) {
            if (!CommonUtils.isNearlyEqual(currentVolume, 0d)) {
                this.volumeInput.setText(TextFormatter.formatVolume(this.unit, currentVolume));
            }
        }
    }
}
