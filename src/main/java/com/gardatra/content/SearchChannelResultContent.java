/*
 * Holds one SearchResultContent.SearchChannelResult in data, which is null until setData is
 * called.
 */
package com.gardatra.content;

public class SearchChannelResultContent extends BaseContent
{
    private SearchResultContent.SearchChannelResult data = null;

    public SearchResultContent.SearchChannelResult getData()
    {
        return data;
    }

    public void setData( SearchResultContent.SearchChannelResult data )
    {
        this.data = data;
    }
}
