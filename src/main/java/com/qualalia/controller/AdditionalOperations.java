package com.qualalia.controller;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

/**
 * This class contains a variety of control operations that are required
 * throughout the application.
 * 
 */
public class AdditionalOperations
{	
	
	/**
	 * Binds a designated TextView Button to a designated Button.  When the
	 * TextView Button is clicked, the Button is also clicked.
	 * 
	 * @param textview_button The TextView Button to bind to the Button
	 * @param button The Button to bind to the TextView Button
	 */
	public static void setTextViewButtonClicker(TextView textview_button, final Button button)
	{
		textview_button.setClickable(true);
		textview_button.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// The pressed state is copied onto the Button so it looks pressed while the text
				// is touched. Any event other than a press, such as up, cancel or moving off,
				// releases it.
				if(event.getAction() == MotionEvent.ACTION_DOWN || (event.getAction() == MotionEvent.ACTION_MOVE && v.isPressed()))
				{
					button.setPressed(true); // button pressed
				}
				else
				{
					button.setPressed(false);  // button not pressed
				}
				// Returning false leaves the touch unconsumed, so the TextView's own touch
				// handling still runs and its click listener below can fire.
				return false;
			}
		});
		textview_button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Clicking the text runs the Button's own click handling, so both views share one
				// action.
				button.performClick();
			}
		});
	}
	
	/**
	 * Shows a warning message.
	 * 
	 * @param ctx The context to show the warning in.
	 * @param title The title of the warning message.  Can be null.
	 * @param message The message of the warning message.  Can be null.
	 */
	public static final void showWarningMessage(final Context ctx, final String title, final String message)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		if(title != null)
		{
			dialog.setTitle(title);
		}
		if(message != null)
		{
			dialog.setMessage(message);
		}
		dialog.setNeutralButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Checks to see if an email address is of valid format.  The only format
	 * checking that is being done here is testing for the existence of an
	 * "@" and a ".".
	 * 
	 * @param emailAddress The email address whose format to check.
	 * @return True if the email address is of valid format and False otherwise.
	 */
	public static boolean validEmailAddress(String emailAddress)
	{
		// check for "@" and "."
		if(!emailAddress.contains("@") || !emailAddress.contains("."))
		{
			// The two characters may appear anywhere and in any order, so "a.b@c" passes. A null
			// address throws NullPointerException.
			return false;
		}
		return true;
	}
	
	/**
	 * Checks for Internet connectivity.
	 * 
	 * @param app The Application object to check Internet connectivity in.
	 * @return True, if there is Internet connectivity and False otherwise
	 */
	public static boolean isConnected(Application app)
	{
		ConnectivityManager conMgr = (ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when there is no active network, which is reported as not connected.
		NetworkInfo network = conMgr.getActiveNetworkInfo();
		if(network != null)
		{
			// The network must be both available and connected.
			return network.isAvailable() && network.isConnected();
		}
		else
		{
			return false;  // no Internet connectivity
		}
	}
	
	/**
	 * A class for computing all necessary calculations for getting the age
	 * of the pregnancy according to a given due date.
	 * 
	 */
	public static class DueDateCalculations
	{

		private MyDate dueDate;  // the due date
		
		private int[] age;  // the actual age of the pregnancy according to the due date
		
		// constants for converting between milliseconds and time units
		private final static long millis_in_second = 1000;
		/**
		 * The products are kept in long because the 40-week total does not fit in an int. One week
		 * is 604,800,000 ms, and 40 weeks is 24,192,000,000 ms.
		 */
		private final static long millis_in_minute = millis_in_second * 60;
		private final static long millis_in_hour = millis_in_minute * 60;
		private final static long millis_in_day = millis_in_hour * 24;
		private final static long millis_in_week = millis_in_day * 7;
		private final static long millis_in_pregnancy = millis_in_week * 40;
		
		/**
		 * Only constructor.
		 * 
		 * @param dueDate The due date to calculate on
		 */
		public DueDateCalculations(MyDate dueDate)
		{
			this.dueDate = dueDate;
			// The age is computed once here. The getters return this snapshot even if the object
			// is still in use after midnight.
			getAge(dueDate.getCalendar());
		}

		/**
		 * Calculates the age of the pregnancy according to the due date
		 * given in condensed form: week of pregnancy and day of the week.
		 * The current date used for the calculation is set to the start
		 * of the next day.
		 * 
		 * @param dueDate The Calendar representation of the due date
		 */
		private void getAge(Calendar dueDate)
		{
			
			// age is week of pregnancy and day of the week
			age = new int[2];
			
			// The current time is moved to midnight at the start of tomorrow, so today counts as a
			// completed day. A day of the month one past the end rolls into the next month because
			// Calendar is lenient by default.
			Calendar curDate = MyDate.getInstance();
			// set the current date to midnight at the start of the next day
			curDate.set(curDate.get(Calendar.YEAR), curDate.get(Calendar.MONTH), curDate.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
			
			Log.i("Year", String.valueOf(curDate.get(Calendar.YEAR)));
			Log.i("Month", String.valueOf(curDate.get(Calendar.MONTH)));  // zero-based
			Log.i("Day", String.valueOf(curDate.get(Calendar.DAY_OF_MONTH)));
			Log.i("Hour", String.valueOf(curDate.get(Calendar.HOUR_OF_DAY)));
			Log.i("Minutes", String.valueOf(curDate.get(Calendar.MINUTE)));
			
			// get the beginning of the pregnancy
			// given as date of the last menstrual cycle (found by  40 weeks before due date)
			long startTime = dueDate.getTimeInMillis() - millis_in_pregnancy;
			
			// get current time in milliseconds
			long curTime = curDate.getTimeInMillis();
			
			// calculate the difference between the current time and the beginning of the pregnancy
			long diff_millis = curTime - startTime;
			
			Log.i("diff_millis", String.valueOf(diff_millis));
			Log.i("millis_in_day", String.valueOf(millis_in_day));
			
			// week is calculated by the difference in milliseconds divided by the number of milliseconds in one week
			int week = (int)(diff_millis / millis_in_week);
			
			// day is calculated also by the difference in milliseconds divided by the number of milliseconds in one day and modulo 7
			int day = (int)(diff_millis / millis_in_day);
			// Example: a due date 200 days after tomorrow's midnight gives a difference of 80
			// days. The week is 80 / 7 = 11 and the day is 80 % 7 = 3. If the due date is more
			// than 40 weeks away, the difference is negative, and truncating division makes both
			// values zero or negative.
			day = day % 7;
			
			Log.i("day", String.valueOf(day));
			
			Log.i("gestational age", "week: " + week + " day: " + day);
			
			// Index 0 holds the week and index 1 holds the day within that week.
			age[0] = week;  // store week
			age[1] = day;  // store day
			
		}
		
		/**
		 * Instance method for obtaining the current week of pregnancy
		 * according to the due date.
		 * 
		 * @return The current week of pregnancy
		 */
		public int getWeekOfPregnancy()
		{
			return age[0];
		}
		
		/**
		 * Instance method for obtaining the current day of the week of
		 * pregnancy according to the due date.
		 * 
		 * @return The current day of the week of pregnancy
		 */
		public int getDayOfWeekOfPregnancy()
		{
			return age[1];
		}
		
		/**
		 * Checks to see whether the due date passed this class is at
		 * all valid.  The date must not be in the past, must
		 * include a week of pregnancy at least 0 or more, and must
		 * include the fact that the due date has been set.
		 * 
		 * @return A boolean denoting whether the due date is invalid (true = invalid; false  = valid)
		 */
		public boolean isInvalidDate()
		{
			int comparison = dueDate.compareTo(MyDate.getInstance());
			// Because division truncates toward zero, the week only drops below 0 when the
			// difference is at least a full negative week. That means the due date is 41 or more
			// weeks after tomorrow's midnight.
			if(comparison < 0 || getWeekOfPregnancy() < 0 || !dueDate.isDueDateSet())
			{
				return true; // the date is invalid
			}
			return false;  // the date is valid
		}
		
	}
	
}
