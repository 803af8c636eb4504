/*
 * Lets the user choose which of three pregnancy dates to enter (estimated due date, last menstrual
 * period or date of conception), pick that date, and save all three through DbManager. onCreate
 * loads the stored selection and dates into the dates map. selected_type then drives
 * updateDisplay, both dialogs and the save handler. The type dialog changes selected_type only
 * when OK is pressed, and the date picker writes into the Calendar of the selected entry. On Done,
 * a due date is derived from the other entries when needed, all three dates are stored with a flag
 * on the selected one, and the activity finishes with RESULT_OK.
 */
package com.qualalia.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.qualalia.controller.AdditionalOperations;
import com.qualalia.controller.DbManager;
import com.qualalia.controller.GlobalApplicationObjects;
import com.qualalia.controller.MyDate;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SettingsActivity extends Activity{
	
	private DbManager db;
	
	private TextView date_view;		
	private TextView type_view;	
	private TextView date_view_label;
	
	/**
	 * Keyed by the three type labels. The same literal strings are used as keys in updateDisplay,
	 * the dialogs and the DbManager calls, so a label must match exactly everywhere.
	 */
	private HashMap<CharSequence, MyDate> dates;
	/**
	 * Must be one of the three keys in dates, because updateDisplay and both dialogs look it up
	 * with dates.get and call methods on the result.
	 */
	private String selected_type;
	
	private static final int DATE_DIALOG_ID = 1;
	private static final int TYPE_ID = 0;
	private Dialog dialog;
	/**
	 * Kept as a field so the OK and Cancel listeners of the type dialog read and reset the same
	 * highlight the list shows.
	 */
	private SelectedAdapter adapter;
	/**
	 * Inflated once in onCreate and reattached on configuration changes, so the same widgets and
	 * their text are kept.
	 */
	private View v;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		((GlobalApplicationObjects)getApplication()).trackPageView("settings","settings");
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(R.layout.settings, null);

		Button done_btn = (Button)v.findViewById(R.id.settings_done_btn);
		done_btn.setOnClickListener(getSaveSettingsListener());
		
		type_view = (TextView) v.findViewById(R.id.settings_calculation_type);
		Button type_dialog = (Button)v.findViewById(R.id.settings_calculation_type_button);

		type_dialog.setOnClickListener(getCalculationTypeButtonListener());
		AdditionalOperations.setTextViewButtonClicker(type_view, type_dialog);
		
		date_view_label = (TextView) v.findViewById(R.id.settings_calculation_label);
		date_view = (TextView) v.findViewById(R.id.settings_calculation);
		Button date_dialog = (Button)v.findViewById(R.id.settings_calculation_button);

		date_dialog.setOnClickListener(getDateDialogButtonListener());
		AdditionalOperations.setTextViewButtonClicker(date_view, date_dialog);
		
		// Each key holds a default MyDate before loadDates runs.
		dates = new HashMap<CharSequence, MyDate>(3);
		dates.put("Estimated Due Date", new MyDate());
		dates.put("Last Menstrual Period", new MyDate());
		dates.put("Date of Conception", new MyDate());
		
		// begin db
		db = new DbManager(this);
		db.open();
		String selected = db.getSelected();
		db.loadDates(dates);
		db.close();
		// close db
		
		if(selected!=null){
			selected_type = selected;
		}

		else
			selected_type = "Estimated Due Date";	
		
		// Fills the three text views before the view is attached, so the first frame already shows
		// the loaded values.
		updateDisplay();
		setContentView(v);
	}
	
	@Override
	public void onConfigurationChanged(Configuration config){
		super.onConfigurationChanged(config);
		
		updateDisplay();
		// Reuses the view from onCreate instead of inflating a new layout, so the field references
		// stay valid.
		this.setContentView(v);
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
	            	// monthOfYear is zero-based like Calendar.MONTH, so the picker values pass
	            	// straight into Calendar.set.
	            	final Calendar date = dates.get(selected_type).getCalendar();
	            	date.set(year, monthOfYear, dayOfMonth);
	                updateDisplay();
	            }
	        };	
	        
	    private View.OnClickListener getDateDialogButtonListener(){
	    	return new View.OnClickListener(){
	    		public void onClick(View v){
	    			// With the activity-managed dialog API, onCreateDialog builds the dialog for
	    			// this id once and onPrepareDialog runs before each later showing.
	    			showDialog(DATE_DIALOG_ID);    		
	    		}
	    	};
	    }
	
	    private View.OnClickListener getCalculationTypeButtonListener(){
	    	return new View.OnClickListener(){
	    		public void onClick(View v){
	    			showDialog(TYPE_ID);    		
	    		}
	    	};
	    }
	    	
	    private View.OnClickListener getSaveSettingsListener(){
	    	return new View.OnClickListener(){
				public void onClick(View v) {
		    		if(selected_type!=null){
						// A due date is derived only when the user entered a different type; a
						// directly entered due date is saved as is.
						if(!selected_type.equals("Estimated Due Date")){
							calculateEstimatedDueDate();
						}

		    			// begin db
		    			db.open();
		    			// The third argument is true for just the row matching selected_type,
		    			// which is how the chosen type is stored for the next getSelected call.
		    			db.insertDate("Estimated Due Date", dates.get("Estimated Due Date").formatDueDate(), selected_type.equals("Estimated Due Date"));
		    			db.insertDate("Last Menstrual Period", dates.get("Last Menstrual Period").formatDueDate(), selected_type.equals("Last Menstrual Period"));
		    			db.insertDate("Date of Conception", dates.get("Date of Conception").formatDueDate(), selected_type.equals("Date of Conception"));
		    			db.close();
		    			// close db
		    			setResult(Activity.RESULT_OK);
		    		}
		    		else
		    			setResult(Activity.RESULT_CANCELED);
					
					finish();
				}

				// Conception adds 38 weeks and any other type (here the last period) adds 40. For
				// example, a conception date of January 1 in a non-leap year gives September 24,
				// and a last period of January 1 gives October 8. The result replaces the map's
				// due-date entry.
				private void calculateEstimatedDueDate() {
					if(selected_type.equals("Date of Conception")){
						MyDate date = new MyDate(dates.get("Date of Conception").getCalendar());
	    				date.getCalendar().add(Calendar.WEEK_OF_YEAR, 38);
		    			dates.put("Estimated Due Date", date);
					}
					else{
						MyDate date = new MyDate(dates.get("Last Menstrual Period").getCalendar());
	    				date.getCalendar().add(Calendar.WEEK_OF_YEAR, 40);
		    			dates.put("Estimated Due Date", date);
					}
				}
	    	};
	    }
	    
	    @Override
	    protected void onPrepareDialog(int id, Dialog dialog) {
	        super.onPrepareDialog(id, dialog);
	        switch (id) {
	        case DATE_DIALOG_ID:
	        	// The dialog object is reused, so the picker is reset here on every showing to the
	        	// currently selected type's date and its title is set to match that type.
	        	final Calendar curDate = dates.get(selected_type).getCalendar();
	        	((DatePickerDialog)dialog).updateDate(curDate.get(Calendar.YEAR),
	        		curDate.get(Calendar.MONTH), curDate.get(Calendar.DAY_OF_MONTH));
	        	if(selected_type.equals("Estimated Due Date"))
	        		dialog.setTitle("Enter your most recent estimated due date:");
	        	else if(selected_type.equals("Date of Conception"))
	        		dialog.setTitle("Enter your date of conception:");
	        	else if(selected_type.equals("Last Menstrual Period"))
	        		dialog.setTitle("Enter the date of your last menstrual period:");
	        }
	    }

	    @Override
	    protected Dialog onCreateDialog(int id) {
	    	Dialog dialog = null;
	        switch (id) {
	        case DATE_DIALOG_ID:
	        	final Calendar curDate = dates.get(selected_type).getCalendar();
	        	
	        	dialog = new DatePickerDialog(this,
	        		    mDateSetListener,
	        		    curDate.get(Calendar.YEAR),
	        		    curDate.get(Calendar.MONTH),
	        		    curDate.get(Calendar.DAY_OF_MONTH)){
	        			// Ignores the passed title and uses the prompt for selected_type instead;
	        			// if selected_type matches none of the three labels, the title is left
	        			// unchanged.
	        			@Override
	        			public void setTitle(CharSequence title){
	        				if(selected_type.equals("Estimated Due Date"))
	        					super.setTitle("Enter your most recent estimated due date:");
	        				else if(selected_type.equals("Date of Conception"))
	        					super.setTitle("Enter your date of conception:");
	        				else if(selected_type.equals("Last Menstrual Period"))
	        					super.setTitle("Enter the date of your last menstrual period:");
	        			}
	        			@Override
	        			public void setButton(int which, CharSequence text,
	        					DialogInterface.OnClickListener listener)
	        			{
	        				// -1 is the value of DialogInterface.BUTTON_POSITIVE. After the
	        				// default setup, the positive button is set again with the label "OK"
	        				// and the same listener.
	        				super.setButton(which, text, listener);
	        				// relabel the positive button
	        				if(which == -1)
	        				{
	        					super.setButton(DialogInterface.BUTTON_POSITIVE, "OK", listener);
	        				}
	        			}
	        		};
	          break;
	          
	        case TYPE_ID:
	        	// inflate a layout
	        	LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
	        	View layout = inflater.inflate(R.layout.calculationtypedialog,
	        	                               (ViewGroup) findViewById(R.id.customdialog_root));
	        	
	        	// find the listview
	        	ListView listview = (ListView)layout.findViewById(R.id.customdialog_listview);
	        	TextView info_text = (TextView)layout.findViewById(R.id.calculationtypedialog_text);
	        	
	        	// create a list of objects
	        	List<String> types = new ArrayList<String>();
	        	types.add("Estimated Due Date");
	        	types.add("Last Menstrual Period");
	        	types.add("Date of Conception");
	        	
	        	// bind the objects to the listview
	        	adapter = new SelectedAdapter(this, 0, types, info_text);
	            // The highlight starts on the committed type. Cancel later moves it back there.
	            adapter.setSelectedPosition(types.indexOf(selected_type));
	        	adapter.setNotifyOnChange(true);
	        	listview.setAdapter(adapter);   
	        	listview.setFocusable(true);

	        	// ListView Item Click Listener
	        	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        	        @Override
	        	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	        	try {
	        	        		// Only moves the highlight; selected_type stays unchanged until OK
	        	        		// is pressed.
	        	        		adapter.setSelectedPosition(position);
							} catch (Exception e) {
								System.out.println("Nay, cannot get the selected index");
							}
	        	        }
	        	});
	        	
	        	
	        	
	        	// create the dialog
	        	this.dialog = new Dialog(this);
	        	
	        	this.dialog.getWindow();
	        	// Must run before setContentView, since window features cannot be requested once
	        	// content has been added.
	        	this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        	this.dialog.setTitle("Choose your type of calculation:");
	        	this.dialog.setCancelable(true);
	        	
	        	//Prepare buttons
	        	Button okButton = (Button)layout.findViewById(R.id.calculationtypedialog_custom_dialog_ok_btn);
	        	Button cancelButton = (Button)layout.findViewById(R.id.calculationtypedialog_custom_dialog_cancel_btn);
	        	
	        	//Ok button clicker
	        	okButton.setOnClickListener(new View.OnClickListener(){

					public void onClick(View view) {
						// Positions follow the order of the types list. A value of -1 (no
						// highlight) matches no case and leaves selected_type as it was.
						int position = adapter.getSelectedPosition();
						
						switch(position){
							case 0:
								selected_type = "Estimated Due Date";
								break;
							
							case 1:
								selected_type = "Last Menstrual Period";
								break;
						
							case 2:
								selected_type = "Date of Conception";
								break;
						}
						
						// Refreshes the labels and date for the newly chosen type; the dates
						// themselves are not touched.
						updateDisplay();
						
						if(SettingsActivity.this.dialog != null)
		    				SettingsActivity.this.dialog.dismiss();
						
					}
	        		
	        	});
	        	
	        	//Cancel button clicker
	        	cancelButton.setOnClickListener(new View.OnClickListener(){

					public void onClick(View view) {
						// Puts the highlight back on the committed type, since the same adapter is
						// shown again the next time the dialog opens.
						if("Estimated Due Date".equals(selected_type))
							adapter.setSelectedPosition(0);
						else if("Last Menstrual Period".equals(selected_type))
							adapter.setSelectedPosition(1);
						else if("Date of Conception".equals(selected_type))
							adapter.setSelectedPosition(2);
						if(SettingsActivity.this.dialog != null)
		    				SettingsActivity.this.dialog.dismiss();
					}
	        		
	        	});
	        	this.dialog.setContentView(layout);
	        	
	        	
	          dialog = this.dialog;
	          break;
	        }
	        return dialog;
	    }
	    
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent msg){
	    	// Back leaves without saving; super still handles the key, so the activity finishes
	    	// with RESULT_CANCELED.
	    	if (keyCode == KeyEvent.KEYCODE_BACK) {  
	    		setResult(Activity.RESULT_CANCELED);
	        }
	        return super.onKeyDown(keyCode, msg);
	    }
	
	private void updateDisplay(){
		type_view.setText(selected_type);
		date_view_label.setText(selected_type +":");
		date_view.setText(dates.get(selected_type).getDisplayFormat("EEE, MMM d, 20yy"));
	}

	
	/**
	 * Adapter for the type list that highlights a single position and, when that row is drawn,
	 * updates the explanatory text under the list.
	 */
	public class SelectedAdapter extends ArrayAdapter {
		/**
		 * -1 means no row is highlighted.
		 */
		private int selectedPos = -1;
		TextView info_text;

		public SelectedAdapter(Context mContext, int textViewResourceId, List objects, TextView info_text){
			super(mContext, textViewResourceId, objects);
			this.info_text = info_text;
		}

		public void setSelectedPosition(int pos){
			selectedPos = pos;
			// inform the view of this change
			notifyDataSetChanged();
		}

		public int getSelectedPosition(){
			return selectedPos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(android.R.layout.simple_list_item_1, null);
			}

			TextView tv = (TextView)v.findViewById(android.R.id.text1);

			// Padding is applied to every row, recycled or new, so all items line up.
			tv.setPadding(20, 0, 0, 0);
			
			if (selectedPos == position){
				// Set selected item's background color
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundResource(R.drawable.list_selector_background_focus);
				tv.setPadding(20, 0, 0, 0);

				// The info text is updated only while the selected row is being drawn, so it
				// changes as soon as notifyDataSetChanged redraws the list.
				setInfoText(selectedPos);
			}
			else
			{
				// Unselected rows get their colours reset explicitly because convertView may be a
				// recycled row that was highlighted before.
				tv.setBackgroundColor(Color.WHITE);
				tv.setTextColor(Color.BLACK);
			}


			tv.setText(getItem(position).toString());

			return v;
		}
		
		/**
		 * Cases 0 to 2 follow the order of the types list; any other position leaves the text
		 * unchanged.
		 */
		private void setInfoText(int pos){
			switch(pos){		
			case(0):
				info_text.setText("This is the date calculated by your obstetrician or other health care provider.");
				break;
				
			case(1):
				info_text.setText("Most women can get a fairly good estimate of their due date based on their last period. Enter the first day of your last period.");
				break;
				
			case(2):
				info_text.setText("If you have a pretty good guess as to when you think you conceived, enter that day to estimate your due date.");
				break;
			}
		}
	}
}
