/*
 * Stores the app's local data in one SQLite database: a date for each named type with a selected
 * flag, a user image URI for each pregnancy week, forum topics and reply posts not yet published,
 * and a cache of downloaded images saved as JPEG blobs keyed by URL. Baby-size text for each week
 * comes from two in-memory arrays, not from the database. Callers must call open() before the
 * date, URI and unpublished methods, and close() when done. The synchronized image-cache methods
 * and print() open and close the database themselves. The nested DatabaseHelper creates the schema
 * and handles version upgrades.
 */
package com.qualalia.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.qualalia.model.forum.NewTopic;
import com.qualalia.model.forum.ReplyPost;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class DbManager {
	/**
	 * English-unit baby size for each week, with 42 entries. Index i holds week i+1, and this
	 * array runs parallel to fruit_entries_metric so both give the same week at the same index.
	 */
	private static final String[] fruit_entries_eng = { "Smaller than a seed",
			"Smaller than a seed", "Smaller than a seed","Poppyseed","Orange seed","Sweet pea", 
			"Blueberry (.25 in long)", "Raspberry (.5 in long)", "Green olive (1 in long)","Prune (1.5 in long)",
			"Lime (2 in, .3 lbs)", "Large plum (2.5 in, .5 oz)","Peach (3 in long)", "Lemon (3 in, 1.5 oz)", 
			"Navel orange (4.5 in, 2 to 3 oz)","Avocado (4 to 5 in, 3 to 5 oz)", "Turnip (5 in, 5 oz)", "Sweet potato (5.5 in, 5 oz)",
			"Mango (6 in, .5 lbs)", "Mango (6.5 in, 10 oz)","Banana (7 in, 11 oz)", "Spaghetti squash (8 in, 1 lbs)",
			"Papaya (8 in, 1.2 lbs)", "Ear of corn (8.5 in, 1.5 lbs)","Eggplant (9 in, 1.7 lbs)", 
			"Eggplant (9.2 in, 2 lbs)","Cucumber (15 in, 2.2 lbs)", "Head of cauliflower (16 in, 2.5 lbs)", "Small cabbage (17 in, 2.9 lbs)",
			"Butternut squash (17 in, 3.1 lbs)","Head of lettuce (18 in, 3.2 lbs)", "Head of lettuce (19 in, 3.9 lbs)",
			"Honeydew (19 in, 4.5 lbs)", "Pineapple (19 to 22 in, 4.9 lbs)","Large cantaloupe (19 to 22 in, 5.5 lbs)", 
			"Large cantaloupe (19 to 22 in, 6 lbs)","Watermelon (19 to 22 in, 6.5 lbs)", "Watermelon (19 to 22 in, 6.5 lbs)",
			"Watermelon (19 to 22 in, 7 lbs)","Watermelon (19 to 22 in, 6 to 9 lbs)", "Pumpkin (19 to 22 in, 6 to 9 lbs)","Pumpkin (19 to 22 in, 6 to 9 lbs)"};

	/**
	 * Metric counterpart of fruit_entries_eng. It must keep the same length and order, because
	 * getBabySize indexes both arrays with the same value.
	 */
	private static final String[] fruit_entries_metric = { "Smaller than a seed",
		"Smaller than a seed","Smaller than a seed","Poppyseed","Orange seed ",
		"Sweet pea", "Blueberry  (.635 cm long)", "Raspberry  (1.27 cm long)","Green olive  (2.54 cm long)", "Prune  (3.81 cm long)", 
		"Lime  (5.08 cm, 8.5 g)", "Large plum  (6.35 cm, 14.2 g)","Peach  (7.62 cm long)", "Lemon  (7.62 cm, 42.5 g)", 
		"Navel orange  (11.43 cm, 56 to 85 g)","Avocado  (10 to 12 cm, 56 to 85 g)", "Turnip  (12.7 cm, .14 kg)", "Sweet potato  (13.97 cm, .14 kg)","Mango  (15.24 cm, .23 kg)",
		"Mango  (16.51 cm, .28 kg)","Banana  (17.78 cm, .31 kg)", "Spaghetti squash  (20.32 cm, .45 kg)","Papaya  (20.32 cm, .54 kg)", "Ear of corn  (21.59 cm, .68 kg)",
		"Eggplant  (22.86 cm, .77 kg)", "Eggplant  (23.37 cm, .91 kg)","Cucumber  (38.1 cm, 1 kg)", "Head of cauliflower  (40.6 cm, 1.13 kg)",
		"Small cabbage  (43.18 cm, 1.3 kg)","Butternut squash  (43.18 cm, 1.4 kg)", "Head of lettuce  (45.72 cm, 1.45 kg)", "Head of lettuce  (48 cm, 1.77 kg)",
		"Honeydew  (48 cm, 2.04 kg)", "Pineapple  (48 to 56 cm, 2.22 kg )","Large cantaloupe  ((48 to 56 cm, 2.5 kg)", "Large cantaloupe  ((48 to 56 cm, 2.72 kg)",
		"Watermelon  (48 to 56 cm, 2.95 kg)", "Watermelon  (48 to 56 cm, 2.95 kg)","Watermelon  (48 to 56 cm, 3.18 kg)", "Watermelon  (48 to 56 cm, 2.7 to 4 kg)",
		"Pumpkin  (48 to 56 cm, 2.7 to 4 kg)","Pumpkin  (48 to 56 cm, 2.7 to 4 kg)"};
	
	private static final String DB_NAME = "what_to_expect";
	/**
	 * Raising this number makes DatabaseHelper.onUpgrade run on existing installs, which drops and
	 * recreates every table.
	 */
	private static final int DB_VERSION = 4;
	
	// FRUIT TABLE
	private static final String CREATE_BABY_FRUIT = "CREATE TABLE IF NOT EXISTS fruit(week integer primary key, fruit_eng varchar(255), FRUIT_METRIC varchar(255))";
	private static final String BABY_FRUIT = "fruit";
	private static final String FRUIT_ENG = "fruit_eng";
	private static final String FRUIT_METRIC = "FRUIT_METRIC";
	
	// UNPUBLISHED TOPICS AND POST TABLES
	private static final String UNPUBLISHED_TOPICS = "unpublished_topics";
	private static final String UNPUBLISHED_POSTS = "unpublished_posts";
	private static final String FOLDER_NAMES = "foldernames";
	private static final String FOLDER_DISPLAY_NAMES = "folderdisplaynames";
	private static final String SELECTED_FOLDER = "selected_folder";
	private static final String FORUM_NAME = "forum_name";
	private static final String DATE = "date";
	private static final String TEXT = "text";
	private static final String TITLE = "title";
	private static final String REPLIED_TO = "replied_to";
	private static final String PARENT_ID = "parent_id";
	private static final String PARENT_NAME = "parent_name";
	private static final String MESSAGE_ID = "topic_id";
	private static final String TOPIC_URL_ID = "topic_url_id";
	
	// IMAGE TABLE
	
	private static final String POSTS_IMAGE_TABLE = "image_table";
	private static final String IMAGE_URL = "image_url";
	private static final String IMAGE = "image";
	
	/**
	 * image_url is unique, so saving a second image under a URL already cached makes the insert
	 * fail and saveImage return false.
	 */
	private static final String CREATE_POSTS_IMAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + POSTS_IMAGE_TABLE
			+ " (rec_id integer primary key autoincrement, " + IMAGE_URL
			+ " varchar(255) Unique, " + IMAGE + " blob)";

	/**
	 * type is unique, so insertDate can treat it as the key for insert-or-update; is_selected
	 * holds 1 or 0.
	 */
	private static final String CREATE_TABLE_DATES = "CREATE TABLE IF NOT EXISTS dates(rec_id integer primary key autoincrement, type varchar(255) unique, date varchar(255), is_selected integer)";
	/**
	 * foldernames and folderdisplaynames hold arrays that insertUnpublishedTopic joins with a
	 * comma after each element and getUnpublishedTopics splits back apart.
	 */
	private static final String CREATE_UNPUBLISHED_TOPICS = "CREATE TABLE IF NOT EXISTS unpublished_topics(rec_id integer primary key autoincrement, date varchar(255), title varchar(255), text text, foldernames varchar(255), folderdisplaynames varchar(255), selected_folder varchar(255), forum_name varchar(255))";
	private static final String CREATE_UNPUBLISHED_POSTS = "CREATE TABLE IF NOT EXISTS unpublished_posts(rec_id integer primary key autoincrement, date varchar(255), text text, replied_to varchar(255), parent_id varchar(255), parent_name varchar(255), forum_name varchar(255), topic_id varchar(255), topic_url_id varchar(255))";
	private static final String TABLE_DATES = "dates";
	private static final String TYPE = "type";
	private static final String IS_SELECTED = "is_selected";

	// IMAGE_URI
	private static final String CREATE_IMAGE_URI = "CREATE TABLE IF NOT EXISTS image_uri(week integer primary key, uri varchar(255))";
	private static final String IMAGE_URI = "image_uri";
	private static final String WEEK = "week";
	private static final String URI = "uri";
	
	/**
	 * Both are set by open(). Each open() builds a new helper, and close() closes the current one.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private Context mCtx;
	
	/**
	 * Only keeps the context; no database is opened until open() is called.
	 */
	public DbManager(Context ctx) {
		this.mCtx = ctx;
	}
	/**
	 * Returns this so construction and opening can be chained. getWritableDatabase runs onCreate
	 * or onUpgrade when the file is new or has an older version.
	 */
	public DbManager open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}
	
	/**
	 * Inserts a row for a new type or updates the existing one. On update, a null date leaves the
	 * stored date as it was, while is_selected is always rewritten. On insert, the date is stored
	 * as given. Marking one type selected does not clear the flag on other rows.
	 */
	public void insertDate(String type, String date, boolean is_selected) {
		// If the db currently doesn't have an entry of this type
		String sql = "type=?";
		Cursor rs = mDb.query(TABLE_DATES, new String[] { TYPE }, sql, new String[] { type }, null, null, null);
		
		if (!rs.moveToFirst()) {
			// Create a new entry
			ContentValues cv = new ContentValues();
			cv.put(TYPE, type);
			cv.put(DATE, date);
			if(is_selected)
				cv.put(IS_SELECTED, 1);
			else
				cv.put(IS_SELECTED, 0);
			mDb.insert(TABLE_DATES, null, cv);
		} else {
			// Update
			ContentValues cv = new ContentValues();
			if(date != null)
				cv.put(DATE, date);
			if(is_selected)
				cv.put(IS_SELECTED, 1);
			else
				cv.put(IS_SELECTED, 0);
			mDb.update(TABLE_DATES, cv, sql, new String[] { type });
		}
		rs.close();
	}
	
	/**
	 * Returns the type of the first row the query yields with is_selected = 1, or null if no row
	 * is selected.
	 */
	public String getSelected(){

		String sql = "is_selected=?";
		Cursor rs = mDb.query(TABLE_DATES, new String[] { TYPE }, sql, new String[] {String.valueOf(1)}, null, null, null);
		
		String type = null;
		if(rs.moveToFirst())
		{
			type = rs.getString(rs.getColumnIndex(TYPE));
			rs.close();
		}
		else
			rs.close();
		return type;
	}
	
	/**
	 * 
	 * @param type: the type of date
	 * @return the date for the given type from the db, null if no date in db matched type
	 */
	public String getDate(String type) {
		// Reopens through the existing helper if the database was closed, so open() must have been
		// called at least once.
		if (!mDb.isOpen())
			mDb = mDbHelper.getWritableDatabase();
		String sql = "type=?";
		Cursor rs = mDb.query(TABLE_DATES, new String[] { TYPE, DATE }, sql,
				new String[] { type }, null, null, null);
		String date = null;
		if (rs.moveToFirst()) {
			// Index 1 is DATE because the projection lists TYPE first and DATE second.
			date = rs.getString(1);
			rs.close();
		} else
			rs.close();
		return date;
	}
	
	/**
	 * 
	 * @param week: week of pregnancy, clamped to 1..42
	 * @param units: 0 for English units, anything else for metric
	 * @return the baby size description for the given week
	 */
	public String getBabySize(int week, int units) {
		if (week > 42)
			week = 42;
		if (week < 1)
			week = 1;
		// The clamped week maps to index week-1. For example, week 10 reads index 9, "Prune (1.5
		// in long)"; week 0 is raised to 1 and week 50 is lowered to 42.
		return (units == 0) ? fruit_entries_eng[week - 1]
				: fruit_entries_metric[week - 1];
	}
	/**
	 * Feeds each stored date into the matching MyDate in the map. With no projection the columns
	 * come in table order, so index 1 is type and index 2 is date. Rows whose date is null are
	 * skipped, and every stored type that has a date must be a key in the map.
	 */
	public void loadDates(HashMap<CharSequence, MyDate> dates) {
		Cursor rs = mDb.query(TABLE_DATES, null, null, null, null, null, null);
		rs.moveToFirst();
		while (!rs.isAfterLast()) {
			if (rs.getString(2) != null) {
				dates.get(rs.getString(1)).parseDueDateFromDb(rs.getString(2));
			}
			rs.moveToNext();
		}
		rs.close();
	}
	
	/**
	 * Walks every row of the dates table without reading any column.
	 */
	public void printDatesTable() {
		Cursor rs = mDb.query(TABLE_DATES, null, null, null, null, null, null);
		rs.moveToFirst();
		while (!rs.isAfterLast()) {
			rs.moveToNext();
		}
		rs.close();
	}

	// //////////////////// IMAGE_URI METHODS
	public void printImageTable() {
		Cursor rs = mDb.query(IMAGE_URI, null, null, null, null, null, null);
		rs.moveToFirst();
		while (!rs.isAfterLast()) {
			rs.moveToNext();
		}
		rs.close();
	}

	/**
	 * Maps null to an empty string and returns any other text unchanged.
	 */
	private String isNull(String text) {
		return (text == null) ? "" : text;
	}

	/**
	 * Returns the URI stored for the week, parsed back into a Uri, or null if the week has none.
	 */
	public Uri getImageUri(int week) {
		String sql = WEEK + "=?";
		Cursor rs = mDb.query(IMAGE_URI, new String[] { URI }, sql,
				new String[] { String.valueOf(week) }, null, null, null);
		if (rs.moveToFirst()) {
			String sUri = rs.getString(0);
			rs.close();
			return Uri.parse(sUri);
		} else
			rs.close();
		return null;
	}

	public void removeImage(int week) {
		mDb.delete(IMAGE_URI, WEEK + "=?", new String[] { String.valueOf(week) });
	}

	/**
	 * Replaces any URI already stored for the week, because week is the primary key and a plain
	 * insert would fail on a duplicate. imageUri must be non-null, since its toString value is
	 * what gets stored.
	 */
	public void addImage(int week, Uri imageUri) {
		removeImage(week);
		ContentValues cv = new ContentValues();
		cv.put(WEEK, week);
		cv.put(URI, imageUri.toString());
		mDb.insert(IMAGE_URI, null, cv);
	}

	/**
	 * True when a URI row exists for the week; the value itself is not read.
	 */
	public boolean imageExists(int week) {
		String sql = WEEK + "=?";
		Cursor rs = mDb.query(IMAGE_URI, new String[] { URI }, sql,
				new String[] { String.valueOf(week) }, null, null, null);
		if (rs.moveToFirst()) {
			rs.close();
			return true;
		} else
			rs.close();
		return false;
	}

	// ////////////////////////////UNPUBLISHED TOPICS AND POSTS METHODS
	
	public void insertUnpublishedTopic(String date, String title, String text,
			String[] foldernames, String[] folderDisplayNames, String selected_folder, String forum_name) {
		ContentValues cv = new ContentValues();
		cv.put(DATE, date);
		cv.put(TITLE, title);
		cv.put(TEXT, text);
		// Each array is joined with a comma after every element, so {"a","b"} becomes "a,b," and
		// an empty array becomes "". Neither array may be null.
		String foldernames_cat = "";
		for(int i = 0; i < foldernames.length; i++){
			foldernames_cat += foldernames[i] + ",";
		}
		String folderDisplayNames_cat = "";
		for(int i = 0; i < folderDisplayNames.length; i++){
			folderDisplayNames_cat += folderDisplayNames[i] + ",";
		}
		cv.put(FOLDER_NAMES, foldernames_cat);
		cv.put(FOLDER_DISPLAY_NAMES, folderDisplayNames_cat);
		cv.put(SELECTED_FOLDER, selected_folder);
		cv.put(FORUM_NAME, forum_name);
		mDb.insert(UNPUBLISHED_TOPICS, null, cv);
	}
	
	/**
	 * Queues a reply for later publishing. Each argument goes into its own column as given, nulls
	 * included, and rec_id comes from autoincrement.
	 */
	public void insertUnpublishedPost(String date, String text, String parent_name, String parent_id, String replied_to, String forum_name, String message_id, String topicUrlId) {

		ContentValues cv = new ContentValues();
		cv.put(DATE, date);
		cv.put(TEXT, text);
		cv.put(REPLIED_TO, replied_to);
		cv.put(PARENT_ID, parent_id);
		cv.put(PARENT_NAME, parent_name);
		cv.put(FORUM_NAME, forum_name);
		cv.put(MESSAGE_ID, message_id);
		cv.put(TOPIC_URL_ID, topicUrlId);
		mDb.insert(UNPUBLISHED_POSTS, null, cv);
	}
	
	/**
	 * rec_id is the value getUnpublishedPosts reads from column 0, passed back as a string.
	 */
	public void removeUnpublishedPost(String rec_id) {
		mDb.delete(UNPUBLISHED_POSTS, "rec_id=?",
				new String[] { rec_id });
	}
	
	public void removeUnpublishedTopic(String rec_id) {
		mDb.delete(UNPUBLISHED_TOPICS, "rec_id=?",
				new String[] { rec_id });
	}

	/**
	 * Builds one ReplyPost per queued row. rec_id comes from column 0, the autoincrement key, and
	 * the other fields are looked up by column name. Returns null, not an empty array, when the
	 * table is empty.
	 */
	public ReplyPost[] getUnpublishedPosts() {
		Cursor rs = mDb.query(UNPUBLISHED_POSTS, null, null, null, null, null, null);
		if (rs.moveToFirst()) {
			ArrayList<ReplyPost> posts = new ArrayList<ReplyPost>();
			while (!rs.isAfterLast()) {
				ReplyPost post = new ReplyPost();
				post.setRec_id(rs.getString(0));
				post.setDate(rs.getString(rs.getColumnIndex(DATE)));
				post.setText(rs.getString(rs.getColumnIndex(TEXT)));
				post.setParentId(rs.getString(rs.getColumnIndex(PARENT_ID)));
				post.setParentName(rs.getString(rs.getColumnIndex(PARENT_NAME)));
				post.setMessageId(rs.getString(rs.getColumnIndex(MESSAGE_ID)));
				post.setTopicUrlId(rs.getString(rs
						.getColumnIndex(TOPIC_URL_ID)));
				post.setForumName(rs.getString(rs.getColumnIndex(FORUM_NAME)));
				post.setReplied_to(rs.getString(rs.getColumnIndex(REPLIED_TO)));
				posts.add(post);
				rs.moveToNext();
			}
			rs.close();
			ReplyPost[] replyPosts = new ReplyPost[posts.size()];

			return posts.toArray(replyPosts);
		} else {
			rs.close();
			return null;
		}
	}

	/**
	 * Works the same way as getUnpublishedPosts: one NewTopic per row, or null when no topics are
	 * queued.
	 */
	public NewTopic[] getUnpublishedTopics() {
		Cursor rs = mDb.query(UNPUBLISHED_TOPICS, null, null, null, null, null, null);
		if(rs.moveToFirst()){
			ArrayList<NewTopic> topics = new ArrayList<NewTopic>();
			while (!rs.isAfterLast()) {
				NewTopic topic = new NewTopic();
				topic.setRec_id(rs.getString(0));
				topic.setDate(rs.getString(rs.getColumnIndex(DATE)));
				topic.setTitle(rs.getString(rs.getColumnIndex(TITLE)));
				// split drops trailing empty strings, so "a,b," gives {"a","b"}, while a stored ""
				// gives a one-element array holding "".
				String[] foldernames = rs.getString(rs.getColumnIndex(FOLDER_NAMES)).split(",");
				topic.setFoldernames(foldernames);
				String[] folderDisplayNames = rs.getString(rs.getColumnIndex(FOLDER_DISPLAY_NAMES)).split(",");
				topic.setFolderDisplayNames(folderDisplayNames);
				topic.setSelected_folder(rs.getString(rs.getColumnIndex(SELECTED_FOLDER)));
				topic.setForumName(rs.getString(rs.getColumnIndex(FORUM_NAME)));
				topic.setText(rs.getString(rs.getColumnIndex(TEXT)));
				topics.add(topic);
				rs.moveToNext();
			}
			rs.close();
			NewTopic topc[] = new NewTopic[topics.size()];
			return topics.toArray(topc);
		}
		else{
			rs.close();
			return null;
		}
	}
	
	/**
	 * True if either queue has a row. Posts are checked first, topics only when no posts exist,
	 * and each cursor is closed before returning.
	 */
	public boolean hasUnpublishedPosts() {
		Cursor rs = mDb.query(UNPUBLISHED_POSTS, null, null, null, null, null,
				null);
		if (!rs.moveToFirst()) {
			rs.close();
			rs = mDb.query(UNPUBLISHED_TOPICS, null, null, null, null, null,
					null);
			if (!rs.moveToFirst()) {
				rs.close();
				return false;
			} else {
				rs.close();
				return true;
			}
		} else {
			rs.close();
			return true;
		}
	}
	
	/**
	 * Creates the schema on the first open and rebuilds it on a version upgrade.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creates dates, image_uri, the two unpublished tables and image_table. Each statement
			// uses IF NOT EXISTS, so tables that already exist are left as they are.
			db.execSQL(CREATE_TABLE_DATES);
			db.execSQL(CREATE_IMAGE_URI);
			db.execSQL(CREATE_UNPUBLISHED_TOPICS);
			db.execSQL(CREATE_UNPUBLISHED_POSTS);
			db.execSQL(CREATE_POSTS_IMAGE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops all six tables, fruit included, and recreates them through
			// onCreate. All stored dates, URIs, queued posts and cached images are lost.
			Log.w("Shopping Cart", "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");

			db.execSQL("DROP TABLE IF EXISTS dates");
			db.execSQL("DROP TABLE IF EXISTS fruit");
			db.execSQL("DROP TABLE IF EXISTS image_uri");
			db.execSQL("DROP TABLE IF EXISTS unpublished_posts");

			db.execSQL("DROP TABLE IF EXISTS unpublished_topics");
			db.execSQL("DROP TABLE IF EXISTS image_table");

			onCreate(db);
		}

		/**
		 * Inserts one row per array index, with week set to the 0-based index and both unit
		 * strings placed in quotes by string concatenation.
		 */
		private void enterFruitEntries(SQLiteDatabase db) {
			for (int i = 0; i < fruit_entries_eng.length; i++) {
				// build an insert statement
				String insert = "INSERT INTO fruit (week, fruit_eng, FRUIT_METRIC) VALUES (" + i
						+ ", '" + fruit_entries_eng[i] + "'" + ", '"
						+ fruit_entries_metric[i] + "')";
				db.execSQL(insert);
			}
		}
	}
	
	/**
	 * The synchronized cache methods share the instance lock. Each opens the database and closes
	 * it before returning, so none needs an earlier open() call. String.valueOf turns a null url
	 * into the text "null".
	 */
	public synchronized boolean isImageInDb(String url) {
		open();
		Cursor rs = mDb.query(POSTS_IMAGE_TABLE, new String[] { IMAGE_URL },
				IMAGE_URL + " = ?", new String[] { String.valueOf(url) }, null, null, null);
		if (rs.getCount() == 0) {
			rs.close();
			close();
			return false;
		} else {
			rs.close();
			close();
			return true;
		}
	}

	/**
	 * Returns null when the URL is not cached or its blob is null. Otherwise it decodes the JPEG
	 * bytes with the given options, and BitmapFactory itself returns null for bytes it cannot
	 * decode.
	 */
	public synchronized Bitmap restoreImage(String url, BitmapFactory.Options options) {
		open();
		Cursor rs = mDb.query(POSTS_IMAGE_TABLE, new String[] { IMAGE },
				IMAGE_URL + " = ?",
				new String[] { url }, null, null, null);
		Bitmap image = null;
		if (rs.getCount() == 0) {
			rs.close();
			close();
			return null;
		} else {
			rs.moveToFirst();
			byte[] byte_image = rs.getBlob(0);
			if (byte_image != null) {
				image = BitmapFactory.decodeByteArray(byte_image, 0,
						byte_image.length, options);
				rs.close();
				close();
				return image;
			} else {
				rs.close();
				close();
				return null;
			}
		}
	}

	/**
	 * Returns false when insert reports -1. That includes a URL already present, since image_url
	 * is unique, so existing entries are never overwritten here.
	 */
	public synchronized boolean saveImage(String url, Bitmap image) {
		open();
		if (mDb.isOpen()) {
			ContentValues cv = getContentValues(url, image);
			boolean save = ((mDb.insert(POSTS_IMAGE_TABLE, null, cv) == -1) ? false : true);
			close();
			return save;
		} else {
			close();
			return false;
		}

	}

	/**
	 * Deletes every cached image row and leaves the other tables untouched.
	 */
	public synchronized void clearImages() {
		open();
		mDb.delete(POSTS_IMAGE_TABLE, null, null);
		close();
	}

	/**
	 * Re-encodes the bitmap as JPEG at quality 60, so a restored image is a lossy copy rather than
	 * the original pixels or format.
	 */
	private ContentValues getContentValues(String url, Bitmap image) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 60, stream);
		ContentValues cv = new ContentValues();
		cv.put(IMAGE_URL, url);
		cv.put(IMAGE, stream.toByteArray());
		return cv;
	}
	
	/**
	 * Logs each column of each cached-image row, with a placeholder in place of the blob.
	 */
	public void print(){
		open();
		Cursor rs = mDb.query(POSTS_IMAGE_TABLE, null, null, null, null, null,
				null);
		for(int row = 0; row < rs.getCount(); row++){
			rs.moveToPosition(row);
			for(int col = 0; col < rs.getColumnCount(); col++){
				Log.i("DB Entry:", "Column: " + rs.getColumnName(col) + " Row: "
						+ (IMAGE.equals(rs.getColumnName(col)) ? "<blob>" : rs.getString(col)));
			}
		}
		rs.close();
		close();
	}
}
