/*
 * Lets the user pick one of four due date calculation methods from a radio group. getInstance
 * stores the current method in the arguments, and onViewCreated parses it and checks the matching
 * button. A new selection goes to the action callback as a right-button click whose bundle holds
 * the method name under METHOD_KEY, and getMethod turns that name back into a Method. getButtonId
 * and getMethodForButtonId map between methods and button ids in both directions.
 */
package com.zennezo.ui.fragment.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.zennezo.ui.fragment.duedatecalculator.Method;
import com.zennezo.utils.FragmentUtils;
import com.qualalia.view.R;

public class DueDateCalculationMethodDialogFragment extends BaseDialogFragment2
		implements RadioGroup.OnCheckedChangeListener {

	public static final String TAG =
			FragmentUtils.getTag(DueDateCalculationMethodDialogFragment.class);

	public static final String METHOD_KEY =
			TAG + ".METHOD";

	public Method method;

	/**
	 * Any Method value without a case here throws. A new value therefore needs a button in the
	 * layout and cases in both mapping switches.
	 */
	public static int getButtonId(Method method) {
		switch (method) {
			case LAST_PERIOD:
				return R.id.method_lp;
			case CONCEPTION_DATE:
				return R.id.method_cd;
			case IVF:
				return R.id.method_ivf;
			case ULTRASOUND:
				return R.id.method_ultrasound;
			default:
				throw new IllegalStateException("Unknown method: " + method);
		}
	}

	public static Method getMethodForButtonId(@IdRes int id) {
		switch (id){
			case R.id.method_lp:
				return Method.LAST_PERIOD;
			case R.id.method_cd:
				return Method.CONCEPTION_DATE;
			case R.id.method_ivf:
				return Method.IVF;
			case R.id.method_ultrasound:
				return Method.ULTRASOUND;
			default:
				throw new IllegalStateException("Unknown button id: " + id);
		}
	}

	public static DueDateCalculationMethodDialogFragment getInstance(@NonNull Method method) {
		Bundle args = new Bundle(1);
		args.putString(METHOD_KEY, method.toString());
		DueDateCalculationMethodDialogFragment dialogFragment = new DueDateCalculationMethodDialogFragment();
		dialogFragment.setArguments(args);
		return dialogFragment;
	}

	public final void notifyMethodSelected(Method method) {
		Bundle args = new Bundle(1);
		args.putString(METHOD_KEY, method.name());
		getActionCallback().onRightButtonClick(this.getType(), args);
		dismiss();
	}

	/**
	 * The initial button is checked before the listener is attached, so opening the dialog does
	 * not report a selection.
	 */
	public final void initUI(View v) {
		RadioGroup radioGroup = v.findViewById(R.id.methods);
		radioGroup.check(getButtonId(method));
		radioGroup.setOnCheckedChangeListener(this);

		radioGroup.findViewById(R.id.method_lp).setOnClickListener(this);
		radioGroup.findViewById(R.id.method_cd).setOnClickListener(this);
		radioGroup.findViewById(R.id.method_ivf).setOnClickListener(this);
		radioGroup.findViewById(R.id.method_ultrasound).setOnClickListener(this);
	}

	/**
	 * Tapping the button that is already checked leaves the group unchanged and fires no
	 * onCheckedChanged, so this path closes the dialog without reporting anything. Other views
	 * fall through to the base click handling.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.method_lp:
			case R.id.method_cd:
			case R.id.method_ivf:
			case R.id.method_ultrasound:
				if (((RadioButton) v).isChecked()) {
					dismiss();
				}
				break;
			default:
				super.onClick(v);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// valueOf throws if the stored string is missing or is not the name of a Method.
		method = Method.valueOf(getArguments().getString(METHOD_KEY));
		initUI(view);
	}

	public static Method getMethod(Bundle args) {
		return args == null ? null : Method.valueOf(args.getString(METHOD_KEY));
	}

	@Override
	public int getLayoutRes() {
		return R.layout.dialogfragment_due_date_calculation_method;
	}

	@Override
	public Dialogs getType() {
		return Dialogs.DUE_DATE_CALCULATION_METHOD;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		notifyMethodSelected(getMethodForButtonId(checkedId));
	}
}
