package com.qualalia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualalia.controller.BackgroundOperations;
import com.qualalia.controller.DbManager;
import com.qualalia.controller.DownloadListener;
import com.qualalia.controller.GlobalApplicationObjects;
import com.qualalia.controller.MyDate;
import com.qualalia.model.TaskData;
import com.qualalia.model.forum.Board;
import com.qualalia.view.LoginDialog;
import com.qualalia.view.R;

public class NewPostActivity extends Activity{
	
	//User info
	protected String userid;
	
	//Forum info
	protected Board board;
	
	//Layout
	protected EditText topicName;
	protected EditText post;
	protected TextView chars_left;
	
	private Button folderName;
	//Choose folder by index
	protected int folder_index = 0;
	private NewPostActivity ctx;
	

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //Get information fields
        getPostInformation();
        
        // Kept for the inner listener, which needs it for getApplication and the LoginDialog.
        ctx = this;
        
        //inflate layout
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.new_topic, null);	
		
		//Header info button		
		ImageButton info_btn = (ImageButton)v.findViewById(R.id.header_info_btn);
        info_btn.setOnClickListener(new OnClickListener(){
    		@Override
			public void onClick(View v) {					
				Intent infoIntent = new Intent(NewPostActivity.this, InfoActivity.class);
				NewPostActivity.this.startActivity(infoIntent);								
			}    		
    	});
		
		//Back Button
		Button back_btn = (Button)v.findViewById(R.id.new_topic_back_btn);
		back_btn.setOnClickListener(
			new OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();	//end current activity
				}
			}
		);	
		
		//Choose Folder Name button
		folderName = (Button) v.findViewById(R.id.new_topic_folder);	
		folderName.setOnClickListener(getFolderNameListener());
		
		//Topic name
		topicName = (EditText) v.findViewById(R.id.new_topic_topic_name);
		
		//Chars left label
		chars_left = (TextView) v.findViewById(R.id.new_topic_charsleft_lbl);
		
		//Post text area
		post = (EditText)v.findViewById(R.id.new_topic_post);
		
		//Filter the length of message body
		post.setFilters(new InputFilter[] { 
		    new InputFilter() {
	            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	                // New length if the edit is applied: current text, minus the span being
	                // replaced, plus the incoming span. For example, 1995 chars with 2 replaced by
	                // a 10-char paste gives 1995 - 2 + 10 = 2003, which is over the limit.
	                int charsAfterChange = dest.length() - (dend - dstart) + (end - start);
	                int maxChar = 2000;
	                int charsLeft = maxChar - charsAfterChange;	                
	                if ( charsAfterChange > maxChar){
	                    // Returning the replaced span drops the whole edit rather than truncating it
	                    // to fit, and keeps any selected text. The label keeps its previous count.
	                    return dest.subSequence(dstart, dend);	//tell that the edit is discarded	                    
	                } else {
	                	chars_left.setText("Characters Left: " + charsLeft);
	                }	                
	                // Null accepts the source unchanged, so the count shown always matches the
	                // accepted text.
	                return null;
	            }
		    }
		});		
		
		//Cancel button
		Button cancel_btn = (Button) v.findViewById(R.id.new_topic_cancel_btn);
		cancel_btn.setOnClickListener(
			new OnClickListener(){
				@Override
				public void onClick(View v){
					finish(); //end current activity					
				}
			}
		);
		
		//Save draft button
		Button save_draft_btn = (Button)v.findViewById(R.id.new_topic_save_draft_btn);
		save_draft_btn.setOnClickListener(getSaveDraftListener());
		
		//Post button
		Button post_btn = (Button) v.findViewById(R.id.new_topic_post_btn);
		post_btn.setOnClickListener(new PostClickListener());
		
		// Needs folderName assigned and board loaded. It shows the first folder, or a draft's own, until the user
		// picks one.
		updateFolder();
		
		//In case of back press, no action
		setResult(RESULT_CANCELED);
        
        setContentView(v);
	}
	
	/**
	 * Track the page view
	 * retrieve board and user id from the intent
	 */
	protected void getPostInformation(){
		GlobalApplicationObjects global = (GlobalApplicationObjects) getApplication();
		global.trackPageView("new_post", "groups");
		
		// board is dereferenced in onCreate through updateFolder, so the intent must carry it.
		this.board = (Board) getIntent().getSerializableExtra("board");
		this.userid = getIntent().getStringExtra("userId");	
	}
	
    /**
     * Set listener for Choose Folder Button
     * Will popup a dialog for choosing folder
     */
    private OnClickListener getFolderNameListener(){
    	return new OnClickListener(){
			@Override
			public void onClick(View view){				
				AlertDialog.Builder builder = new AlertDialog.Builder(NewPostActivity.this);
				builder.setItems(NewPostActivity.this.board.getFolderDisplayNames(), new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {				    	
				    	// The same index is used for getFolderDisplayNames here and for
				    	// getFoldernames when posting and saving. The two arrays must have the
				    	// same length and order.
				    	NewPostActivity.this.folder_index = item;
				    	updateFolder();
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
				
			}
		};	
    }
    
    /**
     * Update folder name from dialog selection
     */
    private void updateFolder(){    	
    	// Indexes the display names with folder_index, which starts at 0. An empty folder array
    	// throws here.
    	folderName.setText(this.board.getFolderDisplayNames()[folder_index]);
    }
    
	/**
	 * Listener for Post button
	 * Submits the post, or asks the user to log in
	 */
	private class PostClickListener implements OnClickListener, DownloadListener {			
		/**
		 * One holder per listener, reused on every click. It holds the last response the task
		 * wrote.
		 */
		TaskData<String> response;
		
		public PostClickListener(){
			response = new TaskData<String>();
		}

		@Override
		public void onClick(View v) {			
			//Grab the userid from global shared variables
			GlobalApplicationObjects global = (GlobalApplicationObjects) ctx.getApplication();
			// Re-read on every click, replacing the id taken from the intent. Null means not
			// logged in.
			userid = global.getUserId_2();
			
			//Post with user information
			if( userid != null ){
				BackgroundOperations.PostNewTopic postTask = 
						new BackgroundOperations.PostNewTopic( topicName.getText().toString(), 
																board.getForumName(), 
																post.getText().toString(), 
																userid, null, 
																board.getFoldernames()[folder_index], null,
																response, this, 0);
				// Runs in the background. The result arrives in onDownloadFinished with the id 0
				// passed above.
				postTask.execute();
			}
			else {
				LoginDialog ld = new LoginDialog(ctx);
				ld.show();
			}				
		}

		@Override
		public void onDownloadFinished(boolean noErrors, int id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(NewPostActivity.this);
			if(noErrors){											
				String stringResponse = response.getData();
				// Runs for every error-free response, before success is decided, so subclasses see
				// failed replies too.
				actionResponse(stringResponse);
				// Any response text containing "true" counts as success. Everything else is
				// treated as a failure and saved as a draft.
				if(stringResponse.contains("true")){//TODO Hardcoded bad
					setResult(RESULT_OK);
					builder.setTitle("Post Success")
					.setMessage("Post reply successfully sent");
				}
				else {
					// Passing false suppresses the draft dialog, so only the result dialog below
					// appears and its OK closes the activity.
					saveNewTopicToDrafts(false);
					builder.setTitle("Post Failed")
					.setMessage("An error occured when sending the post. A copy was saved to drafts");
				}
			}
			else {
				saveNewTopicToDrafts(false);
				builder.setTitle("Post Failed")
				.setMessage("An error occured when sending the post. A copy was saved to drafts");
			}
			builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			                // The activity closes after OK whatever the outcome.
			                finish();	//end current activity
			           }
	       });						
			AlertDialog dialog = builder.create();
			dialog.show();	
		}		
	}
	
	/**
	 * Based on the HTTP response, take some action
	 * Implemented by children
	 */
	protected void actionResponse(String response){
		// Intentionally empty hook, called with each error-free response.
		return;
	}
	
	/**
	 * If user not logged in, present dialog
	 */
	protected void showSaveToDraftsPrompt(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);	
		builder.setMessage("You must be logged in to post to forums. Save post to drafts?")
		       .setNegativeButton("YES", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {			        	   
		        	   saveNewTopicToDrafts();
		                dialog.cancel();	
		           }
		       })
		       .setPositiveButton("No-Discard", new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int which) {		                
			            dialog.cancel();
			            finish();	//go back to previous activity
				    }
				});
		builder.show();
	}	
	
	/**
	 * Save the new topic
	 */
	protected void saveNewTopicToDrafts(){
		DbManager db = new DbManager(this);		
		db.open();
		MyDate mydate = new MyDate();
		String sdate = mydate.getDisplayFormat("yyyy-MM-dd HH:mm:ss");					
		// Stores both folder name arrays alongside the chosen folder's name so the draft can be
		// edited later.
		db.insertUnpublishedTopic(sdate, topicName.getText().toString(), post.getText().toString() , board.getFoldernames(), board.getFolderDisplayNames(), board.getFoldernames()[folder_index], board.getForumName());
		db.close();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);	
		builder.setTitle( "Draft Success" )
		.setMessage("Topic successfully saved to drafts")
		.setNeutralButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                finish();	//return to previous activity
		           }
       });								
		builder.show();
		
	}
	
	/**
	 * Save the new topic, with choice for dialog
	 */
	protected void saveNewTopicToDrafts(boolean showRefreshDialog){
		DbManager db = new DbManager(this);		
		db.open();
		MyDate mydate = new MyDate();
		String sdate = mydate.getDisplayFormat("yyyy-MM-dd HH:mm:ss");					
		db.insertUnpublishedTopic(sdate, topicName.getText().toString(), post.getText().toString() , board.getFoldernames(), board.getFolderDisplayNames(), board.getFoldernames()[folder_index], board.getForumName());
		db.close();
		
		if( showRefreshDialog ){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle( "Draft Success" )
			.setMessage("Topic successfully saved to drafts")
			.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			                finish();	//return to previous activity
			           }
	       });								
			builder.show();
		}
	}
	
	/**
	 * Listener for saving the topic to drafts
	 */
	private OnClickListener getSaveDraftListener(){
		// Saving a draft shows the confirmation, and its OK closes the activity.
		return new OnClickListener(){
			@Override
			public void onClick(View view){				
				saveNewTopicToDrafts();				
			}
		};	
	}
}
