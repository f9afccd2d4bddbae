/*
 * Holds one quiz-style vote item, its answer choices and two lists of users, and moves it between
 * Android components as a Parcel. writeToParcel writes the twenty-six string fields and then the
 * three typed lists in a fixed order. CREATOR.createFromParcel reads them back in that same order,
 * through the setters and by filling the lists returned from the getters, so the two methods must
 * change together. The nested GuessChoose and Voter types use the same write-then-read pairing for
 * their own strings. isGuessValid and isAnswerRigth turn the expire, votequiz_answer and
 * right_votequiz_answer strings into yes/no answers.
 */
package com.gardatra.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Every String field starts as an empty string and every list as an empty ArrayList. A freshly
 * constructed instance therefore returns non-null values from all getters until a setter or a
 * parcel read stores null.
 */
public class GuessItemContent extends BaseContent implements Parcelable {
    /**
     * All scalar values, including counts, times and flags such as hide and expire, are kept as
     * text. The two boolean helpers at the end compare them as strings, not as numbers or
     * booleans.
     */
    private String id = "";
    private String program_id = "";
    private String program_name = "";
    private String list_id = "";
    private String list_name = "";
    private String list_enname = "";
    private String order_no = "";
    private String vote_subject = "";
    private String channel_id = "";
    private String vote_topic = "";
    private String vote_answer = "";
    private String hide = "";
    private String vote_start_time = "";
    private String vote_end_time = "";
    private String created = "";
    private String voters_count = "";
    private String votequiz_users_count = "";
    private String is_voter = "";
    private String tail = "";
    private String weibo = "";
    private String expire = "";
    private String pic_large_url = "";
    private String pic_raw_url = "";
    private String pic_url = "";
    private String right_votequiz_answer = "";
    private String votequiz_answer = "";

    /**
     * createFromParcel fills this list in place through getVote_choices, so it must be a non-null
     * mutable list when unparcelling starts; the initializer supplies that.
     */
    private List<GuessChoose> vote_choices = new ArrayList<GuessChoose>();
    /**
     * Filled in place by createFromParcel just like vote_choices, and also rebuilt through
     * Voter.CREATOR.
     */
    private List<Voter> voters = new ArrayList<Voter>();
    /**
     * Shares the Voter element type with voters; it is read from the parcel last, after voters.
     */
    private List<Voter> votequiz_users = new ArrayList<Voter>();

    /**
     * Rebuilds an item from a Parcel written by writeToParcel; the read sequence mirrors the write
     * sequence field for field.
     */
    public static final Creator<GuessItemContent> CREATOR = new Creator<GuessItemContent>() {

        @Override
        public GuessItemContent[] newArray(int size) {
            return new GuessItemContent[size];
        }

        @Override
        public GuessItemContent createFromParcel(Parcel source) {
            // Starts from a default instance so the three lists already exist as empty ArrayLists
            // for readTypedList to fill.
            GuessItemContent item = new GuessItemContent();

            // Each readString consumes the next string in the parcel, so these setter calls must
            // follow the dest.writeString calls in writeToParcel exactly. Swapping two lines would
            // put values into the wrong fields without any error.
            item.setId(source.readString());
            item.setProgram_id(source.readString());
            item.setProgram_name(source.readString());
            item.setList_id(source.readString());
            item.setList_name(source.readString());
            item.setList_enname(source.readString());
            item.setOrder_no(source.readString());
            item.setVote_subject(source.readString());
            item.setChannel_id(source.readString());
            item.setVote_topic(source.readString());
            item.setVote_answer(source.readString());
            item.setHide(source.readString());
            item.setVote_start_time(source.readString());
            item.setVote_end_time(source.readString());
            item.setCreated(source.readString());
            item.setVoters_count(source.readString());
            item.setVotequiz_users_count(source.readString());
            item.setIs_voter(source.readString());
            item.setTail(source.readString());
            item.setWeibo(source.readString());
            item.setExpire(source.readString());
            item.setPic_large_url(source.readString());
            item.setPic_raw_url(source.readString());
            item.setPic_url(source.readString());
            item.setRight_votequiz_answer(source.readString());
            item.setVotequiz_answer(source.readString());
            // The lists come after all strings, matching writeToParcel. Each readTypedList uses
            // the element type's CREATOR to rebuild entries into the list the item already holds.
            source.readTypedList(item.getVote_choices(),
                    GuessChoose.CREATOR);
            source.readTypedList(item.getVoters(), Voter.CREATOR);
            source.readTypedList(item.getVotequiz_users(), Voter.CREATOR);

            return item;
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with createFromParcel: strings from id through
        // votequiz_answer, then vote_choices, voters and votequiz_users.
        dest.writeString(id);
        dest.writeString(program_id);
        dest.writeString(program_name);
        dest.writeString(list_id);
        dest.writeString(list_name);
        dest.writeString(list_enname);
        dest.writeString(order_no);
        dest.writeString(vote_subject);
        dest.writeString(channel_id);
        dest.writeString(vote_topic);
        dest.writeString(vote_answer);
        dest.writeString(hide);
        dest.writeString(vote_start_time);
        dest.writeString(vote_end_time);
        dest.writeString(created);
        dest.writeString(voters_count);
        dest.writeString(votequiz_users_count);
        dest.writeString(is_voter);
        dest.writeString(tail);
        dest.writeString(weibo);
        dest.writeString(expire);
        dest.writeString(pic_large_url);
        dest.writeString(pic_raw_url);
        dest.writeString(pic_url);
        dest.writeString(right_votequiz_answer);
        dest.writeString(votequiz_answer);

        // writeTypedList calls each element's own writeToParcel, so GuessChoose and Voter must
        // also keep their own read and write orders aligned.
        dest.writeTypedList(vote_choices);
        dest.writeTypedList(voters);
        dest.writeTypedList(votequiz_users);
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

    public String getList_name() {
        return list_name;
    }

    public void setList_name(String list_name) {
        this.list_name = list_name;
    }

    public String getList_id() {
        return list_id;
    }

    public void setList_id(String list_id) {
        this.list_id = list_id;
    }

    public String getList_enname() {
        return list_enname;
    }

    public void setList_enname(String list_enname) {
        this.list_enname = list_enname;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getVote_subject() {
        return vote_subject;
    }

    public void setVote_subject(String vote_subject) {
        this.vote_subject = vote_subject;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getVote_topic() {
        return vote_topic;
    }

    public void setVote_topic(String vote_topic) {
        this.vote_topic = vote_topic;
    }

    public String getVote_answer() {
        return vote_answer;
    }

    public void setVote_answer(String vote_answer) {
        this.vote_answer = vote_answer;
    }

    public String getHide() {
        return hide;
    }

    public void setHide(String hide) {
        this.hide = hide;
    }

    public String getVote_start_time() {
        return vote_start_time;
    }

    public void setVote_start_time(String vote_start_time) {
        this.vote_start_time = vote_start_time;
    }

    public String getVote_end_time() {
        return vote_end_time;
    }

    public void setVote_end_time(String vote_end_time) {
        this.vote_end_time = vote_end_time;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * Returns the live list, not a copy; createFromParcel relies on this to fill it in place, and
     * a caller that adds to it changes the item.
     */
    public List<GuessChoose> getVote_choices() {
        return vote_choices;
    }

    /**
     * Stores the reference it receives instead of copying into the current list, so the caller and
     * this item share one list afterwards. It takes an ArrayList even though the getter returns
     * List.
     */
    public void setVote_choices(ArrayList<GuessChoose> guess_choices) {
        this.vote_choices = guess_choices;
    }

    public String getVoters_count() {
        return voters_count;
    }

    public void setVoters_count(String voters_count) {
        this.voters_count = voters_count;
    }

    /**
     * Returns the held list itself, the same one createFromParcel fills.
     */
    public List<Voter> getVoters() {
        return voters;
    }

    /**
     * Replaces the held reference; the previous list is no longer reachable through this item.
     */
    public void setVoters(ArrayList<Voter> voters) {
        this.voters = voters;
    }

    /**
     * Falls back to an empty string when the field holds null, for example after a parcel carried
     * a null string, so callers can compare the result without a null check.
     */
    public String getIs_voter() {
        return is_voter == null ? "" : is_voter;
    }

    public void setIs_voter(String is_voter) {
        this.is_voter = is_voter;
    }

    public String getTail() {
        return tail;
    }

    public void setTail(String tail) {
        this.tail = tail;
    }

    public String getWeibo() {
        return weibo;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }

    public String getVotequiz_users_count() {
        return votequiz_users_count;
    }

    public void setVotequiz_users_count(String votequiz_users_count) {
        this.votequiz_users_count = votequiz_users_count;
    }

    /**
     * Returns the held list itself, so edits made through it show up on the next writeToParcel.
     */
    public List<Voter> getVotequiz_users() {
        return votequiz_users;
    }

    public void setVotequiz_users(ArrayList<Voter> votequiz_users) {
        this.votequiz_users = votequiz_users;
    }

    /**
     * Same null-to-empty fallback as getIs_voter.
     */
    public String getExpire() {
        return expire == null ? "" : expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    /**
     * Returns "" for null, so an unset or missing correct answer compares as empty.
     */
    public String getRight_votequiz_answer() {
        return right_votequiz_answer == null ? "" : right_votequiz_answer;
    }

    public void setRight_votequiz_answer(String right_vote_answer) {
        this.right_votequiz_answer = right_vote_answer;
    }

    /**
     * Returns "" for null, giving callers the same empty value that isGuessValid treats as not yet
     * answered.
     */
    public String getVotequiz_answer() {
        return votequiz_answer == null ? "" : votequiz_answer;
    }

    public void setVotequiz_answer(String vote_answer) {
        this.votequiz_answer = vote_answer;
    }

    public String getPic_large_url() {
        return pic_large_url;
    }

    public void setPic_large_url(String pic_large_url) {
        this.pic_large_url = pic_large_url;
    }

    public String getPic_raw_url() {
        return pic_raw_url;
    }

    public void setPic_raw_url(String pic_raw_url) {
        this.pic_raw_url = pic_raw_url;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    /**
     * True only when expire is not the literal "true" and the user's votequiz_answer is empty.
     * Example: expire "false" with answer "" gives true, while expire "true" or answer "2" gives
     * false. Only the exact lowercase "true" counts as expired.
     */
    public boolean isGuessValid() {

        return !expire.equals("true") && votequiz_answer.equals("");
    }

    /**
     * True only when a correct answer is known and it equals the user's answer. Example: right "2"
     * and user "2" gives true; right "2" and user "3" gives false; right "" gives false even when
     * the user answer is also "".
     */
    public boolean isAnswerRigth() {

        return !right_votequiz_answer.equals("")
                && right_votequiz_answer.equals(votequiz_answer);
    }

    /**
     * One answer option with its count, both held as strings. Instances live in vote_choices and
     * are parcelled through their own CREATOR.
     */
    public static class GuessChoose implements Parcelable {

        private String choice = "";
        private String choice_count = "";

        /**
         * The outer createFromParcel passes this to readTypedList to rebuild each vote_choices
         * entry.
         */
        public static final Creator<GuessChoose> CREATOR = new Creator<GuessItemContent.GuessChoose>() {

            @Override
            public GuessChoose[] newArray(int size) {
                return new GuessChoose[size];
            }

            @Override
            public GuessChoose createFromParcel(Parcel source) {
                GuessChoose c = new GuessChoose();
                // Reads choice before choice_count, the same order writeToParcel uses.
                c.setChoice(source.readString());
                c.setChoice_count(source.readString());
                return c;
            }
        };

        public String getChoice() {
            return choice;
        }

        public void setChoice(String choice) {
            this.choice = choice;
        }

        public String getChoice_count() {
            return choice_count;
        }

        public void setChoice_count(String choice_count) {
            this.choice_count = choice_count;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay in step with the two reads in CREATOR.createFromParcel.
            dest.writeString(choice);
            dest.writeString(choice_count);
        }

    }

    /**
     * A user entry used for both voters and votequiz_users. It parcels four strings in the order
     * id, user_id, nickname, avatar.
     */
    public static class Voter implements Parcelable {
        private String id = "";
        private String user_id = "";
        private String nickname = "";
        private String avatar = "";

        public static final Creator<Voter> CREATOR = new Creator<GuessItemContent.Voter>() {

            @Override
            public Voter[] newArray(int size) {
                return new Voter[size];
            }

            @Override
            public Voter createFromParcel(Parcel source) {

                Voter v = new Voter();
                // Read order matches writeToParcel below; reordering either side shifts every
                // following field.
                v.setId(source.readString());
                v.setUser_id(source.readString());
                v.setNickname(source.readString());
                v.setAvatar(source.readString());

                return v;
            }
        };

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order id, user_id, nickname, avatar is what CREATOR.createFromParcel expects.
            dest.writeString(id);
            dest.writeString(user_id);
            dest.writeString(nickname);
            dest.writeString(avatar);
        }

    }
}
