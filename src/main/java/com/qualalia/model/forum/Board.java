/*
 * Holds one board's feed fields and the topics gathered for it, all through plain setters and
 * getters that check nothing. Callers add topics to the list that getTopics returns and move the
 * page count on by one with incrementPageCount.
 */
package com.qualalia.model.forum;

import com.qualalia.controller.MyDate;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One forum board as the boards feed lists it, with the topics of the pages downloaded so far.
 * The page count starts at 1, the first page of topics.
 */
public class Board implements Serializable
{
	/**
	 * Kept at 1 so that a serialized board still reads back after changes that leave the fields
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String forumId;
	private String url;
	private String forumName;
	/**
	 * The three folder arrays start empty rather than null, so reading one before its setter runs
	 * gives length 0, though a setter may still store null.
	 */
	private String[] folderids = new String[0];
	private String[] foldernames = new String[0];
	private String[] folderDisplayNames = new String[0];
	private MyDate publishedDate;
	/**
	 * getTopics returns this list itself rather than a copy, so topics added through it stay on
	 * the board.
	 */
	private ArrayList<Topic> topics = new ArrayList<Topic>();
	private int pageCount = 1;

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setForumId(String forumId)
	{
		this.forumId = forumId;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getForumName()
	{
		return forumName;
	}

	public void setForumName(String forumName)
	{
		this.forumName = forumName;
	}

	public void setFolderids(String[] folderids)
	{
		this.folderids = folderids;
	}

	public String[] getFoldernames()
	{
		return foldernames;
	}

	public void setFoldernames(String[] foldernames)
	{
		this.foldernames = foldernames;
	}

	public String[] getFolderDisplayNames()
	{
		return folderDisplayNames;
	}

	public void setFolderDisplayNames(String[] folderDisplayNames)
	{
		this.folderDisplayNames = folderDisplayNames;
	}

	public void setPublishedDate(MyDate publishedDate)
	{
		this.publishedDate = publishedDate;
	}

	public ArrayList<Topic> getTopics()
	{
		return topics;
	}

	public int getPageCount()
	{
		return pageCount;
	}

	public void incrementPageCount()
	{
		pageCount++;
	}
}
