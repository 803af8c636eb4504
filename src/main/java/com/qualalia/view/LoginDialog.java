/*
 * Collects an email and password, checks them locally, runs a background login task and reports
 * its outcome to the user. setupView inflates the layout and wires the buttons. The OK listener
 * validates the input, shows a progress dialog, starts BackgroundOperations.LoginTask with this
 * dialog as listener and the shared response holder, then dismisses itself. The task later calls
 * onDownloadFinished, which reads the holder, picks a message, may store the user id, and
 * refreshes the calling tab view.
 */
package com.qualalia.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qualalia.controller.AdditionalOperations;
import com.qualalia.controller.BackgroundOperations;
import com.qualalia.controller.DownloadListener;
import com.qualalia.controller.GlobalApplicationObjects;
import com.qualalia.controller.TabView;
import com.qualalia.model.TaskData;

public class LoginDialog extends Dialog implements DownloadListener{

	/**
	 * The anchor is only rendered as styled text. Taps on the notice go to its click listener,
	 * which opens the URL from a string resource rather than this href.
	 */
	private static final String LOGIN_NOTICE = "Please note: Only members can post to groups. Join at MemberSite.example - it's free & easy. Become a member <a href=\"http://membersite.example\">here!</a>";
	
	private Activity ctx;
	private TextView username;
	private TextView password;
	private CheckBox rememberMe;
	/**
	 * The holder is shared with LoginTask, which fills in the returned data and an exception code
	 * that onDownloadFinished reads.
	 */
	private TaskData<String> response;
	/**
	 * This is assigned only when a login actually starts.
	 */
	private ProgressDialog progressDialog;
	/**
	 * This stays null when the one-argument constructor is used, so no tab refresh happens after
	 * login.
	 */
	private TabView callingView;
	
	/**
	 * Creates a new Login Dialog
	 * @param ctx reference to the parent activity
	 * @param callingView reference to the tab view that created this dialog
	 */
	public LoginDialog(Activity ctx, TabView callingView) {
		super(ctx);
		this.ctx = ctx;
		this.callingView = callingView;
		setupView();
	}
	
	/**
	 * Creates a new Login Dialog
	 * @param ctx reference to the parent activity
	 */
	public LoginDialog(Activity ctx) {
		// With no calling view, the login result is only shown as messages and stored state.
		super(ctx);
		this.ctx = ctx;
		setupView();
	}
	
	/**
	 * Creates and initializes the view layout of the dialog
	 */
	private void setupView(){
		setTitle("Login");
		
		LayoutInflater li = (LayoutInflater) ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
	    View v = li.inflate(R.layout.login_dialog, null);
	    
	    username = (TextView) v.findViewById(R.id.login_dialog_username);
	    password = (TextView) v.findViewById(R.id.login_dialog_password);
	    Button ok_btn = (Button) v.findViewById(R.id.login_dialog_ok_btn);
	    ok_btn.setOnClickListener(getOKClickListener());
	    Button cancel_btn = (Button) v.findViewById(R.id.login_dialog_cancel_btn);
	    cancel_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				dismiss();
			}
	    });
	    
	    rememberMe = (CheckBox) v.findViewById(R.id.login_dialog_remember_chk);
	    
	    TextView notice = (TextView) v.findViewById(R.id.login_dialog_notice);
	    notice.setText(Html.fromHtml(LOGIN_NOTICE), TextView.BufferType.SPANNABLE);
	    notice.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {				
				Intent my_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ctx.getString(R.string.old_member_site_url)));
				ctx.startActivity(my_intent);
			}
	    });
	    
	    // The holder is created once per dialog, so repeated logins from the same dialog reuse it.
	    response = new TaskData<String>();
	    setContentView(v);
	}
	
	/**
	 * Returns an OnClickListener that has as functionality activated when the ok button is pressed
	 * @return returns an OnClickListener that has as functionality activated when the ok button is pressed
	 */
	private View.OnClickListener getOKClickListener(){
		return new View.OnClickListener(){
			public void onClick(View arg0) {
				//check for valid email address
				if(!AdditionalOperations.validEmailAddress(username.getText().toString())){
					//show warning
					AdditionalOperations.showWarningMessage(ctx, "Invalid email address", 
																  "Please enter a valid email address");
				//check for empty password
				} else if(password.getText().toString().equals("")){
					//show warning
					AdditionalOperations.showWarningMessage(ctx, "Empty Password", 
							  "Please enter a valid password");
				//check for network connection
				} else if(!AdditionalOperations.isConnected(ctx.getApplication())){
					AdditionalOperations.showWarningMessage(ctx, "Network Error",	
														  "This app requires a network connection. Please check your connection and try again.");
				//perform login
				} else {	
					// The arguments make the progress dialog indeterminate and cancelable, so the
					// user can close it before the task finishes.
					progressDialog = ProgressDialog.show(ctx, null, "Signing in...", true, true);
					// The id 0 is passed through to onDownloadFinished, which does not use it.
					BackgroundOperations.LoginTask task = new BackgroundOperations.LoginTask(username.getText().toString(),
								   password.getText().toString(), LoginDialog.this, 
								   response, 0);
					task.execute();
					// The dialog closes at once, but the task keeps a reference to it, so
					// onDownloadFinished and the rememberMe state still work later.
					dismiss();
				}
			}
		};
	}
	
	/**
	 * This is the listener function that gets called when the login task is finished
	 * The function will parse the result of the task and present the proper
	 * message to the user
	 */
	public void onDownloadFinished(boolean noErrors, int id) {
		
		try{
			// Any exception here is ignored, including a null progressDialog, so result handling
			// always continues.
			progressDialog.dismiss();
		} catch(Exception ex){
			
		}
		
		String userId = response.getData();
		
		// This null check only chooses the log text; the outcome logic follows below.
		if(userId == null){
			Log.i("User Id", "is null");
		} else {
			Log.i("USER id", userId);
		}
		//login failed
		if(!noErrors
		&& (userId == null
		|| userId.equals(""))){
			// This branch runs only when the task reported errors and no usable user id came back.
			// All three exception codes show the same message.
			if(response.getExceptionCode()==2){
				AdditionalOperations.showWarningMessage(ctx, "Error", 
						  "We\u00edre sorry. There is a problem connecting to the server. " +
						  "Please try again later.");
			} else if (response.getExceptionCode() == 1){
				AdditionalOperations.showWarningMessage(ctx, "Error", 
						  "We\u00edre sorry. There is a problem connecting to the server. " +
						  "Please try again later.");
			} else {
				AdditionalOperations.showWarningMessage(ctx, "Error", 
						  "We\u00edre sorry. There is a problem connecting to the server. " +
						  "Please try again later.");
			}
		} else if(userId == null){
			// Reaching here with a null id means noErrors was true.
			Log.i("USER id", "is null");
			AdditionalOperations.showWarningMessage(ctx, "Error",
					"Sorry, your email or password has not been recognized by our system. " +
					"Please try again or create an account.");
		} else if(userId.equals("")) {
			Log.i("USER id", "is blank");
			AdditionalOperations.showWarningMessage(ctx, "Error",
					"Sorry, your email or password has not been recognized by our system. " +
					"Please try again or create an account.");
		} else if(userId.equals("0")) {
			// The server text is matched in order, whatever noErrors was. For example, noErrors
			// false with "0" skips the first branch and shows the not-recognized message.
			// Likewise, "Max login attempts exceeded." shows the lockout notice even on error.
			Log.i("USER id", "is 0");
			AdditionalOperations.showWarningMessage(ctx, "Error",
					"Sorry, your email or password has not been recognized by our system. " +
					"Please try again or create an account.");
		} else if(userId.contains("Invalid email format.")) {
			Log.i("USER id", "Has invalid email");
			AdditionalOperations.showWarningMessage(ctx, "Error",
					"Sorry, your email or password has not been recognized by our system. " +
					"Please try again or create an account.");
		} else if(userId.contains("Max login attempts exceeded.")) {
			Log.i("USER id", "Max login attempts exceeded.");
			AdditionalOperations.showWarningMessage(ctx, "Error",
					"You have attempted to log in too many times unsuccessfuly. " +
					"For your security, we are blocking this email address " +
					"for the next hour.");
		//login success
		} else if(noErrors){
			// Success needs noErrors true and an id that passed every rejection check above.
			AdditionalOperations.showWarningMessage(ctx, null, "Successful log-in");
			//check if 'remember me' box is checked
			if(rememberMe.isChecked()){
				//save user id in shared preferences
				SharedPreferences pref = ctx.getPreferences(0);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("userId", userId);
				// commit writes the change synchronously before returning.
				editor.commit();
			}
			// The session user id is set on every success. Only the stored copy depends on the
			// checkbox.
			GlobalApplicationObjects global = (GlobalApplicationObjects) ctx.getApplication();
			global.setUserId(userId);
		} else {
			// Errors that still returned a non-empty, unmatched id end up here.
			AdditionalOperations.showWarningMessage(ctx, "Error", 
					  "We\u00edre sorry. There is a problem connecting to the server. " +
					  "Please try again later.");
		}
		
		// The tab is refreshed after every outcome, success or failure.
		if(callingView!=null){
			callingView.updateDisplay();
		}
		
	}
}
