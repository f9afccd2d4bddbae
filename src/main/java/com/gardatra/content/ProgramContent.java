/*
 * Describes one program entry with channel, schedule, credits, rating and image fields, all held
 * as Strings except the boolean live flag. The class adds no behaviour beyond getters and setters.
 * Four getters (program_pic_list, viewers, channel_setid and channel_setname) substitute "" for a
 * stored null, while the rest hand back exactly what the setter stored. ProgramContentList holds
 * these objects in a list.
 */
package com.gardatra.content;

/**
 * 节目
 * 
 */
public class ProgramContent extends BaseContent {

      /**
       * The "" default on every String field means a freshly built object reports empty text, not
       * null, until a setter stores something else.
       */
      private String id = ""; // 播放表ID
      private String channel_enname = ""; // 频道英文名
      private String channel_id = ""; // 频道ID
      private String channel_name = ""; // 频道名
      /**
       * Kept as text, so code branching on this type must compare strings, such as
       * "1".equals(getChannel_type()), rather than numbers.
       */
      private String channel_type = ""; // 频道节目类型 1是直播节目 2是点播节目
      private String end_time = ""; // 节目的结束时间
      private String episode = ""; // 期数
      private String play_date = ""; // 节目播出日期
      private String play_time = ""; // 节目播出时间节
      private String program_episodes_id = ""; // 点播节目ID
      private String program_id = ""; // 节目ID
      private String program_name = ""; // 节目名
      private String program_pic_banner = ""; // 节目横版图片
      private String program_pic_list = ""; // 节目竖版图片
      /**
       * The grade is text, so a range check such as 1 to 3 needs Integer.parseInt first, and that
       * call throws on the "" default.
       */
      private String program_play_grade = ""; // 节目播放评级 1～3
      private String program_type = ""; // 节目类型
      private String program_type_name = ""; // 节目类型名称
      private String youku_still = ""; // 节目截图
      private String youku_score = ""; // 优酷评分
      private String douban_score = ""; // 豆瓣评分
      private String area = ""; // 地区

      private String host = ""; // 主持人
      private String actor = ""; // 演员
      private String director = ""; // 导演
      private String writer = ""; // 编剧
      private String program_tags = ""; // 节目风格
      private String lastest_issue = ""; // 更新至


      private String start_time = ""; // 节目的开始时间
      /**
       * star_level and viewers are both text, so any derived figure such as an average must parse
       * them; getViewers at least guarantees a non-null string to parse.
       */
      private String star_level = ""; // Fans度
      private String viewers = ""; // Fans投票人数
      /**
       * Stored as text like every other field; nothing here formats it or checks that it is a
       * valid percentage.
       */
      private String percent = ""; // 播出率
      private String channel_setid = ""; // 节目所属频道集ID
      private String channel_setname = ""; // 节目所属频道集名

      private String list_id = ""; // 列表ID

      /**
       * Only setLive changes this flag, so it stays false until setLive(true) is called. No method
       * here derives it from start_time or end_time.
       */
      private boolean live = false; // 本地属性，记录该节目是否正直播中

      public String getId() {
            return id;
      }

      public void setId(String id) {
            this.id = id;
      }

      public String getChannel_enname() {
            return channel_enname;
      }

      public void setChannel_enname(String channel_enname) {
            this.channel_enname = channel_enname;
      }

      public String getChannel_id() {
            return channel_id;
      }

      public void setChannel_id(String channel_id) {
            this.channel_id = channel_id;
      }

      public String getChannel_name() {
            return channel_name;
      }

      public void setChannel_name(String channel_name) {
            this.channel_name = channel_name;
      }

      public String getChannel_type() {
            return channel_type;
      }

      public void setChannel_type(String channel_type) {
            this.channel_type = channel_type;
      }

      public String getEnd_time() {
            return end_time;
      }

      public void setEnd_time(String end_time) {
            this.end_time = end_time;
      }

      public String getEpisode() {
            return episode;
      }

      public void setEpisode(String episode) {
            this.episode = episode;
      }

      public String getPlay_date() {
            return play_date;
      }

      public void setPlay_date(String play_date) {
            this.play_date = play_date;
      }

      public String getPlay_time() {
            return play_time;
      }

      public void setPlay_time(String play_time) {
            this.play_time = play_time;
      }

      public String getProgram_episodes_id() {
            return program_episodes_id;
      }

      public void setProgram_episodes_id(String program_episodes_id) {
            this.program_episodes_id = program_episodes_id;
      }

      public String getProgram_id() {
            return program_id;
      }

      public void setProgram_id(String program_id) {
            this.program_id = program_id;
      }

      public String getProgram_name() {
            return program_name;
      }

      public void setProgram_name(String program_name) {
            this.program_name = program_name;
      }

      public String getProgram_pic_banner() {
            return program_pic_banner;
      }

      public void setProgram_pic_banner(String program_pic_banner) {
            this.program_pic_banner = program_pic_banner;
      }

      /**
       * Falls back to "" when null was stored, so an image loader or URL check receives an empty
       * string instead of null. getProgram_pic_banner has no such guard.
       */
      public String getProgram_pic_list() {
            return program_pic_list == null ? "" : program_pic_list;
      }

      public void setProgram_pic_list(String program_pic_list) {
            this.program_pic_list = program_pic_list;
      }

      public String getProgram_play_grade() {
            return program_play_grade;
      }

      public void setProgram_play_grade(String program_play_grade) {
            this.program_play_grade = program_play_grade;
      }

      public String getProgram_type() {
            return program_type;
      }

      public void setProgram_type(String program_type) {
            this.program_type = program_type;
      }

      public String getProgram_type_name() {
            return program_type_name;
      }

      public void setProgram_type_name(String program_type_name) {
            this.program_type_name = program_type_name;
      }

      /**
       * start_time and end_time are independent strings. Nothing parses either one or checks that
       * the end comes after the start.
       */
      public String getStart_time() {
            return start_time;
      }

      public void setStart_time(String start_time) {
            this.start_time = start_time;
      }

      public String getStar_level() {
            return star_level;
      }

      public void setStar_level(String star_level) {
            this.star_level = star_level;
      }

      /**
       * Same null-to-"" fallback as the picture getter: after setViewers(null) this returns "".
       */
      public String getViewers() {
            return viewers == null ? "" : viewers;
      }

      public void setViewers(String viewers) {
            this.viewers = viewers;
      }

      public String getPercent() {
            return percent;
      }

      public void setPercent(String percent) {
            this.percent = percent;
      }

      /**
       * channel_setid and channel_setname both map null to "", which keeps the pair consistent for
       * callers that read them together.
       */
      public String getChannel_setid() {
            return channel_setid == null ? "" : channel_setid;
      }

      public void setChannel_setid(String channel_setid) {
            this.channel_setid = channel_setid;
      }

      public String getChannel_setname() {
            return channel_setname == null ? "" : channel_setname;
      }

      public void setChannel_setname(String channel_setname) {
            this.channel_setname = channel_setname;
      }

      /**
       * Returns the stored flag only; it does not compare the schedule times with the clock.
       */
      public boolean isLive() {
            return live;
      }

      public void setLive(boolean live) {
            this.live = live;
      }

      /**
       * Unguarded getter, so a null stored through setYouku_still comes back as null.
       */
      public String getYouku_still() {
            return youku_still;
      }

      public void setYouku_still(String youku_still) {
            this.youku_still = youku_still;
      }

      public String getYouku_score() {
            return youku_score;
      }

      public void setYouku_score(String youku_score) {
            this.youku_score = youku_score;
      }



      public String getDouban_score() {
            return douban_score;
      }

      public void setDouban_score(String douban_score) {
            this.douban_score = douban_score;
      }

      public String getArea() {
            return area;
      }

      public void setArea(String area) {
            this.area = area;
      }

      public String getActor() {
            return actor;
      }

      public void setActor(String actor) {
            this.actor = actor;
      }

      public String getHost() {
            return host;
      }

      public void setHost(String host) {
            this.host = host;
      }

      public String getWriter() {
            return writer;
      }

      public void setWriter(String writer) {
            this.writer = writer;
      }

      public String getDirector() {
            return director;
      }

      public void setDirector(String director) {
            this.director = director;
      }

      public String getProgram_tags() {
            return program_tags;
      }

      public void setProgram_tags(String program_tags) {
            this.program_tags = program_tags;
      }

      /**
       * Returned exactly as stored, with no parsing into an episode number.
       */
      public String getLastest_issue() {
            return lastest_issue;
      }

      public void setLastest_issue(String lastest_issue) {
            this.lastest_issue = lastest_issue;
      }

      public void setList_id(String list_id) {
            this.list_id = list_id;
      }

      /**
       * Unguarded getter, so setList_id(null) makes this return null rather than the "" default.
       */
      public String getList_id() {
            return list_id;
      }
}
