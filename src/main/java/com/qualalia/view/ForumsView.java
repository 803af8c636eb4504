/*
 * Drives the groups tab: a board list whose header offers the monthly forum and unpublished
 * drafts, nested in two flippers, the inner one leading to TopicsView and the outer one to
 * UnpublishedPostsView. Boards are downloaded into a Forum through ForumController with a TaskData
 * and this object as DownloadListener; onDownloadFinished reports network or server errors or
 * refreshes the list. Back presses unwind whichever page is showing, and the drafts row shows only
 * while the database holds unpublished posts.
 */
package com.qualalia.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qualalia.activities.MainMenu;
import com.qualalia.controller.AdditionalOperations;
import com.qualalia.controller.BoardArrayAdapter;
import com.qualalia.controller.DbManager;
import com.qualalia.controller.DownloadListener;
import com.qualalia.controller.ForumController;
import com.qualalia.controller.MyViewFlipper;
import com.qualalia.controller.RefreshPageListener;
import com.qualalia.controller.TabView;
import com.qualalia.model.TaskData;
import com.qualalia.model.forum.Board;
import com.qualalia.model.forum.Forum;

public class ForumsView implements TabView, DownloadListener, AdapterView.OnItemClickListener, MyViewFlipper.FlipperActions, RefreshPageListener
{
	/**
	 * Page ids for refreshPage: FORUMS_PAGE_ID is handled here, any other id is passed to
	 * topicsView.
	 */
	public static final int FORUMS_PAGE_ID = 0;
	public static final int TOPICS_PAGE_ID = 1;
	public static final int POSTS_PAGE_ID = 2;
	
	private MainMenu ctx;
	private Forum forum;

	private View v;
	private MyViewFlipper flipper;
	private MyViewFlipper main_flipper;

	private ListView boardList;
	private BoardArrayAdapter boardAdapter;
	private TextView monthlyForum;

	/**
	 * Replaced by each downloadBoards call and read back in onDownloadFinished for its exception
	 * code.
	 */
	private volatile TaskData<Forum> taskData;
	private static final int FORUMS_TASK = 0;

	private ProgressDialog dialog;

	private TopicsView topicsView;
	private UnpublishedPostsView draftsView;	

	public ForumsView(final MainMenu mainMenu)
	{
		this.ctx = mainMenu;
		this.flipper = new MyViewFlipper(ctx);
		this.main_flipper = new MyViewFlipper(ctx);
		this.forum = new Forum();

		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.v = inflater.inflate(R.layout.forums, null);

		Button monthlyForum_btn = (Button) v.findViewById(R.id.groups_montly_group);
		monthlyForum_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Does nothing until updateDisplay has picked a monthly forum through
				// ForumController.setMonthlyForum.
				if(forum.getMonthlyForum() != null)
				{
					topicsView.setBoard(forum.getMonthlyForum());
					flipper.setInAnimation(ctx, R.anim.slidein);
					flipper.setOutAnimation(ctx, R.anim.slideout);
					flipper.showNext();
				}
			}
		});
		monthlyForum = (TextView) v.findViewById(R.id.groups_your_monthly_groups);
		AdditionalOperations.setTextViewButtonClicker(monthlyForum, monthlyForum_btn);
		
		Button unpublished_posts_btn = (Button) v.findViewById(R.id.groups_unpublished_posts_btn);
		unpublished_posts_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				if(draftsView == null)
				{
					draftsView = new UnpublishedPostsView(ctx, main_flipper);
				}
						
				// Drafts are reloaded before the slide so the page has current content when it
				// appears.
				draftsView.updateData();
												
				main_flipper.setInAnimation(ctx, R.anim.slidein);
				main_flipper.setOutAnimation(ctx, R.anim.slideout);
				main_flipper.showNext();				
			}			
		});
		
		TextView unpublished_posts = (TextView) v.findViewById(R.id.groups_unpublished_posts_lbl);
		AdditionalOperations.setTextViewButtonClicker(unpublished_posts, unpublished_posts_btn);
	
		// The forums layout becomes the list's header row, which shifts every board's position by
		// one; onItemClick subtracts it.
		this.boardList = (ListView) inflater.inflate(R.layout.board_list, null);
		this.boardList.addHeaderView(v);

		// Set up our adapter
		boardAdapter = new BoardArrayAdapter(mainMenu, forum.getFilteredBoards());
		boardList.setAdapter(boardAdapter);
		boardList.setOnItemClickListener(this);
		boardList.setVerticalScrollBarEnabled(false);
		boardList.setHorizontalScrollBarEnabled(false);
		
		// Registering this as FlipperActions for the groups page lets actionFlippee recheck the
		// drafts row.
		this.flipper.addView(boardList, "groups", this);
		this.main_flipper.addView(flipper, "groups", this);

		// Built after the flippers because each view is handed the flipper it navigates.
		topicsView = new TopicsView(mainMenu, flipper);
		draftsView = new UnpublishedPostsView(mainMenu, main_flipper);

		// A user id saved in this activity's private preferences is restored into the global
		// state; with none saved it is left as is.
		String userId = ctx.getPreferences(Context.MODE_PRIVATE).getString("userId", null);
		if(userId != null)
		{
			ctx.getGlobal().setUserId(userId);
		}
		
		configureUnpublishedPostsVisibility();
	}

	@Override
	public View getView()
	{
		return main_flipper;
	}

	@Override
	public void updateDisplay()
	{
		// The monthly forum is chosen first so its title can be shown; the label keeps its text
		// when none is found.
		ForumController.setMonthlyForum(forum);

		if(forum.getMonthlyForum() != null)
		{
			monthlyForum.setText(forum.getMonthlyForum().getTitle());
		}

		boardAdapter.notifyDataSetChanged();
		topicsView.updateDisplay();
		draftsView.updateDisplay();
	}

	@Override
	public void updateData()
	{
		// The drafts page reloads only while it shows: with no drafts it says so and goes back.
		if(main_flipper.isCurrentView("unpublished_posts"))
			draftsView.updateData();
	}

	/**
	 * Starts at most one download at a time: it is skipped while the forum is downloading or
	 * already downloaded, and with no connection only a warning is shown. The progress dialog is
	 * cancelable.
	 */
	public void downloadBoards()
	{
		if( !AdditionalOperations.isConnected(ctx.getApplication()))
			AdditionalOperations.showWarningMessage(ctx, "Network Status", "This app requires a network connection. Please check your connection and try again.");
		else if(!forum.isDownloaded() && !forum.isDownloading())
		{
			dialog = ProgressDialog.show(ctx, "", "Refreshing group list...", true, true);

			taskData = new TaskData<Forum>(forum);

			Log.i("forums", "started download task");
			ForumController.startDownloadingBoardsForUrl(taskData, this, FORUMS_TASK);
		}
	}

	/**
	 * Connectivity and socket timeout are checked first, so they are reported as a network error
	 * even when noErrors is true; otherwise false noErrors gives the server error and true
	 * refreshes the views.
	 */
	@Override
	public void onDownloadFinished(boolean noErrors, int id)
	{
		Log.i("forums", "finished download task");
		
		dialog.dismiss();
		
		if(!AdditionalOperations.isConnected(ctx.getApplication()) || taskData.getExceptionCode() == TaskData.ExceptionCode.SOCKET_TIMEOUT_EXCEPTION)
			AdditionalOperations.showWarningMessage(ctx, "Network Error", "We\u00edre sorry. There is a connection error. Please try again later.  (Network Error)");
		else
		{	
			if(!noErrors)
				AdditionalOperations.showWarningMessage(ctx, "500/400 Error", "We\u00edre sorry. We seem to be having a technical issue. We will work to resolve the issue as soon as possible. (400/500 Error)");
			else
				updateDisplay();
		}		
	}

	//////MyViewFlipper.FlipperActions
	@Override
	public void actionFlipper() {}

	/**
	 * Rechecks whether the drafts row should show.
	 */
	@Override
	public void actionFlippee()
	{	
		configureUnpublishedPostsVisibility();		
	}
	
	//////AdapterView.OnItemClickListener

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id)
	{	
		// Any failure, including an index out of range, is logged and leaves the page unchanged.
		try
		{
			// first row is the header view
			Board board = forum.getFilteredBoards().get(position - 1);
			topicsView.setBoard(board);
			flipper.setInAnimation(ctx, R.anim.slidein);
			flipper.setOutAnimation(ctx, R.anim.slideout);
			flipper.showNext();	
			ctx.getGlobal().trackPageView("groups/topics");
		}
		catch(Exception e)
		{
			Log.e("Forums View", "Error showing topics list: " + e.getMessage() + " ");
		}
	}		
	
	//////TabView

	@Override
	public boolean hasFocus()
	{
		return ctx.getTabHost().getCurrentTabTag().equals("groups");
	}
	
	/**
	 * Chooses by the pages showing: both flippers on groups closes the activity, the outer one on
	 * groups means the topics page handles it, otherwise the drafts page does.
	 */
	@Override
	public void onBackButton()
	{
		if(flipper.isCurrentView("groups") && main_flipper.isCurrentView("groups"))
			ctx.finish();

		else if(main_flipper.isCurrentView("groups"))
			topicsView.onBackButton();

		else
			draftsView.onBackButton();
	}
	
	/**
	 * Opens the database only for this query; GONE hides the drafts row without reserving its
	 * space.
	 */
	private void configureUnpublishedPostsVisibility()
	{
		DbManager db = ctx.getDb();
		db.open();
		boolean hasUnpublishedPosts = db.hasUnpublishedPosts();
		db.close();
		
		if(hasUnpublishedPosts)
			v.findViewById(R.id.groups_unpublished_posts).setVisibility(View.VISIBLE);
		else
			v.findViewById(R.id.groups_unpublished_posts).setVisibility(View.GONE);
	}


	/////// RefreshPageListener
	
	@Override
	public void refreshPage(int pageId)
	{
		if(pageId == FORUMS_PAGE_ID)
			refresh();
		
		else
		{
			Log.i("topics", "refreshing topics");
			topicsView.refreshPage(pageId);
		}
	}
	
	private void refresh()
	{
		
	}
}
