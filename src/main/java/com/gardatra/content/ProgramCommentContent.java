/*
 * Holds one program comment as a plain data object. ProgramCommentContent extends BaseContent and
 * carries a single nested ReviewContent. ReviewContent stores every comment attribute as a String
 * with an empty-string default and exposes it through matching getter and setter pairs. Nothing is
 * computed: each accessor copies a value in or out, and only the program_play_id and program_id
 * getters turn a stored null into "".
 */
package com.gardatra.content;

/**
 * 节目评论
 * 
 */
public class ProgramCommentContent extends BaseContent {

      /**
       * There is no default object, so getReview returns null until setReview is called, and
       * callers must check it before reading any comment field.
       */
      private ReviewContent review;

      public ReviewContent getReview() {
            return review;
      }

      public void setReview(ReviewContent review) {
            this.review = review;
      }

      /**
       * Flat bean with one String per attribute, so counts, type codes and ids all stay text. A
       * caller needing a number has to parse it, and the "" default makes Integer.parseInt throw
       * NumberFormatException for a comment whose value was never set.
       */
      public static class ReviewContent {
            private String user_id = "";//留言用户的id
            private String content = "";//留言内容
            private String created = "";//创建时间

            private String email = "";//留言用户的邮箱
            private String nickname = "";//留言用户的昵称
            private String play_count = "";//播出次数
            private String program_name = "";//节目名称
            private String playing_state = "";//节目状态，点播用，直播不需要
            private String program_play_id = "";//播放表的id
            private String replys_count = "";//留言的回复数量
            /**
             * Because the type is text, code branching on it must compare strings, as in
             * "1".equals(getReview_type()), not numbers.
             */
            private String review_type = "";//留言的类型，1是直播节目留言，2是点播节目留言
            private String vote_down = "";//留言的反对数量
            private String vote_up = "";//留言的赞同数量
            private String is_commented = "";//是不是评论的
            private String notice_reject_id = "";//被否决留言回复评论也被否决，此id为被否决的留言的id，留言未被否决此值为false
            private String id = "";
            private String avatar = "";//头像地址
            private String time_lenght = ""; //视频或音频长度
            private String file_url = "";//play中的可用地址
            private String pic_url = "";//pic中的可用地址
            private String video_url = ""; //视频地址
            private String program_id = "";//program id  用于点播详情

            public String getContent() {
                  return content;
            }

            /**
             * Setters store whatever is passed, including null. After setContent(null), getContent
             * returns null because this getter has no fallback.
             */
            public void setContent(String content) {
                  this.content = content;
            }

            public String getCreated() {
                  return created;
            }

            public void setCreated(String created) {
                  this.created = created;
            }

            public String getEmail() {
                  return email;
            }

            public void setEmail(String email) {
                  this.email = email;
            }

            public String getNickname() {
                  return nickname;
            }

            public void setNickname(String nickname) {
                  this.nickname = nickname;
            }

            public String getPlay_count() {
                  return play_count;
            }

            public void setPlay_count(String play_count) {
                  this.play_count = play_count;
            }

            public String getProgram_name() {
                  return program_name;
            }

            public void setProgram_name(String program_name) {
                  this.program_name = program_name;
            }

            /**
             * Returns "" in place of null, so a caller can concatenate or compare this id without
             * a null check even after setProgram_play_id(null).
             */
            public String getProgram_play_id() {
                  return program_play_id == null ? "" : program_play_id;
            }

            public void setProgram_play_id(String program_play_id) {
                  this.program_play_id = program_play_id;
            }

            public String getReplys_count() {
                  return replys_count;
            }

            public void setReplys_count(String replys_count) {
                  this.replys_count = replys_count;
            }

            public String getReview_type() {
                  return review_type;
            }

            public void setReview_type(String review_type) {
                  this.review_type = review_type;
            }

            public String getUser_id() {
                  return user_id;
            }

            public void setUser_id(String user_id) {
                  this.user_id = user_id;
            }

            public String getVote_down() {
                  return vote_down;
            }

            public void setVote_down(String vote_down) {
                  this.vote_down = vote_down;
            }

            public String getVote_up() {
                  return vote_up;
            }

            public void setVote_up(String vote_up) {
                  this.vote_up = vote_up;
            }

            public String getIs_commented() {
                  return is_commented;
            }

            public void setIs_commented(String is_commented) {
                  this.is_commented = is_commented;
            }

            public String getNotice_reject_id() {
                  return notice_reject_id;
            }

            /**
             * The field can hold either an id or the marker text its declaration describes, so a
             * caller must test for the marker before treating the value as an id.
             */
            public void setNotice_reject_id(String notice_reject_id) {
                  this.notice_reject_id = notice_reject_id;
            }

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

            public String getTime_lenght() {
                  return time_lenght;
            }

            public void setTime_lenght(String time_lenght) {
                  this.time_lenght = time_lenght;
            }

            public String getFile_url() {
                  return file_url;
            }

            public void setFile_url(String file_url) {
                  this.file_url = file_url;
            }

            public String getPlaying_state() {
                  return playing_state;
            }

            public void setPlaying_state(String playing_state) {
                  this.playing_state = playing_state;
            }

            public String getPic_url() {
                  return pic_url;
            }

            public void setPic_url(String pic_url) {
                  this.pic_url = pic_url;
            }

            public String getVideo_url() {
                  return video_url;
            }

            public void setVideo_url(String video_url) {
                  this.video_url = video_url;
            }

            /**
             * Like getProgram_play_id, this maps a stored null to "". After setProgram_id(null) it
             * returns "", while getId would return null after setId(null).
             */
            public String getProgram_id() {
                  return program_id == null ? "" : program_id;
            }

            public void setProgram_id(String program_id) {
                  this.program_id = program_id;
            }
      }
}
