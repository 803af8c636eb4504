/*
 * Lets the user write a reply of up to 2000 characters to a forum post that arrives serialized in
 * the launching intent, choose between the post's author or everyone, and then send it or keep it
 * as a local draft. onCreate reads the intent first, then wires the layout. The two radio
 * listeners keep replied_to in step with the user's choice. The post button starts a background
 * task whose completion callback reads the shared response holder and reports the result. A failed
 * send saves a draft without its own dialog. Every outcome dialog finishes the activity when its
 * OK button is pressed.
 */
package com.qualalia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qualalia.controller.BackgroundOperations;
import com.qualalia.controller.DbManager;
import com.qualalia.controller.DownloadListener;
import com.qualalia.controller.GlobalApplicationObjects;
import com.qualalia.controller.MyDate;
import com.qualalia.model.TaskData;
import com.qualalia.model.forum.Post;
import com.qualalia.view.LoginDialog;
import com.qualalia.view.R;

public class ReplyPostActivity extends Activity{
	
	/**
	 * Intent extra key under which the launching activity must put the serialized Post being
	 * replied to; getPostInformation reads it before any view uses post.
	 */
	public static final String REPLY_POST = "reply_post";
	
	//Data to be posted
	protected Post post;	
	protected String userid;
	/**
	 * Empty string means the reply goes to everyone; the author's id means it goes to the creator.
	 * It is passed unchanged to both the reply task and the draft insert.
	 */
	protected String replied_to;
	
	//Layout
	protected EditText body;
	protected TextView chars_left;
	
	//Local use
	private ReplyPostActivity ctx;
	protected boolean replyToAll;
	protected boolean replyToCreator;
	
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ctx must be set before any listener runs, because PostClickListener reaches the
        // Application and builds the LoginDialog through it.
        this.ctx = this;
        
        //Get information fields
        getPostInformation();
        
        //inflate layout
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.reply_post, null);	
		
		//Header info button		
		ImageButton info_btn = (ImageButton)v.findViewById(R.id.header_info_btn);
        info_btn.setOnClickListener(new OnClickListener(){
    		@Override
			public void onClick(View v) {					
				Intent infoIntent = new Intent(ReplyPostActivity.this, InfoActivity.class);
				ReplyPostActivity.this.startActivity(infoIntent);								
			}    		
    	});
		
		//Back Button
		Button back_btn = (Button)v.findViewById(R.id.reply_post_back_btn);
		back_btn.setOnClickListener(
			new OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}
			}
		);		
		
		//Reply to creator text
		RadioButton creator_chk = (RadioButton) v.findViewById(R.id.reply_post_creator);
		// This needs post already loaded by getPostInformation. Html.fromHtml strips markup and
		// entities from the author name, so the label shows plain text.
		creator_chk.setText( Html.fromHtml(post.getAuthorName()).toString() );
		creator_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if(isChecked) {
					replyToCreator = true;
					// Unchecking this button leaves replied_to as it is; only checking "all"
					// resets it to the empty string.
					replied_to = post.getAuthorId();
					btn.setBackgroundResource(R.drawable.reply_post_radio_on);
					btn.setTextColor(Color.WHITE);
				}
				else {
					replyToCreator = false;
					btn.setBackgroundResource(R.drawable.reply_post_radio_off);
					btn.setTextColor(Color.BLACK);
				}
			}
		});
		// replyToCreator is true from getPostInformation, so this call fires the listener above.
		// That sets replied_to to the author id and applies the "on" style, making
		// reply-to-creator the starting state.
		creator_chk.setChecked(replyToCreator);
		
		//Reply to all radio button
		RadioButton all_chk = (RadioButton) v.findViewById(R.id.reply_post_all);
		all_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if(isChecked) {
					replyToAll = true;
					replied_to = "";
					btn.setBackgroundResource(R.drawable.reply_post_radio_all_on);
					btn.setTextColor(Color.WHITE);
				}
				else {
					replyToAll = false;
					btn.setBackgroundResource(R.drawable.reply_post_radio_all_off);
					btn.setTextColor(Color.BLACK);
				}
			}
		});
		all_chk.setChecked(replyToAll);
		// replyToAll starts false, so setChecked(false) on an unchecked button does not fire the
		// listener; the "off" style is applied here by hand.
		all_chk.setBackgroundResource(R.drawable.reply_post_radio_all_off);
		all_chk.setTextColor(Color.BLACK);
		
		//Characters left label
		chars_left = (TextView) v.findViewById(R.id.reply_post_chars_left);
		
		//Body text area
		body = (EditText)v.findViewById(R.id.reply_post_body);
		
		//Filter the length of message body
		body.setFilters(new InputFilter[] { 
		    new InputFilter() {
	            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	                // Computes the length the text would have after the edit: current length,
	                // minus the replaced range, plus the inserted range. Example: 1990 chars,
	                // pasting 15 over nothing gives 1990 - 0 + 15 = 2005.
	                int charsAfterChange = dest.length() - (dend - dstart) + (end - start);
	                int maxChar = 2000;
	                int charsLeft = maxChar - charsAfterChange;	                
	                // With 2005 > 2000 the paste is refused and the label shows 2000 - 1990 = 10.
	                // Typing 5 instead gives 1995, and the label shows 5.
	                if ( charsAfterChange > maxChar){
	                    // The whole edit is discarded, any selected text is kept and the label shows the current count.
	                    chars_left.setText("Characters Left: " + (maxChar - dest.length()));
	                    return dest.subSequence(dstart, dend);	//tell that the edit is discarded	                    
	                } else {
	                	chars_left.setText("Characters Left: " + charsLeft);
	                }	                
	                // Returning null accepts the edit as typed.
	                return null;
	            }
		    }
		});
		
		//Cancel button
		Button cancel_btn = (Button) v.findViewById(R.id.reply_post_cancel_btn);
		cancel_btn.setOnClickListener(
			new OnClickListener(){
				@Override
				public void onClick(View v){
					finish();
				}
			}
		);
		
		//Save draft button
		Button save_draft = (Button) v.findViewById(R.id.reply_post_save_draft_btn);
		save_draft.setOnClickListener(getSaveDraftListener());
		
		//Post button
		Button post_btn = (Button) v.findViewById(R.id.reply_post_post_btn);
		post_btn.setOnClickListener(new PostClickListener());
		
		//In case of back press, no action
		setResult(RESULT_CANCELED);
        
        setContentView(v);
	}

	
	/**
	 * Track the page view
	 * retrieve the replied post and user id from the intent
	 * reply to creator by default
	 */
	protected void getPostInformation(){
		GlobalApplicationObjects global = (GlobalApplicationObjects) getApplication();
		global.trackPageView("reply_post", "groups");
		
		// The user id read here is overwritten from the Application when Post is pressed, so the
		// intent value only matters until then.
		this.post = (Post) getIntent().getSerializableExtra(REPLY_POST);
		this.userid = getIntent().getStringExtra("userId");
		
		this.replyToCreator = true;
		this.replyToAll = false;
		this.replied_to = "";
	}
	
	/**
	 * Based on the HTTP response, take some action
	 * Implemented by children
	 */
	protected void actionResponse(String response){
		// Called with the raw response text on every error-free completion, before the success
		// check. The base version does nothing, and subclasses may override it to react to the
		// response.
		return;
	}
	
	/**
	 * If user not logged in, present dialog
	 */
	protected void showSaveToDraftsPrompt(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);	
		// Here the negative button is labelled "YES" and saves the draft; the positive button
		// discards the reply and leaves the activity.
		builder.setMessage("You must be logged in to post to forums. Save post to drafts?")
		       .setNegativeButton("YES", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                saveReplyPostToDrafts();
		                dialog.dismiss();		            		           
		           }
		       })
		       .setPositiveButton("No-Discard", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		                finish();	//go back to the previous activity
		           }
		       });		        
		builder.show();
	}	
	
	/**
	 *	Save reply post to drafts
	 */
	protected void saveReplyPostToDrafts(){
		DbManager db = new DbManager(this);		
		db.open();
		MyDate mydate = new MyDate();
		String sdate = mydate.getDisplayFormat("yyyy-MM-dd HH:mm:ss");					
		// Stores the body together with the author, target, forum, message and topic ids, so the
		// draft keeps what is needed to resend the reply later. The database is opened and closed
		// around this single insert.
		db.insertUnpublishedPost(sdate, body.getText().toString(), post.getAuthorName(), post.getAuthorId(), replied_to, post.getForumName(), post.getMessageId(), post.getTopicUrlId());
		db.close();
					
		AlertDialog.Builder builder = new AlertDialog.Builder(this);	
		builder.setTitle( "Draft Success" )
		.setMessage("Reply successfully saved to drafts")
		.setNeutralButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		                finish();	//return to previous activity
		           }
       });								
		builder.show();
	}
	
	/**
	 *	Save reply post to drafts, with choice for dialog
	 */
	protected void saveReplyPostToDrafts(boolean showRefreshDialog){
		DbManager db = new DbManager(this);		
		db.open();
		MyDate mydate = new MyDate();
		String sdate = mydate.getDisplayFormat("yyyy-MM-dd HH:mm:ss");					
		db.insertUnpublishedPost(sdate, body.getText().toString(), post.getAuthorName(), post.getAuthorId(), replied_to, post.getForumName(), post.getMessageId(), post.getTopicUrlId());
		db.close();
		
		if( showRefreshDialog ){		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle( "Draft Success" )
			.setMessage("Reply successfully saved to drafts")
			.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.dismiss();
			                finish();	//return to previous activity
			           }
	       });								
			builder.show();
		}
	}
	
	/**
	 * Listener for saving the reply body to drafts
	 */
	private OnClickListener getSaveDraftListener(){
		return new OnClickListener(){
			@Override
			public void onClick(View view){				
				saveReplyPostToDrafts();			
			}
		};	
	}
	
	/**
	 * Listener for Post button
	 * Submits the reply, or asks the user to log in
	 */
	private class PostClickListener implements OnClickListener, DownloadListener {
		
		/**
		 * A holder shared with the background task. The task fills it, and onDownloadFinished
		 * reads it through getData.
		 */
		TaskData<String> response;
		
		public PostClickListener(){
			response = new TaskData<String>();
		}

		@Override
		public void onClick(View v) {			
			//Grab the userid from global shared variables
			GlobalApplicationObjects global = (GlobalApplicationObjects) ctx.getApplication();
			// The user id comes from the Application at click time, so a login made through
			// LoginDialog counts on the next click without restarting this activity.
			userid = global.getUserId_2();			
			
			//Post with user information
			if( userid != null){
				BackgroundOperations.PostReplyTask postTask = 
						new BackgroundOperations.PostReplyTask( post.getForumName(), 
																post.getTopicUrlId(), 
																body.getText().toString(), 
																userid, post.getMessageId(), replied_to, 
																response, this, 0);
				// The final 0 is the id returned in onDownloadFinished; this listener ignores it.
				// With no user id, nothing is sent and no draft is saved until the user logs in.
				postTask.execute();				
			}
			else {
				LoginDialog ld = new LoginDialog(ctx);
				ld.show();
			}				
		}

		@Override
		public void onDownloadFinished(boolean noErrors, int id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ReplyPostActivity.this);
			if(noErrors){						
				String stringResponse = response.getData();
				actionResponse(stringResponse);
				// Success is judged by the response text containing "true". Only then does the
				// result become RESULT_OK; otherwise the RESULT_CANCELED set in onCreate stays.
				if(stringResponse.contains("true")){//TODO Hardcoded bad idea
					setResult(RESULT_OK);
					builder.setTitle("Post Success")
					.setMessage("Post reply successfully sent");
				}
				else {
					// This saves with false so the draft's own dialog is not shown on top of the
					// failure dialog built here.
					saveReplyPostToDrafts(false);
					builder.setTitle("Post Failed")
					.setMessage("An error occured when sending the post. A copy was saved to drafts");
				}
			}
			else {
				saveReplyPostToDrafts(false);
				builder.setTitle("Post Failed")
				.setMessage("An error occured when sending the post. A copy was saved to drafts");
			}
			builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.dismiss();
			                // Closing any outcome dialog ends the activity, so the caller receives
			                // whichever result was set above.
			                finish();	//end current activity
			           }
	       });						
			AlertDialog dialog = builder.create();
			dialog.show();	
		}		
		
	}
}
