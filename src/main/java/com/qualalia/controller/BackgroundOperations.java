package com.qualalia.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.qualalia.model.TaskData;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * A class for doing various AsyncTask operations.
 * 
 */
public class BackgroundOperations
{
	
	/**
	 * A Task for compressing images without blocking the main thread.
	 * 
	 */
	public static class CompressionTask extends AsyncTask<Void, Void, Boolean>
	{
		
		Bitmap image;  // the image that needs to get compressed
		ImageView photoImage;  // the image that needs to get loaded after the compression has finished
		
		/**
		 * Only constructor.  Also saves a reference to the image view
		 * so that the view can be filled with the compressed image
		 * once compression is complete.
		 * 
		 * @param image The image to compress
		 * @param photoImage The image view that the image to compress will be loaded into once compressed
		 */
		public CompressionTask(Bitmap image, ImageView photoImage)
		{
			this.image = image;
			this.photoImage = photoImage;
		}
		
		/**
		 * Compresses the image without blocking the main thread.
		 */
		@SuppressWarnings("deprecation")
		@Override
		protected Boolean doInBackground(Void... params)
		{
			
			// These options are used only for decoding the recompressed bytes. inDither is
			// deprecated, hence the suppressed warning.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = true;
			// using traditional compression
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Quality is 60 on the 0–100 scale. The JPEG bytes are decoded back into a Bitmap so
			// the preview shows the compressed result.
			boolean compressionSuccessful = image.compress(Bitmap.CompressFormat.JPEG, 60, os);
			
			if(compressionSuccessful)
			{
				byte[] byte_image = os.toByteArray();
				// The field is replaced on the background thread. AsyncTask runs onPostExecute on
				// the main thread only after this returns, so the new image is read there.
				image = BitmapFactory.decodeByteArray(byte_image, 0, byte_image.length, opts);
			}
			// When compression fails, the image is left unchanged and the view is not updated.
			return compressionSuccessful;
		}
		
		/**
		 * Finishes the compression task and loads the compressed image
		 * into the bound ImageView.
		 */
		@Override
		protected void onPostExecute(Boolean compressionSuccessful)
		{
			// Views are touched only while GlobalApplicationObjects.IS_APP_GONE is false.
			if(compressionSuccessful && GlobalApplicationObjects.IS_APP_GONE == false)
			{
				// now that the image has been compressed, show the image in the preview area, clearing up some memory
				photoImage.setImageBitmap(null);
				// The view's reference to the old bitmap is dropped before requesting a
				// collection, so the old bitmap can be reclaimed before the new one is attached.
				System.gc();
				photoImage.setImageBitmap(image);
			}
		}
		
	}
	
	/**
	 * A Task for logging a user in to the forum without blocking the
	 * main thread.
	 * 
	 */
	public static class LoginTask extends AsyncTask<Void, Void, Boolean>
	{
		
		private int id;  // unique identifier

		private String username;  // the username of the user trying to log in
		private String password;  // the password of the user trying to log in
		private DownloadListener listener;  // the listener that will be signaled once the background task is finished
		
		private TaskData<String> response;  // the data to get filled from the response from the server
		
		/**
		 * Only constructor.  Saves the user's credentials and a
		 * reference to the listener that needs to be signaled once
		 * this task is finished.
		 * 
		 * @param username The username of the user to log in
		 * @param password The password of the user to log in
		 * @param listener The listener that will be signaled once this task is finished
		 * @param response The data to get filled from the response from the server
		 * @param id Unique identifier of this task
		 */
		public LoginTask(String username, String password, DownloadListener listener, TaskData<String> response, int id)
		{
			this.username = username;
			this.password = password;
			this.listener = listener;
			this.response = response;
			this.id = id;
		}

		/**
		 * Connects to the server and logs the user in.
		 * 
		 * @return True value upon completion of the task and false, if there were errors.
		 */
		@Override
		protected Boolean doInBackground(Void... params)
		{
			// The login call fills the shared response object, which the caller keeps a reference
			// to.
			ForumController.login(username, password, response);
			Log.i("ExceptionCode", String.valueOf(response.getExceptionCode()));
			// An exception code of 0 is success. Any other value is reported as failure.
			if(response.getExceptionCode() == 0)
			{
				Log.i("login", "no errors");
				return true;
			}
			else
			{
				Log.i("login", "there were errors");
				return false;
			}
		}

		/**
		 * Signals the listener once the login attempt is finished.
		 */
		@Override
		protected void onPostExecute(Boolean noErrors)
		{
			if(GlobalApplicationObjects.IS_APP_GONE == false)
			{
				// The id is passed back so one listener can tell apart several tasks that report
				// to it.
				listener.onDownloadFinished(noErrors, id);
			}
		}

	}
	
	/**
	 * A Task for signing up for a newsletter without blocking the main
	 * thread.
	 * 
	 */
	public static class NewsletterSignupTask extends AsyncTask<Void, Void, Boolean>
	{
		
		private int id;  // unique identifier
		
		public static boolean IS_APP_GONE = false;  // indicates whether the application is closed out
		
		private String url;  // the URL to send the request to
		private DownloadListener listener;  // the listener that will be signaled once the background task is finished
		
		/**
		 * Only constructor.  Saves references to the url to send the
		 * request to and the listener that needs to be signaled once
		 * this activity is finished.
		 * 
		 * @param url The URL to send the request to
		 * @param listener The listener that will be signaled once this activity is finished
		 */
		public NewsletterSignupTask(String url, DownloadListener listener, int id)
		{
			this.url = url;
			this.listener = listener;
			this.id = id;
		}

		/**
		 * Signs up for the newsletter without blocking the main thread.
		 */
		@Override
		protected Boolean doInBackground(Void... params)
		{
			StringBuilder response = new StringBuilder();  // HTTP response
			BufferedReader reader = null;
			try
			{
				URL link = new URL(url);
				// grab all of the information sent from the server
				reader = new BufferedReader(new InputStreamReader(link.openStream()), 200);
				String curLine = reader.readLine();
				while(curLine != null)
				{
					response.append(curLine);
					curLine = reader.readLine();
				}
				reader.close();
			}
			catch(MalformedURLException e)
			{
				// Appending a space keeps the logged message a non-null string even when
				// getMessage() returns null.
				Log.e("MalformedURLException", e.getMessage() + " ");
				return false;
			}
			catch(IOException e)
			{
				Log.e("IOException", e.getMessage() + " ");
				return false;
			}
			finally
			{
				if(reader != null)
				{
					try { reader.close(); } catch(IOException e) { }
				}
			}
			return true;  // task successfully completed
		}
		
		/**
		 * Signals the listener upon completion of the task.
		 */
		@Override
		protected void onPostExecute(Boolean noErrors)
		{
			if(GlobalApplicationObjects.IS_APP_GONE == false)
			{
				listener.onDownloadFinished(noErrors, id);
			}
		}
		
	}
	
	/**
	 * A Task for posting a new topic to the forums without blocking
	 * the main thread.
	 * 
	 */
	public static class PostNewTopic extends AsyncTask<Void, Void, Boolean>
	{
		
		private int id;  // unique identifier
		
		private String title;  // the title of the new topic
		private String forum_name;  // the name of the forum touched
		private String content;  // the text message content of the new topic
		private String creator; // the username of the creator of the new topic
		private String category_id;  // the ID of the category that this topic goes in.
		private String folder_name; // the name of the category that this topic goes in
		private String tag_list;  // the list of tag names for topic metadata
		private DownloadListener listener;  // the listener that will be called once the post is posted
		
		private TaskData<String> response;  // data for getting response from server

		public PostNewTopic(String title, String forum_name, String content, String creator, String category_id, String folder_name, String tag_list, TaskData<String> response, DownloadListener listener, int id)
		{
			this.title = title;
			this.forum_name = forum_name;
			this.content = content;
			this.creator = creator;
			this.category_id = category_id;
			this.folder_name = folder_name;
			this.tag_list = tag_list;
			this.listener = listener;
			this.response = response;
			this.id = id;
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			ForumController.postNewTopic(title, forum_name, content, creator, category_id, folder_name, tag_list, response);
			// Success is judged only by whether response data was filled. The exception code is
			// not consulted.
			return response.getData() != null ? true : false;
		}
		
		@Override
		protected void onPostExecute(Boolean params)
		{
			if(GlobalApplicationObjects.IS_APP_GONE == false)
			{
				listener.onDownloadFinished(params, id);
			}
		}
		
	}
	
	/**
	 * A Task for posting a reply to a topic on the forums without
	 * blocking the main thread.
	 * 
	 */
	public static class PostReplyTask extends AsyncTask<Void, Void, Boolean>
	{
		
		private int id;  // unique identifier
		
		private String forum_name;  // name of the forum the reply should be posted to
		private String topic_id;  // the topic ID of the topic to reply to
		private String content;  // the text message content of the reply
		private String creator;  // the creator of the reply
		private String parent_id;  // the ID of the parent topic/post that this post is replying to
		private String replied_to;  // the creator of the topic/post that this post is replying to
		private DownloadListener listener;  // the listener that will be called once the post is posted
		
		private TaskData<String> response;  // data for getting response from server

		public PostReplyTask(String forum_name, String topic_id, String content, String creator, String parent_id, String replied_to, TaskData<String> response, DownloadListener listener, int id)
		{
			this.forum_name = forum_name;
			this.topic_id = topic_id;
			this.content = content;
			this.creator = creator;
			this.parent_id = parent_id;
			this.replied_to = replied_to;
			this.listener = listener;
			this.response = response;
			this.id = id;
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			ForumController.postReply(forum_name, topic_id, content, creator, parent_id, replied_to, response);
			// As with new topics, success means only that the response data is non-null.
			return response.getData() != null ? true : false;
		}
		
		@Override
		protected void onPostExecute(Boolean params)
		{
			if(GlobalApplicationObjects.IS_APP_GONE == false)
			{
				listener.onDownloadFinished(params, id);
			}
		}
		
	}
	
	/**
	 * A task for downloading images for topics/posts without blocking the
	 * main thread.  Additionally, the downloaded image is stored in the local
	 * database.
	 * 
	 */
	public static class PostsImagesDownloadTask extends AsyncTask<Void, Void, Boolean>
	{
		
		private int id;  // unique ID
		
		private String imageUrl;  // the url of the image
		private DownloadListener listener;  // the callback to respond to once the downloading task is finished
		private DbManager imageDb;  // the image database to save any downloaded images to
		
		/**
		 * Only constructor.  Saves references to the image url,
		 * the listener to be signaled upon completion of the
		 * downloading task, and the database manager to save images
		 * to.
		 * 
		 * @param imageUrl The image's url to look for
		 * @param imageDb A database to store downloaded images
		 * @param listener The listener that will be signaled upon completion of the task
		 */
		public PostsImagesDownloadTask(String imageUrl, DbManager imageDb, DownloadListener listener, int id)
		{
			this.imageUrl = imageUrl;
			this.listener = listener;
			this.imageDb = imageDb;
			this.id = id;
		}

		/**
		 * Downloads the images from the appropriate url if the image
		 * is missing from the database and stores them into the
		 * database once downloaded.
		 */
		@Override
		protected Boolean doInBackground(Void... params)
		{
			// A URL already stored in the database skips the network and counts as success.
			if(imageDb.isImageInDb(imageUrl))
			{
				// don't bother, the image has already been downloaded into the database
				return true;
			}
			else
			{
				// the image is not in the database, therefore download it
				InputStream is = null;
				try
				{
					URL url = new URL(imageUrl);
					URLConnection ucon = url.openConnection();
					is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					BitmapFactory.Options options = new BitmapFactory.Options();
					Bitmap image = BitmapFactory.decodeStream(bis, null, options);
					// decodeStream returns null for bytes that are not a decodable image.
					// Otherwise the task result is whatever saveImage returns.
					return image != null ? imageDb.saveImage(imageUrl, image) : false;
				}
				catch(MalformedURLException e)
				{
					Log.e("MalformedUrlException", e.getMessage() + " ");
					return false;
				}
				catch(IOException e)
				{
					Log.e("ImageManager", "Error: " + e);
					return false;
				}
				finally
				{
					if(is != null)
					{
						try { is.close(); } catch(IOException e) { }
					}
				}
			}
		}
		
		/**
		 * Calls once the downloading task is finished.
		 */
		@Override
		protected void onPostExecute(Boolean params)
		{
			if(GlobalApplicationObjects.IS_APP_GONE == false)
			{
				// The listener is reached only while the application is not gone. The id lets it
				// match this result to its request.
				listener.onDownloadFinished(params, id);
			}
		}
		
	}
	
}
