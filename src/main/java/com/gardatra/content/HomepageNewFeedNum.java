/*
 * Holds a new-feed count as text; its getter turns null into an empty string.
 */
package com.gardatra.content;

public class HomepageNewFeedNum extends BaseContent{
    private String num = "";
    
    public void setNum(String num) {
        this.num = num;
    }
    
    public String getNum() {
        return num == null ? "" : num;
    }
}
