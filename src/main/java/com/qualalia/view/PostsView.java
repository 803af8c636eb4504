/*
 * Shows one forum topic's posts as a page of a view flipper shared with the topics list, with a
 * back button and a footer button that loads the next page. setTopic opens a progress dialog and
 * starts a download with this object as listener. onDownloadFinished then rebuilds the adapter
 * from the topic's posts, scrolls to the newest page and starts a background count of the
 * following page, which decides whether the footer button is shown. clearData empties the list
 * whenever the user leaves the page or refreshes, and the morePending flag ties showMorePosts to
 * the outcome of its download.
 */
package com.qualalia.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qualalia.activities.MainMenu;
import com.qualalia.activities.ReplyPostActivity;
import com.qualalia.controller.AdditionalOperations;
import com.qualalia.controller.DownloadListener;
import com.qualalia.controller.ForumController;
import com.qualalia.controller.MyViewFlipper;
import com.qualalia.controller.PostsArrayAdapter;
import com.qualalia.controller.RefreshPageListener;
import com.qualalia.controller.TabView;
import com.qualalia.model.TaskData;
import com.qualalia.model.forum.Post;
import com.qualalia.model.forum.Topic;

import java.util.ArrayList;

public class PostsView  implements TabView, DownloadListener, RefreshPageListener, OnClickListener {

	/**
	 * Tag under which this page is added to the flipper; TopicsView also passes it to page-view
	 * tracking and logging.
	 */
	public final static String POSTS = "posts";
	/**
	 * Id passed with post downloads; note that TopicsView.refreshPage treats this value as a
	 * request to refresh topics, while this class refreshes on 2.
	 */
	public final static int POSTS_TASK = 1;
	private MainMenu ctx;
	private View v;

	private MyViewFlipper flipper;
	private Topic topic;
	private PostsArrayAdapter postsAdapter;
	private ProgressDialog dialog;
	private TextView title;
	/**
	 * Replaced before each download and each page count; onDownloadFinished reads its exception
	 * code, so that check reflects whichever request was started last.
	 */
	private volatile TaskData<Topic> taskData;
	/**
	 * True from the moment showMorePosts raises the page count until a download succeeds; while
	 * true, a retry reuses the raised page instead of skipping one.
	 */
	private boolean morePending;


	private ListView lv;
	private Button more_btn;
	private View footer;



	public PostsView (MainMenu ctx, MyViewFlipper flipper){
		this.ctx = ctx;
		this.flipper = flipper;
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		v = inflater.inflate(R.layout.posts, null);
		// The footer holds the more button, whose visibility is set by onGotNumberOfPosts after
		// each successful download.
		footer = inflater.inflate(R.layout.posts_footer, null);

		more_btn = (Button) footer.findViewById(R.id.posts_more_btn);
		more_btn.setOnClickListener(this);
		Button back_btn = (Button) v.findViewById(R.id.posts_back_btn);
		// Same steps as onBackButton: slide back to the previous flipper page, record the topics
		// page view and empty the list.
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				   
				flipper.setInAnimation(ctx, R.anim.back_slidein);
				flipper.setOutAnimation(ctx, R.anim.back_slideout); 
				flipper.showPrevious();
				ctx.getGlobal().trackPageView("groups", TopicsView.TOPICS);
				clearData();
			}
		} );

		title =  (TextView) v.findViewById(R.id.posts_title);

		lv = (ListView) v.findViewById(R.id.posts_posts_list);
		lv.setBackgroundColor(ctx.getResources().getColor(R.color.background));
		lv.setCacheColorHint(ctx.getResources().getColor(R.color.background));
		lv.setVerticalScrollBarEnabled(false);
		
		// Added here, before clearData or updateData sets any adapter; older ListView versions
		// reject footers added after setAdapter.
		lv.addFooterView(footer);

		flipper.addView(v, POSTS);



	}





	@Override
	public View getView() {

		// Returns the shared flipper, not this page's own view, so both tab views hand back the
		// same container.
		return flipper;
	}




	@Override
	public boolean hasFocus() {

		// True while the groups tab is current, whichever flipper page is showing.
		return ctx.getTabHost().getCurrentTabTag().equals("groups");
	}

	@Override
	public void onBackButton() {

		// Acts only when the posts page is showing; TopicsView calls this for any page other than
		// its own.
		if (flipper.isCurrentView(POSTS)){
			flipper.setInAnimation(ctx, R.anim.back_slidein);
			flipper.setOutAnimation(ctx, R.anim.back_slideout); 
			flipper.showPrevious();
			ctx.getGlobal().trackPageView("groups", TopicsView.TOPICS);
			clearData();
		}

	}

	/**
	 * Clears the list and downloads the current topic again; topic must already have been set by
	 * setTopic.
	 */
	private void refresh(){
		clearData();
		setTopic(topic);
	}

	/**
	 * Cancels the current adapter before dropping it, then shows an empty one so the list stays
	 * blank until the next download finishes.
	 */
	private void clearData(){
		if (postsAdapter != null){
			postsAdapter.cancel();
			postsAdapter = null;
		}
		PostsArrayAdapter adapter = new PostsArrayAdapter(ctx, new ArrayList<Post>(), this);	
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();


	}


	@Override
	public void updateData() {
		// Builds a fresh adapter over the topic's whole post list, including pages loaded earlier,
		// with this view as its callback target.
		postsAdapter = new PostsArrayAdapter(ctx, topic.getPosts(),this);
		lv.setAdapter(postsAdapter);


	}

	@Override
	public void updateDisplay() {
		if (postsAdapter != null){
			postsAdapter.notifyDataSetChanged();
		}
		title.setText(topic.getTitle());

	}

	/**
	 * Runs when a download started by setTopic or showMorePosts ends; the dialog it dismisses is
	 * the one those methods opened.
	 */
	@Override
	public void onDownloadFinished(boolean noErrors, int id) {
		dialog.dismiss();
		// Network failure is checked first and returns early, leaving morePending set so the next
		// tap on the more button asks for the same page again.
		if (!AdditionalOperations.isConnected(ctx.getApplication()) || taskData.getExceptionCode() == 1){
			
			AdditionalOperations.showWarningMessage(ctx, "Network Error", "We\u00edre sorry. There is a connection error. Please try again later. "+
			" (Network Error)");
			return;
		}
		if (noErrors){
			morePending = false;
			updateData();
			updateDisplay();
			// Scrolls only when more than one page of 20 is loaded: with pageCount 3 the selection
			// is (3-1)*20 = 40, the first post of the newest page.
			if (topic.getPosts().size() > 20){
			lv.requestFocusFromTouch();
			lv.setSelection((topic.getPageCount()-1) * 20);
			}
			// Asks for the count on the page after the last loaded one; a positive result shows
			// the more button, zero or less hides it.
			taskData = new TaskData<Topic>(topic);
			new PostNumberDownloadTask(taskData, this, topic.getPageCount() + 1).execute();
		}
		else {
			AdditionalOperations.showWarningMessage(ctx, "500/400 Error", "We\u00edre sorry. We seem to be having a technical issue. "+
			"We will work to resolve the issue as soon as possible. (400/500 Error)");
		}


	}
	
	

	/**
	 * Counts posts on the given page off the UI thread and reports the number back through
	 * onGotNumberOfPosts on the UI thread.
	 */
	private static class PostNumberDownloadTask extends AsyncTask<Void, Void, Integer>{

		TaskData<Topic> taskData;
		private PostsView listener;
		private int page;

		public PostNumberDownloadTask(TaskData<Topic> taskData, PostsView listener, int page){
			this.taskData = taskData;
			this.listener = listener;
			this.page = page;

		}

		protected Integer doInBackground(Void... parms) {
			  return ForumController.getNumberOfPostsForTopic(taskData, page);

		}

		protected void onPostExecute(Integer num){
			listener.onGotNumberOfPosts(num);
		}
	}
	
	private void onGotNumberOfPosts(int num){
		if (num > 0){
			more_btn.setVisibility(View.VISIBLE);
		}
		else {
			more_btn.setVisibility(View.GONE);
		}
		
	}


	/**
	 * Called by TopicsView.onItemClick: resets the pending flag, opens a cancelable progress
	 * dialog and starts the download whose result arrives in onDownloadFinished under POSTS_TASK.
	 */
	public void setTopic (Topic topic){
		this.topic = topic;
		morePending = false;
		dialog = ProgressDialog.show(ctx,
				"", "Refreshing posts list...", true, true);
		taskData = new TaskData<Topic>(this.topic);
		ForumController.startDownloadingPostsForTopic(taskData, this, POSTS_TASK);
	}


	/**
	 * Opens the reply screen for the given post with the current user id, which may be null when
	 * logged out; request code 5 identifies the result to the activity.
	 */
	public void onReplyButtonClicked(Post post, int position){
		Intent reply_intent = new Intent(ctx, ReplyPostActivity.class);
		reply_intent.putExtra("reply_post", post);
		reply_intent.putExtra(TopicsView.USERID, ctx.getGlobal().getUserId_2());
		ctx.startActivityForResult(reply_intent, 5);

	}


	@Override
	public void refreshPage(int pageId) {
		// Only id 2 refreshes posts; TopicsView forwards every id other than POSTS_TASK here.
		if (pageId == 2){
			Log.i(TopicsView.TOPICS, "calling refresh in posts");
			refresh();
		}

	}
	
	private void showMorePosts(){
		// The page count is raised before the download starts, unless the last request for that
		// page did not succeed. The download and the scroll in onDownloadFinished both see the
		// new page number.
		if (!morePending){
			topic.incrementPageCount();
			morePending = true;
		}
		dialog = ProgressDialog.show(ctx,
				"", "Getting more posts ...", true, true);
		taskData = new TaskData<Topic>(topic);
		ForumController.startDownloadingMorePostsForTopic(taskData, this, POSTS_TASK);
	}
	
	@Override
	public void onClick(View v) {
		
		// Only the footer button is registered with this listener.
		if (v == more_btn){
			showMorePosts();
		}
		
	}

}
