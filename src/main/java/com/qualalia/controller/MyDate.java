/*
 * Holds one day in a Calendar fixed to the America/New_York zone and US locale, plus a flag that
 * tells whether a real date was supplied. Dates come in through the constructors or the two parse
 * methods. They go out either as display text from a SimpleDateFormat pattern or as the
 * dash-separated string from formatDueDate, which parseDueDateFromDb reads back. compareTo orders
 * dates by calendar day only.
 */
package com.qualalia.controller;

import android.util.Log;

import java.io.Serializable;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Wrapper class for Calendar.
 * Adds a static method for creating the Calendar
 * 
 * */
public class MyDate  implements Serializable
{
	/**
	 * Owned calendar; getCalendar hands out this same object, so changes made by callers change
	 * this date too.
	 */
	Calendar mydate;
	private boolean isDateSet;
	/**
	 * The digits 20 are copied as literal text in front of the two-digit yy year.
	 */
	public static final String DEFAULT_DISPLAY_FORMAT = "EEE, MMM d, 20yy";
	private static final long serialVersionUID = 7L;

	private static final String REGEX = "-";

	/**
	 * Starts at the current moment but is marked unset, so callers can tell a real date from this
	 * default.
	 */
	public MyDate() {
		mydate = getInstance();
		isDateSet = false;
	}

	public MyDate(Calendar date) {
		mydate = getInstance();
		mydate.setTime(date.getTime());
		isDateSet = true;
	}

	public MyDate(Date date) {
		mydate = getInstance();
		mydate.setTime(date);
		isDateSet = true;
	}

	/**
	 * The string must be in formatDueDate's form; fields it does not name keep the current time of
	 * day.
	 */
	public MyDate (String dateString) {
		mydate = getInstance();
		parseDueDateFromDb(dateString);
		isDateSet = true;
	}

	public static Calendar getInstance() {
		Calendar mydate = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"), Locale.US);

		return mydate;
	}

	/**
	 * Splits on the dash into year, month and day and stores the month as given, counting from 0
	 * like Calendar.MONTH, so a middle part of 0 means January. Fewer than three parts throws
	 * ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException. The set
	 * flag is not touched here.
	 */
	public void parseDueDateFromDb(String dueDateString) {
		String[] dueDateParts = dueDateString.split(REGEX);
		mydate.set(Calendar.YEAR, Integer.valueOf(dueDateParts[0]).intValue());
		mydate.set(Calendar.MONTH, Integer.valueOf(dueDateParts[1]).intValue());
		mydate.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dueDateParts[2]).intValue());
	}

	public void parseDueDate (String dueDateString, String pattern) {
		SimpleDateFormat dateFormatter = new SimpleDateFormat(pattern, Locale.US);
		dateFormatter.setTimeZone(mydate.getTimeZone());
		try {
			// On a ParseException the error is logged and both the calendar and the set flag stay
			// as they were.
			mydate.setTime(dateFormatter.parse(dueDateString));
		} catch (ParseException e) {
			Log.e("ParseException", e.getMessage() + " ");
			return;
		}

		isDateSet = true;
	}

	public Calendar getCalendar () {
		return mydate;
	}

	public String getDisplayFormat(String pattern) {
		SimpleDateFormat dateFormatter = new SimpleDateFormat(pattern);
		// Shown in the calendar's own zone, so the stored day doesn't shift with the device's zone.
		dateFormatter.setTimeZone(mydate.getTimeZone());
		StringBuffer sb = dateFormatter.format(mydate.getTime(), new StringBuffer(), new FieldPosition(0));
		return sb.toString();
	}

	/**
	 * Writes the zero-based month with no padding, the inverse of parseDueDateFromDb, so a day in
	 * January comes out with 0 as its middle part.
	 */
	public String formatDueDate() {

		int year  = mydate.get(Calendar.YEAR);
		int month = mydate.get(Calendar.MONTH);
		int day   = mydate.get(Calendar.DAY_OF_MONTH);

		return new StringBuilder().append(year).append(REGEX).append(month).append(REGEX).append(day).toString();
	}

	/**
	 * Compares year, then month, then day, ignoring time of day, and returns -1, 0 or 1; each
	 * calendar's fields are read in its own zone.
	 */
	public int compareTo(Calendar anotherCalendar) {

		int comp = -1;

		if (mydate.get(Calendar.YEAR) != anotherCalendar.get(Calendar.YEAR) ) {
			comp = mydate.get(Calendar.YEAR) < anotherCalendar.get(Calendar.YEAR) ? -1 : 1;
		} else	if (mydate.get(Calendar.MONTH) != anotherCalendar.get(Calendar.MONTH) ) {
			comp = mydate.get(Calendar.MONTH) < anotherCalendar.get(Calendar.MONTH) ? -1 : 1;	
		}
		else if (mydate.get(Calendar.DAY_OF_MONTH) != anotherCalendar.get(Calendar.DAY_OF_MONTH) ) {
			comp = mydate.get(Calendar.DAY_OF_MONTH) < anotherCalendar.get(Calendar.DAY_OF_MONTH) ? -1 : 1;
		} else {

			comp = 0;
		}


		return comp;
	}

	/**
	 * @return the isDueDateSet
	 */
	public boolean isDueDateSet() {
		return isDateSet;
	}

	/**
	 * @param isDueDateSet the isDueDateSet to set
	 */
	public void setDueDateSet(boolean isDueDateSet) {
		this.isDateSet = isDueDateSet;
	}
}
