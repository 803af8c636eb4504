/*
 * Shows the topics of one forum board as a page of a view flipper, with a header holding back,
 * new-topic and login controls and a footer button that loads more topics. It also builds the
 * PostsView that shares the flipper, opens it when a topic is tapped, and forwards back presses
 * and refresh requests to it when they are not for the topics page. setBoard starts a download
 * behind a progress dialog; onDownloadFinished rebuilds the adapter, scrolls to the newest page
 * and starts a count of the next page that shows or hides the footer button. Login state is read
 * from the application object and shown in the header label.
 */
package com.qualalia.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qualalia.activities.MainMenu;
import com.qualalia.activities.NewPostActivity;
import com.qualalia.controller.AdditionalOperations;
import com.qualalia.controller.DownloadListener;
import com.qualalia.controller.ForumController;
import com.qualalia.controller.MyViewFlipper;
import com.qualalia.controller.RefreshPageListener;
import com.qualalia.controller.TabView;
import com.qualalia.controller.TopicsArrayAdapter;
import com.qualalia.model.TaskData;
import com.qualalia.model.forum.Board;
import com.qualalia.model.forum.Topic;

import java.util.ArrayList;

public class TopicsView implements TabView, DownloadListener, OnItemClickListener, OnClickListener, RefreshPageListener{

	/**
	 * Tag for the topics page in the flipper and in page-view tracking; both views also use it as
	 * a log tag.
	 */
	public final static String TOPICS = "topics";
	/**
	 * Key shared by the intent extras and the preference entry that stores the logged-in user id.
	 */
	public final static String USERID = "userId";
	/**
	 * Id passed with topic downloads.
	 */
	public final static int TOPICS_TASK = 0;
	private MainMenu ctx;
	private View v;

	private MyViewFlipper flipper;
	private Board board;
	private TopicsArrayAdapter topicsAdapter;
	private ProgressDialog dialog;
	/**
	 * Replaced for every download and every count; onDownloadFinished checks its exception code.
	 */
	private volatile TaskData<Board> taskData;
	private TextView loginLabel;
	
	private PostsView postsView;
	private ListView lv;
	private View footer;
	private Button more_btn;
	/**
	 * Same rule as in PostsView: set while a raised page count waits for a successful download.
	 */
	private boolean morePending;



	public TopicsView (MainMenu ctx, MyViewFlipper flipper){
		this.ctx = ctx;
		this.flipper = flipper;
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header layout becomes the list's header row, so every topic's list position is one
		// more than its index.
		v = inflater.inflate(R.layout.topics_header, null);
		footer = inflater.inflate(R.layout.topics_footer, null);
		
		more_btn = (Button) footer.findViewById(R.id.topics_more_btn);
		more_btn.setOnClickListener(this);


		Button back_btn = (Button) v.findViewById(R.id.topics_back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				   
				flipper.setInAnimation(ctx, R.anim.back_slidein);
				flipper.setOutAnimation(ctx, R.anim.back_slideout); 
				flipper.showPrevious();
				ctx.getGlobal().trackPageView("groups");
				clearData();
			}
		} );

		// The list itself is the topics page placed in the flipper, with header and footer
		// attached to it.
		lv = (ListView) inflater.inflate(R.layout.topics_list, null);
		lv.setOnItemClickListener(this);
		lv.setVerticalScrollBarEnabled(false);
		lv.setHorizontalScrollBarEnabled(false);

		
		 
		Button new_topic = (Button) v.findViewById(R.id.topics_new_topic_btn);
		new_topic.setOnClickListener(getNewTopicClickListener());
		
		loginLabel = (TextView) v.findViewById(R.id.topics_login_labl);
		Button login_btn = (Button) v.findViewById(R.id.topics_login_btn);
		login_btn.setOnClickListener(getLoginClickListener());
		
		AdditionalOperations.setTextViewButtonClicker(loginLabel, login_btn);
		
		// Header and footer are attached before any adapter is set.
		lv.addHeaderView(v);
		lv.addFooterView(footer);

		flipper.addView(lv, TOPICS);
		// No adapter exists yet, so this only sets the login label.
		updateDisplay();
		// Created after the topics list is added, so the posts page is added to the flipper after
		// it; onItemClick moves there with showNext and PostsView returns with showPrevious.
		postsView = new PostsView(ctx, flipper);


	}
	
	private OnClickListener getLoginClickListener(){
		return new OnClickListener(){
			@Override
			public void onClick(View view) {
				Dialog ld;
				// A null user id means logged out, so the tap offers login; otherwise it asks
				// whether to log out.
				if (ctx.getGlobal().getUserId_2() == null){
					ld = new LoginDialog(ctx, TopicsView.this);
				}
				else {
					ld = new LogoutDialog();
				}
				ld.show();
			}	
		};
	}
	
	private OnClickListener getNewTopicClickListener(){
		return new OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent myintent = new Intent(ctx, NewPostActivity.class);
				// board is whatever setBoard last stored, null before the first call; request code
				// 6 tells this result apart from replies, which use 5.
				myintent.putExtra("board", board);
				myintent.putExtra(USERID, ctx.getGlobal().getUserId_2());
				ctx.startActivityForResult(myintent, 6);
			}	
		};
	}
	
	
	/**
	 * Confirms logout; on yes it clears the user id both in the application object and in the
	 * activity's private preferences, then refreshes the login label.
	 */
	private class LogoutDialog extends AlertDialog{
		
		public LogoutDialog(){
			super(ctx);
			setMessage("Log out of groups?");
			setButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					ctx.getGlobal().removeUserId();
					SharedPreferences pref = ctx.getPreferences(ctx.MODE_PRIVATE);
					Editor editor = pref.edit();
					editor.remove(USERID);
					// commit writes the removal before returning, so the stored id is gone before
					// the label changes.
					editor.commit();
					updateDisplay();
					LogoutDialog.this.dismiss();

				}	       
			});

			setButton2("No", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					LogoutDialog.this.dismiss();
				}

			});
		}
		
	}

	@Override
	public View getView() {

		// Returns the shared flipper rather than the topics list.
		return flipper;
	}




	@Override
	public boolean hasFocus() {

		return ctx.getTabHost().getCurrentTabTag().equals("groups");
	}
	
	/**
	 * Empties the list and downloads the same board again.
	 */
	private void refresh(){
		clearData();
		setBoard(this.board);
	}

	@Override
	public void onBackButton() {

		// When the posts page is showing, the back press goes to PostsView, which acts only if its
		// page is current.
		if (flipper.isCurrentView(TOPICS)){
			flipper.setInAnimation(ctx, R.anim.back_slidein);
			flipper.setOutAnimation(ctx, R.anim.back_slideout); 
			flipper.showPrevious();
			ctx.getGlobal().trackPageView("groups");
			clearData();
		}
		else {
			postsView.onBackButton();
		}	

	}

	private void clearData(){
		// Drops the adapter reference so updateDisplay skips notifying it, and shows an empty
		// adapter until the next download.
		topicsAdapter = null;
		TopicsArrayAdapter adapter = new TopicsArrayAdapter(ctx, new ArrayList<Topic>());
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();


	}

	/**
	 * Stores the board to show, resets the pending flag and starts the download reported to
	 * onDownloadFinished under TOPICS_TASK.
	 */
	public void setBoard (Board board){
		this.board = board;
		morePending = false;

		dialog = ProgressDialog.show(ctx,
				"", "Refreshing posts list...", true, true);
		taskData = new TaskData<Board>(this.board);
		ForumController.startDownloadingTopicsForBoard(taskData, this, TOPICS_TASK);

	}


	@Override
	public void updateData() {
		// Does nothing before a board is set; otherwise it sets the header title and builds a new
		// adapter over all loaded topics.
		if (board != null){
			TextView title = (TextView) v.findViewById(R.id.topics_title);
			title.setText(board.getTitle());


			topicsAdapter = new TopicsArrayAdapter(ctx, board.getTopics());
			lv.setAdapter(topicsAdapter);
		}


	}

	@Override
	public void updateDisplay() {
		// Also called after login or logout, when there may be no adapter; the label text follows
		// whether a user id is stored.
		if(topicsAdapter != null){
			topicsAdapter.notifyDataSetChanged();
		}
		if (ctx.getGlobal().getUserId_2() == null){
			loginLabel.setText("You are not logged in");
		}
		else {
			loginLabel.setText("You are logged in");
		}
		

	}

	@Override
	public void onDownloadFinished(boolean noErrors, int id) {
		dialog.dismiss();
		// Network errors return before the pending flag is reset, so a retry with the more button
		// re-requests the same page.
		if (!AdditionalOperations.isConnected(ctx.getApplication()) || taskData.getExceptionCode() == 1){

			AdditionalOperations.showWarningMessage(ctx, "Network Error", "We\u00edre sorry. There is a connection error. Please try again later. "+
					" (Network Error)");
			return;
		}
		if (noErrors){
			morePending = false;
			updateData();
			updateDisplay();
			// With pageCount 2 and more than 20 topics, the list jumps to position (2-1)*20 = 20,
			// around where the newly loaded page starts.
			if (board.getTopics().size() > 20){
				lv.requestFocusFromTouch();
				lv.setSelection((board.getPageCount()-1) * 20);
			}
			taskData = new TaskData<Board>(board);
			// Counts topics on the page after the last loaded one to decide whether the more
			// button stays visible.
			new TopicNumberDownloadTask(taskData, this, board.getPageCount() + 1).execute();
		}
		else {
			AdditionalOperations.showWarningMessage(ctx, "500/400 Error", "We\u00edre sorry. We seem to be having a technical issue. "+
					"We will work to resolve the issue as soon as possible. (400/500 Error)");
		}



	}

	/**
	 * Runs the count off the UI thread and delivers it to onGotNumberOfTopics on the UI thread; it
	 * holds the view directly, so the view stays reachable until the task ends.
	 */
	private static class TopicNumberDownloadTask extends AsyncTask<Void, Void, Integer>{

		TaskData<Board> taskData;
		private TopicsView listener;
		private int page;

		public TopicNumberDownloadTask(TaskData<Board> taskData, TopicsView listener, int page){
			this.taskData = taskData;
			this.listener = listener;
			this.page = page;
		}

		protected Integer doInBackground(Void... parms) {
			return ForumController.getNumberOfTopicsForBoard(taskData, page);

		}

		protected void onPostExecute(Integer num){
			listener.onGotNumberOfTopics(num);
		}
	}

	/**
	 * A positive count shows the more button; zero or a negative value hides it.
	 */
	private void onGotNumberOfTopics(int numTopics){
		if (numTopics > 0){
			more_btn.setVisibility(View.VISIBLE);
		}
		else {
			more_btn.setVisibility(View.GONE);
		}

	}




	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		try {
			// position counts the header row, so one is subtracted: tapping the first topic gives
			// position 1 and index 0. Taps on the header or footer give an index outside the topic
			// list, and the exception is caught below before the page switches.
			Topic topic = board.getTopics().get(position-1);
			// Starts the posts download, then slides forward to the posts page and records the
			// view.
			postsView.setTopic(topic);

			flipper.setInAnimation(ctx, R.anim.slidein);
			flipper.setOutAnimation(ctx, R.anim.slideout); 
			flipper.showNext();
			ctx.getGlobal().trackPageView("groups", PostsView.POSTS);

		} catch (Exception e){
			Log.e("Topics View", "Error showing posts list: " + e.getMessage() + " ");
		}


	}
	
	private void showMoreTopics(){
		// The page count is raised before downloading, unless the last request for that page did
		// not succeed, so the request and the later scroll use the new page.
		if (!morePending){
			board.incrementPageCount();
			morePending = true;
		}
		dialog = ProgressDialog.show(ctx,
				"", "Getting more posts ...", true, true);
		taskData = new TaskData<Board>(board);
		ForumController.startDownloadingMoreTopicsForBoard(taskData, this, TOPICS_TASK);
	}

	@Override
	public void onClick(View v) {
		
		if (v == more_btn){
			showMoreTopics();
		}
		
	}

	@Override
	public void refreshPage(int pageId) {
		// Id 1 (PostsView.POSTS_TASK) refreshes topics; every other id goes to PostsView, which
		// refreshes on 2 and ignores the rest.
		if (pageId == PostsView.POSTS_TASK){
			Log.i(TopicsView.TOPICS, "calling refresh in topics");
			refresh();
		}
		else {
			Log.i(PostsView.POSTS, "refreshing posts view");
			postsView.refreshPage(pageId);
		}
		
	}
	
	



}
