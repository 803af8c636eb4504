/*
 * Builds one row per topic, showing its title and its published date formatted as yyyy-MM-dd
 * HH:mm:ss. A fresh row is inflated on every call, so convertView is never reused. The row
 * background depends on its position, so the list's first and last rows get their own selectors.
 */
package com.qualalia.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.qualalia.model.forum.Topic;
import com.qualalia.view.R;

import java.util.ArrayList;

public class TopicsArrayAdapter extends ArrayAdapter<Topic> {
	private ArrayList<Topic> topics;
	private Context ctx; 


    public TopicsArrayAdapter(Context context, ArrayList<Topic> topics) {
        super(context, R.layout.topic, topics);
        this.topics = topics;
        this.ctx = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 		View v = inflater.inflate(R.layout.topic, null);

 		// With 3 topics, row 0 gets the start selector, row 1 the middle one and row 2 the end
 		// one. A single-topic list matches position 0 first, so its only row gets the start
 		// selector, not the end one.
 		if ( position == 0 ){
 			v.setBackgroundResource(R.drawable.board_start_selector);
 		}
 		else if (  position == (topics.size() - 1) ){
 			v.setBackgroundResource(R.drawable.board_end_selector);
 		}
 		else {
 			v.setBackgroundResource(R.drawable.board_middle_selector);
 		}

 		
		
		TextView tmp_tv = (TextView)v.findViewById(R.id.topic_title);
		if (tmp_tv != null)
			tmp_tv.setText(topics.get(position).getTitle());
		
		// The date view is looked up and tested in the same condition; a layout without it simply
		// shows no date.
		if ((tmp_tv = (TextView)v.findViewById(R.id.topic_date)) != null)
			tmp_tv.setText(
						topics.get(position)
						.getPublishedDate()
						.getDisplayFormat(
						"yyyy-MM-dd HH:mm:ss"));
		
					
        return v;
    }
}
