/*
 * Reopens a locally stored, unpublished new-topic draft in the NewPostActivity editor.
 * getPostInformation reads the NewTopic and user id from the launching Intent, and onCreate then
 * fills the title, body and remaining-character count from that NewTopic. When the send response
 * reports success, or when the draft is saved to drafts, the unpublished record is removed from
 * DbManager by its rec_id.
 */
package com.qualalia.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.qualalia.controller.DbManager;
import com.qualalia.controller.GlobalApplicationObjects;
import com.qualalia.model.forum.NewTopic;

public class UnpublishedNewPostActivity extends NewPostActivity{

	private NewTopic new_topic;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// new_topic is read here after super.onCreate, so it must already have been set through
		// getPostInformation by then.
		topicName.setText(new_topic.getTitle());
		post.setText(new_topic.getText());
		// Counts down from a 2000-character limit; for example, a 150-character body shows
		// "Characters left: 1850".
		int remaining = 2000 - new_topic.getText().length();
		chars_left.setText("Characters left: " + remaining);
			
	}
	
	@Override
	protected void getPostInformation(){
		((GlobalApplicationObjects)getApplication()).trackPageView("new_post_unpublished","groups");
		new_topic = (NewTopic) getIntent().getSerializableExtra("new_topic");
		board = new_topic;
		// Index of the draft's chosen folder in its folder name list, or -1 if that name is not in
		// the list.
		folder_index = java.util.Arrays.asList(new_topic.getFoldernames()).indexOf(new_topic.getSelected_folder());
		userid = getIntent().getStringExtra("userid");
	}
	
	@Override
	protected void showSaveToDraftsPrompt(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	// The negative button labelled YES saves and closes, while the positive "No-Discard"
    	// button closes without saving.
    	builder.setMessage("You must be logged in to post to forums. Would you like to keep this draft?")
    	       .setNegativeButton("YES", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	           		saveNewTopicToDrafts();
						dialog.cancel();
						UnpublishedNewPostActivity.this.finish();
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
	
    /**
     * Called when a response is received.
     */
    @Override
	protected void actionResponse(String response) {
		// Any response containing the substring "true" counts as success; the stored unpublished
		// copy is then deleted.
		if(response.contains("true")){
			DbManager db = new DbManager(this);
			db.open();
			db.removeUnpublishedTopic(new_topic.getRec_id());
			db.close();
		} 
    }

	@Override
	protected void saveNewTopicToDrafts(){
		super.saveNewTopicToDrafts();
		DbManager db = new DbManager(this);
		db.open();
		db.removeUnpublishedTopic(new_topic.getRec_id());
		db.close();
	}
}
