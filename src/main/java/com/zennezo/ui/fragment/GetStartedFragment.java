/*
 * Shows the registration step where the user enters an email address and picks a due date, then
 * hands both to the registration flow. Touching the due-date field opens a shared date-picker
 * dialog, and its date-set callback range-checks the pick and stores it in dueDateMillis, with
 * Long.MIN_VALUE meaning no date yet. Submitting, either by the button or by the keyboard action
 * on the email field, runs the form validator and then writes the values into RegistrationFlow's
 * user data. Collaborators are resolved in onAttach and views are wired in onActivityCreated, so
 * listeners rely on that lifecycle order having run. Field values survive recreation through
 * onSaveInstanceState and otherwise come from the flow's stored user data.
 */
package com.zennezo.ui.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.zennezo.analytics.AnalyticsHub;
import com.zennezo.ui.RegisterUserData;
import com.zennezo.ui.ScreenId;
import com.zennezo.ui.WebViewActivity;
import com.zennezo.utils.DateFormatter;
import com.zennezo.utils.FontUtils;
import com.zennezo.utils.FragmentLookup;
import com.zennezo.utils.ImageLoader;
import com.zennezo.utils.RegistrationFlow;
import com.zennezo.utils.TimeUtils;
import com.zennezo.utils.validation.FieldValidation;
import com.zennezo.utils.validation.FormValidator;
import com.zennezo.utils.validation.ValidationErrorHandler;
import com.zennezo.utils.validation.rules.EmailValidator;
import com.zennezo.utils.validation.rules.ResourceErrorRule;
import com.qualalia.view.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class GetStartedFragment extends Fragment
		implements DateSetListenerProvider {
	
	/**
	 * One tag serves both the lookup for an already shown picker and the show call, so the
	 * duplicate check and the dialog refer to the same fragment.
	 */
	static final String datePickerTag = DatePickerDialogs.class.getSimpleName();
	
	/**
	 * Web screen opened from the policy links, reporting fixed screen, view-type and section
	 * labels.
	 */
	public static class RegistrationWebActivity extends WebViewActivity {

		@Override
		public final String getScreenName() {
			return "Registration";
		}

		@Override
		public final String getViewType() {
			return "Web";
		}

		@Override
		public final String getSection() {
			return "other";
		}

	}
	
	EditText emailView;
	TextView dueDateView;
	
	FormValidator validator;
	
	RegistrationFlow registrationFlow;

	AnalyticsHub analytics;
	
	/**
	 * Long.MIN_VALUE is the sentinel for no date chosen; every read compares against it before
	 * using the value.
	 */
	long dueDateMillis = Long.MIN_VALUE;
	
	private final View.OnTouchListener dueDateTouchListener =
			new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final boolean consume;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					consume = true;
					final Calendar calendar = GregorianCalendar.getInstance();
					// A stored date reopens the picker on that date. Otherwise the default is
					// stored too, so the next touch starts from the same day instead of
					// recomputing it.
					if (dueDateMillis != Long.MIN_VALUE) {
						calendar.setTimeInMillis(dueDateMillis);
					} else {
						// default: approx. 35 weeks to due date
						calendar.add(Calendar.DAY_OF_YEAR, 245);
						dueDateMillis = calendar.getTimeInMillis();
					}
					final FragmentManager fragmentManager = 
							getActivity().getSupportFragmentManager();
					final DialogFragment existingFragment =
							(DialogFragment) fragmentManager.
								findFragmentByTag(datePickerTag);
					// A picker is shown only if none with this tag exists or the existing one is
					// hidden, which prevents stacked dialogs on repeated touches.
					if (existingFragment == null ||
							!existingFragment.isVisible()) {
						final Bundle arguments = DatePickerDialogs.createArguments(
								calendar.get(Calendar.YEAR),
								calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DAY_OF_MONTH));
						// The calendar is reused here. Its initial date was already copied into
						// the arguments, so resetting it to now to compute the upper bound does
						// not change the preselected day.
						final long minDate = TimeUtils.getMinDate();
						// latest selectable date: 273 days from now
						calendar.setTimeInMillis(System.currentTimeMillis());
						calendar.add(Calendar.DAY_OF_YEAR, 273);
						DatePickerDialogs.setDateRange(arguments,
								minDate, 
								calendar.getTimeInMillis());
						final DialogFragment newFragment =
								DatePickerDialogs.newInstance(arguments);
						// Setting this fragment as the target lets the dialog reach it, which this
						// class supports by exposing its listener through getDateSetListener.
						newFragment.setTargetFragment(GetStartedFragment.this, 1);
						newFragment.show(fragmentManager, datePickerTag);
						analytics.getTracker().trackEvent("Get Started",
								"Registration", "date picker");
					}
					break;
				}
				default:
					consume = false;
			}
			return consume;
		}
	};
	
	private final View.OnClickListener registerClickListener =
			new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageLoader.hideKeyboard(v);
					submit();
				}
			};
	
	/**
	 * The privacy link opens the policy URL in the registration web screen, and nothing is started
	 * when the widget has no context.
	 */
	private final ClickableSpan privacyPolicySpan =
			new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					final Context context = widget.getContext();
					if (context != null) {
						final Intent intent = new Intent(context, 
								RegistrationWebActivity.class);
						final Bundle extras = new Bundle(3);
						RegistrationWebActivity.putUrlAndTitle(extras, 
								context.getString(R.string.url_privacy_policy), 
								context.getString(
										R.string.title_activity_privacy_policy));
						RegistrationWebActivity.putDefaults(extras);
						intent.putExtras(extras);
						context.startActivity(intent);
					}
				}
			};
	
	/**
	 * The partners link works the same way as the privacy link but loads the partner policies URL
	 * and title.
	 */
	private final ClickableSpan partnersSpan =
			new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					final Context context = widget.getContext();
					if (context != null) {
						final Intent intent = new Intent(context, 
								RegistrationWebActivity.class);
						final Bundle extras = new Bundle(3);
						RegistrationWebActivity.putUrlAndTitle(extras, 
								context.getString(R.string.url_select_partners), 
								context.getString(
										R.string.title_activity_partner_privacy_policies));
						RegistrationWebActivity.putDefaults(extras);
						intent.putExtras(extras);
						context.startActivity(intent);
					}
				}
			};
	
	/**
	 * refreshAll runs before validate, and only a passing form copies the date and email into the
	 * flow's user data. The data is filled before it is tracked and committed so both see the new
	 * values, and the step is reported complete last.
	 */
	private void submit() {
		validator.refreshAll();
		if (validator.validate(true)) {
			final RegisterUserData userData = registrationFlow.getUserData();
			userData.dueDate = dueDateMillis;
			userData.email = emailView.getText().toString();
			analytics.getTracker().trackRegistration(userData);
			registrationFlow.commitUserData();
			registrationFlow.onStepCompleted(ScreenId.GET_STARTED);
		}
	}
	
	private final DatePickerDialog.OnDateSetListener dateSetListener = 
			new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// The calendar starts from the current moment, so only year, month and day
					// come from the picker and the time of day stays at now.
					final Calendar calendar = GregorianCalendar.getInstance();
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, monthOfYear);
					calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					long dueDate = calendar.getTimeInMillis();
					// When validateDate returns a different value, the picked date was out of
					// range. The message shows the latest allowed date, 273 days from today, and
					// the validated value replaces the pick.
					final long validDate = TimeUtils.validateDate(dueDate);
					if (dueDate != validDate) {
						final Calendar today = GregorianCalendar.getInstance();
						today.add(Calendar.DAY_OF_YEAR, 273);
						// outside the allowed range
						final String string = String.format(
								getString(
										R.string.error_wrong_date_range), 
								DateFormatter.format(today.getTimeInMillis()));
						ImageLoader.showMessage(getActivity(), string);
						// use the validated date instead
						dueDate = validDate;
					} 
					// Any error the validator left on the field is cleared because a date is now
					// present.
					dueDateView.setError(null);
					dueDateMillis = dueDate;
					dueDateView.setText(
							DateFormatter.format(dueDateMillis));
				}
			};
	
	@Override
	public DatePickerDialog.OnDateSetListener getDateSetListener() {
		return dateSetListener;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The screen view is tracked only on first creation, not when the fragment is recreated
		// from saved state.
		if (savedInstanceState == null) {
			analytics.getTracker().trackScreen("Get Started", "Registration");
		}
		
		final View activityView = getView();
		final Typeface robotoLight = FontUtils.getTypeface(getActivity(),
				"fonts/Roboto-Light.ttf");
		
		((TextView)activityView.
				findViewById(R.id.login_info)).setTypeface(robotoLight);
		
		// due date picker
		dueDateView = (TextView)
				activityView.findViewById(R.id.textview_due_date);
		dueDateView.setTypeface(robotoLight);
		dueDateView.setOnTouchListener(dueDateTouchListener);
		
		// register button
		final Button registerButton = (Button)
				activityView.findViewById(R.id.register_button);
		registerButton.setTypeface(robotoLight);
		registerButton.setOnClickListener(registerClickListener);
		
		// email address
		emailView = (EditText) activityView.findViewById(R.id.email);
		emailView.setTypeface(robotoLight);
		// IME_ACTION_NEXT and IME_NULL, which is sent for the enter key, both submit the form
		// directly after hiding the keyboard.
		emailView.setOnEditorActionListener(
				new TextView.OnEditorActionListener() {
					
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						final boolean consume;
						if (actionId == EditorInfo.IME_ACTION_NEXT ||
								actionId == EditorInfo.IME_NULL) {
							ImageLoader.hideKeyboard(v);
							submit();
							consume = true;
						} else {
							consume = false;
						}
						return consume;
					}
				});
		
		final TextView policyInfo = (TextView)
				activityView.findViewById(R.id.policy_info);
		policyInfo.setTypeface(robotoLight);
		
		policyInfo.setText(null);
		final String string = getString(R.string.policy_string);
		// The policy string marks its two links with #1...#1 and #2...#2. Each marker must appear
		// exactly twice and the two pairs must not overlap, since the first and last index of each
		// marker bound its link.
		final int openTag1Idx = string.indexOf("#1");
		final int closeTag1Idx = string.lastIndexOf("#1");
		final int openTag2Idx = string.indexOf("#2");
		final int closeTag2Idx = string.lastIndexOf("#2");
		final SpannableString s = new SpannableString(
				string.replace("#1", "").replace("#2", ""));
		final int offset1;
		final int offset2;
		// Removing the markers shifts later text left. The first pair loses nothing before it, and
		// the second loses the 4 characters of the first pair. The end also drops the 2 characters
		// of its own opening marker. For "See #1Privacy#1 and #2Partners#2." the spans are [4,11)
		// and [16,24), which cover "Privacy" and "Partners" in the stripped text.
		if (openTag1Idx < openTag2Idx) {
			offset1 = 0;
			offset2 = 4;
		} else {
			offset1 = 4;
			offset2 = 0;
		}
		s.setSpan(privacyPolicySpan, openTag1Idx - offset1, 
				closeTag1Idx - offset1 - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(partnersSpan, openTag2Idx - offset2, 
				closeTag2Idx - offset2 - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		policyInfo.setText(s);
		// LinkMovementMethod is needed for taps on the ClickableSpans to reach their onClick.
		policyInfo.setMovementMethod(LinkMovementMethod.getInstance());
		
		// validator
		validator = new FormValidator(getActivity());
		
		validator.configure(new FieldValidation(dueDateView, 
					new ResourceErrorRule(R.string.error_get_started_invalid_due_date)),
				new FieldValidation(emailView, new EmailValidator()),
				new ValidationErrorHandler(getActivity()));
		
		final String email;
		
		// EXTRAS_ROTATION is written only by onSaveInstanceState, so its presence means restore
		// from this fragment's own saved values. Without it the values come from the flow's stored
		// user data.
		if (savedInstanceState != null && 
				savedInstanceState.getBoolean("EXTRAS_ROTATION", false)) {
			dueDateMillis = savedInstanceState.getLong("EXTRAS_DATE", Long.MIN_VALUE);
			email = savedInstanceState.getString("EXTRAS_EMAIL");
		} else {
			final RegisterUserData userData = registrationFlow.getUserData();
			dueDateMillis = userData.dueDate;
			email = userData.email;
		}
		if (dueDateMillis != Long.MIN_VALUE) {
			dueDateView.setText(DateFormatter.format(dueDateMillis));
		}
		if (!TextUtils.isEmpty(email)) {
			emailView.setText(email);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both collaborators are resolved here, before any view or listener uses them.
		registrationFlow = (RegistrationFlow) FragmentLookup.require(this, RegistrationFlow.class);
		analytics = (AnalyticsHub) FragmentLookup.require(this, AnalyticsHub.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_register, container, false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved when no view exists, so EXTRAS_ROTATION is absent and the next creation
		// falls back to the flow's data. The date and email are stored only when set.
		if (getView() != null) {
			if (dueDateMillis != Long.MIN_VALUE) {
				outState.putLong("EXTRAS_DATE", dueDateMillis);
			}
			if (!TextUtils.isEmpty(emailView.getText())) {
				outState.putString("EXTRAS_EMAIL",
						emailView.getText().toString());
			}
			outState.putBoolean("EXTRAS_ROTATION", true);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The image host is optional, and without one no background is set.
		final ImageHost host = (ImageHost)
				FragmentLookup.find(this, ImageHost.class);
		if (host != null) {
			host.setBackgroundDrawable(getResources().getDrawable(R.drawable.info1_bg_01));
		}
	}

}
