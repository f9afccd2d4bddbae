/*
 * Holds one SearchResultContent.SearchProgramResult in data, which is null until setData is
 * called.
 */
package com.gardatra.content;

public class SearchProgramResultContent extends BaseContent
{
    private SearchResultContent.SearchProgramResult data = null;

    public SearchResultContent.SearchProgramResult getData()
    {
        return data;
    }

    public void setData( SearchResultContent.SearchProgramResult data )
    {
        this.data = data;
    }
}
