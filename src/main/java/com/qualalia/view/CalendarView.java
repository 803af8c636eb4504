/*
 * Shows weekly or daily pregnancy content: a numbered HTML asset is read into body_data, its
 * placeholders are filled with dates derived from the shared DueDate, and the result is loaded
 * into a WebView. A MyViewFlipper swaps this page for a set-the-date page while the due date is
 * invalid. offset is the shared state: updateData sets it from the current pregnancy position, the
 * arrow buttons step it, and each change needs loadBodyData and then updateDisplay.
 */
package com.qualalia.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualalia.activities.MainMenu;
import com.qualalia.activities.SettingsActivity;
import com.qualalia.controller.MyDate;
import com.qualalia.controller.MyViewFlipper;
import com.qualalia.controller.TabView;
import com.qualalia.model.DueDate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Calendar;

public class CalendarView implements TabView
{
	public static final int DAILY = 1;
	public static final int WEEKLY = 0;
	
	/**
	 * Returning true means the WebView never navigates when a link is tapped, so the loaded
	 * content page stays.
	 */
	private class CalendarWebViewClient extends WebViewClient {
		 @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
		  return true;
		 }
	}
	
	private MyViewFlipper vf;
	private View v;
	private TextView date_display;
	private WebView body;
	private ImageButton left_btn;
	private ImageButton right_btn;
	
	/**
	 * Current page number, weeks for WEEKLY and days otherwise. loadBodyData wraps it: stepping
	 * left from 1 gives 0, which becomes 42 (or 295 for days); stepping right past the last page
	 * returns to 1.
	 */
	private int offset = 0;
	private String body_data;
	private MainMenu ctx;
	private int display_type;
	
	public CalendarView(MainMenu ctx, int display_type)
	{
		this.ctx = ctx;
		this.display_type = display_type;
		
		this.vf = new MyViewFlipper(ctx); 
		this.v = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.calendar, null);
		
		View invalid_date = getInvalidDateView();
		
		date_display = (TextView) v.findViewById(R.id.calendar_date_display);
		
		body = (WebView) v.findViewById(R.id.calendar_body);
		WebSettings settings = body.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		body.setVerticalScrollBarEnabled(false);
		body.setHorizontalScrollBarEnabled(false);
		body.setWebViewClient(new CalendarWebViewClient());
		
		left_btn = (ImageButton) v.findViewById(R.id.calendar_left_nav_btn);
		right_btn = (ImageButton) v.findViewById(R.id.calendar_right_nav_btn);
		
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Step one page back; loadBodyData wraps the value and refills body_data, and
				// updateDisplay must follow to show it.
				CalendarView.this.offset--;
				CalendarView.this.loadBodyData();
				CalendarView.this.updateDisplay();
			}
		});
		
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarView.this.offset++;
				CalendarView.this.loadBodyData();
				CalendarView.this.updateDisplay();
			}
		});
		
		// Order matters: updateDisplay uses showNext to go from valid to invalid and showPrevious
		// to return, so the valid page must be added first.
		vf.addView(v, "valid");
		vf.addView(invalid_date, "invalid");
	}
	
	
	/**
	 * Builds the page shown while the due date is invalid; its button starts SettingsActivity
	 * through startActivityForResult with request code 1.
	 */
	private View getInvalidDateView()
	{
		View invalid_date_view = View.inflate(ctx, R.layout.invalid_date, null);
		
		TextView tab_name = (TextView) invalid_date_view.findViewById(R.id.invalid_tab_name);
		
		if(display_type==WEEKLY)
			tab_name.setText("Weekly Content");
		else
			tab_name.setText("Daily Content");
		
		Button set_date = (Button) invalid_date_view.findViewById(R.id.invalid_set_date_btn);
		set_date.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				Intent settings_intent = new Intent(ctx, SettingsActivity.class);
				ctx.startActivityForResult(settings_intent, 1);	
			}
			
		});
		return invalid_date_view;
	}
	
	/**
	 * Reads the whole asset into body_data, joining lines without separators, then fills
	 * placeholders: image and week range for weekly, date for daily. If opening or reading fails
	 * it logs and returns with body_data unchanged.
	 */
	private void loadBodyData()
	{
		String filename = "";
		
		if(display_type==WEEKLY)
		{
			if(offset > 42 )
				offset=1;
			else if (offset < 1)
				offset = 42-offset;
					
			filename = "weeks/week"+String.valueOf(offset)+".html";
		}
		else
		{
			if(offset > 295 )
				offset=1;
			else if (offset < 1)
				offset = 295-offset;
			
			filename = "days/day"+String.valueOf(offset)+".html";		
		}
		
		BufferedReader reader = null;
		try
		{
			InputStream istream = ctx.getAssets().open(filename);
			reader = new BufferedReader(new InputStreamReader(istream, Charset.defaultCharset()),500);
		}
		catch (UnsupportedEncodingException e)
		{
			Log.e("UnsupportedEncodingException", e.getMessage() + " ");
			return;
		}
		catch (IOException e)
		{
			Log.e("IOException", e.getMessage() + " ");
			return;
		}		
		
		StringBuilder week_data = new StringBuilder();
				
		try
		{			
			String curLine = reader.readLine();
			while( curLine !=null)
			{
				week_data.append(curLine);
				
				curLine = reader.readLine();
			}
		}
		catch (IOException e)
		{					
			Log.e("IOException", e.getMessage() + " ");
			return;
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (IOException e)
			{
				Log.e("IOException", e.getMessage() + " ");
			}
		}
		body_data = new String(week_data.toString());
		
		if(display_type==WEEKLY)
		{
				insertImage();		
				insertWeeks();	
		}							
		if(display_type==DAILY)
		{
				insertDay();
		}
	}
	
	/**
	 * The relative src resolves against the asset base URL passed in updateDisplay; offset 12
	 * gives images/pg_nl_w12.jpg.
	 */
	private void insertImage()
	{
		String imagePath = "images/pg_nl_w"+String.valueOf(offset)+".jpg";
		String replace_exp = "###BABYIMG###";
		String image_html = "<img src=\""+imagePath+"\" />";
		
		body_data = body_data.replace(replace_exp, image_html);
	}
	
	/**
	 * Today's position is week*7 + day, the same value updateData uses as the starting offset, so
	 * the date shown is today moved by the gap. Example: week 10, day 3 gives 73; offset 75 shows
	 * the day after tomorrow.
	 */
	private void insertDay()
	{	
		MyDate curDate = new MyDate();
		

		DueDate dueDate = ctx.getGlobal().getDueDate();
		
		int default_offset = dueDate.getWeekOfPregnancy()* 7 + dueDate.getDayOfWeekOfPregnancy();

		curDate.getCalendar().add(Calendar.DAY_OF_YEAR, (this.offset - default_offset));		
	
		String day = curDate.getDisplayFormat("MMM d, 20yy");
		
		String replace_exp = "###DATE###";
		
		body_data = body_data.replace(replace_exp, day);
	}
	
	/**
	 * Takes the due date minus 280 days (40 weeks of 7) as day one of week 1 and gives week n the
	 * days (n-1)*7 through n*7-1 after it; week 3 spans days 14 to 20. The offset 1 branch gives
	 * the same 0 to 6 span.
	 */
	private void insertWeeks()
	{	
		
		int days_in_week = 7;
		int weeks_in_pregnancy = 40;
		
		ctx.getGlobal().getDueDate().getWeekOfPregnancy();
		
		int week_num = this.offset;
		
		
			MyDate conceptionDate = new MyDate(ctx.getGlobal().getDueDate().getEstimatedDueDate().getCalendar());
			
			int days_of_pregnancy = days_in_week * weeks_in_pregnancy;
			
			conceptionDate.getCalendar().add(Calendar.DAY_OF_YEAR, -1*days_of_pregnancy);
			
			MyDate startDate = new MyDate(conceptionDate.getCalendar());
			MyDate endDate = new MyDate(conceptionDate.getCalendar());
					
			if(this.offset==1)
			{
				endDate.getCalendar().add(Calendar.DAY_OF_YEAR, days_in_week - 1);	
			}
			else
			{
				startDate.getCalendar().add(Calendar.DAY_OF_YEAR, (week_num-1)*days_in_week);
				endDate.getCalendar().add(Calendar.DAY_OF_YEAR, (week_num*days_in_week-1));	
			}
			
			String week = startDate.getDisplayFormat("MMM d, 20yy") +" - "
					+ endDate.getDisplayFormat("MMM d, 20yy");
			
			String replace_exp = "###WEEKS###";
			
			body_data = body_data.replace(replace_exp, week);
	}
	
	
	@Override
	public View getView()
	{
		return vf;
	}
	
	@Override
	public void updateDisplay()
	{
		DueDate dueDate = ctx.getGlobal().getDueDate();
		
		// Switches to the set-date page while the date is invalid and back once it is valid,
		// flipping only when the other page is showing.
		if(dueDate.isInvalidDate() && vf.isCurrentView("valid"))
			vf.showNext();
		else if(!dueDate.isInvalidDate() && vf.isCurrentView("invalid"))
			vf.showPrevious();		
		
		
		if(display_type==WEEKLY)
			date_display.setText("Week "+ String.valueOf(offset));
		else
			date_display.setText("Day "+ String.valueOf(offset));
		
		if(body!=null)
		{			
			if(body_data!=null)
				body.loadDataWithBaseURL("file:///android_asset/", body_data, "text/html","utf-8", null);
		}			
	}
	
	/**
	 * Resets offset to the current position, discarding arrow navigation: completed weeks plus one
	 * for weekly, week*7 + day for daily. Example: week 10, day 3 gives page 11 or 73. With no due
	 * date the offset is kept.
	 */
	@Override
	public void updateData()
	{
		DueDate dueDate = ctx.getGlobal().getDueDate();
		
		if(dueDate != null)
		{			
			if(display_type==WEEKLY)
				offset = dueDate.getWeekOfPregnancy()+1;
			else
				offset = dueDate.getWeekOfPregnancy()*7 + dueDate.getDayOfWeekOfPregnancy();
		}			
		else Log.i("dueDate", "was null");
		
		loadBodyData();
	}
	
	@Override
	public void onBackButton()
	{
		this.ctx.finish();
	}
	
	/**
	 * Both the weekly and daily instances report focus when either tab is current.
	 */
	@Override
	public boolean hasFocus()
	{
		return this.ctx.getTabHost().getCurrentTabTag().equals("weekly") 
				|| this.ctx.getTabHost().getCurrentTabTag().equals("daily");
	}
}
