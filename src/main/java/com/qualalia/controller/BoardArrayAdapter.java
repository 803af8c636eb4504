package com.qualalia.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.qualalia.model.forum.Board;
import com.qualalia.view.R;

import java.util.ArrayList;

/**
 * Represents an ArrayAdapter class that specifies a view of individual
 * board objects according to the root forum.
 * 
 */
public class BoardArrayAdapter extends ArrayAdapter<Board>
{

	private Context context;  // the context to inflate this Adapter's views in
	
	private ArrayList<Board> boards;  // the array list of boards to iterate through
	
	/**
	 * Only constructor.  Saves references to the context that will be
	 * inflated in and the boards to use as an Adapter's "view" of.
	 * 
	 * @param context The context that will be inflated in
	 * @param boards The array list of boards to iterate through
	 */
	public BoardArrayAdapter(Context context, ArrayList<Board> boards)
	{
		// The adapter keeps this same list, so its count and the index checks below stay in step.
		super(context, R.layout.board, boards);
		this.boards = boards;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		View v;  // the view to return
		
		// inflate the custom board view
		LayoutInflater inf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a new view, so the background and title are always set on a fresh
		// view.
		v = inf.inflate(R.layout.board, null);
		
		// Position 0 is checked first, so a single board gets the start selector. With two boards
		// there is only a start and an end.
		if(position == 0)  // starting position
		{
			v.setBackgroundResource(R.drawable.board_start_selector);
		}
		else if(position == boards.size() - 1)  // ending position
		{
			v.setBackgroundResource(R.drawable.board_end_selector);
		}
		else
		{
			v.setBackgroundResource(R.drawable.board_middle_selector);
		}
		
		// set the title for this ListView position
		TextView title = (TextView)v.findViewById(R.id.board_title);
		// The title is set only if the inflated layout contains that id.
		if(title != null)
		{
			title.setText(boards.get(position).getTitle());
		}
		
		return v;  // successful view set up
		
	}
	
}
