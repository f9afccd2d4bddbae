/*
 * Holds a list of FriendContent results and a warn string. data starts as an empty list and warn
 * as "", and both setters replace them as given, null included.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class SearchFriendsList extends BaseContent
{
    private ArrayList<FriendContent> data = new ArrayList<FriendContent>();
    private String warn = "";

    public SearchFriendsList()
    {

    }

    public ArrayList<FriendContent> getData()
    {
        return data;
    }

    public void setData( ArrayList<FriendContent> data )
    {
        this.data = data;
    }

    public String getWarn()
    {
        return warn;
    }

    public void setWarn( String warn )
    {
        this.warn = warn;
    }

}
