/*
 * Holds one SearchResultContent.SearchVideoResult in data, which is null until setData is called.
 */
package com.gardatra.content;

public class SearchVideoResultContent extends BaseContent
{
    private SearchResultContent.SearchVideoResult data = null;

    public SearchResultContent.SearchVideoResult getData()
    {
        return data;
    }

    public void setData( SearchResultContent.SearchVideoResult data )
    {
        this.data = data;
    }
}
