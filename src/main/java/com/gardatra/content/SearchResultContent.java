/*
 * Groups search results by kind. data holds a SearchContentWrapper whose channels, programs and
 * videos each carry a count string and an items list of ChannelContent, ProgramContent or
 * VideoContent. The three result classes are also used on their own as the data of
 * SearchChannelResultContent, SearchProgramResultContent and SearchVideoResultContent. Every
 * object reference here starts as null, so callers must check data, each result and each items
 * list before using them.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class SearchResultContent extends BaseContent
{
    private SearchContentWrapper data = null;

    public SearchContentWrapper getData()
    {
        return data;
    }

    public void setData( SearchContentWrapper data )
    {
        this.data = data;
    }

    public static class SearchContentWrapper
    {
        /**
         * All three results start as null and stay null until their setter is called, so a caller
         * reading only programs must still check that it is non-null.
         */
        private SearchChannelResult channels = null;
        private SearchProgramResult programs = null;
        private SearchVideoResult videos = null;

        public SearchContentWrapper()
        {
        }

        public SearchChannelResult getChannels()
        {
            return channels;
        }

        public void setChannels( SearchChannelResult channels )
        {
            this.channels = channels;
        }

        public SearchProgramResult getPrograms()
        {
            return programs;
        }

        public void setPrograms( SearchProgramResult programs )
        {
            this.programs = programs;
        }

        public SearchVideoResult getVideos()
        {
            return videos;
        }

        public void setVideos( SearchVideoResult videos )
        {
            this.videos = videos;
        }

    }

    public static class SearchChannelResult
    {
        private String count = "";
        /**
         * Unlike count, items has no initializer, so getItems returns null rather than an empty
         * list until setItems is called; the same holds in the program and video results.
         */
        private ArrayList<ChannelContent> items;

        public String getCount()
        {
            return count;
        }

        public void setCount( String count )
        {
            this.count = count;
        }

        public ArrayList<ChannelContent> getItems()
        {
            return items;
        }

        public void setItems( ArrayList<ChannelContent> items )
        {
            this.items = items;
        }
    }

    public static class SearchProgramResult
    {
        private String count = "";
        private ArrayList<ProgramContent> items;

        public String getCount()
        {
            // This is the only getCount among the three result classes that turns a stored null
            // into "".
            return null == count ? "" : count;
        }

        public void setCount( String count )
        {
            this.count = count;
        }

        public ArrayList<ProgramContent> getItems()
        {
            return items;
        }

        public void setItems( ArrayList<ProgramContent> items )
        {
            this.items = items;
        }
    }

    public static class SearchVideoResult
    {
        private String count = "";
        private ArrayList<VideoContent> items;

        public String getCount()
        {
            return count;
        }

        public void setCount( String count )
        {
            this.count = count;
        }

        public ArrayList<VideoContent> getItems()
        {
            return items;
        }

        public void setItems( ArrayList<VideoContent> items )
        {
            this.items = items;
        }
    }
}
