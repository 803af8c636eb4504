/*
 * Collects a due date and an optional newsletter email on first run. The date button opens one of
 * two date pickers, chosen by display rotation. Both pickers are built once in setUpDateDialogs
 * from dueDate and report back through mDateSetListener, which updates dueDate and the label. The
 * personalize button either stores the date and finishes at once, or, when updates are allowed and
 * the address passes validation, sends a signup URL in the background behind a progress dialog and
 * stores and finishes when the request completes. Finishing sets RESULT_OK, while the back key
 * sets RESULT_CANCELED for the caller.
 */
package com.qualalia.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.qualalia.controller.AdditionalOperations;
import com.qualalia.controller.BackgroundOperations;
import com.qualalia.controller.DbManager;
import com.qualalia.controller.DownloadListener;
import com.qualalia.controller.GlobalApplicationObjects;
import com.qualalia.controller.MyDate;
import com.qualalia.view.R;

import java.util.Calendar;

public class InitialSettingsActivity extends Activity {
	
	/**
	 * Dialog ids passed to showDialog and mapped back to the prebuilt pickers in onCreateDialog.
	 */
	private static final int DATE_DIALOG_PORTRAIT = 0;
	private static final int DATE_DIALOG_LANDSCAPE = 2;
	/**
	 * Task id handed to NewsletterSignupTask and returned in onDownloadFinished; MainMenu reuses
	 * it when retrying a stored URL.
	 */
	public static final int SEND_EMAIL_TASK = 1;
	
	private TextView dateView;
	private MyDate dueDate;
	private DbManager db;
	private EditText email;
	private CheckBox canSendEmail;
	private View v;
	private DatePickerDialog datePickerDialog;
	private DatePickerDialog datePickerDialogLandscape;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((GlobalApplicationObjects)getApplication()).trackPageView("initial_settings", "settings");
	    LayoutInflater inflater = (LayoutInflater)getSystemService(
	    		Context.LAYOUT_INFLATER_SERVICE);
	    v = inflater.inflate(R.layout.initial_settings, null);
	    
	    //setup due date portion
	    dateView = (TextView)v.findViewById(R.id.initial_settings_due_date);
	    
	    //button that shows the date dialog
	    Button date_dialog = (Button)v.findViewById(R.id.initial_settings_due_date_button);
	    date_dialog.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		    	// Calendar.MONTH is zero-based, which is what DatePickerDialog.updateDate expects,
		    	// so the fields pass straight through.
		    	Calendar date = dueDate.getCalendar();
		    	Display display = ((WindowManager)getSystemService(
		    			Context.WINDOW_SERVICE)).getDefaultDisplay();
	    		// Only ROTATION_90 picks the landscape picker; every other rotation value uses the
	    		// portrait one.
	    		if (display.getOrientation() == Surface.ROTATION_90) {
			    	// The date is pushed into the picker before showing because showDialog reuses
			    	// the instance it got from onCreateDialog on first use.
			    	datePickerDialogLandscape.updateDate(date.get(Calendar.YEAR),
							date.get(Calendar.MONTH),
							date.get(Calendar.DATE)); 
					showDialog(DATE_DIALOG_LANDSCAPE);
	    		}
				else {
					datePickerDialog.updateDate(date.get(Calendar.YEAR),
							date.get(Calendar.MONTH),
							date.get(Calendar.DATE));
					showDialog(DATE_DIALOG_PORTRAIT);
				}
			}
		});
	    AdditionalOperations.setTextViewButtonClicker(dateView, date_dialog);
	    
	    //email
	    email = (EditText)v.findViewById(R.id.initial_settings_email);
	    canSendEmail = (CheckBox)v.findViewById(R.id.initial_settings_updates_allowed);
	    
		db = new DbManager(this);
	    
		//personalize button
		Button personalize = (Button)v.findViewById(R.id.initial_settings_personalize);
		personalize.setOnClickListener(new PersonalizeButtonClick());
	    
	    // dueDate must exist before setUpDateDialogs, which reads its calendar to seed both
	    // pickers.
	    dueDate = new MyDate(); 
	    setUpDateDialogs();
	    
	    setContentView(v);
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
            	// monthOfYear arrives zero-based from the picker, as Calendar.set expects. Marking
            	// the date set is what lets storeDueDateAndFinish save it; if the user never picks
            	// a date, nothing is stored.
            	dueDate.getCalendar().set(year, monthOfYear, dayOfMonth);
        		dueDate.setDueDateSet(true);
            	updateDisplay();
            }
    };
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
	    super.onConfigurationChanged(newConfig);
	    
	    //replace the shown date dialog with the one for the new orientation
	    Calendar date = dueDate.getCalendar();
	    // Only an open picker gets swapped: its counterpart is reseeded from dueDate and shown. A
	    // date confirmed before rotating is kept, but an unconfirmed scroll in the old picker is
	    // lost because dueDate changes only in onDateSet.
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	if (datePickerDialog.isShowing()) {
		    	datePickerDialog.dismiss();
		    	
		    	//now show new one
		    	datePickerDialogLandscape.updateDate(date.get(Calendar.YEAR),
		    			date.get(Calendar.MONTH), date.get(Calendar.DATE));
		        showDialog(DATE_DIALOG_LANDSCAPE);
		    }
	    }
	    else{
	    	if (datePickerDialogLandscape.isShowing()) {
	    		datePickerDialogLandscape.dismiss();
	    		datePickerDialog.updateDate(date.get(Calendar.YEAR),
	    				date.get(Calendar.MONTH), date.get(Calendar.DATE));
	    		showDialog(DATE_DIALOG_PORTRAIT);
	    	}
	    }
	    // Reattaches the same inflated view, so the email text and checkbox state survive the
	    // change.
	    setContentView(v);
    }
    
    /**
     * Creates the portrait and landscape date dialogs,
     * both with a fixed title and an "OK" positive button.
     */
    private void setUpDateDialogs() {
  	  Calendar date = dueDate.getCalendar();
  	  // Both subclasses ignore the title text they are given and always use the fixed question, so
  	  // any title the picker tries to set for itself is replaced.
  	  datePickerDialog = new DatePickerDialog(  
  			  this, mDateSetListener, date.get(Calendar.YEAR),
                  date.get(Calendar.MONTH), date.get(Calendar.DATE)) {  
  		  
  		  @Override	  
  		  public void setTitle(CharSequence titleTxt) {
  			  super.setTitle("When are you due?");
  		  }
  		  
  		  @Override 
  		  public void setButton(int whichButton, CharSequence text, 
  				  final DialogInterface.OnClickListener listener) {
  		  		// The button is first registered as requested; for the positive button it is then
  		  		// registered again with the label "OK", replacing the passed text while keeping
  		  		// the listener.
  		  		super.setButton(whichButton, 
  				  text, listener);
  		  	if (whichButton == DialogInterface.BUTTON_POSITIVE) { 
  		  		super.setButton(BUTTON_POSITIVE, "OK", listener);
  		  	}
  		  }
  	  };  
  	  datePickerDialog.setTitle("When are you due?");  
  	  // Only the portrait picker gets this explanatory message.
  	  datePickerDialog.setMessage("Give us your due date and we'll create a newsletter just for you!");
 
  	  datePickerDialogLandscape = new DatePickerDialog(  
  			  this, mDateSetListener, date.get(Calendar.YEAR),
                  date.get(Calendar.MONTH), date.get(Calendar.DATE)) {  
  		  
  		  @Override	  
  		  public void setTitle(CharSequence titleTxt) {
  			  super.setTitle("When are you due?");
  		  }
  		  
  		  @Override 
  		  public void setButton(int whichButton, CharSequence text, 
  				  final DialogInterface.OnClickListener listener) {
  		  		super.setButton(whichButton, 
  				  text, listener);
  		  	if (whichButton == DialogInterface.BUTTON_POSITIVE) { 
  		  		super.setButton(BUTTON_POSITIVE, "OK", listener);
  		  	}
  		  }
  	  };  
  	  datePickerDialogLandscape.setTitle("When are you due?");  
 
 }

    @Override  
    protected Dialog onCreateDialog(int id) {  
    	Dialog dialog = null;  
    	// An id other than the two picker ids returns null.
    	switch (id) {  
    		case DATE_DIALOG_PORTRAIT:
    			dialog = datePickerDialog;
    			break;
    		case DATE_DIALOG_LANDSCAPE:
    			dialog = datePickerDialogLandscape;
    			break;
    	}  
    	return dialog;  
   }
   
   private void updateDisplay() {  
       dateView.setText(dueDate.getDisplayFormat("EEE, MMM d, 20yy"));
   }
   
   /**
    * Serves as both the click handler and the download listener, so the task started in onClick
    * reports back here. The url and progressDialog fields carry state from onClick to
    * onDownloadFinished.
    */
   private class PersonalizeButtonClick implements View.OnClickListener, DownloadListener {
	   
	   ProgressDialog progressDialog;
	   String url;
	   
  		@Override
  		public void onClick(View arg0) {
  			
  			// An unchecked box skips validation and the network call and closes the screen
  			// straight away.
  			if (canSendEmail.isChecked()) {
  				String email_address = email.getText().toString();
  				if(AdditionalOperations.validEmailAddress(email_address)) {
  					
  					//get due date formatted as MM-dd-yyyy
  					String dateToSend = dueDate.getDisplayFormat("MM-dd-yyyy");
  					// The path is the configured base string followed by fixed segments, with the
  					// address and the formatted date placed between them.
  					url = getString(R.string.old_newsletter_url) + "newsletter/subscribe/32/"
  							 + email_address
  							 + "/duedate/" + dateToSend
  							 + "/sourceid/1735";
  					
  					//try to send url
  					new BackgroundOperations.NewsletterSignupTask(url, this, 
  							SEND_EMAIL_TASK).execute();
  					
  					//set up progress dialog
  					progressDialog = ProgressDialog.show(InitialSettingsActivity.this, 
  							"Newsletter signup", "Sending email address");
  				}
  				else{
  	    			// With an invalid address the screen stays open and nothing is sent or stored.
  	    			AdditionalOperations.showWarningMessage(InitialSettingsActivity.this,
							"Error", "Please enter a valid email address");
  				}
  			}
  			else {
  				storeDueDateAndFinish();
  			}
  		}
  		
  		private void storeDueDateAndFinish() {
			// The date is saved only if the user picked one; RESULT_OK is returned either way.
			if (dueDate.isDueDateSet()) {
			    db.open();
			    db.insertDate("Estimated Due Date", dueDate.formatDueDate(), true); 
			    db.close();
			}
			
			InitialSettingsActivity.this.setResult(RESULT_OK);
			InitialSettingsActivity.this.finish();	
		}

  		@Override
  		public void onDownloadFinished(boolean noErrors, int id) {
  			// The progress dialog is closed first, whatever the outcome.
  			progressDialog.dismiss();
  			
  			// On failure the URL is saved under "newsletter_url" in the main menu's preferences,
  			// where MainMenu retries it on each launch. The due date is still stored and the
  			// screen closes either way.
  			if(noErrors == false) {
  				//store for later usage and continue
  				SharedPreferences preferences = getSharedPreferences(MainMenu.class.getName(), Context.MODE_PRIVATE);
  				SharedPreferences.Editor editor = preferences.edit();
  				editor.putString("newsletter_url", url);
  				editor.commit();
  			}
			
  			storeDueDateAndFinish();
  		}

   }
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       if (keyCode == KeyEvent.KEYCODE_BACK) {
    	   // The result is set before the default back handling closes the activity; MainMenu
    	   // finishes itself on this code.
    	   setResult(RESULT_CANCELED);
       }
       return super.onKeyDown(keyCode, event);
   }
}
