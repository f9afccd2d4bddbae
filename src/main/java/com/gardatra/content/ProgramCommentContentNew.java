package com.gardatra.content;

import java.util.ArrayList;

/**
 * 节目留言，即新版的分集讨论
 * 
 */
public class ProgramCommentContentNew extends BaseContent {

      /**
       * Stays null until set, unlike the lists in ProgramContentList and ProgramEpgContentList,
       * which start empty.
       */
      private ArrayList<FeedContent> data = null;

      public ArrayList<FeedContent> getData() {
            return data;
      }

      public void setData(ArrayList<FeedContent> data) {
            this.data = data;
      }
}
