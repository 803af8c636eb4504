/*
 * A serializable draft reply built on Post, adding date, record id and replied_to fields. It has
 * no parent fields of its own: the parent's id and name are stored in Post's author fields, so
 * setParentId and setAuthorId write the same value.
 */
package com.qualalia.model.forum;

import com.qualalia.controller.UnpublishedPost;

import java.io.Serializable;

public class ReplyPost extends Post implements Serializable, UnpublishedPost
{
	private static final long serialVersionUID = 1L;

	private String date;
	private String rec_id;
	private String replied_to;

	public String getParentId()
	{
		return super.getAuthorId();
	}

	public void setParentId(String parentId)
	{
		super.setAuthorId(parentId);
	}

	public String getParentName()
	{
		return super.getAuthorName();
	}

	public void setParentName(String parent_name)
	{
		super.setAuthorName(parent_name);
	}

	public String getRec_id()
	{
		return rec_id;
	}

	public void setRec_id(String recId)
	{
		rec_id = recId;
	}

	public String getReplied_to()
	{
		return replied_to;
	}

	public void setReplied_to(String repliedTo)
	{
		replied_to = repliedTo;
	}

	public boolean isNewTopic()
	{
		return false;
	}

	public boolean isReplyPost()
	{
		return true;
	}

	/**
	 * Returns the parent name, because the author fields hold the parent.
	 */
	public String replyTo()
	{
		return super.getAuthorName();
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	/**
	 * Shows the inherited post text.
	 */
	public String toString()
	{
		return super.getText();
	}
}
