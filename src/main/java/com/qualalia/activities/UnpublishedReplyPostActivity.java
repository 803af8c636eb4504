/*
 * Reopens a locally stored, unpublished reply in the ReplyPostActivity editor. getPostInformation
 * reads the ReplyPost and user id from the launching Intent and sets the reply-to flags from the
 * stored recipient. onCreate then fills the body and remaining-character count. A successful send
 * or a save to drafts deletes the unpublished record from DbManager by its rec_id.
 */
package com.qualalia.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.qualalia.controller.DbManager;
import com.qualalia.controller.GlobalApplicationObjects;
import com.qualalia.model.forum.ReplyPost;

public class UnpublishedReplyPostActivity extends ReplyPostActivity {	
	ReplyPost reply_post;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// reply_post is read here after super.onCreate, so it must already have been set through
		// getPostInformation by then.
		body.setText(reply_post.getText());
		// Counts down from a 2000-character limit; a body of 300 characters shows "Characters
		// left: 1700".
		int remaining = 2000 - reply_post.getText().length();
		chars_left.setText("Characters left: " + remaining);
	}
	
	@Override
	protected void getPostInformation(){
		((GlobalApplicationObjects)getApplication()).trackPageView("reply_post_unpublished","groups");
		reply_post = (ReplyPost)getIntent().getSerializableExtra("reply_post");
		post = reply_post;
		userid = getIntent().getStringExtra("userid");
		replied_to = reply_post.getReplied_to();
		// "all" in any letter case means reply to everyone; any other value means reply to the
		// topic creator.
		if(replied_to.equalsIgnoreCase("all")){
			replyToCreator = false;
			replyToAll = true;
		} else{
			replyToCreator = true;
			replyToAll = false;
		}
	}
	
	@Override
	protected void actionResponse(String response) {
		// Any response containing the substring "true" counts as success.
		if(response.contains("true")){
			DbManager db = new DbManager(this);
			db.open();
			db.removeUnpublishedPost(reply_post.getRec_id());
			db.close();
		} 

	}	

	@Override
	protected void showSaveToDraftsPrompt(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("You must be logged in to post to forums. Would you like to keep this draft?")
    	       .setNegativeButton("YES", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	           		saveReplyPostToDrafts();
						dialog.cancel();
						UnpublishedReplyPostActivity.this.finish();
    	           }
    	       })
    	       .setPositiveButton("No-Discard", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int which) {
    	                dialog.cancel();
    	                finish();
    	           }
    	       });
    	builder.show();
	}
	
	@Override
	protected void saveReplyPostToDrafts(){
		// After the parent saves the reply to drafts, the unpublished record for the same rec_id
		// is deleted.
		super.saveReplyPostToDrafts();
		DbManager db = new DbManager(this);
		db.open();
		db.removeUnpublishedPost(reply_post.getRec_id());
		db.close();
	}
	
}
