/*
 * Lets a builder hand the week's videos and a date-range label to an adapter.
 */
package com.zennezo.ui.adapter.articles;

import com.zennezo.content.model.articles.Video;

import java.util.List;

public interface YouBabyBodyAdapter {

	void setVideos(List<Video> baseVideos);

	void setDateRange(String dateRange);
}
