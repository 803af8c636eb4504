/*
 * Builds the pregnancy tracker tab. It inflates the tracker layout, keeps references to its five
 * text fields, and fills them from the shared DueDate held by the MainMenu activity. updateData
 * reads the stored estimated due date from the database into that DueDate. updateDisplay then
 * derives gestational age, countdown, trimester and a baby-size string from it, so updateData is
 * expected to run before updateDisplay when the date changes. The size unit is an index into
 * MEASUREMENT_TYPES; it is kept in the activity's private preferences and changed through a list
 * dialog that saves the choice and redraws at once.
 */
package com.qualalia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.qualalia.R;
import com.qualalia.activities.MainMenu;
import com.qualalia.activities.SettingsActivity;
import com.qualalia.controller.AdditionalOperations;
import com.qualalia.controller.DbManager;
import com.qualalia.controller.MyDate;
import com.qualalia.controller.TabView;
import com.qualalia.model.DueDate;


/*
 * Main tracker view where user can see the weight and size of the current time/date of pregnancy,
 * gestational age, trimester, and how many days/weeks to due date
 */

public class TrackerView implements TabView {

	/**
	 * Of these three date labels, only ESTIMATED_DATE is used here, as the key for reading the due
	 * date from the database.
	 */
	static public final String LAST_PERIOD = "Last Menstrual Period";
	static public final String CONCEPTION_DATE = "Date of Conception";
	static public final String ESTIMATED_DATE = "Estimated Due Date";
	
	/**
	 * These are the dialog choices; the index of the chosen entry, 0 or 1, becomes
	 * measurement_type and is passed as is to the database lookup of baby sizes.
	 */
	static public final String[] MEASUREMENT_TYPES = {
		"English Units (lbs/oz and inches)",
		"Metric Units (grams and mm/cm)",
	};
	
	private  MainMenu ctx;
	private View v;
	private TextView estimated_date, countdown, gestational_age, trimester, baby_size;
	/**
	 * Index into MEASUREMENT_TYPES; it starts at 0 and is replaced by the saved preference in the
	 * constructor.
	 */
	private int measurement_type = 0;
	
	public TrackerView(MainMenu c) {
		ctx = c;		
		
		LayoutInflater vg_inflater =
			(LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the caller attaches the returned view through getView.
		v = vg_inflater.inflate(R.layout.tracker,null);
		
		estimated_date = (TextView)v.findViewById(R.id.tracker_estimated_date);
		countdown = (TextView)v.findViewById(R.id.tracker_countdown);
		gestational_age = (TextView)v.findViewById(R.id.tracker_gestational_age);
		trimester = (TextView)v.findViewById(R.id.tracker_trimester);
		baby_size = (TextView)v.findViewById(R.id.tracker_baby_size);
		
		Button change_date = (Button)v.findViewById(R.id.tracker_estimated_date_btn);
		change_date.setOnClickListener(getSettingsClickListener());
		
		Button measurements = (Button)v.findViewById(R.id.tracker_baby_size_btn);
		measurements.setOnClickListener(getMeasurementsClickListener());
		
		//set all the text views to enable the button corresponding to it also
		AdditionalOperations.setTextViewButtonClicker(estimated_date, change_date);
		AdditionalOperations.setTextViewButtonClicker(baby_size, measurements);

		// Reads the saved unit choice from the activity's private preferences, defaulting to 0
		// when none has been saved, so the unit survives restarts.
		SharedPreferences pref = ctx.getPreferences(Context.MODE_PRIVATE);
		measurement_type = pref.getInt("measurement_type", 0);
	}
		
	private OnClickListener getMeasurementsClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("Choose your measurement type:");
				builder.setItems(MEASUREMENT_TYPES, getMeasurementsDialogListener());
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			
			private DialogInterface.OnClickListener getMeasurementsDialogListener() {
				return new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// item is the tapped row of MEASUREMENT_TYPES; it is stored in the field
						// and committed synchronously before redrawing, so the next getBabySize
						// call uses the new unit.
						measurement_type = item;
						SharedPreferences pref = ctx.getPreferences(Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putInt("measurement_type", measurement_type);
						editor.commit();
						updateDisplay();
					}
				};
			}
		};
	}
	
	private OnClickListener getSettingsClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View view) {
				
				Intent settings_intent =
					new Intent(ctx, com.qualalia.activities.SettingsActivity.class);
				// Opens the settings screen with request code 1; this view does not read the
				// result itself.
				ctx.startActivityForResult(settings_intent, 1);
			}
		};
	}
	
	/**
	 * Picks the week whose size is shown: the current week plus one, unless the pregnancy is at
	 * day 0 of a week. For example, 10 weeks 3 days gives week 11, while 10 weeks 0 days gives
	 * week 10. The database is opened and closed around the single lookup, and a null result
	 * becomes an empty string so setText never gets null.
	 */
	private String getBabySize(DueDate dueDate) {
		int sizeWeek = dueDate.getWeekOfPregnancy() + 1;
		
		if (dueDate.getDayOfWeekOfPregnancy() == 0) {
			sizeWeek--;
		}
		
		DbManager db = ctx.getDb();
		db.open();
		String sizeof = db.getBabySize(sizeWeek, measurement_type);
		db.close();
		
		return sizeof != null ? sizeof : ""; 
	}
	
	private String getGestationalAge(DueDate dueDate) {
		int day = dueDate.getDayOfWeekOfPregnancy();
		int week = dueDate.getWeekOfPregnancy();
		return formatWeeksAndDays(week, day);
	}
	
	/**
	 * Computes the time remaining until 40 weeks. When there are days past a full week, one week
	 * is borrowed: 10 weeks 3 days gives 39-10 = 29 weeks and 7-3 = 4 days, and 10w3d plus 29w4d
	 * is 40 weeks. At day 0 the remainder is whole weeks, so 10 weeks 0 days gives 30 weeks 0
	 * days.
	 */
	private String getCountdown(DueDate dueDate) {
		int day = dueDate.getDayOfWeekOfPregnancy();
		int week;
		
		if (day != 0) {
			week = 39 - dueDate.getWeekOfPregnancy();
			day = 7 - day;
		} else {
			week = 40 - dueDate.getWeekOfPregnancy();
		}
		return formatWeeksAndDays(week, day);
	}
	
	/**
	 * Drops the weeks part only when week is 0, and uses the singular only when day is exactly 1:
	 * (0,1) gives "1 day", (0,5) gives "5 days", (3,1) gives "3 weeks 1 day", and (3,0) gives "3
	 * weeks 0 days".
	 */
	private String formatWeeksAndDays(int week, int day) {
		if (week == 0 && day == 1)
			return "" + day + " day";
		else if (week != 0 && day == 1)
			return "" + week + " weeks " + day + " day";
		else if (week == 0 && day != 1)
			return "" + day + " days";
		else
			return "" + week + " weeks " + day + " days";
	}
	
	/**
	 * Week 26 matches the second range first, so "3rd" is returned from week 27 on; week 0 or a
	 * negative week yields an empty string.
	 */
	private String getTrimester(DueDate dueDate) {
		int week = dueDate.getWeekOfPregnancy();
		
		if (week >= 1 && week <= 13) return "1st";
		if (week >= 14 && week <= 26) return "2nd";
		if (week >= 26) return "3rd";
		return "";
	}
	
	@Override
	public View getView() {
		return v;
	}

	@Override
	public void updateDisplay() {
		// The due date and the derived week values come from the shared DueDate that updateData
		// fills; the comparison is against the current date from MyDate.getInstance().
		DueDate dueDate = ctx.getGlobal().getDueDate();
		MyDate dueDateCalendar = dueDate.getEstimatedDueDate();
		int comparison = dueDateCalendar.compareTo(MyDate.getInstance());
		
		//a positive comparison means the due date is still ahead
		if (comparison > 0 && dueDate.getWeekOfPregnancy() >= 0 && dueDateCalendar.isDueDateSet()) {
			estimated_date.setText(dueDate.getEstimatedDueDate().getDisplayFormat("EEE, MMM d, 20yy"));
			baby_size.setText(getBabySize(dueDate));
			gestational_age.setText(getGestationalAge(dueDate));
			countdown.setText(getCountdown(dueDate));
			trimester.setText(getTrimester(dueDate));
		}
		//0 means the due date is today
		else if (comparison == 0 && dueDate.getWeekOfPregnancy() >= 0 && dueDateCalendar.isDueDateSet()) {
			estimated_date.setText(dueDate.getEstimatedDueDate().getDisplayFormat("EEE, MMM d, 20yy"));
			countdown.setText("Today is the day!");
			baby_size.setText(getBabySize(dueDate));
			trimester.setText(getTrimester(dueDate));
			gestational_age.setText(getGestationalAge(dueDate));
		}
		else if (comparison < 0 && dueDate.getWeekOfPregnancy() >= 0 && dueDateCalendar.isDueDateSet()) {
			estimated_date.setText(dueDate.getEstimatedDueDate().getDisplayFormat("EEE, MMM d, 20yy"));
			countdown.setText("You are past your due date");
			baby_size.setText(getBabySize(dueDate));
			trimester.setText(getTrimester(dueDate));
			gestational_age.setText(getGestationalAge(dueDate));
		}
		//if the week of pregnancy is less than 0, that means that the conception has not occurred
		//so everything but the estimated date will be empty
		else if(dueDateCalendar.isDueDateSet()){
			estimated_date.setText(dueDate.getEstimatedDueDate().getDisplayFormat("EEE, MMM d, 20yy"));
			countdown.setText("Conception has not occurred");
			baby_size.setText("");
			trimester.setText("");
			gestational_age.setText("");
		}
		else {
			// With no due date set, every field but estimated_date is cleared; estimated_date
			// keeps whatever text it had before.
			countdown.setText("");
			baby_size.setText("");
			trimester.setText("");
			gestational_age.setText("");
		}
	}


	@Override
	public void updateData() {

		// Writes the stored date into the shared DueDate that updateDisplay later reads; when
		// nothing is stored under ESTIMATED_DATE, the previous value stays.
		DueDate dates = ctx.getGlobal().getDueDate();
		
		DbManager db = ctx.getDb();
		db.open();
		db.printDatesTable();
		
		String sDate = db.getDate(ESTIMATED_DATE);
		if (sDate != null) {
			MyDate dueDate = new MyDate(sDate);
			dates.setEstimatedDueDate(dueDate);
		}
		db.close();
	}

	@Override
	public void onBackButton() {
		// Pressing back on this tab closes the whole MainMenu activity.
		ctx.finish();
	}

	@Override
	public boolean hasFocus() {
		// The view counts as focused when the host activity's current tab is the one tagged
		// "tracker".
		return ctx.getTabHost().getCurrentTabTag().equals("tracker");
	}


}
