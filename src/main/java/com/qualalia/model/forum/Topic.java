package com.qualalia.model.forum;

import com.qualalia.controller.MyDate;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One topic of a board, with the posts of the pages downloaded so far. The page count starts at 1,
 * the first page of posts.
 */
public class Topic implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String title;
	private String url;
	private String forumName;
	private MyDate publishedDate;
	private ArrayList<Post> posts = new ArrayList<Post>();
	private int pageCount = 1;

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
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

	public MyDate getPublishedDate()
	{
		return publishedDate;
	}

	public void setPublishedDate(MyDate publishedDate)
	{
		this.publishedDate = publishedDate;
	}

	public ArrayList<Post> getPosts()
	{
		return posts;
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
