package com.qualalia.model.forum;

import com.qualalia.controller.MyDate;

import java.io.Serializable;

/**
 * One post of a topic. The text is HTML; the message id is what a reply names as its parent, and
 * the topic url id is the topic's part of the reply address.
 */
public class Post implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String text;
	private String authorId;
	private String authorName;
	private String forumId;
	private String forumName;
	private String messageId;
	private String topicId;
	private String topicUrlId;
	private MyDate publishedDate;

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getAuthorId()
	{
		return authorId;
	}

	public void setAuthorId(String authorId)
	{
		this.authorId = authorId;
	}

	public String getAuthorName()
	{
		return authorName;
	}

	public void setAuthorName(String authorName)
	{
		this.authorName = authorName;
	}

	public void setForumId(String forumId)
	{
		this.forumId = forumId;
	}

	public String getForumName()
	{
		return forumName;
	}

	public void setForumName(String forumName)
	{
		this.forumName = forumName;
	}

	public String getMessageId()
	{
		return messageId;
	}

	public void setMessageId(String messageId)
	{
		this.messageId = messageId;
	}

	public void setTopicId(String topicId)
	{
		this.topicId = topicId;
	}

	public String getTopicUrlId()
	{
		return topicUrlId;
	}

	public void setTopicUrlId(String topicUrlId)
	{
		this.topicUrlId = topicUrlId;
	}

	public MyDate getPublishedDate()
	{
		return publishedDate;
	}

	public void setPublishedDate(MyDate publishedDate)
	{
		this.publishedDate = publishedDate;
	}
}
