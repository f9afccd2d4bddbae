/*
 * Holds the data for a home page movie screen as plain nested objects with getters and setters and
 * no other logic. The top-level object wraps one DataWrapper, which groups a list of MagicZoneItem
 * entries, a list of HomepageMovieTagItem entries, an integer coin count and an AvatarList holding
 * member records and a friend flag. The list and object fields start as null, while the String
 * fields in the item types start as empty strings and coin_count starts at 0.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class HomepageMovieContent extends BaseContent {

    /**
     * Null until setData is called; getData returns it unchanged, so callers check for null before
     * reading nested fields.
     */
    private DataWrapper data;

    public void setData(DataWrapper data) {
        this.data = data;
    }

    public DataWrapper getData() {
        return data;
    }

    /**
     * Groups the four parts of the response; each setter stores the reference it receives without
     * copying.
     */
    public static class DataWrapper {
        /**
         * No initializer, so this and types stay null when never set, unlike the empty-string
         * defaults in the item classes.
         */
        private ArrayList<MagicZoneItem> magics;
        private ArrayList<HomepageMovieTagItem> types;
        /**
         * A primitive int, so it reads 0 rather than null when never set.
         */
        private int coin_count = 0;
        /**
         * Null until setAvatars runs; getAvatars hands back the same object.
         */
        private AvatarList avatars;

        public ArrayList<MagicZoneItem> getMagics() {
            return magics;
        }

        public void setMagics(ArrayList<MagicZoneItem> magics) {
            this.magics = magics;
        }

        public ArrayList<HomepageMovieTagItem> getTypes() {
            return types;
        }

        public void setTypes(ArrayList<HomepageMovieTagItem> types) {
            this.types = types;
        }

        public void setCoin_count(int coin_count) {
            this.coin_count = coin_count;
        }

        public int getCoin_count() {
            return coin_count;
        }

        public void setAvatars(AvatarList avatars) {
            this.avatars = avatars;
        }

        public AvatarList getAvatars() {
            return avatars;
        }
    }

    /**
     * Pairs a list of RoomInfoContent.Member records with is_friend, which is held as a String
     * rather than a boolean; members stays null until setMembers runs.
     */
    public static class AvatarList {
        private ArrayList<RoomInfoContent.Member> members;
        /**
         * Defaults to an empty string, so getIs_friend returns non-null unless a caller stored
         * null.
         */
        private String is_friend = "";

        public ArrayList<RoomInfoContent.Member> getMembers() {
            return members;
        }

        public void setMembers(ArrayList<RoomInfoContent.Member> members) {
            this.members = members;
        }

        public String getIs_friend() {
            return is_friend;
        }

        public void setIs_friend(String is_friend) {
            this.is_friend = is_friend;
        }

    }

    /**
     * Nine string fields, each defaulting to an empty string. The accessors read and write them
     * directly with no conversion, so values such as is_hot and program_type_id stay text and any
     * parsing falls to the caller.
     */
    public static class HomepageMovieTagItem {
        private String id = "";
        private String color = "";
        private String icon = "";
        private String is_hot = "";
        private String program_type_id = "";
        private String type_name = "";
        private String type = "";
        private String short_video = "";
        private String list_id = "";

        /**
         * Getters in this class return the field as stored, so a null passed to the matching
         * setter comes back as null; there is no empty-string fallback.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getIs_hot() {
            return is_hot;
        }

        public void setIs_hot(String is_hot) {
            this.is_hot = is_hot;
        }

        public String getProgram_type_id() {
            return program_type_id;
        }

        public void setProgram_type_id(String program_type_id) {
            this.program_type_id = program_type_id;
        }

        public String getType_name() {
            return type_name;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setShort_video(String short_video) {
            this.short_video = short_video;
        }

        public String getShort_video() {
            return short_video;
        }

        public void setList_id(String list_id) {
            this.list_id = list_id;
        }

        public String getList_id() {
            return list_id;
        }
    }

    /**
     * Twenty-one string fields with empty-string defaults and plain accessors. Fields named as
     * times, such as start_time, end_time, created and last_play_time, are kept as strings, so any
     * parsing or comparison happens in calling code.
     */
    public static class MagicZoneItem {

        private String program_id = "";
        private String program_name = "";
        private String program_type = "";
        private String program_type_name = "";
        private String epi_num = "";
        private String program_pic_banner = "";
        private String latest = "";
        private String item_id = "";
        private String pic_url = "";
        private String video_url = "";
        private String type = "";
        private String created = "";
        private String last_play_time = "";
        private String item_name = "";
        private String order_type = "";
        private String sub_enname = "";
        private String channel_name = "";
        private String start_time = "";
        private String channel_id = "";
        private String end_time = "";
        private String program_play_id = "";

        /**
         * As in HomepageMovieTagItem, getters return the stored value unchanged, including null
         * when a setter received null.
         */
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

        public String getEpi_num() {
            return epi_num;
        }

        public void setEpi_num(String epi_num) {
            this.epi_num = epi_num;
        }

        public String getProgram_pic_banner() {
            return program_pic_banner;
        }

        public void setProgram_pic_banner(String program_pic_banner) {
            this.program_pic_banner = program_pic_banner;
        }

        public String getLatest() {
            return latest;
        }

        public void setLatest(String latest) {
            this.latest = latest;
        }

        public String getItem_id() {
            return item_id;
        }

        public void setItem_id(String item_id) {
            this.item_id = item_id;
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

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getCreated() {
            return created;
        }

        public void setItem_name(String item_name) {
            this.item_name = item_name;
        }

        public String getItem_name() {
            return item_name;
        }

        public void setOrder_type(String order_type) {
            this.order_type = order_type;
        }

        public String getOrder_type() {
            return order_type;
        }

        public void setLast_play_time(String last_play_time) {
            this.last_play_time = last_play_time;
        }

        public String getLast_play_time() {
            return last_play_time;
        }

        public void setSub_enname(String sub_enname) {
            this.sub_enname = sub_enname;
        }

        public String getSub_enname() {
            return sub_enname;
        }

        public void setChannel_name(String channel_name) {
            this.channel_name = channel_name;
        }

        public String getChannel_name() {
            return channel_name;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setChannel_id(String channel_id) {
            this.channel_id = channel_id;
        }

        public String getChannel_id() {
            return channel_id;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setProgram_play_id(String program_play_id) {
            this.program_play_id = program_play_id;
        }

        public String getProgram_play_id() {
            return program_play_id;
        }
    }
}
