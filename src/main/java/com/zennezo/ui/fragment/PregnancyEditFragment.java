/*
 * Edits the pregnancy details of the target child: its name, gender, twins flag and due date. Each
 * edit goes through an update method that checks it against the current child, copies the child
 * with the one field changed and passes the copy to ChildUpdateOrInsertLoader.Helper under a fixed
 * loader id. While any such loader runs, the controls stay disabled, and they are enabled again
 * when it completes. A due date comes from the date picker or from CalculatorActivity; a
 * calculator result waits in pendingDueDate until onResume asks the user to confirm it. When the
 * user is not authorized, edits open requestAuthPrompt instead, and dialog buttons come back
 * through onLeftButtonClick and onRightButtonClick.
 */
package com.zennezo.ui.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.content.ContentUtils;
import com.zennezo.content.loaders.ChildUpdateOrInsertLoader;
import com.zennezo.content.model.Child;
import com.zennezo.ui.CalculatorActivity;
import com.zennezo.ui.fragment.dialogs.ChangeBabyNameDialogFragment;
import com.zennezo.ui.fragment.dialogs.DialogClickListener;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.ui.fragment.dialogs.DueDateConfirmationDialog;
import com.zennezo.ui.fragment.dialogs.DueDateOptionsDialogFragment;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.DueDateUtils;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.ResourcePair;
import com.zennezo.utils.UIUtils;
import com.qualalia.view.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The class listens for its own clicks, spinner selection and touches, switch changes, picked
 * dates and dialog buttons, so every user action lands in one of the methods below.
 */
public class PregnancyEditFragment extends SettingsMainPregnancyChildFragment.BaseSettingsChildFragment implements
		View.OnClickListener,
		AdapterView.OnItemSelectedListener, DatePickerDialogFragment.OnDateSetListenerProvider,
		DatePickerDialog.OnDateSetListener, DialogClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {

	public static final String TAG = FragmentUtils.getTag(PregnancyEditFragment.class);
	/**
	 * Argument key read by handleActionType: value 2 opens the due date options dialog, 3 opens
	 * the calculator, and any other value or a missing key does nothing.
	 */
	public static final String ACTION_TYPE_KEY = TAG.concat(".ACTION_TYPE");

	public TextView babyNameView;
	public Spinner genderSpinner;
	public SwitchCompat twinsSwitch;
	public TextView dueDateView;
	public View dueDateParent;
	public View calculateButton;
	public View reportBirthButton;
	public View reportLossButton;

	/**
	 * Null until onViewCreated, and every update method returns early while it is null.
	 */
	public ChildUpdateOrInsertLoader.Helper updateHelper;

	public IntentFilter dueDateFilter;

	/**
	 * Long.MIN_VALUE means no pending value; onActivityResultCompat sets it from a calculator
	 * result, and onResume consumes it.
	 */
	public long pendingDueDate = Long.MIN_VALUE;

	/**
	 * Registered only between onResume and onPause. On ACTION_DUE_DATE it calls
	 * refreshDueDateEnabled(true), which turns the due date controls off.
	 */
	public final BroadcastReceiver dueDateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ZenneZoConfig.Intent.ACTION_DUE_DATE.equals(action)) {
				getFragmentTag();
				new StringBuilder().append("BROADCAST updateDueDependentViews: ").append(action);
				refreshDueDateEnabled(true);
			}
		}
	};

	@NonNull
	public static AnimatedHeaderHost.Options buildHeaderOptions(@NonNull Resources resources) {
		return new AnimatedHeaderHost.Options.Builder()
				.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
				.setPadding(new int[] {0, resources.getDimensionPixelSize(R.dimen.pregnancy_edit_header_logo_view_top_padding), 0, 0})
				.build();
	}

	@NonNull
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings_pregnancy_details_content_pregnancy, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setupViews(view);

		// Loader ids: 0 - name, 1 - gender, 2 - due date, 3 - children count
		updateHelper = new ChildUpdateOrInsertLoader.Helper(requireContext(), LoaderManager.getInstance(this)) {
			@Override
			public void onStart(int loaderId) {
				setProgressEnabled(true);
				setUiEnabled(false);
			}

			@Override
			public void onComplete(
					Loader<ChildUpdateOrInsertLoader.Response> loader,
					@Nullable ChildUpdateOrInsertLoader.Response response) {
				// Only a non-null response whose data is Boolean.TRUE counts as success; a null
				// response or null or false data counts as failure.
				boolean result = false;
				if (response != null && Boolean.TRUE.equals(response.getData())) {
					result = true;
				}
				// Only name and gender saves are tracked here. The due date is tracked before its
				// update starts, and ids 2 and 3 match no case.
				switch (loader.getId()) {
					case 0: {
						if (result) {
							getTrackingManager().trackPersonalizeBabyName(
									getTrackingSection(),
									getTrackingScreen()
							);
						}
						break;
					}
					case 1: {
						if (result) {
							getTrackingManager().trackPersonalizeBabyGender(
									getTrackingSection(),
									getTrackingScreen()
							);
						}
						break;
					}
				}
				// The snackbar is shown after the controls are enabled again, whether the save
				// succeeded or failed.
				setProgressEnabled(false);
				setUiEnabled(true);
				showSavedSnackbar(result, updateHelper);
			}
		};
		updateHelper.setTracking(getTrackingSection(), getTrackingScreen());
		// reconnect runs for all four ids before refreshViews, which checks hasLoader for the same
		// ids to decide whether to enable the controls.
		updateHelper.reconnect(0);
		updateHelper.reconnect(1);
		updateHelper.reconnect(2);
		updateHelper.reconnect(3);

		refreshViews();

		// Action arguments are handled only on first creation, so a restored fragment does not
		// reopen the dialog or the calculator.
		if (savedInstanceState != null) {
			return;
		}

		handleActionType(getArguments());
	}

	/**
	 * Returns true when the arguments started a dialog or the calculator.
	 */
	public final boolean handleActionType(@Nullable Bundle args) {
		int actionType = 0;
		if (args != null && args.containsKey(ACTION_TYPE_KEY)) {
			actionType = args.getInt(ACTION_TYPE_KEY, 0);
		}
		switch (actionType) {
			case 2: {
				showDueDateOptionsDialog();
				return true;
			}
			case 3: {
				openCalculator();
				return true;
			}
			default:
				return false;
		}
	}

	public final void setupViews(@NonNull View rootView) {
		babyNameView = rootView.findViewById(R.id.baby_name);
		babyNameView.setOnClickListener(this);

		genderSpinner = rootView.findViewById(R.id.baby_gender_pick);

		Context context = rootView.getContext();

		// Each pair links a stored gender key to its display label. The selected pair's key is
		// what updateGender saves.
		ResourcePair.SimplePair[] genderPairs = ResourcePair.STRING
				.getPairs(context,
						R.array.baby_genders_keys,
						R.array.baby_genders);
		List<ResourcePair.SimplePair> genderItems = Arrays.asList(genderPairs);
		ArrayAdapter<ResourcePair.SimplePair> adapter =
				new ArrayAdapter<>(context,
						R.layout.spinner_item_settings,
						android.R.id.text1,
						genderItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		genderSpinner.setAdapter(adapter);
		genderSpinner.setOnItemSelectedListener(this);
		// The touch listener stops the spinner from opening for users who are not authorized (see
		// onTouch).
		genderSpinner.setOnTouchListener(this);

		twinsSwitch = rootView.findViewById(R.id.has_twins);
		twinsSwitch.setOnCheckedChangeListener(this);

		dueDateView = rootView.findViewById(R.id.due_date);

		dueDateParent = rootView.findViewById(R.id.due_date_parent);
		dueDateParent.setOnClickListener(this);

		calculateButton = rootView.findViewById(R.id.calculate);
		calculateButton.setOnClickListener(this);
		reportBirthButton = rootView.findViewById(R.id.report_birth);
		reportBirthButton.setOnClickListener(this);
		reportLossButton = rootView.findViewById(R.id.report_a_loss);
		reportLossButton.setOnClickListener(this);

		getSettingsHost().playHeaderAnimation(R.raw.pregnancy_edit_animation,
				null,
				buildHeaderOptions(context.getResources()));

		UIUtils.getSupportActionBar(getActivity()).setTitle(R.string.title_pregnancy_details);
	}

	/**
	 * Returns without saving when the helper is not ready, when requireTargetChild throws (the
	 * child is not valid here), or when the gender is unchanged.
	 */
	public final void updateGender(String sex) {
		if (updateHelper == null) {
			return;
		}
		Child child;
		try {
			child = requireTargetChild();
		} catch (IllegalStateException e) {
			return;
		}
		if (TextUtils.equals(sex,child.getGender())) {
			return;
		}
		// The original and the changed copy both go to the helper, which receives the old and the
		// new state.
		Child updatedChild = child.copy().setGender(sex);
		updateHelper.update(1,
				getCached().getAccount(),
				child,
				updatedChild);
	}

	/**
	 * The unchanged check compares the raw dialog text. The saved name is passed through
	 * ContentUtils.optString, with the default baby name as its fallback.
	 */
	public final void updateName(@Nullable String name) {
		if (updateHelper == null) {
			return;
		}
		Child child;
		try {
			child = requireTargetChild();
		} catch (IllegalStateException e) {
			return;
		}
		if (TextUtils.equals(name, child.getName())) {
			return;
		}
		Child updatedChild =
				child.copy().setName(ContentUtils.optString(
						name,
						AccountInfo.getDefaultBabyName(child.isReportedBirth())));
		updateHelper.update(0,
				getCached().getAccount(),
				child,
				updatedChild);
	}

	/**
	 * Long.MIN_VALUE is the no-date marker and is never saved. The new date is written as both
	 * birthday and expected birthday, and the action label ("Entered" or "Calculated") is tracked
	 * before the save starts.
	 */
	public final void updateDueDate(final long dueDate, @NonNull String action) {
		if (updateHelper == null || dueDate == Long.MIN_VALUE) {
			return;
		}
		Child child;
		try {
			child = requireTargetChild();
		} catch (IllegalStateException e) {
			return;
		}
		if (dueDate == child.getBirthday()) {
			return;
		}
		Child updatedChild = child.copy()
				.setBirthday(dueDate)
				.setExpectedBirthday(dueDate);
		getTrackingManager().trackDueDateUpdate(action);
		updateHelper.update(2,
				getCached().getAccount(),
				child,
				updatedChild);
	}

	/**
	 * Twins map to 2 and anything else to 1. For example, a child with count 1 and the switch
	 * turned on saves count 2, while turning it off again saves 1.
	 */
	public final void updateChildrenCount(boolean hasTwins) {
		if (updateHelper == null) {
			return;
		}
		Child child;
		try {
			child = requireTargetChild();
		} catch (IllegalStateException e) {
			return;
		}
		int newChildrenCount = hasTwins? 2 : 1;
		if (newChildrenCount == child.getChildrenCount()) {
			return;
		}
		Child updatedChild = child.copy()
				.setChildrenCount(newChildrenCount);
		updateHelper.update(3,
				getCached().getAccount(),
				child,
				updatedChild);
	}

	/**
	 * With resetProgress true, the controls are turned off without reading the child. Otherwise
	 * they are on only when a valid child has a due date that isDueDateUpdateUiEnabled accepts,
	 * and a throwing requireTargetChild leaves them off.
	 */
	public final void refreshDueDateEnabled(boolean resetProgress) {
		boolean enabled = false;
		if (!resetProgress) {
			try {
				Child child = requireTargetChild();
				enabled = isDueDateUpdateUiEnabled(child.getBirthday(), child.isReportedBirth());
			} catch (IllegalStateException e) {
				// Ignore
			}
		}
		dueDateView.setEnabled(enabled);
		dueDateParent.setEnabled(enabled);
		calculateButton.setEnabled(enabled);
	}

	public final void showChangeBabyNameDialog() {
		FragmentManager fm = getChildFragmentManager();
		String tag = ChangeBabyNameDialogFragment.TAG;
		// The tag check stops a second copy of the dialog from stacking on repeated taps.
		if (fm.findFragmentByTag(tag) == null) {
			try {
				ChangeBabyNameDialogFragment.getInstance(requireTargetChild().getName()).show(fm, tag);
			} catch (IllegalStateException e) {
				// Ignore
			}
		}
	}

	/**
	 * formatDueDate comes from the base fragment; this method only writes its result into the
	 * view.
	 */
	public final void showDueDate(long dueDate) {
		String dueDateText = formatDueDate(dueDate);
		dueDateView.setText(dueDateText);
	}

	/**
	 * Request code 1 matches the check in onActivityResultCompat, which collects the calculated
	 * due date.
	 */
	public final void openCalculator() {
		if (getCached().isAuthorized()) {
			Intent i = CalculatorActivity.prepareArgs(
					new Intent(getContext(), CalculatorActivity.class),
					getTrackingSection(),
					false);
			startActivityForResultCompat(i, 1);
		} else {
			requestAuthPrompt(2, Bundle.EMPTY);
		}
	}

	public final void showDueDateConfirmation(long dueDate) {
		FragmentManager fm = getChildFragmentManager();
		String tag = DueDateConfirmationDialog.TAG;
		if (fm.findFragmentByTag(tag) == null) {
			// Opens one confirmation dialog at most; its right button saves the date in
			// onRightButtonClick.
			DueDateConfirmationDialog
					.getInstance(requireContext(), dueDate)
					.show(fm, tag);
		}
	}

	public final void showDueDateOptionsDialog() {
		if (getCached().isAuthorized()) {
			FragmentManager fm = getChildFragmentManager();
			String tag = DueDateOptionsDialogFragment.TAG;
			if (fm.findFragmentByTag(tag) == null) {
				try {
					DueDateOptionsDialogFragment.getInstance(getActivity()).show(fm, tag);
				} catch (IllegalStateException e) {
					// Ignore
				}
			}
		} else {
			requestAuthPrompt(2, Bundle.EMPTY);
		}
	}

	/**
	 * The picker starts on the stored due date, or 224 days (32 weeks) from now when there is
	 * none. The range runs from the first value of DueDateUtils.getDueDateRange() to 273 days (39
	 * weeks) from now.
	 */
	public final void showDueDatePicker() {
		if (!getCached().isAuthorized()) {
			requestAuthPrompt(2, Bundle.EMPTY);
			return;
		}
		Child child;
		try {
			child = requireTargetChild();
		} catch (IllegalStateException e) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		long dueDate = child.getBirthday();
		if (dueDate != Long.MIN_VALUE) {
			calendar.setTimeInMillis(dueDate);
		} else {
			calendar.add(Calendar.DAY_OF_YEAR, 32 * 7); // 32 weeks from now
		}
		FragmentManager fm = getChildFragmentManager();
		String tag = DatePickerDialogFragment.TAG;
		if (fm.findFragmentByTag(tag) != null) {
			return;
		}
		// The start date must be read into args before the calendar is reset to the current time
		// just below.
		Bundle args =
				DatePickerDialogFragment.constructArgs(
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
		final long[] dueDateRange = DueDateUtils.getDueDateRange();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.DAY_OF_YEAR, 39 * 7); // 39 weeks
		DatePickerDialogFragment.setRange(args, dueDateRange[0], calendar.getTimeInMillis());
		DatePickerDialogFragment.getInstance(args).show(fm, tag);
	}

	/**
	 * Accepts any set date for a born child. For a pregnancy it accepts a date later than now, or
	 * any moment of today, even one already past.
	 */
	public static boolean isValidDueDate(final long dueDate, boolean isChild) {
		return dueDate != Long.MIN_VALUE
				&& (isChild
						|| dueDate > System.currentTimeMillis()
							|| DateUtils.isToday(dueDate));
	}

	/**
	 * Stricter than isValidDueDate: a due date earlier today passes validation but does not enable
	 * the due date controls.
	 */
	public static boolean isDueDateUpdateUiEnabled(final long dueDate, boolean isChild) {
		return (dueDate != Long.MIN_VALUE) && (isChild || dueDate > System.currentTimeMillis());
	}

	@Override
	public void setUiEnabled(boolean enabled) {
		super.setUiEnabled(enabled);
		// Disabling the UI passes true and forces the due date controls off. Enabling it
		// recomputes them from the child, so they can stay off while the rest is on.
		refreshDueDateEnabled(!enabled);
		genderSpinner.setEnabled(enabled);
		babyNameView.setEnabled(enabled);
		reportBirthButton.setEnabled(enabled);
		reportLossButton.setEnabled(enabled);
		twinsSwitch.setEnabled(enabled);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Only a real selection with a view triggers a save.
		if (position != AdapterView.INVALID_POSITION && view != null) {
			ResourcePair.SimplePair pair = (ResourcePair.SimplePair) parent.getItemAtPosition(position);
			updateGender((String) pair.getKey());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int month, int day) {
		// month is zero-based, as Calendar expects. The calendar keeps the current time of day
		// until normalizeDueDate adjusts it.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		final long dueDate = DueDateUtils.normalizeDueDate(calendar.getTimeInMillis());
		try {
			// If requireTargetChild throws, the picked date is neither shown nor saved.
			if (isValidDueDate(dueDate, requireTargetChild().isReportedBirth())) {
				showDueDate(dueDate);
				updateDueDate(dueDate, "Entered");
			}
		} catch (IllegalStateException ignored) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.calculate: {
				openCalculator();
				return;
			}
			case R.id.due_date_parent: {
				showDueDatePicker();
				return;
			}
			case R.id.baby_name: {
				if (getCached().isAuthorized()) {
					showChangeBabyNameDialog();
				} else {
					requestAuthPrompt(2, Bundle.EMPTY);
				}
				return;
			}
			case R.id.report_birth: {
				if (getCached().isAuthorized()) {
					getSettingsHost().requestReportBirth();
				} else {
					requestAuthPrompt(2, Bundle.EMPTY);
				}
				return;
			}
			// Unlike the other actions, reporting a loss does not check authorization first.
			case R.id.report_a_loss: {
				getSettingsHost().requestReportLoss();
				return;
			}
		}
	}

	@NonNull
	@Override
	public Child onValidateTargetChild(@Nullable Child child) {
		child = super.onValidateTargetChild(child);
		if (!child.isActive()) {
			getSettingsHost().onUnsupportedMode(AccountInfo.AccountStatus.NO_PREGNANCY);
			throw new IllegalStateException("No due date/inactive child");
		} else if (child.isReportedBirth()) {
			getSettingsHost().onUnsupportedMode(AccountInfo.AccountStatus.CHILD);
			throw new IllegalStateException("Already a child");
		}
		return child;
	}

	@Override
	public void onTargetChildChanged() {
		super.onTargetChildChanged();
		refreshViews();
	}

	public final void refreshViews() {
		try {
			// The controls are enabled only when the helper exists and none of the four update
			// loaders is running.
			setUiEnabled(updateHelper != null
					&& !updateHelper.hasLoader(1)
					&& !updateHelper.hasLoader(0)
					&& !updateHelper.hasLoader(2)
					&& !updateHelper.hasLoader(3));
			Child child = requireTargetChild();
			showDueDate(child.getBirthday());
			babyNameView.setText(child.getName());
			SettingsMainPregnancyChildFragment.selectSpinner(genderSpinner, child.getGender());
			twinsSwitch.setChecked(child.getChildrenCount() > 1);
		} catch (IllegalStateException e) {
			// Without a valid child, the controls are disabled and the views keep their previous
			// values.
			setUiEnabled(false);
		}
	}

	@Override
	public void onActivityResultCompat(int requestCode, int resultCode, Intent data) {
		super.onActivityResultCompat(requestCode, resultCode, data);
		// Only an OK result from request 1 is kept. It is not shown here; onResume asks for
		// confirmation.
		if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
			pendingDueDate = data.getLongExtra(ZenneZoConfig.Intent.EXTRA_DUE_DATE,
					Long.MIN_VALUE);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dueDateFilter = new IntentFilter(ZenneZoConfig.Intent.ACTION_DUE_DATE);
	}

	@Override
	public void onResume() {
		super.onResume();
		requireContext().registerReceiver(dueDateReceiver, dueDateFilter);
		// The value is cleared after the dialog is requested, so the confirmation appears only
		// once per calculator result.
		if (pendingDueDate != Long.MIN_VALUE) {
			showDueDateConfirmation(pendingDueDate);
			pendingDueDate = Long.MIN_VALUE;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		CallbackUtils.unregisterReceiverSilent(requireContext(), dueDateReceiver);
	}

	@Override
	public void onLeftButtonClick(Dialogs dialog, Bundle args) {
		// In the options dialog the left button opens the manual picker. In the confirmation
		// dialog it reopens the calculator for a new calculation.
		switch (dialog) {
			case DUE_DATE_OPTIONS:
				showDueDatePicker();
				break;
			case DUE_DATE_CONFIRMATION:
				openCalculator();
				break;
		}
	}

	@Override
	public void onRightButtonClick(Dialogs dialog, Bundle args) {
		// In the options dialog the right button opens the calculator. In the confirmation dialog
		// it saves the calculated date from args after the same validity check as a picked date.
		switch (dialog) {
			case CHANGE_BABY_NAME:
				updateName(ChangeBabyNameDialogFragment.getBabyName(args));
				break;
			case DUE_DATE_OPTIONS:
				openCalculator();
				break;
			case DUE_DATE_CONFIRMATION:
				try {
					Child child = requireTargetChild();
					final long dueDate = args.getLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE);
					if (isValidDueDate(dueDate, child.isReportedBirth())) {
						showDueDate(dueDate);
						updateDueDate(dueDate, "Calculated");
					}
				} catch (IllegalStateException ignored) {
				}
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consuming ACTION_DOWN keeps the spinner from opening, and the prompt is shown only on
		// ACTION_UP, once per tap. Authorized users fall through, and the event is handled
		// normally.
		if (event.getAction() == MotionEvent.ACTION_DOWN &&
				!getCached().isAuthorized()) {
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP &&
				!getCached().isAuthorized()) {
			requestAuthPrompt(2, Bundle.EMPTY);
			return true;
		}
		return false;
	}

	@Override
	public DatePickerDialog.OnDateSetListener getOnDateSetListener(int requestId) {
		return this;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The id check keeps the listener limited to the twins switch.
		if (buttonView.getId() == R.id.has_twins) {
			updateChildrenCount(isChecked);
		}
	}

	public static String getFragmentTag() {
		return TAG;
	}
}
