/*
 * A draft new topic that extends Board and is serializable, adding date, text, target folder and
 * record-id fields. Through UnpublishedPost it identifies itself as a new topic: isNewTopic is
 * true, isReplyPost false, and replyTo null because a topic answers no post.
 */
package com.qualalia.model.forum;

import com.qualalia.controller.UnpublishedPost;

import java.io.Serializable;

public class NewTopic extends Board implements Serializable, UnpublishedPost
{
	private static final long serialVersionUID = 2L;
	
	private String date;	
	private String text;
	private String selected_folder;	
	private String rec_id;
	
	@Override
	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getSelected_folder()
	{
		return selected_folder;
	}

	public void setSelected_folder(String selectedFolder)
	{
		selected_folder = selectedFolder;
	}

	public String getRec_id()
	{
		return rec_id;
	}

	public void setRec_id(String recId)
	{
		rec_id = recId;
	}

	public boolean isNewTopic()
	{
		return true;
	}

	public boolean isReplyPost()
	{
		return false;
	}

	public String replyTo()
	{
		return null;
	}

	@Override
	public String toString()
	{
		// Shows the inherited board title, not the draft text.
		return super.getTitle();
	}
}
