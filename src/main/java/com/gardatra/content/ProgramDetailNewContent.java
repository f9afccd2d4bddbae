/*
 * Models a program detail record. ProgramDetailNewContent holds one DataWrapper, which groups a
 * BaseInfo record with lists of OtherInfoItem, VideoItem and SimilarItem. BaseInfo nests an
 * IntroInfo for the description. VideoItem alone implements Parcelable, so a video entry can pass
 * through an Android Parcel, writing and reading title then item_id in the same order. Every class
 * only stores values. The DataWrapper lists start empty, while data, baseinfo and intro start
 * null, so a reader walking getData().getBaseinfo().getIntro() needs a null check at each step.
 */
package com.gardatra.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 节目详情
 * 
 */
public class ProgramDetailNewContent extends BaseContent {

      /**
       * Stays null until setData is called; getData does not create a wrapper on demand.
       */
      private DataWrapper data;

      public void setData(DataWrapper data) {
            this.data = data;
      }

      public DataWrapper getData() {
            return data;
      }


      /**
       * Unlike the comment and program classes, this record stores epi_num, vote_up and
       * review_count as int. Those default to 0 and need no parsing, while the other attributes
       * stay as text with "" defaults.
       */
      public static class BaseInfo {
            private String actor = "";
            private String director = "";
            private String id = "";
            /**
             * A program with no episode count reads as 0, which cannot be told apart from an
             * explicit zero.
             */
            private int epi_num = 0;
            private String program_enname = "";
            private String program_name = "";
            private String program_tags = "";
            private String program_type = "";
            private int vote_up = 0;
            private String program_type_name = "";
            private String writer = "";
            private String year = "";
            private String youku_score = "";
            private String youku_still = "";


            private String douban_score = "";
            private int review_count = 0;
            private String video_duration = "";
            private String play_tv = "";
            private String area = "";
            /**
             * This is the only object-valued field in BaseInfo and the only one without a default,
             * so getIntro returns null unless setIntro was called.
             */
            private IntroInfo intro;
            private String host = "";
            private String weibo_content = "";
            private String weibo_tail = "";
            private String weibo_pic = "";
            /**
             * The flag is kept as text with an empty default, so a true/false check must compare
             * strings, and "" matches neither value.
             */
            private String has_voteup = "";//是否已经点过赞
            private String pub_company = "";//制作公司	字符串	
            private String pub_date = "";//首播日期	字符串	
            private String alias = "";//节目别名	字符串	
            private String supervisor = "";//监制	字符串	
            private String lastest_issue = "";//更新至	字符串	
            /**
             * The one field whose default is not "". A new BaseInfo reports "false" here, so
             * "true".equals(getBefaved()) is false before any value is set.
             */
            private String befaved = "false";//是否已经收藏了	布尔型	
            private String created_formated = "";//创建时间（格式为-）	字符串	
            /**
             * from_site, seconds and created carry no behaviour in this class; they are stored and
             * returned unchanged.
             */
            private String from_site = "";//来源，保留字段	字符串	
            private String seconds = "";//时长，保留字段	字符串	
            private String created = "";//创建时间，保留字段	字符串	

            public String getId() {
                  return id;
            }

            public void setId(String id) {
                  this.id = id;
            }

            public String getActor() {
                  return actor;
            }

            public void setActor(String actor) {
                  this.actor = actor;
            }

            public String getDirector() {
                  return director;
            }

            public void setDirector(String director) {
                  this.director = director;
            }

            public int getEpi_num() {
                  return epi_num;
            }

            public void setEpi_num(int epi_num) {
                  this.epi_num = epi_num;
            }

            public String getProgram_enname() {
                  return program_enname;
            }

            public void setProgram_enname(String program_enname) {
                  this.program_enname = program_enname;
            }

            public String getProgram_name() {
                  return program_name;
            }

            public void setProgram_name(String program_name) {
                  this.program_name = program_name;
            }

            public String getProgram_tags() {
                  return program_tags;
            }

            public void setProgram_tags(String program_tags) {
                  this.program_tags = program_tags;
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

            public String getWriter() {
                  return writer;
            }

            public void setWriter(String writer) {
                  this.writer = writer;
            }

            public String getYear() {
                  return year;
            }

            public void setYear(String year) {
                  this.year = year;
            }

            public String getYouku_score() {
                  return youku_score;
            }

            public void setYouku_score(String youku_score) {
                  this.youku_score = youku_score;
            }

            public String getYouku_still() {
                  return youku_still;
            }

            public void setYouku_still(String youku_still) {
                  this.youku_still = youku_still;
            }


            public void setDouban_score(String douban_score) {
                  this.douban_score = douban_score;
            }

            public String getDouban_score() {
                  return douban_score;
            }

            public void setVideo_duration(String video_duration) {
                  this.video_duration = video_duration;
            }

            public String getVideo_duration() {
                  return video_duration;
            }

            public void setPlay_tv(String play_tv) {
                  this.play_tv = play_tv;
            }

            public String getPlay_tv() {
                  return play_tv;
            }

            public void setArea(String area) {
                  this.area = area;
            }

            public String getArea() {
                  return area;
            }

            public void setIntro(IntroInfo intro) {
                  this.intro = intro;
            }

            public IntroInfo getIntro() {
                  return intro;
            }

            public void setHost(String host) {
                  this.host = host;
            }

            public String getHost() {
                  return host;
            }

            /**
             * Holds the description text. Only getId guards against null, so getDescr and
             * getContent can return null after a null was set.
             */
            public static class IntroInfo {

                  private String descr = "";
                  private String id = "";
                  private String content = "";

                  public void setDescr(String descr) {
                        this.descr = descr;
                  }

                  public String getDescr() {
                        return descr;
                  }

                  /**
                   * Maps a stored null to "": after setId(null), getId() yields "".
                   */
                  public String getId() {
                        return id == null ? "" : id;
                  }

                  public void setId(String id) {
                        this.id = id;
                  }

                  public void setContent(String content) {
                        this.content = content;
                  }

                  public String getContent() {
                        return content;
                  }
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

            public String getWeibo_pic() {
                  return weibo_pic;
            }

            public void setWeibo_pic(String weibo_pic) {
                  this.weibo_pic = weibo_pic;
            }

            public void setHas_voteup(String has_voteup) {
                  this.has_voteup = has_voteup;
            }

            public String getHas_voteup() {
                  return has_voteup;
            }

            /**
             * review_count is an int, so a caller that shows it reads the number directly.
             * setReview_count accepts negative values without a check.
             */
            public void setReview_count(int review_count) {
                  this.review_count = review_count;
            }

            public int getReview_count() {
                  return review_count;
            }

            /**
             * vote_up is an int here, whereas ProgramCommentContent.ReviewContent keeps its
             * vote_up as a String, so code copying between the two has to convert.
             */
            public void setVote_up(int vote_up) {
                  this.vote_up = vote_up;
            }

            public int getVote_up() {
                  return vote_up;
            }

            public String getPub_company() {
                  return pub_company;
            }

            public void setPub_company(String pub_company) {
                  this.pub_company = pub_company;
            }

            public String getPub_date() {
                  return pub_date;
            }

            public void setPub_date(String pub_date) {
                  this.pub_date = pub_date;
            }

            public String getAlias() {
                  return alias;
            }

            public void setAlias(String alias) {
                  this.alias = alias;
            }

            public String getSupervisor() {
                  return supervisor;
            }

            public void setSupervisor(String supervisor) {
                  this.supervisor = supervisor;
            }

            public void setLastest_issue(String lastest_issue) {
                  this.lastest_issue = lastest_issue;
            }

            public String getLastest_issue() {
                  return lastest_issue;
            }

            public void setBefaved(String befaved) {
                  this.befaved = befaved;
            }

            public String getBefaved() {
                  return befaved;
            }

            public void setCreated_formated(String created_formated) {
                  this.created_formated = created_formated;
            }

            public String getCreated_formated() {
                  return created_formated;
            }

            public void setFrom_site(String from_site) {
                  this.from_site = from_site;
            }

            public String getFrom_site() {
                  return from_site;
            }

            public void setSeconds(String seconds) {
                  this.seconds = seconds;
            }

            public String getSeconds() {
                  return seconds;
            }

            public void setCreated(String created) {
                  this.created = created;
            }

            public String getCreated() {
                  return created;
            }
      }

      /**
       * The only Parcelable type in this file. Its two String fields are written to and read from
       * the Parcel in a fixed order.
       */
      public static class VideoItem implements Parcelable {
            private String title = "";
            private String item_id = "";



            public String getTitle() {
                  return title;
            }

            public void setTitle(String title) {
                  this.title = title;
            }

            public String getItem_id() {
                  return item_id;
            }


            public void setItem_id(String item_id) {
                  this.item_id = item_id;
            }

            /**
             * The Parcelable contract requires this public static final field named CREATOR;
             * Android looks it up by that name to rebuild VideoItem objects from a Parcel.
             */
            public static final Parcelable.Creator<VideoItem> CREATOR =
                        new Parcelable.Creator<VideoItem>() {

                              public VideoItem createFromParcel(Parcel in) {
                                    // Reads title first and item_id second, matching
                                    // writeToParcel. Swapping either order would put the id into
                                    // the title and the title into the id.
                                    VideoItem item = new VideoItem();
                                    // Parcel.writeString accepts null and readString returns it,
                                    // so a null title survives the round trip as null rather than
                                    // "".
                                    item.setTitle(in.readString());
                                    item.setItem_id(in.readString());

                                    return item;
                              }

                              // Builds an array of the requested size with every slot null, as the
                              // Parcelable.Creator contract expects.
                              public VideoItem[] newArray(int size) {
                                    return new VideoItem[size];
                              }
                        };

            /**
             * Returns 0 because the parcel carries only strings and no file descriptors.
             */
            public int describeContents() {
                  return 0;
            }

            /**
             * flags are ignored; the same two strings are written whatever its value.
             */
            public void writeToParcel(Parcel dest, int flags) {
                  dest.writeString(title);
                  dest.writeString(item_id);
            }
      }

      /**
       * Holds a type, title and content triple with no checking of type; every field defaults to
       * "".
       */
      public static class OtherInfoItem {
            private String type = "";

            private String title = "";
            private String content = "";

            public String getType() {
                  return type;
            }

            public void setType(String type) {
                  this.type = type;
            }

            public String getTitle() {
                  return title;
            }

            public void setTitle(String title) {
                  this.title = title;
            }

            public String getContent() {
                  return content;
            }

            public void setContent(String content) {
                  this.content = content;
            }
      }

      /**
       * Minimal reference to another program (its id, name and still image), with no null guards.
       */
      public static class SimilarItem {
            private String id = "";
            private String program_name = "";
            private String youku_still = "";

            public String getId() {
                  return id;
            }

            public void setId(String id) {
                  this.id = id;
            }

            public String getProgram_name() {
                  return program_name;
            }

            public void setProgram_name(String program_name) {
                  this.program_name = program_name;
            }

            public String getYouku_still() {
                  return youku_still;
            }

            public void setYouku_still(String youku_still) {
                  this.youku_still = youku_still;
            }
      }


      /**
       * other_info, videos and similars start as empty lists, so a loop over a new wrapper runs
       * zero times instead of failing. baseinfo starts null, and any setter can replace a list
       * with null.
       */
      public static class DataWrapper {
            private ArrayList<OtherInfoItem> other_info = new ArrayList<ProgramDetailNewContent.OtherInfoItem>();
            private BaseInfo baseinfo = null;
            private ArrayList<VideoItem> videos = new ArrayList<ProgramDetailNewContent.VideoItem>();
            private ArrayList<SimilarItem> similars = new ArrayList<ProgramDetailNewContent.SimilarItem>();

            public ArrayList<OtherInfoItem> getOther_info() {
                  return other_info;
            }

            public void setOther_info(ArrayList<OtherInfoItem> other_info) {
                  this.other_info = other_info;
            }

            public BaseInfo getBaseinfo() {
                  return baseinfo;
            }

            public void setBaseinfo(BaseInfo baseinfo) {
                  this.baseinfo = baseinfo;
            }

            public ArrayList<VideoItem> getVideos() {
                  return videos;
            }

            /**
             * Stores the caller's list reference itself, so later changes to that list show
             * through getVideos.
             */
            public void setVideos(ArrayList<VideoItem> videos) {
                  this.videos = videos;
            }

            public void setSimilars(ArrayList<SimilarItem> similars) {
                  this.similars = similars;
            }

            public ArrayList<SimilarItem> getSimilars() {
                  return similars;
            }

      }
}
