/*
 * Holds a list of wrappers, each carrying one ProgramCheckinContent entry; the list starts empty
 * and setItem replaces it.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class RecentWatchContentList extends BaseContent {
    
    private ArrayList<RecentWatchContentWapper> item = new ArrayList<RecentWatchContentWapper>();

    

    public ArrayList<RecentWatchContentWapper> getItem() {
        return item;
    }



    public void setItem(ArrayList<RecentWatchContentWapper> item) {
        this.item = item;
    }



    /**
     * Wrapper whose only field, programCheckin, is null until setProgramCheckin runs, so readers
     * check each entry before using it.
     */
    public static class  RecentWatchContentWapper{
        private ProgramCheckinContent  programCheckin;
        public ProgramCheckinContent getProgramCheckin() {
            return programCheckin;
        }
        public void setProgramCheckin(ProgramCheckinContent programCheckin) {
            this.programCheckin = programCheckin;
        } 
        
    }
}
