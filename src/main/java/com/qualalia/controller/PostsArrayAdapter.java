/*
 * Builds one list row per forum post and renders the post's HTML, including inline images that
 * come from a local image database or are downloaded in the background. getView attaches a
 * PostsImageGetter tied to the row's position. When an image is not in the database and that
 * position is not already downloading or downloaded, the getter queues a download task.
 * pushImageGetterTask runs one download at a time and buffers the rest. onDownloadFinished marks
 * the position as downloaded, refreshes the list on success so getView runs again and now finds
 * the image in the database, and then starts the next buffered task. cancel stops any further task
 * from starting.
 */
package com.qualalia.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.qualalia.activities.MainMenu;
import com.qualalia.model.forum.Post;
import com.qualalia.view.PostsView;
import com.qualalia.view.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class PostsArrayAdapter extends ArrayAdapter<Post> implements
		DownloadListener {
	private ArrayList<Post> posts;
	private MainMenu ctx;
	private PostsView postsView;
	/**
	 * Display density used to scale image bounds, for example 1.5 turns a 100x80 image into
	 * 150x120.
	 */
	private float densityScalar;
	private static final int POSTS_IMAGES_TASK = 0;
	private DbManager imageDb;
	private ArrayList<BackgroundOperations.PostsImagesDownloadTask> taskBuffer;
	/**
	 * True while a download task is running; it ensures only one runs at a time.
	 */
	private boolean isDownloading = false;
	private boolean isCanceled = false;
	private ArrayList<Integer> imagesDownloading;
	private ArrayList<Integer> imagesDownloaded;

	public PostsArrayAdapter(MainMenu context, ArrayList<Post> values,
			PostsView view) {
		super(context, R.layout.post, values);
		posts = values;
		ctx = context;
		postsView = view;

		taskBuffer = new ArrayList<BackgroundOperations.PostsImagesDownloadTask>();
		imageDb = context.getDb();
		imagesDownloading = new ArrayList<Integer>();
		imagesDownloaded = new ArrayList<Integer>();

		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		densityScalar = metrics.density;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; convertView is not reused.
		View v = inflater.inflate(R.layout.post, null);
		final Post post = posts.get(position);
		final int fPosition = position;
		TextView tmp_tv;

		tmp_tv = (TextView) v.findViewById(R.id.post_content);
		if (tmp_tv != null) {
			// Below API 4 the HTML is rendered without an image getter, so no inline images are
			// shown or downloaded.
			if (Integer.parseInt(Build.VERSION.SDK) < 4) // API L3 branch
				tmp_tv.setText(Html.fromHtml(post.getText()),
						TextView.BufferType.SPANNABLE);
			else {
				PostsImageGetter postsImageGetter = new PostsImageGetter(
						fPosition);
				tmp_tv.setText(Html.fromHtml(post.getText(), postsImageGetter,
						null), TextView.BufferType.SPANNABLE);
			}

			tmp_tv.setMovementMethod(new MyLinkMovementMethod());
		} else
			Log.i("text", "was null");

		tmp_tv = (TextView) v.findViewById(R.id.post_from);
		if (tmp_tv != null)
			tmp_tv.setText(Html.fromHtml(post.getAuthorName()).toString());
		else
			Log.i("user", "was null");

		tmp_tv = (TextView) v.findViewById(R.id.post_date);
		if (tmp_tv != null) {
			tmp_tv.setText(post.getPublishedDate().getDisplayFormat(
					"yyyy-MM-dd HH:mm:ss"));
		}

		tmp_tv = (TextView) v.findViewById(R.id.post_post_id);
		if (tmp_tv != null) {
			tmp_tv.setText("Post #" + (fPosition + 1));
		} else
			Log.i("postId", "was null");

		tmp_tv = (TextView) v.findViewById(R.id.post_reply_btn);
		if (tmp_tv != null) {
			tmp_tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					postsView.onReplyButtonClicked(posts.get(fPosition),
							fPosition);
				}
			});
		} else
			Log.i("reply_btn", "was null");

		return v;
	}

	private class MyLinkMovementMethod extends LinkMovementMethod {

		public MyLinkMovementMethod() {
			LinkMovementMethod.getInstance();
		}

		/**
		 * Tapping a link that no installed activity can open throws ActivityNotFoundException;
		 * returning true consumes the touch instead of letting the exception escape.
		 */
		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer,
				MotionEvent event) {
			try {
				return super.onTouchEvent(widget, buffer, event);
			} catch (ActivityNotFoundException e) {
				return true;
			}
		}
	}

	/**
	 * Html.fromHtml calls getDrawable once for each img tag. Only the most recent source is
	 * cached, through a soft reference, so the garbage collector may clear it and force a reload
	 * from the database.
	 */
	private class PostsImageGetter implements Html.ImageGetter {
		int position;
		SoftReference<Drawable> softDrawable;
		String softSource;
		BitmapFactory.Options opts;

		public PostsImageGetter(int position) {
			this.position = position;
			opts = new BitmapFactory.Options();
			opts.inPurgeable = true;
			opts.inDither = true;
		}

		@SuppressWarnings("deprecation")
		public Drawable getDrawable(String source) {
			if (source == null)
				return null;

			Drawable drawable = null;

			if (softDrawable != null && source.equals(softSource)) {
				drawable = softDrawable.get();
				if (drawable != null)
					return drawable;
			}

			// Images already stored are decoded with purgeable, dithered options and sized by the
			// screen density.
			if (imageDb.isImageInDb(source)) {
				drawable = new BitmapDrawable(imageDb.restoreImage(source,
						opts));

				if (drawable == null)
					return null;

				// Scale by screen density
				drawable.setBounds(
						0,
						0,
						(int) (drawable.getIntrinsicWidth() * PostsArrayAdapter.this.densityScalar),
						(int) (drawable.getIntrinsicHeight() * PostsArrayAdapter.this.densityScalar));
				softDrawable = new SoftReference<Drawable>(drawable);
				softSource = source;

				drawable = softDrawable.get();

			} else if (isDownloading() || isDownloaded())
				return null;
			else {
				// The position is inserted at the front of imagesDownloading, and
				// onDownloadFinished takes index 0 from the same list.
				imagesDownloading.add(0, position);
				pushImageGetterTask(new BackgroundOperations.PostsImagesDownloadTask(source,
						imageDb, PostsArrayAdapter.this, POSTS_IMAGES_TASK));
				return null;
			}

			return drawable;
		}

		/**
		 * Linear scan of positions; the Integer entries are unboxed for the comparison with
		 * position.
		 */
		private boolean isDownloading() {
			ArrayList<Integer> positions_local = imagesDownloading;
			int position_local = position;
			int size = positions_local.size();
			for (int i = 0; i < size; i++)
				if (positions_local.get(i) == position_local)
					return true;

			return false;
		}

		private boolean isDownloaded() {
			ArrayList<Integer> positions_local = imagesDownloaded;
			int position_local = position;
			int size = positions_local.size();
			for (int i = 0; i < size; i++)
				if (positions_local.get(i) == position_local)
					return true;

			return false;
		}
	}

	private void pushImageGetterTask(BackgroundOperations.PostsImagesDownloadTask ids) {
		if (taskBuffer.isEmpty() && !isDownloading && !isCanceled) {
			ids.execute();
			isDownloading = true;
		} else
			taskBuffer.add(ids);
	}

	public void onDownloadFinished(boolean noErrors, int id) {
		isDownloading = false;

		// A failed download still moves its position into imagesDownloaded, so that row's getter
		// returns null afterwards instead of requesting the image again.
		imagesDownloaded.add(imagesDownloading.remove(0));

		if (noErrors)
			notifyDataSetChanged();

		// Once canceled, no buffered task is started, but a running one still reports back here.
		if (!taskBuffer.isEmpty() && !isCanceled) {
			taskBuffer.remove(0).execute();
			isDownloading = true;
		}
	}

	public void cancel() {
		isCanceled = true;
	}

	@Override
	public void finalize() {
		cancel();
	}
}
