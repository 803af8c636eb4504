/*
 * Downloads a forum's board, topic and post feeds, parses their "entry" elements into model
 * objects, and sends form-encoded POSTs for new topics, replies and login. Each start method runs
 * an AsyncTask whose background work fills fresh lists and registers them with TaskData.setResult;
 * onPostExecute, on the UI thread, calls applyResult and then the DownloadListener. Feed downloads
 * go through loadXmlFile, which rewrites every ampersand before saving, and getFirstNodeValue
 * reverses that when reading fields. Static fields must be assigned before use. Where failures set
 * a code: 1 timeout, 2 I/O, 3 malformed URL, 4 XML parse, 5 illegal argument.
 */
package com.qualalia.controller;

import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import com.qualalia.model.DueDate;
import com.qualalia.model.TaskData;
import com.qualalia.model.forum.Board;
import com.qualalia.model.forum.Forum;
import com.qualalia.model.forum.Post;
import com.qualalia.model.forum.Topic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ForumController {
	/**
	 * Read without a null check by downloadBoardsForUrl and setMonthlyForum, so it must be
	 * assigned before either runs.
	 */
	public static DueDate dueDateObj;
	/**
	 * Directory where loadXmlFile writes the downloaded feed files; it must be set before any feed
	 * download.
	 */
	public static String cacheDir;
	
	// The forum site and auth service hosts, from the program's host strings; MainMenu sets them.
	public static String forumSiteUrl;
	public static String authServiceUrl;
	
	/**
	 * Joined after forumSiteUrl and followed by the forum name, for both new topics and replies.
	 */
	private static final String NEW_TOPIC_BASE_URL= "forums/services/";
	private static final String TOPICS_FOLDER="/topic/";
	/**
	 * Joined after authServiceUrl to form the login endpoint.
	 */
	private static final String LOGIN_URL="AuthenticationService/Auth.svc/login";
	
	/**
	 * Builds every board from the site's RSS feed and, as a separate list, the boards whose link
	 * lacks "babies". It returns false on any failure, and then registers no result, so the
	 * forum's lists stay as they were.
	 */
	private static boolean downloadBoardsForUrl(TaskData<Forum> taskData)  {
		//Initialize Objects
		Forum forum= taskData.getData();
		MyDate dueDate= dueDateObj.getEstimatedDueDate();
		String forum_name=null;
		if(dueDate.isDueDateSet()){
			forum_name=dueDate.getDisplayFormat("MMMMMMMMM-yyyy");
			forum_name.toLowerCase();
		}
		
		DocumentBuilderFactory docBuilderFactory;
		DocumentBuilder docBuilder;
		Document doc;
		NodeList entries;
		Node entry_node;

		Element entry;
		String folderids_string,foldernames_string,folderdisplayname_string,publishdate_string;
		String boardLink;
		Board board;
		boolean babies_board=false;

		// The lists are filled here, off the UI thread, and handed to the forum's own lists on the
		// UI thread (TaskData.applyResult), so a list view never sees them change under it.
		ArrayList<Board> boards=new ArrayList<Board>();
		ArrayList<Board> filtered_boards=new ArrayList<Board>();
		// A null file means loadXmlFile has already logged the error and set any exception code.
		File xml_file=loadXmlFile(taskData,forumSiteUrl+"forums/rss","boards_xml_file");
		if(xml_file==null) return false;
		//parse xml 
		try{
			docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilder = docBuilderFactory.newDocumentBuilder();
			doc=docBuilder.parse(xml_file);
			entries= doc.getElementsByTagName("entry");
			//Initialize Arraylist

			boards.clear();

			
			//loop through entries;
			Log.i("board","finished downloading, entering loop");	
			// Each entry element becomes one Board, added in feed order.
			for(int i=0;i<entries.getLength();++i){	
				//get the entry
				entry_node=entries.item(i);
				if(entry_node.getNodeType()==Node.ELEMENT_NODE){
					entry=(Element)entry_node;
					//create new board
					board= new Board();
					// These variables are declared outside the loop, so they are reset here;
					// otherwise an entry without an atom link would keep the previous entry's link
					// and babies flag.
					babies_board=false;
					boardLink="";
					//Parse Data
					String board_title=entry.getElementsByTagName("title").item(0).getFirstChild().getNodeValue();
					String id_string=getFirstNodeValue(entry,"id");
					//get folder ids
					folderids_string=getFirstNodeValue(entry,"folderids");
					foldernames_string=getFirstNodeValue(entry,"foldernames");
					folderdisplayname_string=getFirstNodeValue(entry,"folderdisplaynames");
					
					publishdate_string=getFirstNodeValue(entry,"published");
					//parse the date
					MyDate board_date=new MyDate();
					board_date.parseDueDate(publishdate_string, "yyyy-MM-dd'T'HH:mm:ss'Z'");
					
					//get type,then href
					NodeList linkNodes=entry.getElementsByTagName("link");
					// When several links have the atom type, the last one wins. A link with no
					// type attribute throws and fails the download.
					for(int j=0;j<linkNodes.getLength();j++){
						NamedNodeMap typeNode=(linkNodes.item(j)).getAttributes();
						if((typeNode.getNamedItem("type").getNodeValue().equals("application/atom+xml"))){	
							boardLink=typeNode.getNamedItem("href").getNodeValue();
						}
					}

					// The substring test covers the whole URL, host and path, not just the board
					// name.
					if(boardLink.contains("babies")) babies_board=true;
					String board_forum_name=getForumNameFromLink(boardLink);
					//Set Board Variables
					board.setTitle(board_title);
					board.setForumId(id_string);
					board.setUrl(boardLink);
					board.setForumName(board_forum_name);
					
					// getFirstNodeValue gives "" for a missing element, and "".split(",") gives a
					// one-element array holding "". For example, "3,7,9" gives three ids.
					board.setFolderids(folderids_string.split(","));
					board.setFoldernames(foldernames_string.split(","));
					board.setFolderDisplayNames(folderdisplayname_string.split(","));
					
					board.setPublishedDate(board_date);
					
					boards.add(board);
					// filtered_boards is a subset of boards that holds the same Board objects, not
					// copies.
					if (!babies_board) filtered_boards.add(board);
				}

			}

		} catch(IllegalArgumentException e) {
			taskData.setExceptionCode(5);
			Log.e("IllegalArgumentException",e.getMessage()+" ");
			return false;
		} catch (SocketTimeoutException e){
			taskData.setExceptionCode(1);
			Log.e("Board XML","Timed out "+ e.getMessage()+" ");
			return false;
		}catch (ParserConfigurationException e) {
			Log.e("Board XML","Error parsing Board list: "+ e.getMessage()+" ");
			return false;
		}catch (FactoryConfigurationError e) {
			Log.e("Board XML","Error configuring DocumentFactory: "+e.getMessage()+" ");
			return false;
		}
		catch (SAXException e) {
			taskData.setExceptionCode(4);
			Log.e("Board XML","Error parsing Board list: "+e.getMessage()+" ");
			return false;
	
		}catch (IOException e) {
			taskData.setExceptionCode(2);
			Log.e("Board XML","Error downloading Board XML: "+ e.getMessage()+" ");
			return false;
		}catch (Exception e) {
			Log.e("Board XML","Error downloading Board XML: "+e.getMessage()+" ");
			return false;
		}
		Log.i("board","return true");
		// The file is deleted only on success; after a failure, the next loadXmlFile for this name
		// deletes it before writing.
		xml_file.delete();
		// Both lists are replaced in one action, so a view never sees the full list updated while
		// the filtered list is still stale.
		taskData.setResult(() -> {
			forum.getBoards().clear();
			forum.getBoards().addAll(boards);
			forum.getFilteredBoards().clear();
			forum.getFilteredBoards().addAll(filtered_boards);
		});
		return true;
	}

	
	/**
	 * Replaces the board's topics with those in its feed, one Topic per entry, each tagged with
	 * the board's forum name.
	 */
	private static boolean downloadTopicsForBoard(TaskData<Board> taskData) {
		//Initialize objects
		DocumentBuilderFactory docBuilderFactory;
		DocumentBuilder docBuilder;
		Document doc;
		NodeList entries;
		Node entry_node;

		Element entry;
		String topicLink; 
		Topic topic;
		
		Board data=taskData.getData();
		ArrayList<Topic> topics=new ArrayList<Topic>();
		String url=data.getUrl();
		// Registered before the download, so that when fetching or parsing fails, applying the
		// result still empties the topic list.
		taskData.setResult(() -> data.getTopics().clear());
		
		
		// The file name is fixed, so every topic download reuses and overwrites the same cache
		// file.
		File xml_file=loadXmlFile(taskData,taskData.getData().getUrl(),"topics_xml_file");
		if(xml_file==null) return false;
		
		//parse xml 
		try{
			docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilder = docBuilderFactory.newDocumentBuilder();
			doc=docBuilder.parse(xml_file);
			entries=doc.getElementsByTagName("entry");

			//loop through entries;
			Log.i("topic","finished downloading topic,entering loop");	
			for(int i=0;i<entries.getLength();++i){	
				//get entry
				entry_node=entries.item(i);   
				if(entry_node.getNodeType()==Node.ELEMENT_NODE){
					entry=(Element)entry_node;   
					topic= new Topic();
					//get title
					String title=getFirstNodeValue(entry,"title");

					// Reset for each entry so that a topic without an atom link gets "" rather
					// than the previous topic's link.
					topicLink="";
					NodeList linkNodes=entry.getElementsByTagName("link");
					for(int j=0;j<linkNodes.getLength();j++){
						NamedNodeMap typeNode=(linkNodes.item(j)).getAttributes();
						if((typeNode.getNamedItem("type").getNodeValue().equals("application/atom+xml"))){	
							topicLink=typeNode.getNamedItem("href").getNodeValue();
						}
					}
					//get the publish date
					String publish_date=getFirstNodeValue(entry,"published");
					//Parse the date
					MyDate topic_date= new MyDate();
					topic_date.parseDueDate(publish_date,"yyyy-MM-dd'T'HH:mm:ss'Z'");

					//Set topic fields;
					topic.setTitle(Html.fromHtml(title).toString());
					topic.setUrl(topicLink);
					topic.setPublishedDate(topic_date);
					// Copied from the board because the posts parsed from this topic later take
					// their forum name from it.
					topic.setForumName(data.getForumName());
					//add topic to array list;
					topics.add(topic);   
				}

			}

			Log.i("topic","finished, returning true");	
			xml_file.delete();
			taskData.setResult(() -> {
				data.getTopics().clear();
				data.getTopics().addAll(topics);
			});
			return true;
		}catch(IllegalArgumentException e) {
			taskData.setExceptionCode(5);
			Log.e("IllegalArgumentException",e.getMessage()+" ");
			return false;
		} catch (SocketTimeoutException e){
			taskData.setExceptionCode(1);
			Log.e("Topic XML","Timed out"+e.getMessage()+" ");
			return false;
		}
		catch (ParserConfigurationException e) {
			Log.e("Topic XML","Error parsing Topic list: "+e.getMessage()+" ");
			return false;
		}catch (FactoryConfigurationError e) {
			Log.e("Topic XML","Error configuring DocumentFactory: "+e.getMessage()+" ");
			return false;
		}
		catch (SAXException e) {
			taskData.setExceptionCode(4);
			Log.e("Topic XML","Error parsing Topic list: "+e.getMessage()+" ");
			return false;
		}catch (IOException e) {
			taskData.setExceptionCode(2);
			Log.e("Topic XML","Error downloading Topic XML: "+e.getMessage()+" ");
			return false;
		}catch(Exception e){
			taskData.setExceptionCode(2);
			Log.e("Topic XML","General error in Topic XML: "+e.getMessage()+" ");
			return false;

		}
	}


	/**
	 * Downloads one more page of topics on the caller's thread into a temporary board, then
	 * registers an action that appends them to the real board. For example, a URL u with page
	 * count 3 fetches u + "?page=3".
	 */
	public static boolean downloadMoreTopicsForBoard(TaskData<Board> taskData){
		Board more_topic=new Board();
		Board data=taskData.getData();
		more_topic.setUrl(data.getUrl()+"?page="+data.getPageCount());
		more_topic.setForumName(data.getForumName());
		TaskData<Board> new_task=new TaskData<Board>(more_topic);
		// Runs synchronously in the same background thread; only the list updates are deferred.
		boolean downloaded=downloadTopicsForBoard(new_task);
		taskData.setResult(() -> {
			// This must run first: the temporary board's topics stay empty until the inner result
			// is applied, and only then are they appended.
			new_task.applyResult();
			if(downloaded && more_topic.getTopics().size()>0){
				data.getTopics().addAll(more_topic.getTopics());
			}
		});
		return downloaded;
	}
	
	/**
	 * Counts the entries on one page of the board's feed. The stream is parsed directly, with no
	 * cache file and no ampersand rewrite, so the feed is parsed exactly as served. Any caught
	 * failure returns 0.
	 */
	public static int getNumberOfTopicsForBoard(TaskData<Board> taskData, int page){
		Board data=taskData.getData();
		String url=data.getUrl()+"?page="+page;
		
		int length=0;
		//Initialize objects
		DocumentBuilderFactory docBuilderFactory;
		DocumentBuilder docBuilder;
		Document doc;
		NodeList entries;
		
		
	
		//parse xml 
		try{
			docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilder = docBuilderFactory.newDocumentBuilder();
			//Open Connection with URL
			java.net.URL urlobject = new java.net.URL(url);
			URLConnection uconn = urlobject.openConnection();
			// Connect and read timeouts are 60 seconds each; exceeding either raises
			// SocketTimeoutException, reported as code 1.
			uconn.setConnectTimeout(60000);
			uconn.setReadTimeout(60000);
			uconn.connect();
			//Get the XML from the input Stream
			try(InputStream is =uconn.getInputStream()){
				doc=docBuilder.parse(is);
			}
			entries=doc.getElementsByTagName("entry");
			length=entries.getLength();
			
		} catch (SocketTimeoutException e){
			taskData.setExceptionCode(1);
			Log.e("Topic XML","Timed out while downloading topics"+e.getMessage()+" ");
		}
		catch (ParserConfigurationException e) {
			Log.e("Topic XML","Error parsing Topic list: "+e.getMessage()+" ");
		}catch (FactoryConfigurationError e) {
			Log.e("Topic XML","Error configuring DocumentFactory: "+e.getMessage()+" ");
		}
		catch (SAXException e) {
			taskData.setExceptionCode(4);
			Log.e("Topic XML","Error parsing Topic list: "+e.getMessage()+" ");
		}catch (IOException e) {
			taskData.setExceptionCode(2);
			Log.e("Topic XML","Error downloading Topic XML: "+e.getMessage()+" ");
		}
		
		return length;
	}
	
	
	/**
	 * Counts the first page.
	 */
	public static int getNumberOfTopicsForBoard(TaskData<Board> taskData){
		return getNumberOfTopicsForBoard(taskData,1);
	}
	
	
	/**
	 * Replaces the topic's posts with the feed's entries. Author and text are restored from the
	 * ampersand rewrite and then decoded with HTMLDecoder.
	 */
	private static boolean downloadPostsForTopic(TaskData<Topic> taskData) {
		//Initialize Objects
		DocumentBuilderFactory docBuilderFactory;
		DocumentBuilder docBuilder;
		Document doc;
		NodeList entries;
		Node entry_node;

		Element entry;
		Post post;

		Topic data=taskData.getData();
		ArrayList<Post> posts=new ArrayList<Post>();
		// Registered before the download, so a failed fetch or parse still clears the topic's
		// posts once the result is applied.
		taskData.setResult(() -> data.getPosts().clear());
		
		//Download XML File
		
		File xml_file=loadXmlFile(taskData,data.getUrl(),"posts_xml_file");
		if(xml_file==null) return false;
		
		//parse xml 
		try{
			docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilder = docBuilderFactory.newDocumentBuilder();
			doc=docBuilder.parse(xml_file);
			entries=doc.getElementsByTagName("entry");

			//loop through entries;
			Log.i("posts","finished downloading, entering loop");

			for(int i=0;i<entries.getLength();++i){	
				//get the entry
				entry_node=entries.item(i);
				if(entry_node.getNodeType()==Node.ELEMENT_NODE){
					entry=(Element)entry_node;
					//create post
					post= new Post();
					//get text;
					String text=getFirstNodeValue(entry,"description");
					//Get Fields;
					String creator_string=getFirstNodeValue(entry,"creator");
					String forumid_string=getFirstNodeValue(entry,"forumid");
					String threadid_string=getFirstNodeValue(entry,"threadId");
					String messageId=getFirstNodeValue(entry,"messageId");
					String authorName=getFirstNodeValue(entry,"author");
					//get published date;
					String publish_date=getFirstNodeValue(entry,"published");
					//create date
					MyDate post_date= new MyDate();
					post_date.parseDueDate(publish_date, "yyyy-MM-dd'T'HH:mm:ss'Z'");
					//Set Post Fields
					post.setPublishedDate(post_date);
					post.setAuthorId(creator_string);
					authorName=HTMLDecoder.decode(authorName);
					post.setAuthorName(authorName);
					
					post.setForumId(forumid_string);
					post.setForumName(data.getForumName());
					post.setMessageId(messageId);
					// The stored description keeps its original entity text after
					// getFirstNodeValue, so decoding happens here, once.
					text= HTMLDecoder.decode(text);
					post.setText(text);
					
					post.setTopicId(threadid_string);
					// Takes the second-to-last path segment of the topic URL. For example, "a/b/c"
					// gives "b". A URL with no "/" throws ArrayIndexOutOfBoundsException, which
					// the generic catch turns into false.
					String[] url_sections=data.getUrl().split("/");
					post.setTopicUrlId(url_sections[url_sections.length-2]);
					//add post to array
					posts.add(post);
				}


			}
			Log.i("posts","finished, returning true");
			xml_file.delete();
			taskData.setResult(() -> {
				data.getPosts().clear();
				data.getPosts().addAll(posts);
			});
			return true;
		}catch(IllegalArgumentException e) {
			taskData.setExceptionCode(5);
			Log.e("IllegalArgumentException",e.getMessage()+" ");
			return false;
		} catch (SocketTimeoutException e){
			taskData.setExceptionCode(1);
			Log.e("Post XML","Timeout while downloading posts "+e.getMessage()+" ");
			return false;
		} catch (ParserConfigurationException e) {
			Log.e("Post XML","Error parsing Post list: "+e.getMessage()+" ");
			return false;
		} catch (FactoryConfigurationError e) {
			Log.e("Post XML","Error configuring DocumentFactory: "+e.getMessage()+" ");
			return false;
		} catch (SAXException e) {
			Log.e("Post XML","Error parsing Post list: "+e.getMessage()+" ");
			return false;
		} catch (IOException e) {
			Log.e("Post XML","Error downloading Post XML: "+e.getMessage()+" ");
			return false;
		} catch(Exception e){
			Log.e("Post XML","Error downloading Post XML: "+e.getMessage()+" ");
			return false;

		}
		
	}


	/**
	 * Same paging scheme as downloadMoreTopicsForBoard: fetches page getPageCount() into a
	 * temporary Topic, and the registered action first applies the inner result and then appends
	 * its posts.
	 */
	public static boolean downloadMorePostsForTopic(TaskData<Topic> taskData){
		Topic more_post=new Topic();
		Topic data=taskData.getData();
		more_post.setUrl(data.getUrl()+"?page="+data.getPageCount());
		more_post.setForumName(data.getForumName());
		TaskData<Topic> new_task=new TaskData<Topic>(more_post);
		boolean downloaded=downloadPostsForTopic(new_task);
		taskData.setResult(() -> {
			new_task.applyResult();
			if(downloaded && more_post.getPosts().size()>0){
				data.getPosts().addAll(more_post.getPosts());
			}
		});
		return downloaded;
	}
	
	/**
	 * Downloads the page into a throwaway Topic and applies its result at once on the calling
	 * thread. No view holds that Topic, so nothing waits for the UI thread. A failed download
	 * counts as 0.
	 */
	public static int getNumberOfPostsForTopic(TaskData<Topic> taskData, int page){
		Topic data=taskData.getData();
		String url=data.getUrl()+"?page="+page;
		Topic post_topic= new Topic();
		post_topic.setUrl(data.getUrl()+"?page="+page);
		TaskData<Topic> new_task=new TaskData<Topic>(post_topic);
		boolean downloaded= downloadPostsForTopic(new_task);
		if(downloaded){
			new_task.applyResult();
			return post_topic.getPosts().size();
		}else{
			return 0;
		}
		
	}
	
	public static int getNumberOfPostsForTopic(TaskData<Topic> taskData){
		return getNumberOfPostsForTopic(taskData,1);
	}
	
	/**
	 * Fetches the link, joins its lines, replaces every "&" and saves the text under cacheDir with
	 * the given name. It returns the file, or null after logging and setting code 3, 1 or 2.
	 */
	private static File loadXmlFile(TaskData taskData, String link, String defaultFileName){
		//Open Connection with URL
		File xml_file;
		try {
			URL url = new URL(link);
			URLConnection uconn = url.openConnection();
			uconn.setConnectTimeout(60000);
			uconn.setReadTimeout(60000);
			uconn.connect();

			//Get the XML from the input Stream
			InputStream is =uconn.getInputStream();
			StringBuilder xml_data= new StringBuilder();
			// Lines are appended without separators, so the saved XML has no line breaks. Bytes
			// are decoded with the device's default charset, not the one the server declares.
			try(BufferedReader reader=new BufferedReader(new InputStreamReader(is, Charset.defaultCharset()),500)){
				String curLine=reader.readLine();
				while(curLine!=null){
					xml_data.append(curLine);
					curLine=reader.readLine();
				}
			}finally{
				// The finally block releases the HTTP connection even when reading fails.
				if(uconn instanceof HttpURLConnection) ((HttpURLConnection)uconn).disconnect();
			}
			// Neutralise raw ampersands before parsing; getFirstNodeValue restores them
			String escaped_xml_data=xml_data.toString().replaceAll("&", "amp;");
			
			//Write XML File to Storage
			
			xml_file= new File(cacheDir,"/"+defaultFileName);
			if(xml_file.exists()) xml_file.delete();
			// createNewFile returning false gives null without setting an exception code.
			if(!xml_file.createNewFile()) return null;
			FileWriter fw= new FileWriter(xml_file);
			
			if(escaped_xml_data!=null){
				fw.write(escaped_xml_data);
				
				
			}else{
				return null;
			}
			try{
				fw.close();
			}catch(IOException e){
				
			}
			return xml_file;
		}catch(MalformedURLException e){
			taskData.setExceptionCode(3);
			Log.e("MalformedURLException","Url Was Malformed: "+e.getMessage()+" ");
		} catch (SocketTimeoutException e){
			taskData.setExceptionCode(1);
			Log.e("SocketTimeoutException","Timed out loading XML file"+e.getMessage()+" ");
		}
		catch (IOException e) {
			taskData.setExceptionCode(2);
			Log.e("IOException","IO Exception: "+e.getMessage()+" ");	
		}
		return null;
	}


	/**
	 * Each start method creates and executes a new AsyncTask, so it should be called on the UI
	 * thread. Its listener hears the outcome with the given id.
	 */
	public static void startDownloadingBoardsForUrl(TaskData<Forum> taskData, DownloadListener listener, int id){
		BoardDownloadTask task= new BoardDownloadTask(taskData,listener, id);
		task.execute();
	}

	public static void startDownloadingTopicsForBoard(TaskData<Board> taskData, DownloadListener listener, int id){
		TopicDownloadTask task=new TopicDownloadTask(taskData, listener, id);
		task.execute();
	}

	public static void startDownloadingMoreTopicsForBoard(TaskData<Board> taskData, DownloadListener listener, int id){
		MoreTopicDownloadTask task=new MoreTopicDownloadTask(taskData,listener,id);
		task.execute();
	}

	public static void startDownloadingPostsForTopic(TaskData<Topic> taskData, DownloadListener listener, int id){

		PostDownloadTask post_task=new PostDownloadTask(taskData, listener, id);
		post_task.execute();
	}
	
	public static void startDownloadingMorePostsForTopic(TaskData<Topic> taskData, DownloadListener listener, int id){
		MorePostDownloadTask post_task=new MorePostDownloadTask(taskData,listener,id);
		post_task.execute();
		
	}
	
	/**
	 * Marks the first board whose URL contains the lowercased estimated due month and year. The
	 * monthly forum is left untouched when no due date is set or no board matches.
	 */
	public static void setMonthlyForum(Forum forum){
		MyDate dueDate= dueDateObj.getEstimatedDueDate();
		String forum_name=null;
		if(dueDate.isDueDateSet()){
			// The pattern gives the full month name, a hyphen and the four-digit year; lowercasing
			// on the next line matches URL casing.
			forum_name=dueDate.getDisplayFormat("MMMMMMMMM-yyyy");
			forum_name=forum_name.toLowerCase();
			ArrayList<Board> boards=forum.getBoards();
			for(int i=0;i<boards.size();i++){
				Board board=boards.get(i);
				if(board.getUrl().contains(forum_name)) {
					forum.setMonthlyForum(board);
					return;
				}
			}
		}
	}
	
	public static void postNewTopic(String topic_title, String forum_name, String content, String creator,String category_id,String folder_name,String tag_list,TaskData<String> taskData){
		String data;
		try{
			// An empty title, content or creator returns silently. A null one throws here, and the
			// catch below also returns without sending or setting a code.
			if(topic_title.equals("")|| content.equals("") ||creator.equals("")) return;
			// URLEncoder writes spaces as "+", and only the content has them turned into %20;
			// title and creator keep "+".
			data= encode("forums_topic[title]")+"="+encode(topic_title)+"&"+encode("forums_topic[content]")+"="+encode(content).replaceAll("\\+", "%20")+"&"+encode("forums_topic[creator]")+"="+encode(creator);
		}catch(NullPointerException e){
			return;
		}
		
		// A topic is sent only when at least one of category id or folder name is non-empty;
		// otherwise the method returns without a request.
		boolean valid_category_id=false;
		if(category_id!=null && !category_id.equals("")){
			data+="&"+encode("forums_topic[category_id]")+"="+encode(category_id);
			valid_category_id=true;
		}
		
		if(folder_name!=null && !folder_name.equals("")){
			data+="&"+encode("folder_name")+"="+encode(folder_name);
			valid_category_id=true;
		}
		
		if(valid_category_id){
			// Tags are added only when a category or folder was given, since this check sits
			// inside that condition.
			if(tag_list!=null && !tag_list.equals("")){
				data+="&"+encode("forums_topic[tag_list]")+"="+encode(tag_list);
			}
			if(!data.equals("")){
				data+= "&forums_topic[device_type_used]="+"android";
				String link=forumSiteUrl+NEW_TOPIC_BASE_URL+forum_name;
				// The server's response, or its status message on failure, ends up in taskData
				// through sendPostRequest.
				sendPostRequest(link, data,taskData);
			}
		}
	}

	public static void postReply(String forum_name,String topic_id,String content, String creator,String parent_id,String replied_to,TaskData<String> taskData) {
		
		String data;		
		// Cleared before validation, so a reply rejected for empty fields leaves code 0 and no
		// data.
		taskData.setExceptionCode(0);
		try{
			if(content.equals("") || creator.equals("") || parent_id.equals("")) return;
			data= encode("forums_response[content]")+"="+encode(content).replaceAll("\\+", "%20")+"&"+encode("forums_response[creator]")+"="+encode(creator)+"&"+encode("forums_response[parent_id]")+"="+encode(parent_id);
			// A null replied_to throws here and is caught below, so callers pass "" for no target.
			if(!replied_to.equals("")){
				data+="&"+encode("forums_response[replied_to]")+"="+encode(replied_to);
			}
		}catch(NullPointerException e){
			return;
		}
		if(!data.equals("")){
			data+= "&forums_response[device_type_used]="+ "Android";
			// The URL is forumSiteUrl, then "forums/services/", the forum name, "/topic/" and the
			// topic id.
			String link=forumSiteUrl+NEW_TOPIC_BASE_URL+forum_name+TOPICS_FOLDER+topic_id;
			sendPostRequest(link,data,taskData);
		}
	}
	
	/**
	 * Credentials are URL-encoded and sent as a form body; the response text becomes taskData's
	 * data.
	 */
	public static void login(String email, String password, TaskData<String> taskData){
		String data="email="+encode(email)+"&password="+encode(password)+"&productId=YOUR_PRODUCT_ID";
		sendPostRequest(authServiceUrl+LOGIN_URL,data,taskData);
	}
	
	/**
	 * Synchronized on the class, so concurrent posts, replies and logins run one at a time. It
	 * writes the form body, then stores the whole response body, lines joined, as taskData's data.
	 */
	private static synchronized void sendPostRequest(String link, String data,TaskData<String> taskData) {
		//Open Connection
		HttpURLConnection conn = null;
		OutputStreamWriter os=null;
		try {
			URL url = new URL(link);

			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");			
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			// Needed before connect so getOutputStream can send the form body.
			conn.setDoOutput(true);
		    conn.connect();
		    os=new OutputStreamWriter(conn.getOutputStream());
	        os.write(data);
	        os.flush();
			
		}catch(MalformedURLException e){
			Log.e("MalformedURLException","Malformed Url: "+e.getMessage()+" ");
			return;
		}catch (SocketTimeoutException e){
			Log.e("SocketTimeoutException","Timed out sending post request "+e.getMessage()+" ");
			taskData.setExceptionCode(1);
			conn.disconnect();
			return;
		}catch(IOException e) {
			Log.e("IOException","got write ioexception: "+e.getMessage()+" ");
			taskData.setExceptionCode(2);
			conn.disconnect();
			return;
		}
		// The writer is closed before reading, once the body has been flushed.
		try {
			os.close();
		} catch (IOException e) {
			
		}

		//read response

		StringBuilder http_response= new StringBuilder();
		String line;
		BufferedReader reader;
		try {
			// For HTTP error statuses HttpURLConnection throws IOException here, so the failure
			// branches below run instead.
			InputStream is = conn.getInputStream();
			reader=new BufferedReader(new InputStreamReader(is));
			line=reader.readLine();
			while(line!=null){
				http_response.append(line);
				line=reader.readLine();
			}

			try{
				reader.close();
			} catch (IOException e){

			}
			taskData.setData(http_response.toString());

		}catch (SocketTimeoutException e){
			Log.e("SocketTimeoutException","Timed out sending post request "+e.getMessage()+" ");
			taskData.setExceptionCode(1);
			try{
				// Stores the HTTP reason phrase, for example "Not Found", so callers can show
				// something after a failure.
				taskData.setData(conn.getResponseMessage());
			}catch (IOException ex){
				Log.e("Login Response Message","Couldn't Get Response Message");
			}
			conn.disconnect();
			return;
		}catch(IOException e) {
			Log.e("IOException: ","IOException: "+e.getMessage()+" ");
			// Code 2 covers both network errors and HTTP error statuses.
			taskData.setExceptionCode(2);
			try{
				taskData.setData(conn.getResponseMessage());
			}catch (IOException ex){
				Log.e("Login Response Message","Couldn't Get Response Message");
			}
			conn.disconnect();
			return;
		}

		conn.disconnect();
	}

	/**
	 * Installs a process-wide default socket factory that applies to HttpsURLConnection instances
	 * created afterwards, so it should run before any download.
	 */
	public static void initializeSSl(){
		try {
			SSLContext sc = SSLContext.getInstance("SSL");
			// Default trust managers: server certificates are validated by the platform
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (NoSuchAlgorithmException e) {
			Log.e("NoSuchAlgorithmException: ",e.getMessage()+" ");
		} catch (KeyManagementException e){
			Log.e("KeyManagementException: ", e.getMessage()+" ");
		}
	}

	
	//Post Download Task
	
	private static class PostDownloadTask extends AsyncTask<Void,Void,Boolean> {
		TaskData<Topic> taskData;
		private DownloadListener listener;
		private int id;

		public PostDownloadTask(TaskData<Topic> taskData,DownloadListener listener, int id){
			this.taskData=taskData;
			this.listener= listener;
			this.id=id;
		}

		@Override
		protected Boolean doInBackground(Void... params){
			// Runs on a worker thread; the posts reach the topic only when onPostExecute applies
			// the result.
			return downloadPostsForTopic(taskData);	
		}

		/**
		 * Runs on the UI thread: applies the list changes first, so the listener sees updated
		 * data. The listener is skipped once IS_APP_GONE is set.
		 */
		protected void onPostExecute(Boolean noErrors){
			taskData.applyResult();
			if(!GlobalApplicationObjects.IS_APP_GONE) listener.onDownloadFinished(noErrors,id);
		}
	}
	
	private static class MorePostDownloadTask extends AsyncTask<Void,Void,Boolean>{
		private DownloadListener listener;
		private int id;
		TaskData<Topic> taskData;
		public MorePostDownloadTask(TaskData<Topic> taskData,DownloadListener listener, int id){
			this.listener= listener;
			this.id=id;
			this.taskData=taskData;
		}
		
		@Override
		protected Boolean doInBackground(Void... parms){
			// The inner download and the merge action are both prepared here; onPostExecute
			// applies them.
			return downloadMorePostsForTopic(taskData);	
		}
		
		protected void onPostExecute(Boolean noErrors){
			taskData.applyResult();
			if(!GlobalApplicationObjects.IS_APP_GONE) listener.onDownloadFinished(noErrors,id);
		}
	}

	//Topic Download Task 

	
	private static class TopicDownloadTask extends AsyncTask<Void,Void,Boolean>{
		TaskData<Board> taskData;
		private DownloadListener listener;
		private int id;

		public TopicDownloadTask(TaskData<Board> taskData,DownloadListener listener, int id){
			this.taskData=taskData;
			this.listener= listener;
			this.id=id;
		}

		@Override
		protected Boolean doInBackground(Void... parms){
			// The result registered by downloadTopicsForBoard, either clear or replace, is applied
			// in onPostExecute.
			return downloadTopicsForBoard(taskData);	
		}

		protected void onPostExecute(Boolean noErrors){
			taskData.applyResult();
			if(!GlobalApplicationObjects.IS_APP_GONE) listener.onDownloadFinished(noErrors,id);
		}
	}
	
	/**
	 * Appends the next page of topics; same order of applying the result and then notifying as the
	 * other tasks.
	 */
	private static class MoreTopicDownloadTask extends AsyncTask<Void,Void,Boolean> {
		private DownloadListener listener;
		private int id;
		TaskData<Board> taskData;
		public MoreTopicDownloadTask(TaskData<Board> taskData,DownloadListener listener, int id){
			this.listener= listener;
			this.id=id;
			this.taskData=taskData;
		}
		
		@Override
		protected Boolean doInBackground(Void... parms){
			return downloadMoreTopicsForBoard(taskData);	
		}
		
		protected void onPostExecute(Boolean noErrors){
			taskData.applyResult();
			if(!GlobalApplicationObjects.IS_APP_GONE)listener.onDownloadFinished(noErrors,id);
		}
	}

	
	//Board Download Task

	private static class BoardDownloadTask extends AsyncTask<Void,Void,Boolean> {
		TaskData<Forum> taskData;
		private DownloadListener listener;
		private int id;
		Forum forum;
		public BoardDownloadTask(TaskData<Forum> taskData,DownloadListener listener, int id){
			this.taskData=taskData;
			this.listener= listener;
			this.id=id;
			// Holds the forum so the pre- and post-execute hooks can update its downloading flags
			// without going back through taskData.
			forum=taskData.getData();
		}

		@Override
		protected void onPreExecute(){
			// Runs on the UI thread before the background work starts, so the forum shows as
			// downloading for the whole fetch.
			forum.setDownloading(true);

		}

		@Override
		protected Boolean doInBackground(Void... parms){
			return downloadBoardsForUrl(taskData);
		}

		protected void onPostExecute(Boolean noErrors){
			taskData.applyResult();
			forum.setDownloading(false);
			// The downloaded flag is set only on success and never cleared here, so an earlier
			// success stays marked after a later failure.
			if(noErrors)forum.setDownloaded(true);
			if(!GlobalApplicationObjects.IS_APP_GONE)listener.onDownloadFinished(noErrors,id);
		}
	}
	
	//Utility Functions
	
	private static String getForumNameFromLink(String id_string) {

		String[] id_sections=id_string.split("/");


		for(int i=0;i<id_sections.length;i++){
			if(id_sections[i].equals("forums")){
				return id_sections[i+1];
			}
		}

		return null;
	}

	/**
	 * Joins, for each child of the first element with this name, the value of that child's own
	 * first child. Null values are skipped; a child with no children throws.
	 */
	private static String getNodeConcatenatedText(Element element, String node_name){
		StringBuffer text=new StringBuffer();
		String block_text;
		NodeList contentNodes=element.getElementsByTagName(node_name).item(0).getChildNodes();
		for(int i=0;i<contentNodes.getLength();i++){
			block_text=contentNodes.item(i).getFirstChild().getNodeValue();
			if(block_text!=null){
				text.append(block_text);
			}
		}
		return text.toString();
	}
	
	/**
	 * Returns "" when the element is missing or empty, since the NullPointerException is
	 * swallowed. If the first child is itself an element, its null value is returned.
	 */
	private static String getFirstNodeValue(Element element, String node_name){
		String value="";
		
		try{
			value=element.getElementsByTagName(node_name).item(0).getFirstChild().getNodeValue();
			// Reverses the rewrite in loadXmlFile. For example, "A & B" was saved as "A amp; B"
			// and comes back as "A & B"; "&amp;" was saved as "amp;amp;", becomes "&&" and then
			// "&amp;" again, so entity text survives for later decoding.
			value=value.replace("amp;", "&").replace("&&", "&amp;");
		}catch (NullPointerException e ){
		}
		
		return value;
	}
	
	/**
	 * Form-encodes with the ASCII charset; an unsupported charset would log and return null.
	 */
	private static final String encode(String raw) {
		String encoded = null;
		try {
			encoded = URLEncoder.encode(raw,"ASCII");
		} catch (UnsupportedEncodingException e) {
			Log.e("UnsupportedEncodingException:",e.getMessage()+" ");
		}
		return encoded;
	}

}
