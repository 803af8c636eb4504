/*
 * Shows the user's unpublished forum drafts, both new topics and replies, as a page added to a
 * shared view flipper. loadUnpublishedPosts reads both kinds from the database into one list,
 * topics first, and records each list position in one of two lookup tables. Taps use those tables
 * to open the matching editing activity, and long taps delete a draft after confirmation. The list
 * and the tables are rebuilt together, and after a delete the tables are reindexed so positions
 * keep matching the list the adapter shows. An empty result shows a dialog that flips back to the
 * previous page.
 */
package com.qualalia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qualalia.R;
import com.qualalia.activities.MainMenu;
import com.qualalia.activities.UnpublishedNewPostActivity;
import com.qualalia.activities.UnpublishedReplyPostActivity;
import com.qualalia.controller.DbManager;
import com.qualalia.controller.MyViewFlipper;
import com.qualalia.controller.TabView;
import com.qualalia.controller.UnpublishedPost;
import com.qualalia.model.forum.NewTopic;
import com.qualalia.model.forum.ReplyPost;

import java.util.ArrayList;
import java.util.Hashtable;

public class UnpublishedPostsView implements TabView {

	/**
	 * Name under which this page is added to the flipper and later checked in onBackButton.
	 */
	private static final String UNPUBLISHED_POSTS = "unpublished_posts";
	
	MainMenu ctx;
	MyViewFlipper vf;
	DbManager db;
	ArrayList<UnpublishedPost> posts;
	ListView lv;
	UnpublishedPostsAdapter adapter;
	/**
	 * These tables map list positions to drafts of each kind, so a click can tell which editing
	 * activity to open.
	 */
	Hashtable<Integer, NewTopic> newTopicLookup = new Hashtable<Integer, NewTopic>();
	Hashtable<Integer, ReplyPost> replyPostLookup = new Hashtable<Integer, ReplyPost>();
	
	public UnpublishedPostsView(MainMenu c, MyViewFlipper v) {
		ctx = c;
		vf = v;
		db = ctx.getDb();
		posts = new ArrayList<UnpublishedPost>();
		
		LayoutInflater vg_inflater =
			(LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View up = vg_inflater.inflate(R.layout.unpublished_posts, null);
		
		Button back_btn = (Button) up.findViewById(R.id.unpublished_posts_back_btn);
		back_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				MyViewFlipper vf = UnpublishedPostsView.this.vf;
				// Clearing posts empties the list the adapter shares, so stale rows are gone the
				// next time the page is loaded.
				posts.clear();
				vf.setInAnimation(ctx,R.anim.back_slidein);
				vf.setOutAnimation(ctx,R.anim.back_slideout);
				vf.showPrevious();
			}
		});
		
		lv = (ListView)up.findViewById(R.id.unpublished_posts_posts_list);
		lv.setOnItemClickListener(getItemClickListener());
		lv.setOnItemLongClickListener(getItemLongClickListener());
		
		// The page joins the shared flipper under UNPUBLISHED_POSTS; it is not shown until
		// something moves the flipper to it.
		vf.addView(up, UNPUBLISHED_POSTS);
		
	}
	
	public void loadUnpublishedPosts() {
		posts.clear();
		newTopicLookup.clear();
		replyPostLookup.clear();
		db.open();
		NewTopic[] topics = db.getUnpublishedTopics();
		// This local array shadows the field, which is why the list is reached through this.posts
		// below.
		ReplyPost[] posts = db.getUnpublishedPosts();
		db.close();
		// count runs across both loops, so with 2 topics and 3 replies the topics take positions 0
		// and 1 and the replies take 2 to 4, matching their order in the list.
		int count = 0;
		int i;
		if (topics != null) {
			for (i = 0; i < topics.length; i++) {
				this.posts.add(topics[i]);
				newTopicLookup.put(count, topics[i]);
				count++;
			}
		}
		if (posts != null) {
			for (i = 0; i < posts.length; i++) {
				this.posts.add(posts[i]);
				replyPostLookup.put(count, posts[i]);
				count++;
			}
		}
		// With no drafts, a dialog is shown and OK flips back; no new adapter is set in that case.
		if (this.posts.size() == 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setMessage("No unpublished posts");
			builder.setNeutralButton("OK", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					vf.setInAnimation(ctx,R.anim.back_slidein);
					vf.setOutAnimation(ctx,R.anim.back_slideout);
					vf.showPrevious();
				}
			});
			builder.show();
		}
		else {
			// The adapter wraps the same ArrayList as the field, so later removals show after
			// notifyDataSetChanged.
			adapter = new UnpublishedPostsAdapter(ctx, this.posts);
			lv.setAdapter(adapter);
		}
	}
	
	private OnItemClickListener getItemClickListener() {
		return new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				if (newTopicLookup.containsKey(position)) {
					// Open the topic draft for editing
					Intent my_intent=new Intent(ctx, UnpublishedNewPostActivity.class);
					// Passes the user id and the draft object itself as extras for the editing
					// activity.
					my_intent.putExtra("userid", ctx.getGlobal().getUserId_2());
					my_intent.putExtra("new_topic", newTopicLookup.get(position));
					ctx.startActivity(my_intent);
				}
				else if (replyPostLookup.containsKey(position)) {
					// Open the reply draft for editing
					Intent my_intent=new Intent(ctx, UnpublishedReplyPostActivity.class);
					my_intent.putExtra("userid", ctx.getGlobal().getUserId_2());
					my_intent.putExtra("reply_post", replyPostLookup.get(position));
					ctx.startActivity(my_intent);
				}
			}
		};
	}
	
	private OnItemLongClickListener getItemLongClickListener() {
		return new OnItemLongClickListener() {
			public boolean onItemLongClick(
					AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage("Would you like to delete this draft?");
				builder.setNegativeButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id){
						if (newTopicLookup.containsKey(position)) {
							db.open();
							// Deletes the stored draft by its record id, then drops it from the
							// list by index.
							db.removeUnpublishedTopic(newTopicLookup.get(position).getRec_id());
							db.close();
							posts.remove(position);
							newTopicLookup.remove(position);
						}
						else if (replyPostLookup.containsKey(position)) {
							db.open();
							db.removeUnpublishedPost(replyPostLookup.get(position).getRec_id());
							db.close();
							posts.remove(position);
							replyPostLookup.remove(position);
						}
						// Removing an item shifts every later item down by one, so the tables are
						// rebuilt from the list: deleting position 1 of 5 moves the drafts at 2, 3
						// and 4 to 1, 2 and 3.
						reindexLookups();
						adapter.notifyDataSetChanged();
						dialog.cancel();
					}
				});

				// The NO choice sits on the positive button and YES on the negative one; NO only
				// closes the dialog.
				builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id){
						dialog.cancel();
					}
				});
				
				builder.show();
				// Returning true consumes the long press so a normal click is not also fired.
				return true;
			}
		};
	}
	
	private void reindexLookups() {
		newTopicLookup.clear();
		replyPostLookup.clear();
		for (int i = 0; i < posts.size(); i++) {
			UnpublishedPost p = posts.get(i);
			// The type of each remaining item decides its table, and the topic-before-reply order
			// of the list is kept.
			if (p instanceof NewTopic) newTopicLookup.put(i, (NewTopic) p);
			else if (p instanceof ReplyPost) replyPostLookup.put(i, (ReplyPost) p);
		}
	}

	@Override
	public View getView() {
		// Returns the flipper rather than this page, since the page is only one child of it.
		return vf;
	}

	@Override
	public boolean hasFocus() {
		// The view counts as focused when the tab tagged "groups" is current.
		return ctx.getTabHost().getCurrentTabTag().equals("groups");
	}

	@Override
	public void onBackButton() {
		// Acts only when this page is the flipper's current view; otherwise back does nothing
		// here.
		if(vf.isCurrentView(UNPUBLISHED_POSTS)) {
			posts.clear();
			vf.setInAnimation(ctx,R.anim.back_slidein);
			vf.setOutAnimation(ctx,R.anim.back_slideout);
			vf.showPrevious();
		}
	}

	@Override
	public void updateData() {
		loadUnpublishedPosts();
	}

	@Override
	public void updateDisplay() {
		// adapter stays null until a load finds at least one draft.
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	private class UnpublishedPostsAdapter extends ArrayAdapter<UnpublishedPost> {

		Context ctx;
		ArrayList<UnpublishedPost> posts;
		
		public UnpublishedPostsAdapter(Context c, ArrayList<UnpublishedPost> p) {
			super(c, R.layout.unpublished_post, p);
			posts = p;
			ctx = c;
		}
		
		/**
		 * A new row is inflated for each position and convertView is not reused; the title tells a
		 * topic from a reply, and the body shows the post's toString text.
		 */
		public View getView(int pos, View convertView, ViewGroup parent) {
			LayoutInflater vg_inflater =
				(LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View u_post = vg_inflater.inflate(R.layout.unpublished_post, null);
			UnpublishedPost post = posts.get(pos);
			
			TextView title = (TextView) u_post.findViewById(R.id.unpublished_title);
			if (title != null) {
				if (post.isNewTopic())
					title.setText("Topic: drafted [" + post.getDate() + "]");
				else
					title.setText("Reply: drafted [" + post.getDate() + "] to " + post.replyTo());
			}
			
			TextView text = (TextView) u_post.findViewById(R.id.unpublished_text);
			if (text != null)
				text.setText(post.toString());
				
			return u_post;
		}
	}
}
