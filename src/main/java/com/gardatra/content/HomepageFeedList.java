/*
 * Carries two lists for a home page feed response, feed entries and recommended channel wrappers,
 * each stored and returned by plain accessors.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class HomepageFeedList extends BaseContent {
    /**
     * Both lists are null until set, not empty, so callers check before iterating.
     */
    private ArrayList<FeedContent> feeds = null;
    private ArrayList<HotChannelListContent.HotDataWraper> recommend_channels = null;

    public void setFeeds(ArrayList<FeedContent> feeds) {
        this.feeds = feeds;
    }

    public ArrayList<FeedContent> getFeeds() {
        return feeds;
    }

    public void setRecommend_channels(
            ArrayList<HotChannelListContent.HotDataWraper> recommend_channels) {
        this.recommend_channels = recommend_channels;
    }

    public ArrayList<HotChannelListContent.HotDataWraper> getRecommend_channels() {
        return recommend_channels;
    }

}
