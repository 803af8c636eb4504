package com.qualalia.model.forum;

import java.util.ArrayList;

/**
 * The boards of the forum site: all of them, those the groups list shows (no babies boards), and
 * the board of the user's due month. The flags tell whether the list was downloaded or is being
 * downloaded.
 */
public class Forum
{
	private ArrayList<Board> boards = new ArrayList<Board>();
	private ArrayList<Board> filteredBoards = new ArrayList<Board>();
	private Board monthlyForum;
	private boolean downloading = false;
	private boolean downloaded = false;

	public ArrayList<Board> getBoards()
	{
		return boards;
	}

	public ArrayList<Board> getFilteredBoards()
	{
		return filteredBoards;
	}

	public Board getMonthlyForum()
	{
		return monthlyForum;
	}

	public void setMonthlyForum(Board monthlyForum)
	{
		this.monthlyForum = monthlyForum;
	}

	public boolean isDownloading()
	{
		return downloading;
	}

	public void setDownloading(boolean downloading)
	{
		this.downloading = downloading;
	}

	public boolean isDownloaded()
	{
		return downloaded;
	}

	public void setDownloaded(boolean downloaded)
	{
		this.downloaded = downloaded;
	}
}
