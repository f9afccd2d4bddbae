/*
 * Groups a program's feed page: a list of FeedContent items, a text count, a highlighted hot
 * review, a ProgramWeiBoContent block and a check-in flag. The nested ProgramHotReviewContent
 * links to an ItemParamsContent that it creates on first read. The other object fields start null
 * and stay null until set. Only getCan_check and getItem_info replace a missing value; every other
 * getter returns exactly what was stored.
 */
package com.gardatra.content;

import java.util.ArrayList;

/**
 * 节目信息流列表
 * 
 */
public class ProgramFeedListContent extends BaseContent {

      /**
       * hot_review, feeds and weibo start null, so getHot_review, getFeeds and getWeibo return
       * null on a page where none was set.
       */
      private ProgramHotReviewContent hot_review = null;
      private ArrayList<FeedContent> feeds = null;
      /**
       * The total is text, such as "35", so showing it needs no parse but comparing it does.
       */
      private String count = "";//节目总进展数 字符串型
      private ProgramWeiBoContent weibo = null;
      /**
       * can_check is text, so a check-in button test has to compare strings.
       */
      private String can_check = "";// 是否可以做签到

      public ProgramHotReviewContent getHot_review() {
            return hot_review;
      }

      public void setHot_review(ProgramHotReviewContent hot_review) {
            this.hot_review = hot_review;
      }

      public ArrayList<FeedContent> getFeeds() {
            return feeds;
      }

      public void setFeeds(ArrayList<FeedContent> feeds) {
            this.feeds = feeds;
      }

      public String getCount() {
            return count;
      }

      public void setCount(String count) {
            this.count = count;
      }

      public ProgramWeiBoContent getWeibo() {
            return weibo;
      }

      public void setWeibo(ProgramWeiBoContent weibo) {
            this.weibo = weibo;
      }

      /**
       * A null stored through setCan_check comes back as "", so string comparisons on the result
       * do not need a null check.
       */
      public String getCan_check() {
            return can_check == null ? "" : can_check;
      }

      public void setCan_check(String can_check) {
            this.can_check = can_check;
      }

      /**
       * Four plain strings with "" defaults and no guards. This is the type getItem_info creates
       * when item_info is missing.
       */
      public static class ItemParamsContent {
            private String item_url = "";
            private String item_id = "";
            private String list_name = "";
            private String list_enname = "";

            public String getItem_url() {
                  return item_url;
            }

            public void setItem_url(String item_url) {
                  this.item_url = item_url;
            }

            public String getItem_id() {
                  return item_id;
            }

            public void setItem_id(String item_id) {
                  this.item_id = item_id;
            }

            public String getList_name() {
                  return list_name;
            }

            public void setList_name(String list_name) {
                  this.list_name = list_name;
            }

            public String getList_enname() {
                  return list_enname;
            }

            public void setList_enname(String list_enname) {
                  this.list_enname = list_enname;
            }

      }

      /**
       * Stores the text, picture and tail exactly as given; none of its getters guard against
       * null.
       */
      public static class ProgramWeiBoContent {
            private String _id = "";
            private String weibo_content = "";
            private String weibo_pic = "";
            private String weibo_tail = "";

            public String get_id() {
                  return _id;
            }

            public void set_id(String _id) {
                  this._id = _id;
            }

            public String getWeibo_pic() {
                  return weibo_pic;
            }

            public void setWeibo_pic(String weibo_pic) {
                  this.weibo_pic = weibo_pic;
            }

            public String getWeibo_content() {
                  return weibo_content;
            }

            public void setWeibo_content(String weibo_content) {
                  this.weibo_content = weibo_content;
            }

            public String getWeibo_tail() {
                  return weibo_tail;
            }

            public void setWeibo_tail(String weibo_tail) {
                  this.weibo_tail = weibo_tail;
            }
      }

      /**
       * Unlike ReviewContent, replys_count and vote_up are int here, defaulting to 0, so a display
       * can use them directly.
       */
      public static class ProgramHotReviewContent {
            private String id = "";
            private String avatar = "";
            private String content = "";
            private String created = "";
            private String nickname = "";
            private int replys_count = 0;
            private String user_id = "";
            private int vote_up = 0;
            /**
             * Starts null, but getItem_info never returns it as null.
             */
            private ItemParamsContent item_info = null;

            public String getId() {
                  return id;
            }

            public void setId(String id) {
                  this.id = id;
            }

            public String getAvatar() {
                  return avatar;
            }

            public void setAvatar(String avatar) {
                  this.avatar = avatar;
            }

            public String getContent() {
                  return content;
            }

            public void setContent(String content) {
                  this.content = content;
            }

            public String getCreated() {
                  return created;
            }

            public void setCreated(String created) {
                  this.created = created;
            }

            public String getNickname() {
                  return nickname;
            }

            public void setNickname(String nickname) {
                  this.nickname = nickname;
            }

            public int getReplys_count() {
                  return replys_count;
            }

            public void setReplys_count(int replys_count) {
                  this.replys_count = replys_count;
            }

            public String getUser_id() {
                  return user_id;
            }

            public void setUser_id(String user_id) {
                  this.user_id = user_id;
            }

            public int getVote_up() {
                  return vote_up;
            }

            public void setVote_up(int vote_up) {
                  this.vote_up = vote_up;
            }

            // 为空时先创建默认对象，调用方无需判空
            public ItemParamsContent getItem_info() {
                  // The first read stores a new empty ItemParamsContent in the field, so later
                  // reads return that same object. For example, getItem_info().getItem_url() on a
                  // fresh review yields "".
                  if (item_info == null) {
                        item_info = new ItemParamsContent();
                  }
                  return item_info;
            }

            /**
             * Passing null clears the link, and the next getItem_info call then builds a new empty
             * object rather than returning null.
             */
            public void setItem_info(ItemParamsContent item_info) {
                  this.item_info = item_info;
            }
      }
}
