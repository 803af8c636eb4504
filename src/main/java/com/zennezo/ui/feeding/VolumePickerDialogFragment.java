/*
 * Shows a small dialog where the user types a feeding volume in the unit the host supplies: whole
 * millilitres, or a decimal value for any other unit. The host implements
 * OnVolumeSetListenerProvider, which gives the display unit and, by target request code, the
 * listener for the result. The starting volume comes from arguments written by prepareArgs in
 * DEFAULT_LIQUID_UNIT and is converted to the display unit to size the input range. On OK the
 * typed text is parsed, converted back to DEFAULT_LIQUID_UNIT and delivered after the dialog is
 * dismissed.
 */
package com.zennezo.ui.feeding;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import com.comscore.R;
import com.zennezo.content.WTEFeedingContract;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.validation.DigitsOnlyFilter;
import com.zennezo.utils.validation.DigitsOrPeriodOnlyFilter;
import com.zennezo.utils.validation.RangeFilter;

public class VolumePickerDialogFragment extends AppCompatDialogFragment {
    public static final String TAG = FragmentUtils.getTag(VolumePickerDialogFragment.class);

    public static final String EXTRA_VOLUME = TAG + ".VOLUME";

    public interface OnVolumeSetListener {
        void onVolumeSet(@NonNull VolumePickerDialogFragment dialog, double volume);
    }

    public interface OnVolumeSetListenerProvider {
        @Nullable
        OnVolumeSetListener getOnVolumeSetListener(int requestCode);

        @NonNull
        LiquidUnit getLiquidUnit();
    }

    /**
     * Views are looked up in onCreateView and stay null until then; onViewCreated and the click
     * listener rely on that order.
     */
    public TextView volumeLabel;
    public EditText volumeInput;
    public TextView cancelButton;
    public TextView okButton;
    /**
     * Unit chosen in onViewCreated and kept so the OK handler converts with the same unit the
     * filters and label were built for.
     */
    public LiquidUnit liquidUnit;

    /**
     * Returns the trimmed text as a double, or 0 when it is empty or not a number: " 12.5 " gives
     * 12.5, while "." throws inside parseDouble and gives 0.
     */
    public static double parseVolume(@NonNull TextView volumeText) {
        final String strVolume = volumeText.getText().toString().trim();
        if (!TextUtils.isEmpty(strVolume)) {
            try {
                return Double.parseDouble(strVolume);
            } catch (NumberFormatException e) {
                return 0D;
            }
        }
        return 0D;
    }

    @NonNull
    public final LiquidUnit getLiquidUnit() {
        return CallbackUtils.getCallback(this, VolumePickerDialogFragment.OnVolumeSetListenerProvider.class)
                .getLiquidUnit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Looks up the provider as soon as the fragment attaches; the result is discarded, so
        // getLiquidUnit and findVolumeSetListener look it up again each time.
        CallbackUtils.getCallback(this, VolumePickerDialogFragment.OnVolumeSetListenerProvider.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle has to run before super.onCreate, while the dialog does not exist yet, to take
        // effect; it removes the title and passes the rounded-corner theme from getTheme.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        // The AppCompat dialog fragment builds an AppCompatDialog, so the cast holds; tapping
        // outside then cancels it the same way Cancel would close it.
        final AppCompatDialog dialog = (AppCompatDialog) super.onCreateDialog(savedInstance);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        final View view = inflater.inflate(com.qualalia.view.R.layout.dialogfragment_volume_picker, container, false);
        volumeInput = view.findViewById(com.qualalia.view.R.id.volume);
        volumeLabel = view.findViewById(com.qualalia.view.R.id.volume_label);
        cancelButton = view.findViewById(R.id.left);
        okButton = view.findViewById(R.id.right);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments the start volume is 0, which leaves the input empty.
        double volume = 0;
        Bundle args = getArguments();
        if (args != null) {
            volume = args.getDouble(EXTRA_VOLUME);
        }

        LiquidUnit liquidUnit = getLiquidUnit();
        this.liquidUnit = liquidUnit;
        int labelResId;
        InputFilter[] filters;
        int inputType;

        // The stored value is treated as DEFAULT_LIQUID_UNIT: convert takes the value and its
        // source unit and returns it in liquidUnit, which is then rounded for that unit.
        double roundedVolume = FeedingUtils.roundVolume(liquidUnit, liquidUnit.convert(volume, WTEFeedingContract
                .FeedingMetrics.DEFAULT_LIQUID_UNIT));
        final boolean isMilliliters = liquidUnit == LiquidUnit.ML;
        if (isMilliliters) {
            labelResId = com.qualalia.view.R.string.feeding_volume_picker_ml;
            // The upper bound is at least 999 but grows to the current value, so an existing 1200
            // ml entry can still be shown and edited instead of being rejected by RangeFilter.
            filters = new InputFilter[] {
                    new DigitsOnlyFilter(),
                    RangeFilter.getInstance(0, Math.max(roundedVolume, 999.0))
            };
            inputType = InputType.TYPE_CLASS_NUMBER;
        } else {
            labelResId = com.qualalia.view.R.string.feeding_volume_picker_oz;
            // Other units accept digits and a period, capped at 99.9 or at the current rounded
            // value if that is larger.
            filters = new InputFilter[] {
                    new DigitsOrPeriodOnlyFilter(1),
                    RangeFilter.getInstance(0, Math.max(roundedVolume, 99.9))
            };
            // The decimal flag lets the soft keyboard offer a period, which the filter then
            // allows.
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
        volumeInput.setFilters(filters);
        volumeInput.setInputType(inputType);

        volumeLabel.setText(labelResId);

        cancelButton.setText(android.R.string.cancel);
        okButton.setText(android.R.string.ok);

        cancelButton.setOnClickListener(mClickListener);
        okButton.setOnClickListener(mClickListener);
        // Only on first creation: after recreation the EditText restores what the user had typed,
        // and setting text here would replace it. A volume FeedingUtils.isEqual treats as 0 leaves
        // the field blank.
        if (savedInstanceState == null) {
            if (!FeedingUtils.isEqual(volume, 0)) {
                volumeInput.setText(FeedingUtils.formatLiquidVolume(this.liquidUnit, volume));
            }
        }
    }

    public final View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both buttons share this listener and are told apart by the view ids used in
            // onCreateView.
            final int id = v.getId();
            if (id == R.id.left) {
                dismiss();
            } else if (id == R.id.right) {
                // The dialog is dismissed first; when no listener is found for the request code,
                // OK only closes it.
                dismiss();
                OnVolumeSetListener callback = findVolumeSetListener();
                if (callback != null) {
                    // Empty or unparsable text reaches the listener as 0; any other value is
                    // converted from the display unit into DEFAULT_LIQUID_UNIT.
                    double volume = parseVolume(volumeInput);
                    volume = WTEFeedingContract.FeedingMetrics.DEFAULT_LIQUID_UNIT.convert(volume, liquidUnit);
                    callback.onVolumeSet(VolumePickerDialogFragment.this, volume);
                }
            }
        }
    };

    /**
     * The provider chooses the listener from the target request code, so one host can serve
     * several pickers; the result may be null.
     */
    public final OnVolumeSetListener findVolumeSetListener() {
        final OnVolumeSetListenerProvider provider = CallbackUtils.getCallback(this,
                OnVolumeSetListenerProvider.class);
        final int rc = FragmentUtils.getTargetRequestCode(this);
        return provider.getOnVolumeSetListener(rc);
    }

    /**
     * The volume is read back in onViewCreated as an amount in DEFAULT_LIQUID_UNIT.
     */
    public static void prepareArgs(@NonNull Bundle args, double volumeMilliliters) {
        args.putDouble(EXTRA_VOLUME, volumeMilliliters);
    }

    @Override
    public int getTheme() {
        return com.qualalia.view.R.style.RoundedCornersDialog;
    }

}
