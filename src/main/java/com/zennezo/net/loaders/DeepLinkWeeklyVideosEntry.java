/*
 * Pairs a video article with a list of video entries. Both fields are final, but the ArrayList is
 * kept by reference, so later changes made by the caller show through getVideos.
 */
package com.zennezo.net.loaders;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;

import java.util.ArrayList;

public class DeepLinkWeeklyVideosEntry {
    public final NativeArticle videoArticle;
    public final ArrayList<PregnancyFeed.VideoEntry> videos;

    public DeepLinkWeeklyVideosEntry(NativeArticle videoArticle, ArrayList<PregnancyFeed.VideoEntry> videos) {
        this.videoArticle = videoArticle;
        this.videos = videos;
    }

    public NativeArticle getVideoArticle() {
        return videoArticle;
    }

    public ArrayList<PregnancyFeed.VideoEntry> getVideos() {
        return videos;
    }
}
